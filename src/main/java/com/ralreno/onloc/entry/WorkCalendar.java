package com.ralreno.onloc.entry;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 工作日历：异常日期（节假日、调休上班）与按星期的工作周期。
 */
public class WorkCalendar implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList<Exception> exceptionList;
	private ArrayList<Cycle> cycleList;

	public ArrayList<Exception> getExceptionList() {
		return exceptionList;
	}

	public void setExceptionList(ArrayList<Exception> exceptionList) {
		this.exceptionList = exceptionList;
	}

	public ArrayList<Cycle> getCycleList() {
		return cycleList;
	}

	public void setCycleList(ArrayList<Cycle> cycleList) {
		this.cycleList = cycleList;
	}

	/** 异常日历：某一天（holiday）是否上班（workType "1" 上班）及当天的上下班时间 */
	public class Exception implements Serializable {

		private static final long serialVersionUID = 1L;

		private String holiday;
		private String workType;
		private String dayStartTime;
		private String dayEndTime;

		public String getHoliday() {
			return holiday;
		}

		public void setHoliday(String holiday) {
			this.holiday = holiday;
		}

		public String getWorkType() {
			return workType;
		}

		public void setWorkType(String workType) {
			this.workType = workType;
		}

		public String getDayStartTime() {
			return dayStartTime;
		}

		public void setDayStartTime(String dayStartTime) {
			this.dayStartTime = dayStartTime;
		}

		public String getDayEndTime() {
			return dayEndTime;
		}

		public void setDayEndTime(String dayEndTime) {
			this.dayEndTime = dayEndTime;
		}
	}

	/** 工作周期：星期几（someday）及当天的上下班时间 */
	public class Cycle implements Serializable {

		private static final long serialVersionUID = 1L;

		private String someday;
		private String dayStartTime;
		private String dayEndTime;

		public String getSomeday() {
			return someday;
		}

		public void setSomeday(String someday) {
			this.someday = someday;
		}

		public String getDayStartTime() {
			return dayStartTime;
		}

		public void setDayStartTime(String dayStartTime) {
			this.dayStartTime = dayStartTime;
		}

		public String getDayEndTime() {
			return dayEndTime;
		}

		public void setDayEndTime(String dayEndTime) {
			this.dayEndTime = dayEndTime;
		}
	}
}
