/*
 * Keeps the JOB_PLAN table of planned customer visits in SQLite: it creates the table, inserts
 * plans received from sync, reads them by day or by date range, and updates times, state and the
 * upload flag by task id. Every query and update goes through the inherited sqliteDatabase set by
 * init, so init must run before any other call. Reading one day with findJobInfoFromData also
 * rewrites each row's state from its date and begin time. modifyJobPlanFromLocClient builds on
 * that read: it compares a location fix with each customer's coordinates, stamps arrival and
 * departure times, and after a departure uploads that single visit and clears its pending-upload
 * flag.
 */
package com.ralreno.onloc.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ralreno.onloc.common.util.DateUtil;
import com.ralreno.onloc.common.util.StringUtil;
import com.ralreno.onloc.entry.JobPlanInfo;
import com.ralreno.onloc.entry.Visit_Record_ManUploadBean;
import com.ralreno.onloc.entry.Visit_Record_UploadBean;
import com.ralreno.onloc.net.http.NetInterface;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import unnamed.AppConfig2;
import unnamed.HaversineDistance;

public class JobPlanDbAdapter extends BaseDbAdapter{
	
	/**
	 * Set only in onCreate; the query and update methods use sqliteDatabase from init instead.
	 */
	private SQLiteDatabase db;
	

	public static final String KEY_ROWID = "_ID";
	public static final String JOBPLAN_TABLE = "JOB_PLAN";
	//拜访日期
	public static final String KEY_JOB_DATA = "JOB_DATA";
	//拜访开始时间
	public static final String KEY_JOB_START_TIME = "JOB_STARTTIME";
	//拜访结束时间
	public static final String KEY_JOB_END_TIME = "JOB_ENDTIME";
	//拜访状态 2：已拜访,3：待拜访 4：已失效 1：已完成
	public static final String KEY_JOB_STATE = "JOB_STATE";
	//客户名称
	public static final String KEY_CUSTOMER_NAME = "JOB_CUSTOMERNAME";
	//客户电话
	public static final String KEY_CUSTOMER_TEL = "JOB_CUSTOMERTEL";
	//集团客户工程代号
	public static final String KEY_CUSTOMER_COMPLAY = "JOB_CUSTOMERCOMPLAY";
	//集团客户经度
	public static final String KEY_CUSTOMER_LONGITUDE = "JOB_CUSTOMELONGITUDE";
	//集团客户纬度
	public static final String KEY_CUSTOMER_LATITUDE = "JOB_CUSTOMELATITUDE";
	//拜访客户编号（工程号码）
	public static final String KEY_CUSTOMER_ID = "CUSTOMER_ID";
	//任务唯一ID标识
	public static final String KEY_TASK_ID = "TASK_ID";

	
	/**拜访是否上报界面，0为上报1为不上报	*/
	public static final String KEY_IS_Reported = "isreported";
	
	/**
	 * Every column except the row id is TEXT, so dates, times, states and coordinates are stored
	 * as strings, and the BETWEEN filters below compare them as text.
	 */
	public static final String CREATE_CUST_TABLE =
		    "CREATE TABLE " +JOBPLAN_TABLE+" ("+
			KEY_ROWID+" INTEGER PRIMARY KEY AUTOINCREMENT ," +
			KEY_JOB_DATA+" TEXT," +
			KEY_JOB_START_TIME+" TEXT," +
			KEY_JOB_END_TIME+" TEXT," +
			KEY_JOB_STATE+" TEXT," +
			KEY_CUSTOMER_NAME+" TEXT," +
			KEY_CUSTOMER_TEL+ " TEXT," +
			KEY_CUSTOMER_COMPLAY+" TEXT," +
			KEY_CUSTOMER_LONGITUDE+" TEXT," +
			KEY_CUSTOMER_LATITUDE+" TEXT," +
			KEY_CUSTOMER_ID+" TEXT," +
			KEY_TASK_ID+" TEXT," +
			KEY_IS_Reported+" TEXT" +
			");";
	
	
	/**拜访偏离距离阀值*/
	public static final double  difference=500;
	
