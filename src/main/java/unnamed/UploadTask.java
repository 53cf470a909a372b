/*
 * Uploads the log files of one LogModule when its upload interval has passed. It walks the
 * directory named after the module code, deletes empty and expired files, zips each .txt file,
 * posts every remaining file, records the upload time, and reports a result code with the posted
 * names to the callback.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 上传日志文件
 */
class UploadTask extends PriorityTask {

	public UploadTask(Context context, LogModule type, UploadCallback uploadCallback) {
		this.context = context;
		this.type = type;
		this.callback = uploadCallback;
	}

	/**
	 * 线程方法
	 */
	@Override
	protected void execute() {
		// Without an application context no preferences can be read; the task ends without calling
		// the callback.
		if (AnalyticsAgent.appContext == null) {
			return;
		}
		AnalyticsPreferences preferences = new AnalyticsPreferences(AnalyticsAgent.appContext);
		long intervalMillis = 0;
		long lastUploadTime = 0;
		// A code outside 1–5 leaves both values at 0, so the check below always passes, and no
		// last-upload time is saved afterwards.
		switch (type.getCode()) {
			case 1:
				intervalMillis = AnalyticsConfig.interval1Millis;
				lastUploadTime = preferences.getLastUploadTime1();
				break;
			case 2:
				intervalMillis = AnalyticsConfig.interval2Millis;
				lastUploadTime = preferences.getLastUploadTime2();
				break;
			case 3:
				intervalMillis = AnalyticsConfig.interval3Millis;
				lastUploadTime = preferences.getLastUploadTime3();
				break;
			case 4:
				intervalMillis = AnalyticsConfig.interval4Millis;
				lastUploadTime = preferences.getLastUploadTime4();
				break;
			case 5:
				intervalMillis = AnalyticsConfig.interval5Millis;
				lastUploadTime = preferences.getLastUploadTime5();
				break;
		}
		boolean needUpload = false;
		// Example: an interval of 3,600,000, a last upload at 1,000,000 and a current time of
		// 4,000,000 give 3,000,000, so the task returns early without calling the callback.
		if (System.currentTimeMillis() - lastUploadTime >= intervalMillis) {
			needUpload = true;
		}
		if (!needUpload) {
			return;
		}
		// One success sets 0 whatever the order of files; 1 means at least one post failed and
		// none succeeded.
		int result = -1;	// 还没有上传过文件
		List<String> uploadedFileList = new ArrayList<String>();
		final String dir = LogFileUtils.getLogDir(context) + File.separator + type.getCode() + File.separator;
        // list returns null when the directory does not exist; this gives result 2, and the
        // last-upload time is not updated.
        String[] logFiles = new File(dir).list();
        // 遍历目录
        if (logFiles != null) {
	        for (String logFile : logFiles) {  
	            String path = dir + logFile;  
	            File file = new File(path);  
	            if (file.exists()) {
	            	if (file.length() <= 0) {
	            		LogFileUtils.deleteFileAt(path);
	            		continue;
	            	}
	            	// 判断是否到了删除时间
	            	long lastTime = file.lastModified();
	            	// A retention of 0 makes every file expire, so it is deleted and not uploaded.
	            	if (System.currentTimeMillis() - lastTime >= AnalyticsConfig.retentionMillis) {
	            		LogFileUtils.deleteFileAt(path);
	            	} else {
	            		if (logFile.endsWith(".txt")) {
	            			try {
	            				// For example, "a.txt" becomes "a.zip" by replacing the last three
	            				// characters.
	            				String zippedFilePath = path.substring(0, path.length() - 3) + "zip";
	            				// 压缩
	            				ZipUtil.zip(path, zippedFilePath);
	            				// 删除原文件
	            				LogFileUtils.deleteFileAt(path);
	            				// Reached only after zipping and deleting succeeded; on an
	            				// IOException the .txt name is kept and posted unchanged.
	            				logFile = logFile.substring(0, logFile.length() - 3) + "zip";
							} catch (IOException e) {
								e.printStackTrace();
							}
	            		}
	            		// 上传文件
	            		if (LogFileUtils.postLogFile(context, dir, logFile, type.getCode())) {
	            			uploadedFileList.add(logFile);
	            			result = 0;
	            		} else if (result == -1) {
	            			result = 1;
	            		}
	            	}
	            } 
	        }
	        // 重置上次上传时间
	        switch (type.getCode()) {
				case 1:
					preferences.setLastUploadTime1(System.currentTimeMillis());
					break;
				case 2:
					preferences.setLastUploadTime2(System.currentTimeMillis());
					break;
				case 3:
					preferences.setLastUploadTime3(System.currentTimeMillis());
					break;
				case 4:
					preferences.setLastUploadTime4(System.currentTimeMillis());
					break;
				case 5:
					preferences.setLastUploadTime5(System.currentTimeMillis());
					break;
			}
        } else {
        	// 文件目录不存在
        	result = 2;
        }
        // The list holds the posted names, with .zip names for files that were converted.
        if (callback != null) {
        	callback.afterUpload(result, uploadedFileList);
        }
	}

	/** 应用程序的上下文 */
	private Context context;
	/** 文件类型 */
	private LogModule type;
	private UploadCallback callback;
}
