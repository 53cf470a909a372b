/*
 * Converts a longitude/latitude pair into shifted coordinates and reformats text lists of such
 * pairs. convert subtracts 105 and 35 from the inputs and feeds the offsets to the two transform
 * functions. deltaLon and deltaLat scale each result to degrees, and convert adds those to the
 * input. latlon84To02 parses semicolon-separated "lon,lat" text, runs each pair through convert
 * and joins the results. All sines go through the private series-based sin.
 */
package com.ralreno.onloc.receiver;

import java.text.DecimalFormat;

public class Wgs2Mars {
	public static double PI = 3.14159265358979324D;
	public static DecimalFormat df = new DecimalFormat("0.00000");

	/**
	 * Reduces |x| into [0, 2π) by removing whole turns, folds (π, 2π) down by π, then evaluates
	 * the sine series through x^11. k holds the sign: folding flips it and a negative input flips
	 * it back. Example: x = -4 gives |x| = 4, folded to 0.858 with k = 0, so the result is +0.757,
	 * matching sin(-4).
	 */
	private static double sin(double x) {
		boolean flag = false;
		int k = 0;
		if (x < 0.00000D) {
			x = -x;
			flag = true;
		}
		x -= (long) (x / (2 * PI)) * (2 * PI);
		if (x > PI) {
			x -= PI;
			if (!flag) {
				k = 1;
			}
		} else if (flag) {
			k = 1;
		}
		double x2 = x * x;
		double x3 = x * x2;
		double x5 = (x3 * x2);
		double x7 = (x5 * x2);
		double x9 = (x7 * x2);
		double x11 = (x9 * x2);
		double total = x - (0.166666666666667D * x3) + (0.00833333333333333D * x5)
				- (0.000198412698412698D * x7) + (0.00000275573192239859D * x9)
				- (0.0000000250521083854417D * x11);
		if (k == 1) {
			total = -total;
		}
		return total;
	}

	private static double transformLat(double x, double y) {
		// Math.sqrt(Math.sqrt(x * x)) is the square root of |x|, so this term is defined for
		// negative offsets too.
		double ret = 300.0D + x + 2D * y + 0.1D * x * x + 0.1D * x * y + 0.1D
				* Math.sqrt(Math.sqrt((x * x)));
		ret += (20.0D * sin(18.84955592153876D * x) + 20.0D * sin(2.0D * x * PI)) * 0.6667;
		ret += (20.0D * sin(x * PI) + 40.0D * sin(x * PI / 3.0D)) * 0.6667;
		ret += (150.0D * sin(x * PI / 12.0D) + 300.0D * sin(x * PI / 30.0D))
				* 0.6667;
		return ret;
	}

	private static double transformLon(double x, double y) {
		double ret = -100.0D + 2.0D * x + 3.0D * y + 0.2D * y * y + 0.1D * x
				* y + 0.2D * Math.sqrt(Math.sqrt((x * x)));
		ret += (20.0D * sin(18.84955592153876D * x) + 20.0D * sin(2.0D * x * PI)) * 0.6667;
		ret += (20.0D * sin(y * PI) + 40.0D * sin(y * PI / 3.0D)) * 0.6667;
		ret += (160.0D * sin(y * PI / 12.0D) + 320 * sin(y * PI / 30.0D))
				* 0.6667;
		return ret;
	}

	private static double deltaLon(double lat, double dLon) {
		double ee = 0.00669342D;
		double a = 6378245.0D;
		double radLat = lat * PI / 180.0D;
		double magic = sin(radLat);
		magic = 1 - ee * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		dLon = (dLon * 180.0D) / (a / sqrtMagic * Math.cos(radLat) * PI);
		return dLon;
	}

	private static double deltaLat(double lat, double dLat) {
		double ee = 0.00669342D;
		double a = 6335552.7273521D;
		double radLat = lat * PI / 180.0D;
		double magic = sin(radLat);
		magic = 1 - ee * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		dLat = (dLat * 180.0D) / ((a / (magic * sqrtMagic)) * PI);
		return dLat;
	}

	/**
	 * Takes longitude first and returns {longitude, latitude} in the same order.
	 */
	public static double[] convert(double lon, double lat) {
		double[] d = new double[2];
		double mgs_lat;
		double mgs_lon;
		double delta_lat, delta_lon;
		double x = lon - 105.0D;
		double y = lat - 35.0D;
		delta_lat = transformLat(x, y);
		delta_lon = transformLon(x, y);

		mgs_lon = lon + deltaLon(lat, delta_lat);
		mgs_lat = lat + deltaLat(lat, delta_lon);

		d[0] = mgs_lon;
		d[1] = mgs_lat;
		return d;
	}

	/**
	 * Null or blank input returns "". One trailing ';' is dropped before splitting. Each converted
	 * pair is written with five decimals and its own ';', so "116.3608,39.9769" yields a single
	 * "lon,lat;" entry. A blank or comma-less segment is copied through with no separator. Fields
	 * after the second are ignored, and an unparsable field throws NumberFormatException.
	 */
	public static String latlon84To02(String latLon84) {
		if (latLon84 == null || "".equals(latLon84.trim())) {
			return "";
		}
		String retLatlon02 = "";
		String latlon84 = latLon84.trim();
		if (latlon84.endsWith(";")) {
			latlon84 = latlon84.substring(0, latlon84.length() - 1);
		}
		String[] multi = latlon84.split(";");
		for (int i = 0, len = multi.length; i < len; i++) {
			if ("".equals(multi[i].trim()) || multi[i].indexOf(",") == -1) {
				retLatlon02 += multi[i];
			} else {
				double[] latlon02 = Wgs2Mars.convert(
						Double.parseDouble(multi[i].split(",")[0]),
						Double.parseDouble(multi[i].split(",")[1]));
				retLatlon02 += df.format(latlon02[0]) + "," + df.format(latlon02[1]) + ";";
			}
		}
		return retLatlon02;
	}

	public static void main(String[] args) {
		String a = latlon84To02("116.3608,39.9769");
		System.out.println(a);
	}
}
