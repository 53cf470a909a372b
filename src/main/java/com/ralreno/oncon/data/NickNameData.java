/*
 * Looks up nicknames by mobile number, first from a per-user local table and from the server when
 * a refresh is needed. A lazily created singleton keeps a map from mobile number to a pending
 * NickNameUpdateThread, so refresh requests that arrive while a task is still mapped add their
 * callbacks to that task instead of creating another. Tasks run on a fixed pool of five threads;
 * each one fetches from the server, stores a non-empty result, notifies its callbacks, then
 * removes itself from the map. Every map access goes through the synchronized threadDataOper.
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

import unnamed.AppConfig2;
import unnamed.StringUtils;
import unnamed.OnconServiceClient;
import unnamed.ServiceResult;

public class NickNameData {
    
    public static NickNameData instance = null;
    
    NickNameHelper mHelper ;
    public static final int POOL_CAPICITY = 5;
    public ExecutorService threadPool;
    
    public HashMap<String,NickNameUpdateThread> mThreads;
    
    /**
     * Creates the instance on first call without locking; the constructor binds the database
     * helper to the username AccountData returns at that moment.
     */
    public static NickNameData getInstance(){
        if(instance == null){
            instance = new NickNameData();
        }
        return instance;
    }

    public NickNameData(){
        mThreads = new HashMap<String, NickNameUpdateThread>();
        mHelper = new NickNameHelper(AccountData.getInstance().getUsername());
        threadPool = Executors.newFixedThreadPool(POOL_CAPICITY);;
    }

    /**
     * 从数据库里读取一次，如果没有或者不是当天的，从服务器重新读取一次
     */
    public String loadNickNameEverDay(String mobile ,LoadNickNameCallback callback){
    	String[] nickName = loadNickNameFromDB(mobile);
		// An empty stored nickname starts a background refresh and returns "" at once; the name
		// then arrives only through the callback.
		if (StringUtils.isEmpty(nickName[0])) {
			nickName[0] = loadNickName(mobile, true,callback);
			return nickName[0];
		} else {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date updateTime = null;
			try {
				updateTime = dateFormat.parse(nickName[1]);
				long curTime = System.currentTimeMillis();
				long inter_time = curTime - updateTime.getTime();
				// Anything older than 24 hours (86,400,000 ms) is stale: stored at 09:00 yesterday
				// and read at 10:00 today gives 25 hours, so a refresh starts and "" is returned
				// instead of the stored name.
				if (inter_time > 1000 * 60 * 60 * 24) {
					return loadNickName(mobile, true,callback);
				}
				return nickName[0];
			} catch (ParseException e) {
				Log.e(AppConfig2.logTag, e.getMessage(), e);
				return loadNickName(mobile, true,callback);
			}
		}
    }
    
    /**
     * With forceRefresh the return value is always "" and the name reaches the callback later on a
     * pool thread; without it the stored name is returned and the callback runs synchronously on
     * the caller's thread.
     */
    public String loadNickName(String mobile, boolean forceRefresh, LoadNickNameCallback callback){
            // A null or empty number returns "" and the callback is never invoked.
            if(mobile == null || mobile.equals("")){
                return "";
            }
            if(forceRefresh){
            
            // Reuses a task already pending for this number so the new callback joins the same
            // server request.
            NickNameUpdateThread thread = threadDataOper(mobile, THREAD_DATA_OPER_GET, null);
            if(thread==null){
                thread = new NickNameUpdateThread(mobile);
                threadDataOper(mobile, THREAD_DATA_OPER_PUT, thread);
            }
            if(callback!=null){
                thread.addCallback(callback);
            }
            threadDataOper(mobile, THREAD_DATA_OPER_START, null);
            return "";
            }else{
                String nickname = loadNickNameFromDB(mobile)[0];
                if(callback!=null){
                    callback.nickNameLoaded(mobile, nickname);
                }
                return nickname;
            }
        }
    
    /**
     * Serializes access to mThreads through the instance lock; GET, PUT and REMOVE return the
     * map's existing, previous or removed task, START submits the mapped task to the pool if there
     * is one and returns null, and unknown codes return null.
     */
    public synchronized NickNameUpdateThread threadDataOper(String mobile,int operType,NickNameUpdateThread thread){
        switch (operType) {
        case THREAD_DATA_OPER_GET:
            return mThreads.get(mobile);
            
        case THREAD_DATA_OPER_PUT:
            return mThreads.put(mobile, thread);
            
        case THREAD_DATA_OPER_REMOVE:
            return mThreads.remove(mobile);
            
        case THREAD_DATA_OPER_START:
            if(mThreads.containsKey(mobile))
                threadPool.execute(mThreads.get(mobile));
            break;

        default:
            break;
        }
        return null;

        
    }
    public final int THREAD_DATA_OPER_GET = 0;
    public final int THREAD_DATA_OPER_PUT = 1;
    public final int THREAD_DATA_OPER_REMOVE = 2;
    public final int THREAD_DATA_OPER_START = 3;
    
    /**
     * Submitted to the pool with threadPool.execute, so run() executes as a Runnable on a pool
     * thread.
     */
    public class NickNameUpdateThread extends Thread {

        public String mobile = null;
        /**
         * Guarded by its own lock: addCallback may run while run() is reading it.
         */
        public ArrayList<LoadNickNameCallback> mCallbacks;

        public NickNameUpdateThread(String mobile) {
            this.mobile = mobile;
            mCallbacks = new ArrayList<LoadNickNameCallback>();
        }

        public void addCallback(LoadNickNameCallback callback) {
            synchronized (mCallbacks) {
                mCallbacks.add(callback);
            }
        }

        @Override
        public void run() {
            String nickname = loadNickNameFromServer(mobile);
            ArrayList<LoadNickNameCallback> callbacks;
            // Copies the callbacks under the lock so they are invoked without holding it; a
            // callback added after this copy is not called by this run.
            synchronized (mCallbacks) {
                callbacks = new ArrayList<LoadNickNameCallback>(mCallbacks);
            }
            for(LoadNickNameCallback callback : callbacks){
                callback.nickNameLoaded(mobile, nickname);
            }
            // Removing the entry last means the next refresh for this number creates a new task.
            threadDataOper(mobile, THREAD_DATA_OPER_REMOVE, null);

        }

    }
    
    /**
     * Callers read index 0 as the nickname and index 1 as its update time.
     */
    public String[] loadNickNameFromDB(String mobile){
        return mHelper.find(mobile);
    }

    
    /**
     * Returns "" when AppConfig2.nickNameFromServer is off, the result code is not "0", or the
     * data is empty; only a non-empty name is saved to the table.
     */
    public String loadNickNameFromServer(String mobile){
        String name = "";
        if (AppConfig2.nickNameFromServer) {					
    		OnconServiceClient client = new OnconServiceClient(MyApplication.getInstance().getApplicationContext());
    		ServiceResult<String> ret = client.queryNickname(mobile);
    		
    		if ("0".equals(ret.getCode())) {
                if(!StringUtils.isEmpty(ret.getData())){
    				name = ret.getData();
                    saveNickName(mobile, name);
                }
    		}
		}
        return name;
    }
    
    public void saveNickName(String mobile, String name) {
		mHelper.add(mobile, name);
	}
    public static interface LoadNickNameCallback{
        public void nickNameLoaded(String mobile, String name);
    }
    
}
