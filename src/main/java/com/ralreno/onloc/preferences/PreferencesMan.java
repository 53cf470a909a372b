/*
 * Keeps the app's settings and cached rules in one SharedPreferences store, reached through a
 * single instance whose constructor opens the store via PrefHelper. Rules and cycle lists are
 * saved as JSON strings produced by JsonCore.bean2Json and rebuilt field by field from the maps
 * and lists that JsonCore returns. When getLocationRule reads the location rule, it checks the
 * rule's date range, then any exception entry for today, then the weekday entry, and copies the
 * chosen day times and interval onto the rule. The remaining methods are plain getters, setters
 * and counters, and each write commits immediately.
 */
package com.ralreno.onloc.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.ralreno.onloc.common.util.DateUtil;
import com.ralreno.onloc.common.util.JsonCore;
import com.ralreno.onloc.common.util.StringUtil;
import com.ralreno.onloc.entry.AttendanceRule;
import com.ralreno.onloc.entry.LocationRule;
import com.ralreno.onloc.entry.WorkCalendar;
import com.ralreno.onloc.entry.WorkCalendar.Cycle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.LogTags;

/**
 * Every key used below lives in the same store, so deleteAll wipes rules, counters, auth info and
 * timestamps together before it puts the defaults back.
 */
public class PreferencesMan {
	/**
	 * Store name handed to PrefHelper; changing it opens a different, empty store.
	 */
	private static final String PREFERENCES_NAME = "onloc.pref";
	/**
	 * Version passed to the helper; onUpgrade reacts to a change in this number by reseeding the
	 * defaults.
	 */
	private static final int PREFERENCES_VERSION = 1;
	/**
	 * Store opened once in the constructor and shared by every getter and setter.
	 */
	private SharedPreferences sp = null;
	private PrefHelper prefHelper;
	
	/**
	 * Subclass of PerferencesHelper that writes the default values into a fresh store.
	 */
	class PrefHelper extends PerferencesHelper
	{

		public PrefHelper(Context context, String name, int version) {
			super(context, name, version);
		}
		
		public PrefHelper(Context context) {
			this(context, PREFERENCES_NAME, PREFERENCES_VERSION);
		}

		@Override
		public void onCreate(SharedPreferences sp) {
			Editor editor = sp.edit();
			editor.putBoolean("installation", true).commit();
			List<Cycle> cycles = new ArrayList<Cycle>();
			WorkCalendar workCalendar = new WorkCalendar();
			// The upper bound is exclusive, so i takes the values 2, 3, 4, 5 and 6.
			for(int i = 2; i < 7; i++){
				Cycle cycle = workCalendar.new Cycle();
				cycle.setSomeday(i+"");
				cycle.setDayStartTime("0900");
				cycle.setDayEndTime("1900");
				cycles.add(cycle);
			}
			if(cycles == null || cycles.size() ==0)
			{
				editor.putString("cycles", "").commit();
			}
			else
			{
				String cyles_json = JsonCore.bean2Json(cycles);
				Log.d(LogTags.logTag, "Cycles:" + cyles_json);
				editor.putString("cycles", cyles_json).commit();
			}
		}

		@Override
		public void onUpgrade(SharedPreferences sp, int oldVersion,
				int newVersion) {
			// An upgrade reruns the seeding, so the installation flag and any saved cycles are
			// overwritten with the defaults.
			onCreate(sp);
		}
	}

	/* ---------- Singleton ---------- */
	private static PreferencesMan instance = null;
	
	/**
	 * Private so that instances come only from getInstance.
	 */
	private PreferencesMan(Context context)
	{
		prefHelper = new PrefHelper(context);
		sp = prefHelper.getSharedPreferences();
	}

	/** 取得Singleton实例 */
	public static PreferencesMan getInstance(Context context) {
		if (instance == null)
			instance = new PreferencesMan(context);
		return instance;
	}
	
	/**
	 * 是否是第一次安装
	 * @return
	 */
	public boolean getInstallation(){
		return sp.getBoolean("installation", false);
	}
	