	/**
	 * Any exception from CREATE TABLE is caught and only logged, so an existing table, or any
	 * other failure, leaves the schema as it is.
	 */
	void onCreate(SQLiteDatabase db) {
		this.db=db;
		try {
			db.execSQL(CREATE_CUST_TABLE);
		} catch (Exception e) {
			Log.v("TAG", "表已经存在");
		}
		
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		 // The upgrade keeps no data: every stored plan is dropped and the table is recreated
		 // empty.
		 db.execSQL("DROP TABLE IF EXISTS " + JOBPLAN_TABLE);
	     onCreate(db);
	}
	@Override
	public void init(SQLiteDatabase db) {
		// Every method below reads and writes through this handle, so it must be set before they
		// are called.
		this.sqliteDatabase=db;
	}
	
	/**
	 * Last id handed out by nextTaskId; it is static, so all adapter instances share it under the
	 * class lock.
	 */
	private static long lastTaskId = 0;

	/**
	 * Takes the current millisecond time but never returns a value at or below the previous one:
	 * two calls within millisecond 1000 give "1000" and then "1001".
	 */
	private static synchronized String nextTaskId(){
		long id = System.currentTimeMillis();
		if(id <= lastTaskId) id = lastTaskId + 1;
		lastTaskId = id;
		return String.valueOf(id);
	}

	public long insertJobPlan(JobPlanInfo jpi){
		// A null plan returns 0 without touching the table; otherwise the result is the id from
		// SQLiteDatabase.insert. The visit date must not be null, because it is trimmed.
		if(jpi==null)return 0;
		ContentValues cv = new ContentValues();
		cv.put(KEY_JOB_DATA,jpi.getVisitDate().trim());
		cv.put(KEY_JOB_START_TIME,jpi.getBeginTime());
		cv.put(KEY_JOB_END_TIME,jpi.getEndTime());
		// Only an empty string is replaced by "3" (pending); a null state is stored as null.
		cv.put(KEY_JOB_STATE,"".equals(jpi.getJobplan_state())?"3":jpi.getJobplan_state());
		cv.put(KEY_CUSTOMER_NAME,jpi.getCustomer_name());
		cv.put(KEY_CUSTOMER_TEL,jpi.getCustomer_tel());
		cv.put(KEY_CUSTOMER_COMPLAY, jpi.getCustomer_complay());
		cv.put(KEY_CUSTOMER_LONGITUDE,jpi.getLongitude());
		cv.put(KEY_CUSTOMER_LATITUDE, jpi.getLatitude());
		cv.put(KEY_CUSTOMER_ID,jpi.getCustomerId());
		// The task id is the insert time in milliseconds, moved forward when needed so each
		// insert gets its own id.
		cv.put(KEY_TASK_ID,nextTaskId());
		// An empty flag becomes "1", the value that findJobInfoRecordUploadFromData and
		// modifyJobPlanFromLocClient treat as not yet uploaded.
		cv.put(KEY_IS_Reported,"".equals(jpi.getIsreported())?"1":jpi.getIsreported());
		Log.d(AppConfig2.logTag,jpi.getVisitDate().trim()+ " 日同步数据插入数据库"+jpi.toString());
		return sqliteDatabase.insert(JOBPLAN_TABLE, null, cv);
	}
	/**
	 *根据task_id 更新工作计划经纬度
	 */
	public boolean updateIs_LongLat(JobPlanInfo info){
		long rowIdTemp=0;
		String rowid = KEY_TASK_ID+" = ?";
		ContentValues args = new ContentValues();
		// Missing coordinates are written as empty strings rather than left out, so this call
		// always clears or replaces both columns.
		args.put(KEY_CUSTOMER_LONGITUDE, StringUtil.isNull(info.getLongitude())?"":info.getLongitude());
		args.put(KEY_CUSTOMER_LATITUDE, StringUtil.isNull(info.getLatitude())?"":info.getLatitude());
		// The task id column is matched against getJob_task_id(); the result
		// is true only if at least one row changed.
		return (sqliteDatabase.update(JOBPLAN_TABLE, args, rowid, new String[]{String.valueOf(info.getJob_task_id())})>rowIdTemp);
	}
	/**
	 * 查询某个客户今天是否已经同步了,通过客户编号和同步时间来确定
	 */
	public boolean isExit(JobPlanInfo info){
		boolean isExit=false;
		Cursor cursor = null;
		String sql = "select * from "+JOBPLAN_TABLE +" where "+
		KEY_JOB_DATA+" = ? and "+KEY_CUSTOMER_ID+" = ?";
		
		// String.valueOf turns a null date or customer id into the text "null", which is then
		// matched literally.
		cursor = sqliteDatabase.rawQuery(sql, new String[]{String.valueOf(info.getVisitDate()), String.valueOf(info.getCustomerId())});
		if(cursor != null){
			isExit = cursor.moveToFirst();
			cursor.close();
		}
		return isExit;
	}
	
