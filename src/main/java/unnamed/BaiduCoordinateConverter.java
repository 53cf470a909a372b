/*
 * Converts coordinates between the Baidu, Mars and WGS84 systems, rounding each returned value to
 * five decimals through the shared coordFormat. The Baidu and Mars conversions apply fixed offsets
 * plus small sine and cosine corrections to the point's radius and angle, and baiduToWgs chains
 * baiduToMars with Mars2Wgs.reversal.
 */
package unnamed;

import com.ralreno.onloc.receiver.Mars2Wgs;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class BaiduCoordinateConverter {	
    /**
     * Locale.US keeps the decimal separator a dot, so Double.parseDouble can read the formatted
     * text back; this format-then-parse round trip is how values get rounded to five decimals.
     */
    public static DecimalFormat coordFormat = new DecimalFormat("0.00000", new DecimalFormatSymbols(Locale.US));  
    
	/**
     * Removes the Baidu (BD-09) offset, giving Mars (GCJ-02) coordinates.
	 */
	public static double[] baiduToMars(double bdLat, double bdLon)
	{
		// Shifts the point back by the fixed Baidu offsets before taking its polar radius and
		// angle; the returned array is {latitude, longitude}.
		double x = bdLon - 0.0065, y = bdLat - 0.006;  
	    double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * 52.35987755982988);  
	    double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * 52.35987755982988);  
	    return new double[]{Double.parseDouble(coordFormat.format(z*Math.sin(theta))),Double.parseDouble(coordFormat.format((z * Math.cos(theta))))};  
		
	}
	
	/**
     * Adds the Baidu (BD-09) offset to Mars (GCJ-02) coordinates.
	 */
	public static double[] marsToBaidu(double gglat, double gglon) {  
        double x = gglon, y = gglat;  
        double z = Math.sqrt(x*x+y*y) + 0.00002 * Math.sin(y*52.35987755982988);  
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x*52.35987755982988);  
        double lng = Double.parseDouble(coordFormat.format(z * Math.cos(theta) + 0.0065 ));  
        double lat = Double.parseDouble(coordFormat.format( z * Math.sin(theta) + 0.006 ));  
        return new double[]{lat,lng};  

    }  
	
    /**
     * Converts Baidu coordinates to WGS84 by way of Mars coordinates.
     */
    public static double[] baiduToWgs(double bdLat, double bdLon)
    {
        double wgsLat,wgsLng;
        double[] tp = BaiduCoordinateConverter.baiduToMars(bdLat,bdLon);
        // Mars2Wgs.reversal takes longitude first, and its result is read with index 1 as latitude
        // and index 0 as longitude.
        double tmp[]=Mars2Wgs.reversal(tp[1], tp[0]);
        wgsLat = Double.parseDouble(coordFormat.format(tmp[1]));   
        wgsLng = Double.parseDouble(coordFormat.format((tmp[0]))); 
        return new double[]{wgsLat,wgsLng};  
    }
    
}