	/**
	 * 设置是否是第一次安装
	 * @param flag
	 */
	public void setInstallation(boolean flag){
		Editor editor = sp.edit();
		editor.putBoolean("installation", flag);
		editor.commit();
	}
	
	/**
	 * 获取考勤规则
	 * @return
	 */
	public AttendanceRule getAttendanceRules(){
		String attendanceRuleStr = sp.getString("attendanceRule", "");
		AttendanceRule attendanceRule = null;
		// An empty string means no rule was saved, and the method then returns null.
		if(!"".equals(attendanceRuleStr)){
			Map attendanceRuleMap = (Map) JsonCore.getObject(attendanceRuleStr);
			attendanceRule = new AttendanceRule();
			attendanceRule.setRuleName((String)attendanceRuleMap.get("ruleName"));
			attendanceRule.setRuleStartTime((String)attendanceRuleMap.get("ruleStartTime"));
			attendanceRule.setRuleEndTime((String)attendanceRuleMap.get("ruleEndTime"));
			attendanceRule.setAddress((String)attendanceRuleMap.get("address"));
			attendanceRule.setNote((String)attendanceRuleMap.get("note"));
			// Day times come through StringUtil.repNull before their length is measured for the
			// sign-in formatting below.
			attendanceRule.setDayStartTime(StringUtil.repNull((String)attendanceRuleMap.get("dayStartTime")));
			attendanceRule.setDayEndTime(StringUtil.repNull((String)attendanceRuleMap.get("dayEndTime")));
			String startTime = attendanceRule.getDayStartTime();
			// Puts a colon after the first two characters when there are at least four: "0900"
			// becomes "09:00" and "19300" becomes "19:300". Shorter values are kept unchanged.
			if(startTime.length() >= 4){
				startTime = startTime.substring(0,2) + ":" + startTime.substring(2);
			}
			attendanceRule.setSigninTime(startTime);
			String endTime = attendanceRule.getDayEndTime();
			if(endTime.length() >= 4){
				endTime = endTime.substring(0,2) + ":" + endTime.substring(2);
			}
			attendanceRule.setSignoutTime(endTime);
			attendanceRule.setLonlats((String)attendanceRuleMap.get("lonlats"));
			attendanceRule.setRadius((String)attendanceRuleMap.get("radius"));
		}
		return attendanceRule;
	}
	
	/**
	 * 设置考勤规则
	 * @param attendanceRule
	 */
	public void setAttendanceRule(AttendanceRule attendanceRule){
		Editor editor = sp.edit();
		// A null rule is stored as the empty string, which getAttendanceRules reads back as null.
		if(attendanceRule == null)
		{
			editor.putString("attendanceRule", "").commit();
		}else{
			String attendanceRuleJson = JsonCore.bean2Json(attendanceRule);
			Log.d(LogTags.logTag, "AttendanceRule:" + attendanceRuleJson);
			// Serializes the rule a second time rather than reusing attendanceRuleJson; both calls
			// give the same text.
			editor.putString("attendanceRule", JsonCore.bean2Json(attendanceRule)).commit();
		}
	}
	
	/**
	 * 获取考勤周期
	 * @return
	 */
	public List<Cycle> getCycles(){
		String cyclesStr = sp.getString("cycles", "");
		List<Cycle> cycles = null;
		// An empty string gives a null result, not an empty list; callers must check for null.
		if(!"".equals(cyclesStr)){
			List obj = JsonCore.getList(cyclesStr);
			cycles = new ArrayList<Cycle>();
			// Each element is expected to be a LinkedHashMap holding someday, dayStartTime and
			// dayEndTime strings.
			for(LinkedHashMap cycleMap: (List<LinkedHashMap>)obj){
				// Cycle is an inner class, so every element needs its own WorkCalendar outer
				// instance.
				Cycle cycle = (new WorkCalendar()).new Cycle();
				cycle.setSomeday((String)cycleMap.get("someday"));
				cycle.setDayStartTime((String)cycleMap.get("dayStartTime"));
				cycle.setDayEndTime((String)cycleMap.get("dayEndTime"));
				cycles.add(cycle);
			}
		}
		return cycles;
	}
	