	/**
	 * 删除指定日期的数据
	 */
	public boolean deleteCurrentDate(String source){
		if(StringUtil.isNull(source)){
			return false;
		}else{
			// Removes every row whose date text equals source exactly; the result is true only if
			// at least one row went.
			return sqliteDatabase.delete(JOBPLAN_TABLE,KEY_JOB_DATA+" = ?" , new String[]{source}) > 0;
		}
	}

	
	/**
	 * 删除客户端初始化的数据
	 */
	public boolean deleteData(){
		// Empties the whole table; the result is false when it was already empty.
		return sqliteDatabase.delete(JOBPLAN_TABLE,null,null) > 0;
	}
	
	/**
	 * Update the isreported
	 */
	public boolean updateIs_Reported(Visit_Record_UploadBean info){
		long rowIdTemp=0;
		String rowid = KEY_TASK_ID+" = ?";
		ContentValues args = new ContentValues();
		// Copies the bean's isnormal value into the isreported column, with "1" when it is
		// missing; callers set isnormal to "0" after a successful upload so the row drops out of
		// the pending filter.
		args.put(KEY_IS_Reported, StringUtil.isNull(info.getIsnormal())?"1":info.getIsnormal());
		return (sqliteDatabase.update(JOBPLAN_TABLE, args, rowid, new String[]{String.valueOf(info.getJob_task_id())})>rowIdTemp);
	}

	/**
	 * update the isreported
	 */
	public boolean updateIs_Reported(Visit_Record_ManUploadBean info){
		long rowIdTemp=0;
		String rowid = KEY_TASK_ID+" = ?";
		ContentValues args = new ContentValues();
		args.put(KEY_IS_Reported, StringUtil.isNull(info.getIsnormal())?"1":info.getIsnormal());
		return (sqliteDatabase.update(JOBPLAN_TABLE, args, rowid, new String[]{String.valueOf(info.getJob_task_id())})>rowIdTemp);
	}
	/**
	 * 更新任务状态及其他非空字段
	 */
	public boolean updateJob_state_other(JobPlanInfo info){
		Log.d(AppConfig2.logTag, "更新任务"+info.getJob_task_id()+"状态为："+info.getJobplan_state());
		long rowIdTemp=0;
		String rowid = KEY_TASK_ID+" = ?";
		ContentValues args = new ContentValues();
		// A missing state is written as "1", while each other column is overwritten only when the
		// new value is non-empty, so a partly filled plan keeps the stored values of the rest.
		args.put(KEY_JOB_STATE, StringUtil.isNull(info.getJobplan_state())?"1":info.getJobplan_state());
		if(!StringUtil.isNull(info.getBeginTime()))args.put(KEY_JOB_START_TIME, info.getBeginTime());
		if(!StringUtil.isNull(info.getEndTime()))args.put(KEY_JOB_END_TIME, info.getEndTime());
		if(!StringUtil.isNull(info.getLatitude()))args.put(KEY_CUSTOMER_LATITUDE, info.getLatitude());
		if(!StringUtil.isNull(info.getLongitude()))args.put(KEY_CUSTOMER_LONGITUDE, info.getLongitude());
		if(!StringUtil.isNull(info.getCustomer_complay()))args.put(KEY_CUSTOMER_COMPLAY, info.getCustomer_complay());
			
		return (sqliteDatabase.update(JOBPLAN_TABLE, args, rowid, new String[]{String.valueOf(info.getJob_task_id())})>rowIdTemp);
	}
	/**
	 * update start_end_time
	 */
	public boolean updateStartEndTime(JobPlanInfo info){
		// Unlike updateJob_state_other, a missing state here defaults to "3".
		String state = "";
		if(StringUtil.isNull(info.getJobplan_state())){
			state = "3";
		}else{
			state = info.getJobplan_state();
		}
        Log.d(AppConfig2.logTag, "更新时间开始 ："+info.getBeginTime()+"结束："+info.getEndTime()+" 状态："+state);
		long rowIdTemp=0;
		String rowid = KEY_TASK_ID+" = ?";
		ContentValues args = new ContentValues();
		if(!StringUtil.isNull(info.getBeginTime()))args.put(KEY_JOB_START_TIME, info.getBeginTime());
		if(!StringUtil.isNull(info.getEndTime()))args.put(KEY_JOB_END_TIME, info.getEndTime());
		args.put(KEY_JOB_STATE, state);
			
		return (sqliteDatabase.update(JOBPLAN_TABLE, args, rowid, new String[]{String.valueOf(info.getJob_task_id())})>rowIdTemp);
	}

