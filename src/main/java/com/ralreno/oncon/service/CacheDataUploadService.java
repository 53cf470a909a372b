/*
 * Turns each record returned by CacheDataHelper into a folder under external storage holding a
 * readme with the record's content plus copies of its photo, video or voice attachments. The
 * folder is then zipped and the zip is POSTed to the configured upload URL. onStart runs one pass
 * at a time on a worker thread, guarded by the static uploading flag. cacheStamp is fixed at the
 * start of a pass, so every path built for an item during that pass names the same folder. A
 * Throwable on any record ends the whole pass; it is caught and printed.
 */
package com.ralreno.oncon.service;

import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.CacheInfoData;
import com.ralreno.oncon.data.db.CacheDataHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppConfig2;
import unnamed.AttachmentParser;
import unnamed.DateUtils;
import unnamed.FileUtils;
import unnamed.Logger;
import unnamed.NetworkInfoHelper;
import unnamed.ZipFileUtils;

public class CacheDataUploadService extends BaseService
{
	private static CacheDataUploadService instance;
	/**
	 * Set in onStart and cleared when the upload pass ends, so a start during a pass does nothing.
	 */
	static boolean uploading;
	
	class UploadRunnable implements Runnable{
		public void run(){
			try {
				// The finally clears uploading even if the pass throws, so a later onStart can
				// start a new pass.
				uploadCache();
			} finally {
				uploading = false;
			}
		}
	}
	
	NetworkInfoHelper helper;
	CacheDataHelper cacheHelper;
	private String cacheStamp;
	/**
	 * Computed when the class loads, giving <external storage>/<package>/oncon/, so MyApplication
	 * must already have an instance by then.
	 */
	private static final String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +
		MyApplication.getInstance().getPackageName() + File.separator + "oncon" + File.separator;
	private static final String cacheDirPath = baseDir + "cacheDir";
    
	public CacheDataUploadService() {

	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		helper = new NetworkInfoHelper(this);
		// Bound to the username that is current when the service is created.
		cacheHelper = new CacheDataHelper(AccountData.getInstance().getUsername());
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		// A start that arrives while a pass is still running is dropped, not queued.
		if (uploading) {
			return;
		}
		uploading = true;
		new Thread(new UploadRunnable()).start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		instance = null;
	}
	
	public void uploadCache () {
		try {
			// Set once per pass. getCacheFilePath reads it, so the folder, readme, copies and zip
			// agree.
			cacheStamp = String.valueOf(DateUtils.currentTimeMillisCompact());
			//查出所有缓存数据
			Map<String, CacheInfoData> cacheList = cacheHelper.findAllData();
			Set<Map.Entry<String, CacheInfoData>> cacheSet = cacheList.entrySet();
			for (Map.Entry<String, CacheInfoData> entry : cacheSet) {
				CacheInfoData tmp = entry.getValue();
				//获取相应数据缓存目录
				if (FileUtils.createDirIfAbsent(cacheDirPath)) {
					// getCacheFilePath appends the timestamp of this pass, so the readme, the
					// copies and the zip share one folder.
					if (FileUtils.createDirIfAbsent(getCacheFilePath(tmp.itemid))) {
						//生成readme.txt文件
						if (saveBytesToFile(tmp.content, getReadmePath(tmp.appid, tmp.fncode, tmp.itemid))) {
							// With no items, or an empty array, the else branch zips and posts a
							// folder that holds only the readme.
							AttachmentParser ap = new AttachmentParser(tmp.attachment);
							//如果有附件，先复制到缓存目录再打包上传
							if (ap.getItems() != null && ap.getItems().length() > 0) {
								JSONArray array = ap.getItems();
								for (int i = 0; i < array.length(); i++) {
                                    JSONObject item = array.getJSONObject(i);
									//文件路径
                                    String path = item.getString("filepath");
									//文件类型:1=图片、2=视频、3=语音
                                    String type = item.getString("filetype");
                                    // The type is compared as a string, so any value other than
                                    // "1", "2" or "3" is ignored.
                                    if (type.equals("1")) {
										// The copy result is not checked, so a failed copy still
										// leads to a zip and an upload without that file.
										uploadAttachment(1, path, getCacheFilePath(tmp.itemid));

									} else if (type.equals("2")) {
										uploadAttachment(2, path, getCacheFilePath(tmp.itemid));

									} else if (type.equals("3")) {
										uploadAttachment(3, path, getCacheFilePath(tmp.itemid));

									}
								}
								// The zip sits beside its folder, for example
								// <cacheDir>/<phone>_42_<stamp> becomes
								// <cacheDir>/<phone>_42_<stamp>.zip.
								ZipFileUtils.zipFiles(getCacheFilePath(tmp.itemid), getCacheFilePath(tmp.itemid) + ".zip");
								// The server's reply string from postFile is discarded.
								postFile(getCacheFilePath(tmp.itemid) + ".zip", tmp.fncode, tmp.itemid);
							} else {

								ZipFileUtils.zipFiles(getCacheFilePath(tmp.itemid), getCacheFilePath(tmp.itemid) + ".zip");
								postFile(getCacheFilePath(tmp.itemid) + ".zip", tmp.fncode, tmp.itemid);
							}
						}
					}
				}
			}
		} catch (Throwable th) {
			th.printStackTrace();
		}
	}
	