	/**
	 * 设置考勤周期
	 * @param cycles
	 */
	public void setCycles(List<Cycle> cycles){
		Editor editor = sp.edit();
		// An empty list is saved as "", so getCycles returns null for it as well.
		if(cycles == null || cycles.size() ==0)
		{
			editor.putString("cycles", "").commit();
		}else{
			String cyles_json = JsonCore.bean2Json(cycles);
			Log.d(LogTags.logTag, "Cycles:" + cyles_json);
			editor.putString("cycles", cyles_json).commit();
		}
	}
	
	/**
	 * 获取位置采集规则，如果获得的是null则代表没有
	 * @return
	 */
	public LocationRule getLocationRule(){
		String locationRuleStr = sp.getString("locationRule", "");
		LocationRule locationRule = null;
		// Uses StringUtil.isNull as its emptiness check, where getAttendanceRules compares against
		// "".
		if(!StringUtil.isNull(locationRuleStr)){
			Map locationRuleMap = (Map) JsonCore.getObject(locationRuleStr);
			locationRule = new LocationRule();
			locationRule.setRuleName((String)locationRuleMap.get("ruleName"));
			locationRule.setRuleStartTime((String)locationRuleMap.get("ruleStartTime"));
			locationRule.setRuleEndTime((String)locationRuleMap.get("ruleEndTime"));
			locationRule.setNote((String)locationRuleMap.get("note"));
			// weekPurchase and exceptionRule are cast straight to Object[]; the helpers below
			// treat each element as a LinkedHashMap.
			locationRule.setWeekPurchase((Object[])locationRuleMap.get("weekPurchase"));
			locationRule.setExceptionRule((Object[])locationRuleMap.get("exceptionRule"));
		}
		// The exception check runs only while today is inside the rule's date range. The weekday
		// check runs only if no exception entry matched today. A rule outside its range is still
		// returned, but without day times or an interval.
		if(locationRule != null){
			if(todayIsValid(locationRule)){
				if(!exceptionRuleIsValid(locationRule)){
					WeekPurchaseRuleIsValid(locationRule);
				}
			}
		}
		return locationRule;
	}
	/**
	 * 判断规则的有效期
	 * @param locationRule
	 * @return
	 */
	private boolean todayIsValid(LocationRule locationRule){
		// Compares the dates as strings, so the range test is correct only when today and the
		// stored dates share the same fixed-width format from DateUtil. Both ends of the range are
		// inclusive.
		String today = DateUtil.getDateString("-");
		if(locationRule.getRuleStartTime() == null || locationRule.getRuleEndTime()==null)
		{
			return false;
		}
		if(today.compareTo(locationRule.getRuleStartTime()) >=0 && today.compareTo(locationRule.getRuleEndTime())<=0){
			return true;
		}
		return false;
	}
	/**
	 * 判断有没有异常规则
	 * @param locationRule
	 * @return
	 */
	private boolean exceptionRuleIsValid(LocationRule locationRule){
		// Returns true at the first entry whose exceptionTime equals today, whatever its type.
		boolean flag = false;
		String today = DateUtil.getDateString("-");
		Object[] exceptionRules = locationRule.getExceptionRule();
		if(exceptionRules!=null){
			for(int i = 0; i < exceptionRules.length; i++){
				Map exceptionRule = (LinkedHashMap)exceptionRules[i];
				if(exceptionRule!=null)
				{
					if(today.compareTo(exceptionRule.get("exceptionTime").toString().trim()) ==0){
						String exceptionType = exceptionRule.get("exceptionType").toString().trim();
						// Only type "1" copies the day times and interval. Any other type still
						// returns true, so getLocationRule skips the weekday entry and leaves
						// those fields unset.
						if("1".equals(exceptionType)){
							locationRule.setDayStartTime((String)exceptionRule.get("dayStartTime"));
							locationRule.setDayEndTime((String)exceptionRule.get("dayEndTime"));
							locationRule.setInteval((String)exceptionRule.get("interval"));
						}
						flag = true;
						break;
					}
				}
			}
		}
		return flag;
	}
	/**
	 * 判断有没有默认规则
	 * @param locationRule
	 * @return
	 */
	private boolean WeekPurchaseRuleIsValid(LocationRule locationRule){
		boolean flag = false;
		// The weekday comes from DateUtil.getLocalWeekDay and must match the stored weekday string
		// exactly, after trimming, for an entry to apply.
		String today = DateUtil.getLocalWeekDay();
		Object[] weekPurchaseRules = locationRule.getWeekPurchase();
		if(weekPurchaseRules!=null){
			for(int i = 0; i < weekPurchaseRules.length; i++){
				Map weekPurchaseRule = (LinkedHashMap)weekPurchaseRules[i];
				if(weekPurchaseRule!=null)
				{
					if(today.compareTo(weekPurchaseRule.get("weekday").toString().trim()) ==0){
						locationRule.setDayStartTime((String)weekPurchaseRule.get("dayStartTime"));
						locationRule.setDayEndTime((String)weekPurchaseRule.get("dayEndTime"));
						locationRule.setInteval((String)weekPurchaseRule.get("interval"));
						// The first matching weekday entry wins, and later duplicates are ignored.
						// getLocationRule ignores the returned flag.
						flag = true;
						break;
					}
				}
			}
		}
		return flag;
	}
	/**
	 * 清除上一次缓存的位置采集规则
	 */
	public void deleteLocationRule(){
		Editor editor = sp.edit();
		editor.remove("locationRule");
		editor.commit();
	}
	
