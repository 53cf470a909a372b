/*
 * Resolves a public account's nickname from a local NickNameHelper store or, in the background,
 * from PublicAccountService. Each server lookup is a NickNameUpdateThread run on a pool of five
 * threads. mThreads maps an id to its pending thread, so later requests for that id add callbacks
 * to it instead of creating another. When the lookup ends, the thread saves a successful name,
 * calls the callbacks it gathered and removes its entry; all map access goes through the
 * synchronized threadDataOper.
 */
package com.ralreno.oncon.data;

import android.util.Log;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.db.NickNameHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.LogTags;
import unnamed.PublicAccountService;
import unnamed.ServiceResult;
import unnamed.StringUtils;

public class PublicAccountNickNameData {
	public static final int POOL_CAPICITY = 5;
	
	PublicAccountData publicAccountData;
	NickNameHelper mHelper;
	public static PublicAccountNickNameData instance;
	public ExecutorService threadPool;

	public static PublicAccountNickNameData getInstance() {
		if(instance == null) {
			instance = new PublicAccountNickNameData();
		}
		return instance;
	}

	public PublicAccountNickNameData() {
		// The store is opened for the username that is current when the singleton is first built.
		mHelper = new NickNameHelper(AccountData.getInstance().getUsername()); 
		threadPool = Executors.newFixedThreadPool(POOL_CAPICITY);
	}
	
	
	/**
	 * 获取昵称，如果从上次获取到现在超过了1天或者本地数据库中没有，则重新从服务器上请求数据
	 * @param onconId
	 * @param callback 当昵称重新从服务器请求到后，会回调该回调
	 * @return 昵称
	 */
	public String loadNickNameEverDay(String onconId, LoadNickNameCallback callback) {
		// data[0] is the stored name and data[1] its stored time in yyyy-MM-dd HH:mm:ss. A refresh
		// starts when that time is more than 86,400,000 ms old or cannot be parsed, and then "" is
		// returned, so the caller must wait for the callback. Example: a time 25 hours back
		// triggers a refresh.
		String[] data = mHelper.find(onconId);
		if(StringUtils.isEmpty(data[0])) {
			return loadNickName(onconId, true, callback);
		} else {
			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			try {
				Date date = format.parse(data[1]);
				
				if(System.currentTimeMillis() - date.getTime() > 1*1000L*3600*24) {
					return loadNickName(onconId, true, callback);
				} else {
					return data[0];
				}
			} catch (ParseException e) {
				Log.e(LogTags.logTag, e.getMessage(), e);
				return loadNickName(onconId, true, callback);
			}
		}
	}
	
	/**
	 * 获得公众号昵称
	 * @param onconId 公众号id
	 * @param isCallback true则查询服务器，false则从本地数据库读取
	 * @param callback 回调接口
	 * @return 公众号昵称，查询服务器时返回空串
	 */
	public String loadNickName(String onconId, boolean isCallback, LoadNickNameCallback callback) {
		// A null or empty id returns "" at once without calling the callback.
		if(onconId == null || onconId.equals(""))
			return "";
		if(isCallback) {
			NickNameUpdateThread thread = threadDataOper(onconId, THREAD_DATA_OPER_GET, null);
			if(thread == null) {
				thread = new NickNameUpdateThread(onconId);
				threadDataOper(onconId, THREAD_DATA_OPER_PUT, thread);
			} 
			
			if(callback != null) {
				thread.addCallback(callback);
			}
			
			// The pending thread is handed to the pool as a Runnable. The name comes only through
			// callbacks, so this branch always returns "".
			threadDataOper(onconId, THREAD_DATA_OPER_START, null);
			
			return "";
		} else {
			// The callback runs synchronously on the caller's thread before the name is returned.
			String nickname = this.loadNickNameFromDB(onconId)[0];
			if(callback != null) {
				callback.nickNameLoaded(onconId, nickname);
			}
			return nickname;
		}
	}

	public HashMap<String, NickNameUpdateThread> mThreads = new HashMap<String, NickNameUpdateThread>();
	public final int THREAD_DATA_OPER_GET = 0;
	public final int THREAD_DATA_OPER_PUT = 1;
	public final int THREAD_DATA_OPER_REMOVE = 2;
	public final int THREAD_DATA_OPER_START = 3;

	/**
	 * GET, PUT and REMOVE return what the map returns, which for PUT is the previous entry; START
	 * and unknown actions return null.
	 */
	public synchronized NickNameUpdateThread threadDataOper(String onconId, int action, NickNameUpdateThread thread) {
		switch(action) {
		case THREAD_DATA_OPER_GET:
			 return mThreads.get(onconId);
		case THREAD_DATA_OPER_PUT:
			return mThreads.put(onconId, thread);
		case THREAD_DATA_OPER_REMOVE:
			return mThreads.remove(onconId);
		case THREAD_DATA_OPER_START:
			if(mThreads.containsKey(onconId)) {
				Thread xThread = mThreads.get(onconId);
				threadPool.execute(xThread);
			}
			break;
		}
		
		return null;
	}

	public String[] loadNickNameFromDB(String onconId) {
		return mHelper.find(onconId);
	}
	
	public String loadNickNameFromServer(String onconId) {
		PublicAccountService service = new PublicAccountService(
				MyApplication.getInstance().getApplicationContext());
		ServiceResult result = service.getDetail(onconId);
		String nickname = "";
		// Only result code "0" counts as success: the name is saved and publicAccountData is
		// replaced. Any other code returns "" and stores nothing.
		if ("0".equals(result.getCode())) {
			PublicAccountData accountData = (PublicAccountData) result.getData();
			publicAccountData = accountData;
			nickname = accountData.name;
			saveNickName(onconId, nickname);
		}
		return nickname;
	}
	
	public void saveNickName(String onconId, String nickname) {
		mHelper.add(onconId, nickname);
	}

	public class NickNameUpdateThread extends Thread {
		
		public String onconId = null;
		
		public NickNameUpdateThread(String onconId) {
			this.onconId = onconId;
			this.mCallbacks = new ArrayList<PublicAccountNickNameData.LoadNickNameCallback>();
		}
		
		public void addCallback(LoadNickNameCallback callback) {
			synchronized (mCallbacks) {
				mCallbacks.add(callback);
			}
		}

		public ArrayList<LoadNickNameCallback> mCallbacks;
		
		@Override
		public void run() {
			String nickName = loadNickNameFromServer(onconId);
			ArrayList<LoadNickNameCallback> callbacks;
			// Copying under the lock lets the callbacks run without holding it, so callbacks added
			// meanwhile cannot disturb the loop.
			synchronized (mCallbacks) {
				callbacks = new ArrayList<LoadNickNameCallback>(mCallbacks);
			}
			Iterator<LoadNickNameCallback> iter = callbacks.iterator();
			
			while(iter.hasNext()) {
				iter.next().nickNameLoaded(onconId, nickName);
			}
			
			// The entry is removed only after the callbacks have run. A callback added after the
			// callbacks are copied but before this removal is never called.
			threadDataOper(onconId, THREAD_DATA_OPER_REMOVE, null);
		}
		
	}
	
	/**
	 * On the server path this runs on a pool thread, and nickName is "" when the lookup did not
	 * succeed.
	 */
	public interface LoadNickNameCallback {
		public void nickNameLoaded(String onconId, String nickName);
	}
}