	/**
	 * 根据时间查询工作计划数据
	 */
	public ArrayList<JobPlanInfo> findJobInfoFromData(String source){
		ArrayList<JobPlanInfo> list = new ArrayList<JobPlanInfo>();
		if(StringUtil.isNull(source)){
			return list;
		}
		try {
			Cursor cursor = null;
			// The LEFT JOIN keeps plans with no matching CUST row. In that case every M.* column
			// is NULL and the fallbacks below switch to the plan's own copies.
			String sql = "SELECT T._ID , T.JOB_DATA , T.JOB_STARTTIME , T.JOB_ENDTIME , T.JOB_STATE , M.CUST_NAME ,"+
			" M.CUST_PHONENO , M.CUST_COMPANY , M.CUST_LONGITUDE , M.CUST_LATITUDE ,"+
			" T.CUSTOMER_ID , T.TASK_ID , T.isreported ,"+
			"T.JOB_CUSTOMERNAME , T.JOB_CUSTOMERCOMPLAY , T.JOB_CUSTOMELONGITUDE , T.JOB_CUSTOMELATITUDE "+
			"FROM  JOB_PLAN T LEFT JOIN CUST M ON T.CUSTOMER_ID = M.CUST_NUMBER "+
			"WHERE T.JOB_DATA = ?";
			
			cursor = sqliteDatabase.rawQuery(sql, new String[]{source.trim()});
			if(cursor != null && cursor.moveToFirst()){
				int count = cursor.getCount();
				for(int i =0;i<count;i++){
					cursor.moveToPosition(i);
					JobPlanInfo jobPlanInfo= new JobPlanInfo();
					jobPlanInfo.setVisitDate(cursor.getString(1));
					jobPlanInfo.setBeginTime(cursor.getString(2));
					jobPlanInfo.setEndTime(cursor.getString(3));
					//拜访状态
					jobPlanInfo.setJobplan_state(cursor.getString(4));
					String custName = cursor.getString(5);
					String custComplay = cursor.getString(7);
					// The phone number is read only from CUST, so it is null when the customer is
					// not in that table.
					jobPlanInfo.setCustomer_tel(cursor.getString(6));
					// Customer-table coordinates win; the plan's own coordinates (columns 15 and
					// 16) are used only when the customer-table value is empty.
					jobPlanInfo.setLongitude(StringUtil.isNull(cursor.getString(8))?cursor.getString(15):cursor.getString(8));
					jobPlanInfo.setLatitude(StringUtil.isNull(cursor.getString(9))?cursor.getString(16):cursor.getString(9));
					jobPlanInfo.setCustomerId(cursor.getString(10));
					jobPlanInfo.setJob_task_id(cursor.getString(11));
					jobPlanInfo.setIsreported(cursor.getString(12));
					String custName2 = cursor.getString(13);
					String custComplay2 = cursor.getString(14);
					//客户表中没有时使用工作计划中保存的客户名称和工程代号
					jobPlanInfo.setCustomer_name(StringUtil.isNull(custName)?custName2:custName);
					jobPlanInfo.setCustomer_complay(StringUtil.isNull(custComplay)?custComplay2:custComplay);
					
					// The state is recomputed on each read and written back with
					// updateJob_state_other. A negative comparison with no begin time gives "4";
					// zero gives "3" without a begin time and "2" with one; a positive result
					// always gives "1". A negative result with a begin time keeps the stored state
					// and writes nothing.
					int dayDifference = DateUtil.dateCompare(DateUtil.getDateString(DateUtil.getCurrentDate()),jobPlanInfo.getVisitDate());
					if(dayDifference<0){
						if(StringUtil.isNull(jobPlanInfo.getBeginTime())){
							jobPlanInfo.setJobplan_state("4");
							updateJob_state_other(jobPlanInfo);
						}
					}else if(dayDifference == 0){
						//任务的当天日程
						if(StringUtil.isNull(jobPlanInfo.getBeginTime())){
							jobPlanInfo.setJobplan_state("3");
							updateJob_state_other(jobPlanInfo);
						}else{
							jobPlanInfo.setJobplan_state("2");
							updateJob_state_other(jobPlanInfo);
						}
					}else{
						jobPlanInfo.setJobplan_state("1");
						updateJob_state_other(jobPlanInfo);
					}
					list.add(jobPlanInfo);
				}
			}
			// An exception at any point returns the plans collected so far, with their state
			// updates already written.
			if(cursor != null)cursor.close();
		} catch (Exception e) {
			return list;
		}
		return list;
	}
	/**
	 * 根据时间查询工作计划 按日期日历上标记统计使用
	 */
	public LinkedHashMap<String, Object> findCountFromJobPlan(String startTime,String endTime){
		LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
		int i;
		try {
			Cursor cursor = null;
			
			// t1 counts all plans per date and t2 counts only the state-2 plans per date. The left
			// join keeps dates that have no state-2 rows. JOB_STATE in t1 is a bare column of a
			// grouped query, so SQLite takes it from one row of that date.
			String sql =
			  "select t1.JOB_DATA,t1.JOB_STATE, t1.c as all_count, t2.c as status_2_count"
			+" from"
			+" (select count(*) c ,t.JOB_DATA,t.JOB_STATE from JOB_PLAN t"
				+" where JOB_DATA between ? and ?"
				+" group by t.JOB_DATA)t1"
			+" left join"
			+" (select count(*) c ,t.JOB_DATA,t.JOB_STATE from JOB_PLAN t"
			    +" where t.JOB_STATE = 2 and JOB_DATA between ? and ?"
				+" group by t.JOB_DATA,t.JOB_STATE )t2"
				+" on t1.JOB_DATA = t2.JOB_DATA";
			
			// The same start/end pair is bound twice because each subquery has its own pair of
			// placeholders; a missing bound falls back to the current month's start or end.
			cursor = sqliteDatabase.rawQuery(sql, 
			new String[]{StringUtil.isNull(startTime)?DateUtil.getCurrentMonthStartTime(null):startTime,
			StringUtil.isNull(endTime)?DateUtil.getCurrentMonthEndTime(null):endTime,
			StringUtil.isNull(startTime)?DateUtil.getCurrentMonthStartTime(null):startTime,
			StringUtil.isNull(endTime)?DateUtil.getCurrentMonthEndTime(null):endTime});
			
			if(cursor != null && cursor.moveToFirst()){
				int count = cursor.getCount();
				for(i =0;i<count;i++){
					cursor.moveToPosition(i);
					String jobTaskData = cursor.getString(0);
					String jobTaskStatus = cursor.getString(1);
					int jobTaskCount = cursor.getInt(2);
					int jobTaskComplatedCount = cursor.getInt(3);
					JobPlanInfo jpi = new JobPlanInfo();
					jpi.setVisitDate(jobTaskData);
					// An empty state string is shown as "4"; the map keeps one entry per date in
					// the order the rows come back.
					jpi.setJobplan_state("".equals(jobTaskStatus)?"4":jobTaskStatus);
					jpi.setTotalcount(jobTaskCount);
					jpi.setFinishcount(jobTaskComplatedCount);
					map.put(jpi.getVisitDate(), jpi);
				}
			}
			if(cursor != null)cursor.close();
		} catch (Exception e) {
			return map;
		}
		return map;
	}