	/**
	 * 清除所有信息
	 */
	public void deleteAll()
	{
		// clear() is committed first, then the same editor writes the defaults that
		// PrefHelper.onCreate seeds: installation true and five 0900–1900 cycles.
		Editor editor = sp.edit().clear();
		editor.commit();
		editor.putBoolean("installation", true).commit();
		List<Cycle> cycles = new ArrayList<Cycle>();
		WorkCalendar workCalendar = new WorkCalendar();
		for(int i = 2; i < 7; i++){
			Cycle cycle = workCalendar.new Cycle();
			cycle.setSomeday(i+"");
			cycle.setDayStartTime("0900");
			cycle.setDayEndTime("1900");
			cycles.add(cycle);
		}
		if(cycles == null || cycles.size() ==0)
		{
			editor.putString("cycles", "").commit();
		}
		else
		{
			String cyles_json = JsonCore.bean2Json(cycles);
			Log.d(LogTags.logTag, "Cycles:" + cyles_json);
			editor.putString("cycles", cyles_json).commit();
		}
		
	}
	
	/**
	 * 设置位置采集规则
	 * @param locationRule
	 */
	public void setLocationRule(LocationRule locationRule){
		Editor editor = sp.edit();
		// A null rule is stored as "", which getLocationRule treats as no rule.
		if(locationRule!=null){
			String locationRuleJson = JsonCore.bean2Json(locationRule);
			Log.d(LogTags.logTag, "LocationRule:" + locationRuleJson);
			editor.putString("locationRule", locationRuleJson).commit();
		}else{
			editor.putString("locationRule", "").commit();
		}
	}
	
	/**
	 * 修改菜单的显示顺序
	 * @param MenuSeqs
	 */
	public void changeMenuSeq(String MenuSeqs){
		Editor editor = sp.edit();
		// A null sequence leaves the stored value untouched, while an empty string overwrites it.
		if(MenuSeqs == null)
		{
			return;
		}
		editor.putString("menuSeqs", MenuSeqs).commit();
	}
	
	/**
	 * 获得菜单的显示顺序
	 * @return
	 */
	public String getMenuSeq(){
		// Returns "" when no order has been saved.
		String menuSeqsStr = sp.getString("menuSeqs", "");

		return menuSeqsStr;
	}
	/**
	 * 添加客户提醒记录数
	 */
	public void addCustRemindNum(){
		Editor editor = sp.edit();
		// Reads the current count, with 0 as the default, and writes it back plus one. Starting
		// from nothing, the first call stores 1.
		int customerRemindNum = sp.getInt("custRemindNum",0);
		editor.putInt("custRemindNum", ++customerRemindNum);
		editor.commit();
	}
	/**
	 * 获得客户提醒记录数
	 * @return
	 */
	public int getCustRemindNum(){
		int customerRemindNum = sp.getInt("custRemindNum", 0);
		return customerRemindNum;
	}
	/**
	 * 重置客户提醒记录数
	 */
	public void resetCustRemindNum(){
		Editor editor = sp.edit();
		editor.putInt("custRemindNum", 0);
		editor.commit();
	}
	
