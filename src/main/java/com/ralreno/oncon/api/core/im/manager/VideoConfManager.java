/*
 * Holds the current video conference list and keeps it in step with the server. synVideoConfs
 * starts a background query; the result replaces the list only when its set of confno values
 * differs, and then every conference listener receives the new list. getInfo, getInfoWithAdd and
 * removeInfo edit the same shared list by confno, and the static notify methods pass conference
 * events on to listeners.
 */
package com.ralreno.oncon.api.core.im.manager;

import com.ralreno.oncon.api.SIXmppVideoConfInfo;
import com.ralreno.oncon.api.SIXmppVideoConfListener;
import com.ralreno.oncon.api.core.im.data.Constants;

import java.util.ArrayList;

import unnamed.Logger;

public class VideoConfManager extends BaseManager {
	
	private static VideoConfManager instance = null;
	private static final Object obj = new Object();
	
	/**
	 * Number of retries used so far; reset to 0 after a non-empty reply or once RETRY_TIMES is
	 * reached.
	 */
	private int initVideoConfInfosFromServerTimes = 0;//获取会议信息失败 重试3次
	private final static int RETRY_TIMES = 3;
	
	public ArrayList<SIXmppVideoConfInfo> videoConfInfos = new ArrayList<SIXmppVideoConfInfo>();
	
	private Thread initThread = null;
	
	public static VideoConfManager getInstance(){
		if(instance == null){
			synchronized (obj) {
				if(instance == null){
					instance = new VideoConfManager();
				}
			}
		}
		return instance;
	}
	
	public synchronized void synVideoConfs(){
		try{
			// A fresh thread is made when none exists or the last one has finished, so at most one
			// sync runs at a time.
			if(initThread == null || initThread.getState() == Thread.State.TERMINATED){
				initThread = new Thread(){
					public void run() {
						initVideoConfInfosFromServer(false);
					};
				};
				initThread.start();
			}else{
				// Not alive and not terminated means the thread was created but never started, so
				// starting it here is allowed.
				if(!initThread.isAlive()){
					initThread.start();
				}
			}
		}catch(Exception e){
			Logger.error(Constants.LOG_TAG,e.getMessage(), e);
		}
	}
	
	/**
	 * Synchronized, so a sync and a retry chain never interleave; retries call back in and reuse
	 * the held lock, including while sleeping.
	 */
	private synchronized void initVideoConfInfosFromServer(boolean isRetry){
		try{
			ArrayList<SIXmppVideoConfInfo> temp_videoConfInfos = 
				mNetInterface.m1_video_conf_query();
			if(temp_videoConfInfos.size()>0){
				initVideoConfInfosFromServerTimes = 0;
				boolean notify = false;
				// A size change always replaces the list; with equal sizes both directions are
				// checked by confno. Entries whose confno set matches but whose other fields
				// differ do not trigger replacement or notification.
				if(videoConfInfos.size()!=temp_videoConfInfos.size()){
					videoConfInfos.clear();
					videoConfInfos.addAll(temp_videoConfInfos);
					notify = true;
				}else if(videoConfInfos.size()>0){
					//看看是不是一样的
					for(SIXmppVideoConfInfo old:videoConfInfos){
						boolean hasO = false;
						for(SIXmppVideoConfInfo ne:temp_videoConfInfos){
							if(old.confno.equals(ne.confno)){
								hasO = true;
								break;
							}
						}
						if(!hasO){
							videoConfInfos.clear();
							videoConfInfos.addAll(temp_videoConfInfos);
							notify = true;
							break;
						}
					}
					if(!notify){
						for(SIXmppVideoConfInfo ne:temp_videoConfInfos){
							boolean hasO = false;
							for(SIXmppVideoConfInfo old:videoConfInfos){
								if(old.confno.equals(ne.confno)){
									hasO = true;
									break;
								}
							}
							if(!hasO){
								videoConfInfos.clear();
								videoConfInfos.addAll(temp_videoConfInfos);
								notify = true;
								break;
							}
						}
					}
				}
				// Listeners get the freshly fetched list only when the stored list was actually
				// replaced.
				if(notify){
					notifyInitConf(temp_videoConfInfos);
				}
			}else{
				// synVideoConfs passes false, so an empty reply there leaves the list as is; with
				// isRetry each attempt waits 5 seconds, up to RETRY_TIMES more attempts.
				if(isRetry){
					Thread.sleep(5000);
					if(initVideoConfInfosFromServerTimes < RETRY_TIMES){
						initVideoConfInfosFromServerTimes++;
						initVideoConfInfosFromServer(isRetry);
					}else{
						initVideoConfInfosFromServerTimes = 0;
					}
				}
			}
		}catch(Exception e){
			Logger.error(Constants.LOG_TAG,e.getMessage(), e);
		}
	}
	
