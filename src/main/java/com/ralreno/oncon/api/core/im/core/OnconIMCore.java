package com.ralreno.oncon.api.core.im.core;

import android.content.Context;
import android.os.Environment;

import com.ralreno.oncon.api.SIXmppAccout;
import com.ralreno.oncon.api.SIXmppConnectionListener;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.data.Constants;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.listener.IMLoginListener;
import com.ralreno.oncon.api.core.im.listener.IMLogoutListener;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.api.core.im.manager.GroupManager;
import com.ralreno.oncon.api.core.im.manager.IntercomManager;
import com.ralreno.oncon.api.core.im.manager.ListenerManager;
import com.ralreno.oncon.api.core.im.manager.MsgManager;
import com.ralreno.oncon.api.core.im.manager.MsgSender;
import com.ralreno.oncon.api.core.im.manager.VideoConfManager;
import com.ralreno.oncon.api.core.im.provider.ActiveProvider;
import com.ralreno.oncon.api.core.im.provider.ArrivedProvider;
import com.ralreno.oncon.api.core.im.provider.AtProvider;
import com.ralreno.oncon.api.core.im.provider.DelayInfoProvider;
import com.ralreno.oncon.api.core.im.provider.DeviceProvider;
import com.ralreno.oncon.api.core.im.provider.PushProvider;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.muc.provider.MUCAdminProvider;
import org.jivesoftware.smackx.muc.provider.MUCOwnerProvider;
import org.jivesoftware.smackx.muc.provider.MUCUserProvider;
import org.jivesoftware.smackx.ping.provider.PingProvider;
import org.jivesoftware.smackx.xdata.provider.DataFormProvider;

import unnamed.AppConfig2;
import unnamed.Logger;

/**
 * Process-wide entry point for the IM core: registers XMPP parsers once, owns the worker pools and
 * forwards send calls to MsgSender.
 */
public class OnconIMCore {
    
    /**
     * Fixed size of the B pool; tasks beyond ten concurrent ones wait in its queue, while the F
     * pool grows without bound.
     */
    private static final int POOL_CAPACITY = 10;
    private static final Object   obj      = new Object();
    private static OnconIMCore    instance;
    
    private ExecutorService threadPoolB;
    private ExecutorService threadPoolF;
    /**
     * Synchronized because retry threads are added from senders and removed from other threads
     * concurrently.
     */
    private Map<String, Thread> sendErrThreads = Collections.synchronizedMap(new HashMap<String, Thread>());
    
    private Context           mContext = null;
    
    private boolean hasInit = false;
    
    private Thread getMsgStatusThread = null;
    
    /**
     * Double-checked creation; instance is not volatile, so the guard relies on the lock for the
     * construction itself.
     */
    public static OnconIMCore getInstance() {
        if (instance == null) {
            synchronized (obj) {
                if (instance == null) {
                    instance = new OnconIMCore();
                }
            }
        }
        return instance;
    }
    
    public boolean hasInit() {
        return hasInit;
    }
    
    /**
     * Private so provider registration runs once; ProviderManager is static, so registering again
     * would replace parsers for the same element and namespace pair.
     */
    private OnconIMCore() {
        // 注册XMPP扩展解析器
        ProviderManager.addIQProvider("ping", "urn:xmpp:ping", new PingProvider());
        ProviderManager.addExtensionProvider("x", "jabber:x:data", new DataFormProvider());
        ProviderManager.addExtensionProvider("x", "http://jabber.org/protocol/muc#user", new MUCUserProvider());
        ProviderManager.addIQProvider("query", "http://jabber.org/protocol/muc#admin", new MUCAdminProvider());
        ProviderManager.addIQProvider("query", "http://jabber.org/protocol/muc#owner", new MUCOwnerProvider());
        ProviderManager.addExtensionProvider("delay", "urn:xmpp:delay", new DelayInfoProvider());
        ProviderManager.addExtensionProvider("x", "jabber:x:oncon_devicetype", new DeviceProvider());
        ProviderManager.addExtensionProvider("x", "jabber:x:oncon_active", new ActiveProvider());
        ProviderManager.addExtensionProvider("x", "jabber:x:oncon_arrived", new ArrivedProvider());
        ProviderManager.addExtensionProvider("x", "jabber:x:oncon_at", new AtProvider());
        ProviderManager.addExtensionProvider("push", "urn:xmpp:push", new PushProvider());
        
        // Pools are created here, not in init, so they exist before any init call but are not
        // rebuilt by init after logout shuts them down; execBThread and execFThread rebuild them
        // on rejection.
        threadPoolB = Executors.newFixedThreadPool(POOL_CAPACITY);
        threadPoolF = Executors.newCachedThreadPool();
    }
    