	/**
	 * 添加信息采集提醒记录数
	 */
	public void addInfoCollectRemindNum(){
		Editor editor = sp.edit();
		// This key starts with a capital letter, so resetting or reading it must use exactly
		// "InfoCollectRemindNum".
		int infoCollectRemindNum = sp.getInt("InfoCollectRemindNum",0);
		editor.putInt("InfoCollectRemindNum", ++infoCollectRemindNum);
		editor.commit();
	}
	/**
	 * 获得信息采集提醒记录数
	 * @return
	 */
	public int getInfoCollectRemindNum(){
		int infoCollectRemindNum = sp.getInt("InfoCollectRemindNum", 0);
		return infoCollectRemindNum;
	}
	/**
	 * 重置信息采集提醒记录数
	 */
	public void resetInfoCollectRemindNum(){
		Editor editor = sp.edit();
		editor.putInt("InfoCollectRemindNum", 0);
		editor.commit();
	}
	
	/**
	 * 添加个人考勤提醒记录数
	 */
	public void addAttendanceRemindNum() {
		Editor editor = sp.edit();
		// The key is "AttendanceNum", which is shared with getAttendanceNum and
		// resetAttendanceNum.
		int attendanceRemindNum = sp.getInt("AttendanceNum", 0);
		editor.putInt("AttendanceNum", ++attendanceRemindNum);
		editor.commit();
	}
	/**
	 * 获得个人考勤提醒记录数
	 * @return 个人考勤记录数
	 */
	public int getAttendanceNum() {
		return sp.getInt("AttendanceNum", 0);
	}
	/**
	 * 重置个人考勤提醒记录数
	 */
	public void resetAttendanceNum(){
		Editor editor = sp.edit();
		editor.putInt("AttendanceNum", 0);
		editor.commit();
	}
	
	/**
	 * 添加任务提醒记录数
	 */
	public void addTaskRemindNum() {
		Editor editor = sp.edit();
		// The same read-then-increment pattern as the other counters, kept under the key
		// taskRemindNum.
		int taskRemindNum = sp.getInt("taskRemindNum", 0);
		editor.putInt("taskRemindNum", ++taskRemindNum);
		editor.commit();
	}
	/**
	 * 获得任务提醒记录数
	 * @return 任务提醒记录数
	 */
	public int getTaskRemindNum() {
		return sp.getInt("taskRemindNum", 0);
	}
	/**
	 * 重置任务提醒记录数
	 */
	public void resetTaskRemindNum(){
		Editor editor = sp.edit();
		editor.putInt("taskRemindNum", 0);
		editor.commit();
	}
	
	/**
	 * 添加活动提醒记录数
	 */
	public void addActiveRemindNum() {
		Editor editor = sp.edit();
		// Counter for activeRemindNum; it starts at 0 until the first increment.
		int activeRemindNum = sp.getInt("activeRemindNum",0);
		editor.putInt("activeRemindNum", ++activeRemindNum);
		editor.commit();
	}
	/**
	 * 获得活动提醒记录数
	 * @return
	 */
	public int getActiveRemindNum(){
		return sp.getInt("activeRemindNum", 0);
	}
	/**
	 * 重置活动提醒记录数
	 */
	public void resetActiveRemindNum(){
		Editor editor = sp.edit();
		editor.putInt("activeRemindNum", 0);
		editor.commit();
	}
	
	/**
	 * 添加公告提醒记录数
	 */
	public void addNoticeRemindNum() {
		Editor editor = sp.edit();
		// Counter for noticeRemindNum; resetNoticeRemindNum writes 0 instead of removing the key.
		int noticeRemindNum = sp.getInt("noticeRemindNum",0);
		editor.putInt("noticeRemindNum", ++noticeRemindNum);
		editor.commit();
	}
	/**
	 * 获得公告提醒记录数
	 * @return
	 */
	public int getNoticeRemindNum(){
		return sp.getInt("noticeRemindNum", 0);
	}
	/**
	 * 重置公告提醒记录数
	 */
	public void resetNoticeRemindNum(){
		Editor editor = sp.edit();
		editor.putInt("noticeRemindNum", 0);
		editor.commit();
	}
	