	public SIXmppVideoConfInfo getInfo(String confno){
		for(SIXmppVideoConfInfo info:videoConfInfos){
			if(info.confno.equals(confno)){
				return info;
			}
		}
		return null;
	}
	
	/**
	 * A new entry is appended without setting its confno here, so the caller must fill it in
	 * before getInfo can find it again.
	 */
	public SIXmppVideoConfInfo getInfoWithAdd(String confno){
		SIXmppVideoConfInfo info = getInfo(confno);
		if(info == null){
			info = new SIXmppVideoConfInfo();
			videoConfInfos.add(info);
		}
		return info;
	}
	
	public void removeInfo(String confno){
		SIXmppVideoConfInfo info = getInfo(confno);
		if(info != null){
			videoConfInfos.remove(info);
		}
	}
	
	public static void notifyInitConf(ArrayList<SIXmppVideoConfInfo> confInfos){
		ArrayList<SIXmppVideoConfListener> listeners =
			ListenerManager.getInstance().getVideoConfListeners();
		if(listeners == null){
			return;
		}
		try{
			ArrayList<SIXmppVideoConfListener>
				_temps = new ArrayList<SIXmppVideoConfListener>();
			_temps.addAll(listeners);
			// Unlike the MsgManager dispatchers, an exception from one listener ends the loop
			// inside the outer catch, and the remaining listeners are skipped silently.
			for(SIXmppVideoConfListener _temp:_temps){
				if(_temp != null){
					_temp.initConf(confInfos);
				}
			}
		}catch(Exception e){
		}
	}
	
	public static void notifyStartConf(String confno, String confname){
		ArrayList<SIXmppVideoConfListener> listeners =
			ListenerManager.getInstance().getVideoConfListeners();
		if(listeners == null){
			return;
		}
		try{
			ArrayList<SIXmppVideoConfListener>
				_temps = new ArrayList<SIXmppVideoConfListener>();
			_temps.addAll(listeners);
			for(SIXmppVideoConfListener _temp:_temps){
				if(_temp != null){
					_temp.startConf(confno, confname);
				}
			}
		}catch(Exception e){
		}
	}
	
	public static void notifyEndConf(String confno){
		ArrayList<SIXmppVideoConfListener> listeners =
			ListenerManager.getInstance().getVideoConfListeners();
		if(listeners == null){
			return;
		}
		try{
			ArrayList<SIXmppVideoConfListener>
				_temps = new ArrayList<SIXmppVideoConfListener>();
			_temps.addAll(listeners);
			for(SIXmppVideoConfListener _temp:_temps){
				if(_temp != null){
					_temp.endConf(confno);
				}
			}
		}catch(Exception e){
		}
	}
	
	public static void notifyUpdConf(SIXmppVideoConfInfo info){
		ArrayList<SIXmppVideoConfListener> listeners =
			ListenerManager.getInstance().getVideoConfListeners();
		if(listeners == null){
			return;
		}
		try{
			ArrayList<SIXmppVideoConfListener>
				_temps = new ArrayList<SIXmppVideoConfListener>();
			_temps.addAll(listeners);
			for(SIXmppVideoConfListener _temp:_temps){
				if(_temp != null){
					_temp.updConf(info);
				}
			}
		}catch(Exception e){
		}
	}
	
}