    /**
     * 初始化
     * @param context
     */
    public void init(Context context) {
        // init must run before login, startHeartBeat or wakeupHeartBeat, since those pass mContext
        // to IMDataDB and would pass null otherwise.
        this.mContext = context;
        // 配置
        IMConfig.getInstance().loadConfig(context);
        // 同LOG_TAG
        Constants.LOG_TAG = context.getPackageName();
        Constants.PACKAGENAME = context.getPackageName();
        // Temporary files live under external storage in a folder named after the package, so
        // PACKAGENAME must be set first.
        IMDataDB.FILE_TEMP_DIC = Environment.getExternalStorageDirectory() + "/"
                + Constants.PACKAGENAME + "/oncon/temp/";
        SIXmppMessage.FILE_TEMP_DIC = IMDataDB.FILE_TEMP_DIC;
        File file = new File(IMDataDB.FILE_TEMP_DIC);
        if (!file.exists()) {
            file.mkdirs();
        }
        // connection 管理器
        ConnectionManager.getInstance().init(context);
        // msg 管理器
        MsgManager.getInstance().init(context);
        // msg发送器
        MsgSender.getInstance().init(context);
        // 群管理器
        GroupManager.getInstance().init(context);
        // 视频会议管理器
        VideoConfManager.getInstance().init(context);
        // 对讲管理器
        IntercomManager.getInstance().init(context);
        
        // Registered after the managers are initialised because the listener calls into
        // GroupManager, IntercomManager, VideoConfManager and MsgManager.
        ListenerManager.getInstance().addConnectionListener(afterLoginConnListener);
        
        hasInit = true;
    }
    
    /**
     * 启动
     * @param account
     * @param loginListener
     */
    public void login(SIXmppAccout account, IMLoginListener loginListener) {
        // The database is opened per user name before connecting, so messages arriving after login
        // land in that user's store.
        IMDataDB.getInstance().init(mContext, account.getUsername());
        // 登录
        ConnectionManager.getInstance().login(account, loginListener);
    }
    
    /**
     * 后台长连保活
     * @param account
     */
    public void startHeartBeat(SIXmppAccout account) {
        IMDataDB.getInstance().init(mContext, account.getUsername());
        ConnectionManager.getInstance().startHeartBeat(account);
    }
    
    /**
     * 后台长连保活
     */
    public void wakeupHeartBeat(SIXmppAccout account) {
        IMDataDB.getInstance().init(mContext, account.getUsername());
        ConnectionManager.getInstance().wakeupHeartBeat();
    }
    
    /**
     * 登出
     * @param logoutListener
     */
    public void logout(IMLogoutListener logoutListener) {
        logout(true, logoutListener);
    }
    
    /**
     * 登出
     * @param isActive
     * @param logoutListener
     */
    public void logout(boolean isActive, IMLogoutListener logoutListener) {
        // Both pools are stopped with shutdownNow, interrupting running tasks; any exception here
        // is swallowed so the connection logout below still runs.
        try {
            threadPoolB.shutdownNow();
            threadPoolF.shutdownNow();
            // 移除监听
            ListenerManager.getInstance().clear();
        } catch (Exception e) {
        }
        // Listeners were cleared above, so afterLoginConnListener stays detached until init
        // registers it again.
        ConnectionManager.getInstance().logout(isActive, logoutListener);
        // 第三方IM内核
        ThirdIMCore.clear(mContext);
    }
    
    /**
     * 清理资源
     */
    public void clear() {
        // Only drops the context; pools, retry threads and listeners are left as they are.
        this.mContext = null;
    }
    