	/**
	 * 获得权限相关信息
	 * @return
	 */
	public String getAuthInfo() {
		// Returns the comma-joined string written by setAuthInfo, or "" when none has been saved.
		return sp.getString("authInfo", "");
	}
	/**
	 * 设置用户权限
	 * @param account
	 * @param isManager
	 * @param chineseName
	 * @param bossFlag
	 */
	public void setAuthInfo(String account, String isManager,
			String chineseName, boolean bossFlag) {
		Editor editor = sp.edit();
		// Joins the four values with commas. For example, "a", "1", "b" and true give
		// "a,1,b,true". A comma inside any value would shift the fields for whoever splits this
		// string.
		editor.putString("authInfo", account + "," + isManager
				+ "," + chineseName + "," + bossFlag);
		editor.commit();
	}
	
	/**
	 * 获得位置采集时间。
	 * @return
	 */
	public String getLocationDelayTime() {
		return sp.getString("locationDelayTime", "");
	}
	/**
	 * 设置采集时间。
	 */
	public String setLocationDelayTime() {
		// Stamps the current date-time, saves it and returns the same string, so the caller holds
		// exactly what was stored.
		String startUpTime = DateUtil.getFullDateTimeString("-", ":");
		Editor editor = sp.edit();
		editor.putString("locationDelayTime", startUpTime);
		editor.commit();
		return startUpTime;
	}
	/**
	 * 获得位置权限
	 * @return
	 */
	public int getLocationPermissions() {
		// Returns 0 when no permission value has been set.
		return sp.getInt("locationPermissions",0);
	}
	/**
	 * 设置位置权限
	 * @param permissions
	 */
	public void setLocationPermissions(int permissions) {
		Editor editor = sp.edit();
		editor.putInt("locationPermissions", permissions);
		editor.commit();
	}
	/**
	 * 获取最后一次缓存的位置信息
	 * @return
	 */
	public String[] getLastLocationInfo() {
		// With nothing stored, the default JSON parses to {"0.0", "0.0", "0"}.
		String lastLocationInfoStr = sp.getString("lastLocationInfoStr", "{\"longitude\": \"0.0\",\"latitude\": \"0.0\", \"locTime\": \"0\"}");
		String[] lastLocationInfo = new String[] {"0.0","0.0","0"};
		Map lastLocationMap = (Map) JsonCore.getObject(lastLocationInfoStr);
		// Overwrites the fallback array with longitude, latitude and locTime, in that order, read
		// from the parsed map.
		lastLocationInfo = new String[] {(String)lastLocationMap.get("longitude"),(String)lastLocationMap.get("latitude"),(String)lastLocationMap.get("locTime")};
		return lastLocationInfo;
	}
	
	public void setLastLocationInfo(String longitude, String latitude, String locTime) {
		Editor editor = sp.edit();
		// Builds the JSON by string concatenation in the layout that getLastLocationInfo parses;
		// the three values are stored as quoted strings.
		editor.putString("lastLocationInfoStr", "{\"longitude\": \"" + longitude + "\",\"latitude\": \"" + latitude + "\", \"locTime\": \"" + locTime + "\"}");
		editor.commit();
	}
	/**
	 * 获得程序启动时间。
	 * @return
	 */
	public String getAppStartupTime() {
		// Before setAppStartupTime has ever run, this returns the current time rather than a saved
		// one.
		return sp.getString("appStartupTime", DateUtil.getFullDateTimeString("-", ":"));
	}
	/**
	 * 设置程序启动时间。
	 */
	public void setAppStartupTime() {
		Editor editor = sp.edit();
		// Overwrites any earlier startup stamp with the current date-time.
		editor.putString("appStartupTime", DateUtil.getFullDateTimeString("-", ":"));
		editor.commit();
	}
}
