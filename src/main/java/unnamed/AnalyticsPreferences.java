/*
 * Stores the log retention time, five upload intervals and five last-upload timestamps as longs in
 * one private preferences file. Each getter returns 0 for a key that was never written. The
 * retention and interval setters also copy the new value into the matching static field of
 * AnalyticsConfig, so code that reads AnalyticsConfig, such as UploadTask, sees the change at
 * once. The last-upload setters only write to the file. UploadTask reads the last-upload time for
 * a module, compares it with the interval in AnalyticsConfig, and writes a new time after it has
 * uploaded.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * preferences
 */
public class AnalyticsPreferences {
	
    /**
     * Opened once in the constructor and used by every getter.
     */
    private SharedPreferences prefs = null;
    /**
     * One editor per instance, shared by all setters; each setter puts a single key and then calls
     * apply, which updates the in-memory values at once and writes to disk in the background.
     */
    private SharedPreferences.Editor editor = null;
    
    public AnalyticsPreferences(Context context) {
        // Every instance opens the same file, so values written
        // through one instance can be read through any other.
        prefs = context.getSharedPreferences("ralreno_analytics", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }
    
    public long getRetentionTime() {
    	// A value of 0 means "never set". UploadTask treats a retention of 0 as expiring every
    	// file at once.
    	return prefs.getLong(RETENTION_TIME, 0l);
    }
    
    public long getUploadInterval1() {
    	return prefs.getLong(UPLOAD_INTERVALTIME_1, 0l);
    }
    
    public long getUploadInterval2() {
    	return prefs.getLong(UPLOAD_INTERVALTIME_2, 0l);
    }
    
    public long getUploadInterval3() {
    	return prefs.getLong(UPLOAD_INTERVALTIME_3, 0l);
    }
    
    public long getUploadInterval4() {
    	return prefs.getLong(UPLOAD_INTERVALTIME_4, 0l);
    }
    
    public long getUploadInterval5() {
    	return prefs.getLong(UPLOAD_INTERVALTIME_5, 0l);
    }
    
    public void setRetentionTime(long retentionTime) {
    	editor.putLong(RETENTION_TIME, retentionTime);
    	editor.apply();
    	// The file is the lasting copy and AnalyticsConfig is the live copy; a setter that skipped
    	// this line would only take effect once AnalyticsConfig was loaded again from the file.
    	AnalyticsConfig.retentionMillis = retentionTime;
    }
    
    public void setUploadInterval1(long interval1Millis) {
    	editor.putLong(UPLOAD_INTERVALTIME_1, interval1Millis);
    	editor.apply();
    	AnalyticsConfig.interval1Millis = interval1Millis;
    }
    
    public void setUploadInterval2(long interval2Millis) {
    	editor.putLong(UPLOAD_INTERVALTIME_2, interval2Millis);
    	editor.apply();
    	AnalyticsConfig.interval2Millis = interval2Millis;
    }
    
    public void setUploadInterval3(long interval3Millis) {
    	editor.putLong(UPLOAD_INTERVALTIME_3, interval3Millis);
    	editor.apply();
    	AnalyticsConfig.interval3Millis = interval3Millis;
    }
    
    public void setUploadInterval4(long interval4Millis) {
    	editor.putLong(UPLOAD_INTERVALTIME_4, interval4Millis);
    	editor.apply();
    	AnalyticsConfig.interval4Millis = interval4Millis;
    }
    
    public void setUploadInterval5(long interval5Millis) {
    	editor.putLong(UPLOAD_INTERVALTIME_5, interval5Millis);
    	editor.apply();
    	AnalyticsConfig.interval5Millis = interval5Millis;
    }
    
    /**
     * 0 when this module has never recorded an upload. UploadTask then finds the interval has
     * passed for any interval up to the current time.
     */
    public long getLastUploadTime1() {
    	return prefs.getLong(LAST_UPLOAD_TIME_1, 0l);
    }
    
    public long getLastUploadTime2() {
    	return prefs.getLong(LAST_UPLOAD_TIME_2, 0l);
    }
    
    public long getLastUploadTime3() {
    	return prefs.getLong(LAST_UPLOAD_TIME_3, 0l);
    }
    
    public long getLastUploadTime4() {
    	return prefs.getLong(LAST_UPLOAD_TIME_4, 0l);
    }
    
    public long getLastUploadTime5() {
    	return prefs.getLong(LAST_UPLOAD_TIME_5, 0l);
    }
    
    /**
     * These timestamps are not copied into AnalyticsConfig; UploadTask reads them straight from
     * the file each time it runs.
     */
    public void setLastUploadTime1(long time) {
    	editor.putLong(LAST_UPLOAD_TIME_1, time);
    	editor.apply();
    }
    
    public void setLastUploadTime2(long time) {
    	editor.putLong(LAST_UPLOAD_TIME_2, time);
    	editor.apply();
    }
    
    public void setLastUploadTime3(long time) {
    	editor.putLong(LAST_UPLOAD_TIME_3, time);
    	editor.apply();
    }
    
    public void setLastUploadTime4(long time) {
    	editor.putLong(LAST_UPLOAD_TIME_4, time);
    	editor.apply();
    }
    
    public void setLastUploadTime5(long time) {
    	editor.putLong(LAST_UPLOAD_TIME_5, time);
    	editor.apply();
    }
    
    /**
     * These strings are the stored key names; renaming one leaves values already saved under the
     * old name unread.
     */
    private static final String RETENTION_TIME = "RETENTION_TIME";
    private static final String UPLOAD_INTERVALTIME_1 = "UPLOAD_INTERVALTIME_1";
    private static final String UPLOAD_INTERVALTIME_2 = "UPLOAD_INTERVALTIME_2";
    private static final String UPLOAD_INTERVALTIME_3 = "UPLOAD_INTERVALTIME_3";
    private static final String UPLOAD_INTERVALTIME_4 = "UPLOAD_INTERVALTIME_4";
    private static final String UPLOAD_INTERVALTIME_5 = "UPLOAD_INTERVALTIME_5";
    private static final String LAST_UPLOAD_TIME_1 = "LAST_UPLOAD_TIME_1";
    private static final String LAST_UPLOAD_TIME_2 = "LAST_UPLOAD_TIME_2";
    private static final String LAST_UPLOAD_TIME_3 = "LAST_UPLOAD_TIME_3";
    private static final String LAST_UPLOAD_TIME_4 = "LAST_UPLOAD_TIME_4";
    private static final String LAST_UPLOAD_TIME_5 = "LAST_UPLOAD_TIME_5";
}