    /**
     * 执行一个B线程
     * @param runnable
     */
    public void execBThread(Runnable runnable) {
        // A pool shut down by logout rejects new work, so on rejection it is replaced by a fresh
        // pool of the same size and the task submitted again.
        try {
            threadPoolB.submit(runnable);
        } catch (RejectedExecutionException e) {
            threadPoolB.shutdownNow();
            threadPoolB = Executors.newFixedThreadPool(POOL_CAPACITY);
            threadPoolB.submit(runnable);
        }
    }
    
    /**
     * 执行一个F线程
     * @param runnable
     */
    public void execFThread(Runnable runnable) {
        try {
            threadPoolF.submit(runnable);
        } catch (RejectedExecutionException e) {
            threadPoolF.shutdownNow();
            threadPoolF = Executors.newCachedThreadPool();
            threadPoolF.submit(runnable);
        }
    }
    
    /**
     * 执行消息发送抓错重传线程
     * @param dbid
     * @param runnable
     */
    public void execSendErrThread(String dbid, Runnable runnable) {
    	// Each retry runs on its own thread keyed by the message database id; a second call with
    	// the same id replaces the stored thread without stopping the first.
    	try {
    		Thread t = new Thread(runnable);
    		sendErrThreads.put(dbid, t);
    		t.start();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * 终止发送线程
     */
    public void termSendErrThread(String dbid, SIXmppMessage.SendStatus sendStatus) {
    	// The thread is removed only when it was found and not yet interrupted; an unknown id does
    	// nothing.
    	try {
    		Thread t = sendErrThreads.get(dbid);
    		System.out.println(dbid + "  send err thread interrupted 1 status:" + sendStatus);
    		if (t != null && !t.isInterrupted()) {
    			System.out.println(dbid + "  send err thread interrupted 2 status:" + sendStatus);
    			t.interrupt();
    			removeSendErrThread(dbid);
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * 移除发送线程集合
     * @param dbid
     */
    public void removeSendErrThread(String dbid) {
    	sendErrThreads.remove(dbid);
    }
    
    /**
     * 取到app的context
     * @return
     */
    public Context getContext() {
        return this.mContext;
    }

    /**
     * 向服务器同步消息
     * due{@code due} 漫游的情况下,是否也同步
     */
    public void syncMsg(SIXmppMessage msg, SIXmppThreadInfo.Type threadType,
            boolean due) {
        MsgManager.getInstance().syncMsg(msg, threadType, due);
    }

    /**
     * 发送群名片消息
     * threadId {@code threadId} 会话id
     * nickName {@code nickName} 显示的名字
     * uId      {@code uId}      群名片对应的用户名
     * type     {@code type}     会话类型
     */
    public SIXmppMessage sendPublicAccountNameCardMessage(String threadId, String nickName,
            String uId, SIXmppThreadInfo.Type type) {
        return MsgSender.getInstance().sendPublicAccountNameCardMessage(threadId, nickName, uId,
                type);
    }

    /**
     * 发送文本消息
     * threadId {@code threadId} 会话id
     * content  {@code content}  消息内容
     * type     {@code type}     会话类型
     */
    public SIXmppMessage sendTextMessage(String threadId, String content,
            SIXmppThreadInfo.Type type) {
        return MsgSender.getInstance().sendTextMessage(threadId, content, type, true);
    }

    /**
     * 发送文本消息,不入库（对讲需要）
     * threadId {@code threadId} 会话id
     * content {@code content} 消息内容
     */
    public SIXmppMessage sendTextMessageNoDB(String threadId, String content,
            SIXmppThreadInfo.Type type) {
        return MsgSender.getInstance().sendTextMessage(threadId, content, type, false);
    }

    /**
     * 发送图片消息
     * @param threadId {@code threadId} 会话id
     * @param filePath {@code filePath} 文件路径
     * @param isOriginal {@code isOriginal} 是否原图
     * @param type {@code type} 会话类型
     */
    public SIXmppMessage sendImageMessage(String threadId, String filePath, boolean isOriginal, SIXmppThreadInfo.Type type) {
        return MsgSender.getInstance().sendImageMessage(threadId, filePath, isOriginal, type);
    }

    /**
     * 发送音频消息
     * threadId {@code threadId} 会话id
     * filePath {@code filePath} 文件路径
     * type {@code type} 会话类型
     */
    public SIXmppMessage sendAudioMessage(String threadId, String filePath, SIXmppThreadInfo.Type type) {
        return MsgSender.getInstance().sendAudioMessage(threadId, filePath, type);
    }

    /**
     * 发送视频消息
     * threadId {@code threadId} 会话id
     * videoPath {@code videoPath} 视频路径
     * thumbPath {@code thumbPath} 缩略图路径
     * type {@code type} 会话类型
     */
    public SIXmppMessage sendVideoMessage(String threadId, String videoPath,
            String thumbPath, SIXmppThreadInfo.Type type) {
        return MsgSender.getInstance().sendVideoMessage(threadId, videoPath, thumbPath, type);
    }

    /**
     * 发送位置消息
     * @param threadId {@code threadId} 会话id
     * @param longitude {@code longitude} 经度
     * @param latitude {@code latitude} 维度
     * @param address {@code address} 地点
     * @param thumbPath {@code thumbPath} 缩略图路径
     * @param type {@code type} 会话类型
     */
    public SIXmppMessage sendLocMessage(String threadId, String longitude,
            String latitude, String address, String thumbPath, SIXmppThreadInfo.Type type) {
        return MsgSender.getInstance().sendLocMessage(threadId, longitude, latitude, address, thumbPath, type);
    }

    /**
     * 发送位置消息,不入库（对讲需要）
     * threadId {@code threadId} 会话id
     * longitude {@code longitude} 经度
     * latitude {@code latitude} 维度
     * address {@code address} 地点
     * thumbPath {@code thumbPath} 缩略图路径
     */
    public SIXmppMessage sendLocMessageNoDB(String threadId,
            String longitude, String latitude, String address, String thumbPath, SIXmppThreadInfo.Type type) {
        return MsgSender.getInstance().sendLocMessageNoDB(threadId, longitude, latitude, address, thumbPath, type);
    }

    /**
     * 发送动态消息
     * threadId {@code threadId}  会话id
     * file_path {@code file_path} 文件路径
     * threadType {@code threadType} 会话类型
     */
    public SIXmppMessage sendDynExpMessage(String threadId, String file_path,
            String threadType, SIXmppThreadInfo.Type type) {
        return MsgSender.getInstance().sendDynExpMessage(threadId, file_path, type, threadType);
    }

    /**
     * 发送卡聊消息
     * threadId {@code threadId} 会话id
     * type {@code type} 会话类型
     */
    public SIXmppMessage sendTalkPicMessage(String threadId, String json_parm, String acc,
            SIXmppThreadInfo.Type type) {
        return MsgSender.getInstance().sendTalkPicMessage(threadId, json_parm, acc, type);
    }

    /**
     * 发送闪图
     * threadId {@code threadId} 会话id
     * type {@code type} 会话类型
     */
    public SIXmppMessage sendSnapPicMessage(String threadId, String imgFullPath,
    		int lifeLimit, SIXmppThreadInfo.Type type) {
        return MsgSender.getInstance().sendSnapPicMessage(threadId, imgFullPath, lifeLimit, type);
    }

    /**
     * 发送文件消息，传完再发，需要加提示。
     * threadId {@code threadId} 会话id
     * type {@code type} 会话类型
     */
    public SIXmppMessage sendFileMessage(String threadId, String fileFullPath,
            SIXmppThreadInfo.Type type) {
        return MsgSender.getInstance().sendFileMessage(threadId, fileFullPath, type);
    }

    /**
     * 发送音乐消息
     * @param threadId {@code threadId} 会话id
     * @param mediaUrl {@code mediaUrl} 播放地址
     * @param name {@code name} 音乐名称
     * @param posterUrl {@code posterUrl} 封面url
     * @param mediaAppName {@code mediaAppName} 分享应用名称
     * @param mediaAppDesc {@code mediaAppDesc} 分享应用描述
     * @param mediaAppUrl  {@code mediaAppUrl}  分享应用URL
     * @param type {@code type} 会话类型
     * @return
     */
    public SIXmppMessage sendMusicMessage(String threadId, String mediaUrl, String name,
            String posterUrl, String mediaAppName, String mediaAppDesc,
            String mediaAppUrl, SIXmppThreadInfo.Type type) {
        return MsgSender.getInstance().sendMusicMessage(threadId,
                mediaUrl, name, posterUrl, mediaAppName, mediaAppDesc, mediaAppUrl, type);
    }

    /**
     * 发送图文消息
     * threadId	    {@code threadId}  接收者
     * digest	    {@code digest}    摘要
     * title	    {@code title}     标题
     * linkUrl	    {@code linkUrl}   链接地址
     * mediaType	{@code mediaType} 媒体类型
     * coverFullPath	{@code coverFullPath}  封面图片本地路径
     * coverUrl	    {@code coverUrl}  封面图片远程路径
     * type	        {@code type}      聊天类型
     */
    public SIXmppMessage sendImageTextMessage(String threadId, String digest,
            String title, String linkUrl, String mediaType, String coverFullPath,
            String coverUrl, SIXmppThreadInfo.Type type) {
        return MsgSender.getInstance().sendImageTextMessage(threadId,
                digest, title, linkUrl, mediaType, coverFullPath, coverUrl, type);
    }

    /**
     * 发送链接消息
     * @param threadId {@code threadId}  接收者
     * @param linkType {@code linkType} 链接类型
     * @param digest {@code digest}  描述
     * @param digestImgRemoteUrl {@code digestImgRemoteUrl} 图片url
     * @param digestImgLocalPath {@code digestImgLocalPath} 图片localPath
     * @param linkUrlParam {@code linkUrlParam} 参数形式链接
     * @param linkUrl {@code linkUrl} 链接
     * @param linkObj {@code linkObj} 链接对象
     * @param linkObjName {@code linkObjName} 链接对象名称
     * @param type {@code type} 聊天类型
     */
    public SIXmppMessage sendLinkMessage(String threadId,
            SIXmppMessage.LinkMsgType linkType, String digest, String digestImgRemoteUrl, String digestImgLocalPath,
            String linkUrlParam, String linkUrl, String linkObj, String linkObjName, SIXmppThreadInfo.Type type) {
        return MsgSender.getInstance().sendLinkMessage(threadId, linkType, digest, digestImgRemoteUrl,
                digestImgLocalPath, linkUrlParam, linkUrl, linkObj, linkObjName, type);
    }
    
    /**
     * Reacts to login status 0 by syncing groups, optionally intercoms and conferences, then
     * fetching message status on a background thread.
     */
    private SIXmppConnectionListener afterLoginConnListener = new SIXmppConnectionListener() {
        
        @Override
        public void loginStatusChanged(int loginStatus) {
            if (loginStatus == 0) {
                // 拉取各个创建的群的名称
                GroupManager.getInstance().synGroups();
                // 拉取对讲和会议列表
                if (AppConfig2.syncConfEnabled) {
                    IntercomManager.getInstance().synIntercoms();
                    VideoConfManager.getInstance().synVideoConfs();
                }
                try {
                    // A Thread can be started only once; a finished thread is replaced by a new
                    // one, and a live one is left running so only one status fetch runs at a time.
                    if (getMsgStatusThread != null
                            && getMsgStatusThread.getState() != Thread.State.TERMINATED) {
                        if (!getMsgStatusThread.isAlive()) {
                            getMsgStatusThread.start();
                        }
                    } else {
                        getMsgStatusThread = new Thread() {
                            @Override
                            public void run() {
                                try {
                                    MsgManager.getInstance().getMsgStatus();
                                } catch (Exception e) {
                                    Logger.error(Constants.LOG_TAG, e.getMessage(), e);
                                }
                            }
                        };
                        getMsgStatusThread.start();
                    }
                } catch (Exception e) {
                    Logger.error(Constants.LOG_TAG, e.getMessage(), e);
                }
            }
        }
    };
}
