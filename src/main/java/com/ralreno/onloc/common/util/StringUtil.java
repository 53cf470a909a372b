/*
 * Static string helpers for empty checks, phone and email pattern checks, name padding for
 * display, GBK byte length, number and time formatting, and mapping sign-in codes to Chinese
 * labels.
 */
package com.ralreno.onloc.common.util;

import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.AppConfig2;

public class StringUtil {
	public static boolean isNull(String str){
		if (str == null || str.length() == 0) {
			return true;
		}
		return false;
	}
	
	public static boolean isNetNull(String responseData){
			if((responseData == null || responseData.length() == 0)) {
					Log.d(AppConfig2.logTag, "responseData=null or \"\"");
					return true;
			}
			return false;
	}
	
	public static boolean isMobilePhone(String mobiles){
		// Matches the whole string: 11 digits beginning with 13 to 19; a null argument throws
		// NullPointerException.
		return mobiles.matches("(13[0-9]|14[0-9]|15[0-9]|16[0-9]|17[0-9]|18[0-9]|19[0-9])[0-9]{8}");
	}
	
	public static boolean isEmail(String email) {
		return email.matches("^([a-z0-9A-Z]+[-_|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
	}
	
	//根据长度在姓名字符间补空格
	public static String toViewString(String name) {
		int len = name.length();
		// Three characters get two spaces between each and two characters get eight, so short
		// names line up with four-character ones; other lengths come back unchanged.
		if (len >= 4) {
			return name;
		} else if (len == 3) {
			return name.charAt(0) + "  " + name.charAt(1) + "  "
					+ name.charAt(2);
		} else if (len == 2) {
			return name.charAt(0) + "        " + name.charAt(1);
		}
		return name;
	}
	
	public static int length(String value) { 
		int valueLength = 0; 
		if(!StringUtil.isNull(value)){
			try {
				// Counts GBK bytes, so a Chinese character counts 2 and an ASCII character 1; null
				// or empty gives 0.
				valueLength = value.getBytes("GBK").length;
			} catch (UnsupportedEncodingException e) {
				Log.d(AppConfig2.logTag, e.getMessage(), e);
			}
		}
		return valueLength;
	}
	
	public static String parseStringFromDouble(Double data){
	    DecimalFormat df = new DecimalFormat("0.00000", new DecimalFormatSymbols(Locale.US));//格式化小数 
	    // Always five decimals with a dot separator, so 1.5 becomes "1.50000" whatever the device
	    // locale.
	    return df.format(data);
	}
	
	public static String getNowTime(Date date){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
		return sdf.format(date);
	}
	
	public static boolean isNum(String generalStr){
		// Accepts an optional sign followed by digits with an optional fraction, or by a fraction
		// alone: "-.5" and "12.30" match, "1." does not.
		return generalStr.matches("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)$");
	}
	//拼接签到时间
	public static String repTime(String repDate){
		new StringBuilder();
		// Reads the first four characters as HHmm, so "0830" becomes "08:30"; shorter input throws
		// StringIndexOutOfBoundsException.
		CharSequence hour = repDate.subSequence(0, 2);
		CharSequence minutes = repDate.subSequence(2, 4);
		return hour.toString().concat(":").concat(minutes.toString());
	}
	//拼接签到类型
	public static String repSignType(String signType){
		if("1".equals(signType)){
			return "签到";
		}else{
			return "签退";
		}
	}
	//拼接签到状态
	public static String repSignStatus(String signStatus){
		// Codes 1 to 5 have their own labels; anything else, null included, falls to the last one.
		if("1".equals(signStatus)){
			return "签到成功";
		}else if("2".equals(signStatus)){
			return "签退成功";
		}else if("3".equals(signStatus)){
			return "迟到";
		}else if("4".equals(signStatus)){
			return "早退";
		}else if("5".equals(signStatus)){
			return "未签到";
		}else {
			return "未签退";
		}
	}
	//拼接是否在区域内
	public static String repIsArea(String isArea){
		if("0".equals(isArea)){
			return "区域内";
		}else if("1".equals(isArea)){
			return "区域外";
		}else{
			return "经纬度异常";
		}
	}
	
	public static CharSequence changeTipTextColor(String txt) {  
	    if (!TextUtils.isEmpty(txt)) {  
	          // The text goes inside the font tag as it is, so any markup it holds is parsed too.
	          return Html.fromHtml("<font color='black'>" + txt 
	                + "</font>");  
	    } else {  
	          return "";  
	    }  
	}  
	
	public static String repNull(String str){
		if(str == null){
			return "";
		}else{
			return str;
		}
	}
	
}