	/**
	 * 查询任务计划的数据量 
	 */
	public int findAllCountFromJobPlan(){
		int count = 0;
		try {
			Cursor cursor = null;
			String sql =
				"select count(*) from JOB_PLAN";
			// count(*) always yields exactly one row, so the loop reads that single value once.
			cursor = sqliteDatabase.rawQuery(sql, null);
			if(cursor != null &&cursor.moveToFirst()){
				int rows = cursor.getCount();
				for(int i =0;i<rows;i++){
					cursor.moveToPosition(i);
					count = cursor.getInt(0);
					Log.d(AppConfig2.logTag, "工作计划总条数=="+count);
				}
			}
			if(cursor != null)cursor.close();
		} catch (Exception e) {
			return count;
		}
		return count;
	}
	/**
	 * 查询一周前至今还未上报的工作计划
	 */
	public ArrayList<Visit_Record_UploadBean> findJobInfoRecordUploadFromData(){
		ArrayList<Visit_Record_UploadBean> list = new ArrayList<Visit_Record_UploadBean>();
		/**
		 * 只匹配在本地客户端数据库中没有上报过的数据
		 */
		try {
			Cursor cursor = null;
			String[] field = { KEY_ROWID,
					 KEY_JOB_DATA,
					 KEY_JOB_START_TIME,
					 KEY_JOB_END_TIME,
					 KEY_JOB_STATE,
					 KEY_CUSTOMER_NAME,
					 KEY_CUSTOMER_TEL,
					 KEY_CUSTOMER_COMPLAY,
					 KEY_CUSTOMER_LONGITUDE,
					 KEY_CUSTOMER_LATITUDE,
					 KEY_CUSTOMER_ID,
					 KEY_TASK_ID,
					 KEY_IS_Reported};
			 
			    // The date bounds and the '1' flag are spliced into the SQL as quoted text, and
			    // distinct rows are taken only among plans still marked as not uploaded.
			    String sqlWhere =KEY_JOB_DATA+" between "+
			    "'"+DateUtil.getWeekBefore()+"'"+" and "+
			    "'"+DateUtil.getDateStringJobPlan()+"'"+
			    " and "+KEY_IS_Reported+" = '1'";
		        cursor = sqliteDatabase.query(true, JOBPLAN_TABLE, field, sqlWhere, null,
				null, null, null, null);

			if(cursor != null && cursor.moveToFirst()){
				int count = cursor.getCount();
				for(int i =0;i<count;i++){
					cursor.moveToPosition(i);
					Visit_Record_UploadBean jobPlanInfo= new Visit_Record_UploadBean();
					jobPlanInfo.setVisitDate(cursor.getString(1));
					jobPlanInfo.setBeginTime(cursor.getString(2));
					jobPlanInfo.setEndTime(cursor.getString(3));
					jobPlanInfo.setLongitude(cursor.getString(8));
					jobPlanInfo.setLatitude(cursor.getString(9));
					jobPlanInfo.setCustomerId(cursor.getString(10));
					jobPlanInfo.setJob_task_id(cursor.getString(11));
					// isnormal is "0" only for state "2" and "1" for every other state, including
					// null.
					jobPlanInfo.setIsnormal("2".equals(cursor.getString(4))?"0":"1");
					list.add(jobPlanInfo);
				}
			}
			if(cursor != null)cursor.close();
		} catch (Exception e) {
			return list;
		}
		return list;
	}
	
