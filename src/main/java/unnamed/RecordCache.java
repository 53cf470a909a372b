/*
 * Process-wide singleton that accumulates SmsRecord rows parsed from record queries, together with
 * the query parameters and server total that produced them. SmsApiClient fills it from a worker
 * thread, and readers index into it by position.
 */
package unnamed;

import java.util.ArrayList;

public class RecordCache {

	private static RecordCache instance;

	/**
	 * Created once in the constructor and never replaced, so the null checks below always find a
	 * list.
	 */
	private ArrayList<SmsRecord> records;

	private int total;

	private String sendPhone;

	private String startTime;

	private String endTime;

	private int page;

	private String enterCode;

	private RecordCache() {
		if (records == null) {
			records = new ArrayList<SmsRecord>();
		}
	}

	/**
	 * Synchronized so only one instance is created even when threads race; the list itself has no
	 * locking.
	 */
	public static synchronized RecordCache getInstance() {
		if (instance == null) {
			instance = new RecordCache();
		}
		return instance;
	}

	/**
	 * Null records are ignored; rows are appended, so repeated queries grow the list until
	 * clearRecords is called.
	 */
	public void addRecord(SmsRecord record) {
		if (record != null) {
			records.add(record);
		}
	}

	/**
	 * Also resets total to 0 but leaves the stored query parameters.
	 */
	public void clearRecords() {
		if (records != null) {
			records.clear();
			this.total = 0;
		}
	}

	/**
	 * Throws IndexOutOfBoundsException for an index outside 0 to getRecordCount() minus one.
	 */
	public SmsRecord getRecord(int index) {
		return records != null ? records.get(index) : null;
	}

	public int getRecordCount() {
		if (records != null) {
			return records.size();
		}
		return 0;
	}

	public String getSendPhone() {
		return sendPhone;
	}

	public void setSendPhone(String sendPhone) {
		this.sendPhone = sendPhone;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public String getEnterCode() {
		return enterCode;
	}

	public void setEnterCode(String enterCode) {
		this.enterCode = enterCode;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

}