	/**
	 * Writes content as UTF-8 and returns the writeBytes result. Null content or any thrown error
	 * is logged as a warning and returns false.
	 */
	public boolean saveBytesToFile(String content, String filePath) {
		boolean flg = true;
		try {
			byte[] mybyte = content.getBytes("UTF-8");
			flg = FileUtils.writeBytes(mybyte, filePath, false);
		} catch (Throwable e) {
			Logger.warn(AppConfig2.logTag, e.getMessage());
			flg = false;
		}
		return flg;
	}

	//复制附件到缓存目录
	public boolean uploadAttachment(int type, String path, String cacheDir) {
	    boolean flg = false;
	    switch(type) {
		    case 1:
                return FileUtils.copyFile(baseDir + "photos" + File.separator + path, cacheDir, true);
		    case 2:
                return FileUtils.copyFile(baseDir + "videos" + File.separator + path, cacheDir, true);
		    case 3:
                return FileUtils.copyFile(baseDir + "voices" + File.separator + path, cacheDir, true);
            default:
                return flg;
	    }
	}
	
	/**
	 * For appid "a", fncode "f" and itemid "7" this gives
	 * <cacheDir>/<phone>_7_<stamp>/a_f_readme.txt.
	 */
	public String getReadmePath(String appid, String fncode, String itemid) {
		return (getCacheFilePath(itemid) + File.separator + appid + "_" + fncode + "_readme.txt");
	}

	/**
	 * Outside a pass cacheStamp is null, so each call takes a fresh time and two calls can give
	 * different paths.
	 */
	public String getCacheFilePath(String itemid) {
		return (cacheDirPath + File.separator + AccountData.getInstance().getBindphonenumber() + "_" + itemid + "_" + (cacheStamp != null ? cacheStamp : DateUtils.currentTimeMillisCompact()));
	}

	/**
	 * Returns the text between <result> and </result> in a 200 reply. Returns null if the file is
	 * missing, on any other status, on a reply without those tags, or on an exception.
	 */
	public String postFile(String filePath, String fncode, String itemid) {
		File file = new File(filePath);
        if (file != null && !file.exists()) {
			return null;
		}
		// Parameters are appended straight after cacheDataUploadUrl, so that URL must end where a
		// query parameter can follow.
		String serverUrl = AppConfig2.cacheDataUploadUrl + "id=" + generateRequestId() + "&mobile=" + AccountData.getInstance().getBindphonenumber() + "&appid=" + AppConfig2.appId + "&fncode=" + fncode + "&itemid=" + itemid;
		String nextlimit = null;
		HttpURLConnection conn = null;
		OutputStream output = null;
		InputStream input = null;
		FileInputStream fis = null;
		try {
			conn = (HttpURLConnection) new URL(serverUrl).openConnection();
			conn.setRequestProperty("Content-type", "application/octet-stream");
			conn.setRequestProperty("Accept-Encoding", "gzip,   deflate");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			// Connect and read each time out after 1000*60*3 = 180000 ms, that is three minutes.
			conn.setConnectTimeout(1000 * 60 * 3);
			conn.setReadTimeout(1000 * 60 * 3);
			byte[] buffer = new byte[1024];
			fis = new FileInputStream(file);
			int len = -1;
			output = conn.getOutputStream();
			// The whole file is streamed as the raw body in chunks of up to 1024 bytes.
			while ((len = fis.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}
			output.flush();
			if (conn.getResponseCode() == 200) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				input = conn.getInputStream();
				byte[] buffer2 = new byte[1024];
				int lenght2 = -1;
				while ((lenght2 = input.read(buffer2)) != -1) {
					baos.write(buffer2, 0, lenght2);
				}
				byte[] result = baos.toByteArray();
				baos.close();
				String nextparam = new String(result, "UTF-8").trim();
				nextparam = nextparam.trim();
				// 8 is the length of "<result>", so "<result>5</result>" yields "5".
				if (nextparam.startsWith("<result>") && nextparam.endsWith("</result>")) {
					nextlimit = nextparam.substring(8, nextparam.lastIndexOf("</result>"));
				}
			}
		} catch (Exception e) {
			Logger.error(AppConfig2.logTag, e.getMessage(), e);
			nextlimit = null;
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				if (output != null) {
					output.close();
				}
				if (input != null) {
					input.close();
				}
				if (conn != null)
					conn.disconnect();

			} catch (IOException e) {
				Logger.error(AppConfig2.logTag, e.getMessage(), e);
			}

		}

		return nextlimit;
	}
	
	/**
	 * nextInt(899999) gives 0 to 899998, so the id falls between 100000 and 999998, always six
	 * digits.
	 */
	public int generateRequestId() {
		Random rand = new java.util.Random();
		return rand.nextInt(899999) + 100000;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
}