	/**
	 * Returns three identical fixed records and does not touch the database.
	 */
	public static ArrayList<Visit_Record_UploadBean> findJobInfoRecordUploadFromDataTest(){
		ArrayList<Visit_Record_UploadBean> list = new ArrayList<Visit_Record_UploadBean>();
		for(int i =0;i<3;i++){
			Visit_Record_UploadBean jobPlanInfo= new Visit_Record_UploadBean();
			jobPlanInfo.setVisitDate("20130930");
			jobPlanInfo.setBeginTime("9:00");
			jobPlanInfo.setEndTime("18:00");
			jobPlanInfo.setLongitude("116.2324");
			jobPlanInfo.setLatitude("38.2313");
			jobPlanInfo.setCustomerId("4403");
			jobPlanInfo.setIsnormal("0");
			jobPlanInfo.setJob_task_id("23232323232323");
			list.add(jobPlanInfo);
		}
		return list;
	}
	
	/**
	 * 根据时间段查询工作计划
	 */
	public ArrayList<JobPlanInfo> findJobInfoFromIntervalDate(String startTime,String endTime){
		ArrayList<JobPlanInfo> list = new ArrayList<JobPlanInfo>();
		if(StringUtil.isNull(startTime)){
			return list;
		}
		try {
			Cursor cursor = null;
			String[] field = { KEY_ROWID,
					 KEY_JOB_DATA,
					 KEY_JOB_START_TIME,
					 KEY_JOB_END_TIME,
					 KEY_JOB_STATE,
					 KEY_CUSTOMER_NAME,
					 KEY_CUSTOMER_TEL,
					 KEY_CUSTOMER_COMPLAY,
					 KEY_CUSTOMER_LONGITUDE,
					 KEY_CUSTOMER_LATITUDE,
					 KEY_CUSTOMER_ID,
					 KEY_TASK_ID,
					 KEY_IS_Reported};
		    // BETWEEN compares the date strings as text, so the range matches real dates only when
		    // the stored format sorts in date order; String.valueOf makes a null end bound the
		    // text "null".
		    String sqlWhere =KEY_JOB_DATA+" between ? and ?";
		    cursor = sqliteDatabase.query(true, JOBPLAN_TABLE, field, sqlWhere, new String[]{startTime, String.valueOf(endTime)},
				null, null, null, null);
			if(cursor != null && cursor.moveToFirst()){
				int count = cursor.getCount();
				for(int i =0;i<count;i++){
					cursor.moveToPosition(i);
					JobPlanInfo jobPlanInfo= new JobPlanInfo();
					jobPlanInfo.setVisitDate(cursor.getString(1));
					jobPlanInfo.setBeginTime(cursor.getString(2));
					jobPlanInfo.setEndTime(cursor.getString(3));
					jobPlanInfo.setJobplan_state(cursor.getString(4));
					jobPlanInfo.setCustomer_name(cursor.getString(5));
					jobPlanInfo.setCustomer_tel(cursor.getString(6));
					jobPlanInfo.setCustomer_complay(cursor.getString(7));
					jobPlanInfo.setLongitude(cursor.getString(8));
					jobPlanInfo.setLatitude(cursor.getString(9));
					jobPlanInfo.setCustomerId(cursor.getString(10));
					jobPlanInfo.setJob_task_id(cursor.getString(11));
					jobPlanInfo.setIsreported(cursor.getString(12));
					list.add(jobPlanInfo);
				}
			}
			if(cursor != null)cursor.close();
		} catch (Exception e) {
			return list;
		}
		return list;
	}

	
	/**
	 * 实时定位修改正在执行的工作计划的状态
	 */
	public void modifyJobPlanFromLocClient(Context context,String longitude,String latitude){
		
		//查询当天的数据，判断工作计划客户经纬度 和 当前经纬度差值，500米之内说明到了现场，500米之外说明离开了现场
		Log.d(AppConfig2.logTag, "定时定位，轮循比对 开始");
		// Loading today's plans through findJobInfoFromData also rewrites their states before the
		// distance checks run.
		ArrayList<JobPlanInfo> jobPlanList = findJobInfoFromData(DateUtil.getDateString(DateUtil.getCurrentDate()));
		for(JobPlanInfo jpi :jobPlanList){
			if(StringUtil.isNull(jpi.getLongitude())||StringUtil.isNull(jpi.getLatitude())){
				continue;
			}
			// Arguments go in longitude, latitude order for each point. Both the fix and the
			// stored coordinates must parse as doubles, otherwise NumberFormatException leaves the
			// method.
			double actual_distance = HaversineDistance.haversineDistance(Double.parseDouble(longitude), Double.parseDouble(latitude),
			       Double.parseDouble(jpi.getLongitude()),Double.parseDouble(jpi.getLatitude()));
			Log.d(AppConfig2.logTag, "实际经纬度："+longitude+","+latitude+"  客户经纬度："+jpi.getLongitude()+","+jpi.getLatitude());
			Log.d(AppConfig2.logTag, "与客户实际距离是：  "+Math.abs(actual_distance)+"  difference=500");
			Log.d(AppConfig2.logTag, "jpi.getBeginTime()：  "+jpi.getBeginTime()+"  jpi.getEndTime()="+jpi.getEndTime());
			// Arrival is recorded once: within difference (500) and with no begin time yet, the
			// begin time is stamped and the state set to "2".
			if(Math.abs(actual_distance)<=difference&&StringUtil.isNull(jpi.getBeginTime())){
				 Log.d(AppConfig2.logTag,DateUtil.getDateMonthString()+" 到了客户现场");
				//到达客户现场
				 JobPlanInfo jobPlanInfo_newBegin = new JobPlanInfo();
				 jobPlanInfo_newBegin.setBeginTime(DateUtil.getDateMonthString());
				 jobPlanInfo_newBegin.setJobplan_state("2");
				 jobPlanInfo_newBegin.setJob_task_id(jpi.getJob_task_id());
				 updateStartEndTime(jobPlanInfo_newBegin);
			}else if(Math.abs(actual_distance)>difference&&!StringUtil.isNull(jpi.getBeginTime())&&StringUtil.isNull(jpi.getEndTime())){
				Log.d(AppConfig2.logTag,DateUtil.getDateMonthString()+" 离开客户现场");
				//离开客户现场
				 JobPlanInfo jobPlanInfo_newEnd = new JobPlanInfo();
				 jobPlanInfo_newEnd.setEndTime(DateUtil.getDateMonthString());
				 jobPlanInfo_newEnd.setJobplan_state("2");
				 jobPlanInfo_newEnd.setJob_task_id(jpi.getJob_task_id());
				 updateStartEndTime(jobPlanInfo_newEnd);
				 //并且直接 上报
				 Log.d(AppConfig2.logTag,"是否满足任务上报条件jpi.getIsreported()="+jpi.getIsreported());
				 if("1".equals(jpi.getIsreported())&&null!=context){
					 Log.d(AppConfig2.logTag,"任务还未上报，开始上报服务器");
					 
					 //只上报当前这一条任务
					 ArrayList<Visit_Record_UploadBean> list = new ArrayList<Visit_Record_UploadBean>();
					 Visit_Record_UploadBean jobPlanInfo= new Visit_Record_UploadBean();
					 jobPlanInfo.setVisitDate(jpi.getVisitDate());
					 jobPlanInfo.setBeginTime(jpi.getBeginTime());
					 // This branch already requires jpi's end time to be empty, so the newly
					 // stamped end time is the one uploaded.
					 jobPlanInfo.setEndTime(StringUtil.isNull(jpi.getEndTime())?jobPlanInfo_newEnd.getEndTime():jpi.getEndTime());
					 jobPlanInfo.setLongitude(jpi.getLongitude());
					 jobPlanInfo.setLatitude(jpi.getLatitude());
					 jobPlanInfo.setCustomerId(jpi.getCustomerId());
					 jobPlanInfo.setJob_task_id(jpi.getJob_task_id());
					 // This value comes from the state jpi had when it was read, not from the "2"
					 // just written by updateStartEndTime.
					 jobPlanInfo.setIsnormal("2".equals(jpi.getJobplan_state())?"0":"1");
					 list.add(jobPlanInfo);
					// The upload call runs on the calling thread. Only a status of "1" marks the
					// row as uploaded; any other status leaves isreported at "1", so
					// findJobInfoRecordUploadFromData can pick it up again.
					if("1".equals(new NetInterface(context).jobPlanRecordUpload(list).getStatus())){
						for(Visit_Record_UploadBean vrub2:list){
							vrub2.setIsnormal("0");
							updateIs_Reported(vrub2);
						}
					}
				 }
			}
		}
	}
}
