/*
 * Compares dot-separated version strings in two styles and builds date ranges from dash-separated
 * date strings. softVerCompareTo compares up to three parts, with numeric parts ordered by value.
 * softVerCompareTo_s parses up to four parts as integers. respMonth formats today's date and
 * orders it against the given date through dateCompareTo.
 */
package com.ralreno.onloc.common.util;

import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SoftVerCompare {

	public static int softVerCompareTo(
			String softVerOld, 
			String softVerNew) {
		String[] va = softVerOld.split("\\.");
		String[] vb = softVerNew.split("\\.");
		int ret = 0;
		int idx = 0;
		if (va.length >= 1 && vb.length >= 1) {
			// Numeric parts are compared as numbers, other parts as strings; the result is the compareTo
			// difference and not only -1, 0 or 1.
			ret = comparePart(va[idx], vb[idx]);
			if (ret == 0) {
				if (va.length < 2 || vb.length < 2) {
					return ret;
				}
				idx = 1;
				ret = comparePart(va[idx], vb[idx]);
				if (ret == 0) {
					if (va.length < 3 || vb.length < 3) {
						// With equal first two parts and a missing third part, the result is
						// 0.
						return ret;
					}
					idx = 2;
					ret = comparePart(va[idx], vb[idx]);
				}
			}
		}
		return ret;
	}

	/**
	 * Both parts must be all digits to be ordered by value, so "10" beats "9". When either part
	 * has other characters they compare as strings, so "10b" against "9" comes out smaller.
	 */
	private static int comparePart(String a, String b) {
		if (a.matches("\\d+") && b.matches("\\d+")) {
			return new BigInteger(a).compareTo(new BigInteger(b));
		}
		return a.compareTo(b);
	}

	/**
	 * Equal versions give -1, not 0: "1.2.3" against "1.2.3" leaves diff at 0, and the last line
	 * turns that into -1.
	 */
	public static int softVerCompareTo_s(String softVer1, String softVer2){
		String[] v1 = softVer1.split("\\.");
		String[] v2 = softVer2.split("\\.");
		int idx = 0;
		int diff = -1;
		// Parts are parsed as integers, so a part that is not a number throws
		// NumberFormatException. A first or second part that differs gives the difference; a
		// missing part falls through to -1.
		if (v1.length >= 1 && v2.length >= 1 && (diff = Integer.parseInt(v1[idx]) - Integer.parseInt(v2[idx])) == 0) {
			idx = 1;
			if (v1.length >= 2 && v2.length >= 2 && (diff = Integer.parseInt(v1[idx]) - Integer.parseInt(v2[idx])) == 0) {
				idx = 2;
				if (v1.length >= 3 && v2.length >= 3) {
					int ret = 0;
					if ((ret = Integer.parseInt(v1[idx]) - Integer.parseInt(v2[idx])) != 0) {
						return ret;
					} else {
						idx = 3;
						if (v1.length >= 4 && v2.length >= 4) {
							if ((ret = Integer.parseInt(v1[idx]) - Integer.parseInt(v2[idx])) >= 0) {
								return 0;
							} else {
								return ret;
							}
						}
					}
				}
			}
		}
		return diff == 0 ? -1 : diff;
	}
	// 返回上月和最近时间配置
	public static String[] respMonth(String time, boolean qiehuan) {
		String[] respTime = new String[2];
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Calendar ca = Calendar.getInstance();
		String[] thisTime = new String[2];
		ca.add(Calendar.MONTH, 0);// 最近时间
		thisTime[0] = formatter.format(ca.getTime());

		// dateCompareTo compares parts as strings, so both dates need zero-padded parts, as the
		// formatter gives for today. A later date ends the range and an earlier one starts it.
		// Equal dates give last month to today when qiehuan is set, and the given date twice
		// otherwise.
		if (dateCompareTo(time, thisTime[0]) > 0) {
			respTime[0] = thisTime[0];
			respTime[1] = time;
		} else if (dateCompareTo(time, thisTime[0]) < 0) {
			respTime[0] = time;
			respTime[1] = thisTime[0];
		} else if (qiehuan && dateCompareTo(time, thisTime[0]) == 0) {
			// The loop runs once, so thisTime[1] is the date one month before today.
			for (int i = 1; i < 2; i++) {// 从上个月算
				ca.add(Calendar.MONTH, -1);
				thisTime[i] = formatter.format(ca.getTime());
			}
			respTime[0] = thisTime[1];
			respTime[1] = thisTime[0];
		} else {
			respTime[0] = time;
			respTime[1] = time;
		}
		return respTime;
	}

	/**
	 * Returns the day before the same day next month, such as the 14th after a start on the 15th;
	 * text that fails to parse comes back unchanged.
	 */
	private String getEndDate(String start) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar end = Calendar.getInstance();
		try {
			Date indate = format.parse(start);
			end.setTime(indate);
			end.add(Calendar.MONTH, 1);
			end.add(Calendar.DAY_OF_MONTH, -1);
			start = new SimpleDateFormat("yyyy-MM-dd").format(end.getTime());
		} catch (ParseException e1) {
		}
		return start;
	}

	private static final int dateCompareTo(String softVerNew,
			String softVerOld) {
		String[] vb = softVerNew.split("\\-");
		String[] va = softVerOld.split("\\-");
		int ret = -1;
		int idx = 0;
		if (vb.length >= 1 && va.length >= 1) {
			ret = vb[idx].compareTo(va[idx]);
			// With equal first parts, fewer than three parts on either side returns -1, even for
			// identical strings.
			if (ret == 0) {
				if (vb.length < 2 || va.length < 2) {
					return -1;
				}
				idx = 1;
				ret = vb[idx].compareTo(va[idx]);
				if (ret == 0) {
					if (vb.length < 3 || va.length < 3) {
						return -1;
					}
					idx = 2;
					ret = vb[idx].compareTo(va[idx]);
				}
			}
		}
		return ret;
	}
}
