package com.ralreno.onloc.receiver;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Mars2Wgs {
	
	public static DecimalFormat df = new DecimalFormat("0.00000", new DecimalFormatSymbols(Locale.US));
	
	public static double[] reversal(double lat, double lon) {
		double[] mars_struct = Wgs2Mars.convert(lat, lon);
		double mars_lat = mars_struct[0];
		double mars_lon = mars_struct[1];
		double gps_lat = lat - (mars_lat - lat);
		double gps_lon = lon - (mars_lon - lon);
		double[] d = new double[2];
		d[0] = gps_lat;
		d[1] = gps_lon;
		return d;
	}
	
	/**
	 * 地图范围坐标，各个点用“；”分隔，范围的点用“,”分隔
	 * 格式：经度,纬度;经度,纬度;经度,纬度;经度,纬度;
	 * @param mapRange 火星坐标串
	 * @return 转换后的WGS-84坐标串
	 */
	public static String latlon02To84(String mapRange)
	{
		if(mapRange == null || "".equals(mapRange.trim()))
			return "";

		mapRange = mapRange.trim();
		
		if(mapRange.endsWith(";"))
		{
			mapRange = mapRange.substring(0, mapRange.length() - 1);
		}
		
		String[] mapArr = mapRange.split(";");
		String rtnRang = "";
		double[] d;
		
		for(int i = 0; i < mapArr.length; i++)
		{
			if(i > 0)
				rtnRang += ";";
			if("".equals(mapArr[i].trim()) || mapArr[i].indexOf(",") == -1)
			{
				rtnRang += mapArr[i];
				continue ;
			}
			
			d = reversal(Double.parseDouble(mapArr[i].split(",")[0].trim()), Double.parseDouble(mapArr[i].split(",")[1].trim()));
			
			rtnRang += df.format(d[0]) + "," + df.format(d[1]);
		}
		
		return rtnRang.trim();
	}

	public static void main(String[] args) {
		String mapRange = Double.MIN_VALUE + "" + "," + Double.MIN_VALUE;

		mapRange = Mars2Wgs.latlon02To84(mapRange);
		
		if(mapRange != null && mapRange.indexOf(",") > 0){
			String lon = mapRange.substring(0, mapRange.indexOf(","));
			String lat = mapRange.substring(mapRange.indexOf(",") + ",".length());
		}
	}
}
