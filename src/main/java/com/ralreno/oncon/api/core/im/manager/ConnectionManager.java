/*
 * Keeps the one XMPP connection of the IM layer and drives login, logout, heartbeat and
 * reconnection on top of Smack's XMPPTCPConnection. login and startHeartBeat store the account in
 * preferences, build or reuse the connection in initConnection, then connect. The connected
 * callback then performs the login, and the authenticated callback reports success and starts the
 * ping thread. Every state change goes through notifyStatusChanged, which moves the shared status
 * with compare-and-set and passes the new value to the registered connection listeners. init must
 * run before any call that reads or writes the account, because the preference objects are created
 * there.
 */
package com.ralreno.oncon.api.core.im.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.ralreno.oncon.api.SIXmppAccout;
import com.ralreno.oncon.api.SIXmppConnectionListener;
import com.ralreno.oncon.api.core.im.core.IMConfig;
import com.ralreno.oncon.api.core.im.core.ThirdIMCore;
import com.ralreno.oncon.api.core.im.data.Constants;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.dealer.PingThread;
import com.ralreno.oncon.api.core.im.filter.ChatPacketFilter;
import com.ralreno.oncon.api.core.im.filter.From900PacketFilter;
import com.ralreno.oncon.api.core.im.filter.From901PacketFilter;
import com.ralreno.oncon.api.core.im.filter.GroupChatPacketFilter;
import com.ralreno.oncon.api.core.im.listener.ChatPacketListener;
import com.ralreno.oncon.api.core.im.listener.GroupChatPacketListener;
import com.ralreno.oncon.api.core.im.listener.GroupSubjectPacketListener;
import com.ralreno.oncon.api.core.im.listener.IMLoginListener;
import com.ralreno.oncon.api.core.im.listener.IMLoginoutListener;
import com.ralreno.oncon.api.core.im.listener.IMLogoutListener;
import com.ralreno.oncon.api.core.im.listener.ManageMsgDealListener;
import com.ralreno.oncon.api.core.im.listener.ReceiveIQPacketListener;
import com.ralreno.oncon.api.core.im.listener.SendIQPacketListener;
import com.ralreno.oncon.api.core.im.network.NetworkStatusCheck;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.security.auth.callback.CallbackHandler;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.IQTypeFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.MessageWithSubjectFilter;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.sasl.SASLMechanism;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smack.util.ByteUtils;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.ping.PingManager;

import unnamed.AppConfig2;
import unnamed.DomainJid;
import unnamed.JidUtils;
import unnamed.Logger;
import unnamed.MultiChatException;

public class ConnectionManager extends BaseManager {
    /**
     * Created lazily by getInstance under the lock on obj; every caller shares this one connection
     * and its status.
     */
    private static ConnectionManager instance = null;
    /**
     * 连接的状态控制.使用AtomicInteger在同一个时间只有一个操作.
     * 当前连接状态：
     * 0 正常
     * 1 状态丢失，会进行重连
     * 2 正在重连
     */
    private AtomicInteger mConnectionStatus = new AtomicInteger(1);

    /**
     * Counts reLogin calls since the last successful authentication. The authenticated callback
     * resets it to 0, and so does a login that finds the connection already up; timeDelay reads it
     * to lengthen the retry wait.
     */
    public int connTimes = 0;
    //登录错误时的状态码
    private int mConnectionErrorCode;
    //控制重复登录
    private boolean isLogining = false;
    /**
     * Preferences file "imcm" holds the account as JSON under the key "imcm"; both fields stay
     * null until init runs, so getAccount and setAccount need init first.
     */
    private SharedPreferences sp = null;
    private SharedPreferences.Editor editor = null;
    /**
     * 创建实例 线程安全
     */
    public static ConnectionManager getInstance() {
        // The unlocked check skips synchronization once the instance exists; the second check
        // inside the lock stops two threads that both saw null from each creating a manager.
        if (instance == null) {
            synchronized (obj) {
                if (instance == null) {
                    instance = new ConnectionManager();
                }

            }
        }
        return instance;
    }

    /**
     * Replaced whenever initConnection sees a different username, password or resource. logout
     * sets it to null, so the next login builds a fresh connection.
     */
    private XMPPTCPConnection mConnection = null;

    /**
     * Each filter/listener pair is created in initListener and registered in initConnection;
     * logout removes listeners by these references, so they must be the ones attached to the
     * current connection.
     */
    private StanzaFilter mChatFilter;
    private StanzaListener mChatListener;

    private StanzaFilter mGroupChatFilter;
    private StanzaListener mGroupChatListener;

    private StanzaFilter mGroupSubjectFilter;
    private StanzaListener mGroupSubjectListener;

    private StanzaFilter mFrom900Filter;
    private StanzaListener mFrom900Listener;

    private StanzaFilter mFrom901Filter;
    private StanzaListener mFrom901Listener;

    private StanzaFilter mSendIQFilter;
    private StanzaListener mSendIQListener;

    private StanzaFilter mRecvIQFilter;
    private StanzaListener mRecvIQListener;

    private SIXmppAccout account;

    private PingThread pingThread;

    /**
     * Listener of the most recent login. The authenticated callback and connect or login failures
     * report to it, so an earlier caller hears nothing once a newer login has replaced it.
     */
    private IMLoginListener imLoginListener;

    private static final Object obj = new Object();

    @Override
    public void init(Context context) {
        super.init(context);
        sp = context.getSharedPreferences("imcm", Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    /**
     * 获取连接
     */
    public XMPPConnection getConnection() {
        return mConnection;
    }

    /**
     * 获取当前有效用户名
     * =============================================
     *
     * @return String
     */
    public String getUsername() {
        // Returns "" rather than null when no account is stored or the value is empty, so callers
        // can compare or concatenate without a null check; getResouce and getIMNameInGroup follow
        // the same rule.
        SIXmppAccout account = getAccount();
        if (account != null
                && !TextUtils.isEmpty(account.getUsername())) {
            return account.getUsername();
        }
        return "";
    }

    public String getResouce() {
        SIXmppAccout account = getAccount();
        if (account != null
                && !TextUtils.isEmpty(account.getResouce())) {
            return account.getResouce();
        }
        return "";
    }

    public String getIMNameInGroup() {
        SIXmppAccout account = getAccount();
        if (account != null
                && !TextUtils.isEmpty(account.getIMNameInGroup())) {
            return account.getIMNameInGroup();
        }
        return "";
    }

    public int getConnectionStatus() {
        return mConnectionStatus.get();
    }

    public int getConnectionErrorCode() {
        return mConnectionErrorCode;
    }

    public void setConnectionErrorCode(int mConnectionErrorCode) {
        this.mConnectionErrorCode = mConnectionErrorCode;
    }

    private synchronized void initConnection() {
        // The reuse test compares only the username, password and resource of the existing
        // configuration with the stored account, so a change of host, port or domain alone does
        // not rebuild the connection. getAccount must be non-null here; login and startHeartBeat
        // check that before calling.
        if (mConnection != null
                && mConnection.getConfiguration().getUsername().equals(getAccount().getUsername())
                && mConnection.getConfiguration().getPassword().equals(getAccount().getPassword())
                && mConnection.getConfiguration().getResource().equals(getAccount().getResouce())) {
            //如果所需配置一致则不再新建一个链接
            return;
        }


        // A static Smack default, so the 15000 ms reply timeout applies to every connection in the
        // process, not only this one.
        SmackConfiguration.setDefaultPacketReplyTimeout(15000);

        XMPPTCPConnectionConfiguration config;
        try {
            DomainJid domainJid = JidUtils.toDomainJid(SIXmppAccout.domain);

            if (IMConfig.USE_SSL) {

                // With null key and trust managers SSLContext falls back to the platform defaults,
                // so the server certificate is checked against the system trust store and the host
                // name by MyHostnameVerifier.
                SSLContext sc = SSLContext.getInstance("TLSv1.2");
                sc.init(null, null, new SecureRandom());

                XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder().setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                        .setCustomSSLContext(sc)
                        .setHostnameVerifier(new MyHostnameVerifier())
                        .setSendPresence(true)
                        .setServiceName(domainJid.toString())
                        .setHost(SIXmppAccout.host)
                        .setPort(SIXmppAccout.port)
                        .setUsernameAndPassword(getAccount().getUsername(), getAccount().getPassword())
                        .setResource(getAccount().resource);
                // Smack's debugger is switched on only when the logger level is DEBUG or more
                // verbose.
                if (Logger.level <= Log.DEBUG) {
                    builder.setDebuggerEnabled(true);
                }
                config = builder.build();
            } else {
                // Without SSL the security mode is ifpossible, so TLS is used only when the server
                // offers it.
                XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder().setSecurityMode(ConnectionConfiguration.SecurityMode.ifpossible)
                        .setSendPresence(true)
                        .setServiceName(domainJid.toString())
                        .setHost(SIXmppAccout.host)
                        .setPort(SIXmppAccout.port)
                        .setUsernameAndPassword(getAccount().getUsername(), getAccount().getPassword())
                        .setResource(getAccount().resource);
                if (Logger.level <= Log.DEBUG) {
                    builder.setDebuggerEnabled(true);
                }
                config = builder.build();
            }
        } catch (KeyManagementException e) {
            // Setup failures are rethrown unchecked; login and startHeartBeat do not catch them,
            // so they reach the caller of those methods.
            throw new IllegalStateException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (MultiChatException e) {
            throw new IllegalStateException(e);
        }

        if (mConnection != null) {
            // Automatic reconnection is turned off before disconnecting, so the
            // ReconnectionManager does not reopen the connection that is being replaced.
            ReconnectionManager.getInstanceFor(mConnection).disableAutomaticReconnection();
            mConnection.disconnect();
        }
        mConnection = new XMPPTCPConnection(config);
        try {
            // Fresh listener objects are built for each new connection; the ones of the previous
            // connection are never reattached.
            initListener();
        } catch (MultiChatException e) {
            throw new IllegalStateException(e);
        }
        // IQ listeners run asynchronously: result IQs go to mSendIQListener and GET requests to
        // mRecvIQListener.
        mConnection.addAsyncStanzaListener(mSendIQListener, mSendIQFilter);
        mConnection.addAsyncStanzaListener(mRecvIQListener, mRecvIQFilter);
        // queued in the order they come (an offline text before its recall)
        mConnection.addSyncStanzaListener(mChatListener, mChatFilter);
        mConnection.addSyncStanzaListener(mGroupChatListener, mGroupChatFilter);
        // the notices are queued in the order they come (an invite before the removal that follows it)
        mConnection.addSyncStanzaListener(mFrom900Listener, mFrom900Filter);
        mConnection.addSyncStanzaListener(mFrom901Listener, mFrom901Filter);
        // Subject messages are handled asynchronously, apart from the synchronous queue that
        // serves the chat listeners above.
        mConnection.addAsyncStanzaListener(mGroupSubjectListener, mGroupSubjectFilter);

        Presence presence = new Presence(Presence.Type.available);
        presence.setMode(Presence.Mode.available);

        // The interval is in seconds, so PingManager pings every five minutes by default.
        PingManager.setDefaultPingInterval(300);

        // Reconnection becomes the default for managers created later and is also enabled directly
        // on this connection's manager.
        ReconnectionManager.setEnabledPerDefault(true);
        ReconnectionManager.getInstanceFor(mConnection).enableAutomaticReconnection();

        // The roster is not fetched during login; it has to be loaded explicitly when needed.
        Roster.getInstanceFor(mConnection)
                .setRosterLoadedAtLogin(false);

        // Registers a mechanism named PLAIN with priority 410. Its auth text is NUL, the
        // authentication id, NUL, the password, which is an empty authorization id followed by the
        // credentials. For user "a" and password "b" the bytes are 0, 'a', 0, 'b'.
        SASLAuthentication.registerSASLMechanism(new SASLMechanism() {
            @Override
            protected void authenticateInternal(CallbackHandler cbh) throws SmackException {
            }

            @Override
            protected byte[] getAuthenticationText() throws SmackException {
                return ByteUtils.concact(toBytes('\00' + authenticationId),
                        toBytes('\00' + password));
            }

            @Override
            public void checkIfSuccessfulOrThrow() throws SmackException {

            }

            @Override
            public String getName() {
                return "PLAIN";
            }

            @Override
            public int getPriority() {
                return 410;
            }

            @Override
            protected SASLMechanism newInstance() {
                return this;
            }
        });

        mConnection.addConnectionListener(new ConnectionListener() {

            @Override
            public void connected(XMPPConnection connection) {
                // Clears SIChatManager and rebinds its chat and multi-user chat managers to this
                // connection before logging in, so chat objects from an earlier connection are
                // dropped. Anything thrown is caught and only logged, so it never escapes into
                // Smack's callback.
                try {
                    Logger.log(AppConfig2.logTag, "xmppconnection connected");
                    SIChatManager.getInstance().clear();
                    SIChatManager.getInstance().setChatManager(ChatManager.getInstanceFor(mConnection));
                    SIChatManager.getInstance().setMultiChatManager(MultiUserChatManager.getInstanceFor(mConnection));
                    mConnectionLogin();
                } catch (Throwable e) {

                    Logger.log(Constants.LOG_TAG, e.getMessage());
                }
            }

            @Override
            public void authenticated(XMPPConnection connection, boolean resumed) {
                // Runs after every authentication, both from login and from automatic
                // reconnection, whatever the resumed flag is. It sets status 0, resets connTimes
                // and reports success to imLoginListener.
                Logger.log(AppConfig2.logTag, "xmppconnection authenticated");
                notifyStatusChanged(0);
                connTimes = 0;
                loginoutSuccess(imLoginListener);
                // A new daemon PingThread starts only when none is alive, so repeated
                // authentications never stack ping threads.
                if (pingThread == null || !pingThread.isAlive()) {
                    pingThread = new PingThread();
                    pingThread.setDaemon(true);
                    pingThread.start();
                }
            }

            @Override
            public void connectionClosed() {
                Logger.log(AppConfig2.logTag, "xmppconnection connectionClosed");
            }

            @Override
            public void connectionClosedOnError(Exception e) {
                Logger.log(AppConfig2.logTag, "xmppconnection connectionClosedOnError", e);
                // Only marks status 1; reopening the connection is left to the ReconnectionManager
                // while reconnection is enabled.
                notifyStatusChanged(1);
            }

            // Smack 4.1 reports the ReconnectionManager's progress here; the login status follows
            // connected/authenticated above.
            @Override
            public void reconnectionSuccessful() {
                Logger.log(AppConfig2.logTag, "xmppconnection reconnectionSuccessful");
            }

            @Override
            public void reconnectingIn(int seconds) {
                Logger.log(AppConfig2.logTag, "xmppconnection reconnectingIn " + seconds);
            }

            @Override
            public void reconnectionFailed(Exception e) {
                Logger.log(AppConfig2.logTag, "xmppconnection reconnectionFailed", e);
                // Marks status 1 when an automatic reconnection attempt fails; the
                // ReconnectionManager's own progress is only logged above.
                notifyStatusChanged(1);
            }
        });
    }

    private void loginoutSuccess(IMLoginoutListener l) {
        // Both report helpers clear IMDataDB's sending-message records first, on success as well
        // as on failure; a null listener is allowed and simply gets no callback.
        IMDataDB.getInstance().clearSendingMsg();
        if (l != null) l.onSuccess();
    }

    private void loginoutError(IMLoginoutListener l, IMLoginoutListener.ERRORCODE errorcode) {
        IMDataDB.getInstance().clearSendingMsg();
        if (l != null) l.onError(errorcode, "");
    }

    private void setAccount(SIXmppAccout account) {
        // Keeps the account in memory and commits it at once. A null account stores "", so a later
        // getAccount finds nothing and returns null.
        this.account = account;
        editor.putString("imcm", this.account == null ? "" : this.account.getJSONString());
        editor.commit();
    }

    private SIXmppAccout getAccount() {
        // Restores the account from preferences after the field was cleared or the process
        // restarted; the JSON is parsed once and then cached in the field.
        if (account == null) {
            String ret = sp.getString("imcm", "");
            if (TextUtils.isEmpty(ret)) {
                return null;
            } else {
                account = new SIXmppAccout();
                account.parseJSONString(ret);
                return account;
            }
        } else return account;
    }

    /**
     * 用户登录
     *
     * @param accout
     * @param imLoginListener
     */
    public void login(SIXmppAccout accout, IMLoginListener imLoginListener) {
        // Stored first so that even the host check below reports to this listener.
        this.imLoginListener = imLoginListener;
        // SIXmppAccout.host is static; with no host the call fails with HOST_MISSINFO before the
        // account is stored.
        if(TextUtils.isEmpty(SIXmppAccout.host)){
            notifyStatusChanged(1);
            isLogining = false;
            loginoutError(imLoginListener, IMLoginoutListener.ERRORCODE.HOST_MISSINFO);
            return;
        }
        // The account is stored before it is validated, so a null account here clears the stored
        // one.
        setAccount(accout);
        ThirdIMCore.init(mContext);
        // A second login while one is in progress reports success at once, without waiting for the
        // first to finish.
        if (isLogining) {
            loginoutSuccess(imLoginListener);
            return;
        }
        isLogining = true;
        if (accout == null
                || TextUtils.isEmpty(accout.getUsername())
                || TextUtils.isEmpty(accout.getPassword())) {
            //登录失败
            notifyStatusChanged(1);
            isLogining = false;
            loginoutError(imLoginListener, IMLoginoutListener.ERRORCODE.ACCOUNT_MISSINFO);
            return;
        }
        initConnection();
        // The connection was reused and is already authenticated, so success is reported here; the
        // authenticated callback will not fire again for it.
        if (isConnected()) {
            notifyStatusChanged(0);
            connTimes = 0;
            loginoutSuccess(imLoginListener);
            isLogining = false;
        } else {
            // Otherwise success arrives later, along connected, then mConnectionLogin, then the
            // authenticated callback; isLogining is cleared in mConnectionConnect's finally block.
            mConnectionConnect();
        }

    }

    private void mConnectionConnect() {
        try {
            // Status 2 is announced before the blocking connect, so listeners see 2 and then
            // either 0 or 1.
            notifyStatusChanged(2);
            mConnection.connect();
        } catch (SmackException.AlreadyConnectedException e1) {
            // The socket is already open, so the connect step is skipped and only the login runs.
            mConnectionLogin();
        } catch (SmackException.AlreadyLoggedInException e1) {
            notifyStatusChanged(0);
        } catch (SmackException.NoResponseException e) {
            notifyStatusChanged(1);
            Logger.log(Constants.LOG_TAG, "login:" + e.getMessage(), e);
            loginoutError(imLoginListener, IMLoginoutListener.ERRORCODE.ERROR);
        } catch (SmackException.ConnectionException e) {
            notifyStatusChanged(1);
            Logger.log(Constants.LOG_TAG, "login:" + e.getMessage(), e);
            loginoutError(imLoginListener, IMLoginoutListener.ERRORCODE.ERROR);
        } catch (XMPPException e) {
            notifyStatusChanged(1);
            Logger.log(Constants.LOG_TAG, "login:" + e.getMessage(), e);
            loginoutError(imLoginListener, IMLoginoutListener.ERRORCODE.ERROR);
        } catch (SmackException e) {
            // The general SmackException is caught after its specific subclasses above, which the
            // compiler requires; all these failures end the same way, with status 1 and ERROR.
            notifyStatusChanged(1);
            Logger.log(Constants.LOG_TAG, "login:" + e.getMessage(), e);
            loginoutError(imLoginListener, IMLoginoutListener.ERRORCODE.ERROR);
        } catch (IOException e) {
            notifyStatusChanged(1);
            Logger.log(Constants.LOG_TAG, "login:" + e.getMessage(), e);
            loginoutError(imLoginListener, IMLoginoutListener.ERRORCODE.ERROR);
        } catch (Exception e1) {
            notifyStatusChanged(1);
            Logger.log(AppConfig2.logTag, e1.getMessage(), e1);
            loginoutError(imLoginListener, IMLoginoutListener.ERRORCODE.ERROR);
        } finally {
            // Cleared on every outcome, including success, even though authentication may still be
            // pending in the callbacks.
            isLogining = false;
        }
    }

    private void mConnectionLogin() {
        try {
            // Called from the connected callback and from the AlreadyConnected path. Success is
            // reported by the authenticated callback, not here; failures set status 1 and report
            // ERROR to imLoginListener.
            mConnection.login();
        } catch (SmackException.AlreadyLoggedInException e) {
            notifyStatusChanged(0);
        } catch (XMPPException e) {
            notifyStatusChanged(1);
            Logger.log(AppConfig2.logTag, e.getMessage(), e);
            loginoutError(imLoginListener, IMLoginoutListener.ERRORCODE.ERROR);
        } catch (SmackException e) {
            notifyStatusChanged(1);
            Logger.log(AppConfig2.logTag, e.getMessage(), e);
            loginoutError(imLoginListener, IMLoginoutListener.ERRORCODE.ERROR);
        } catch (IOException e) {
            notifyStatusChanged(1);
            Logger.log(AppConfig2.logTag, e.getMessage(), e);
            loginoutError(imLoginListener, IMLoginoutListener.ERRORCODE.ERROR);
        } catch (Exception e) {
            notifyStatusChanged(1);
            Logger.log(AppConfig2.logTag, e.getMessage(), e);
            loginoutError(imLoginListener, IMLoginoutListener.ERRORCODE.ERROR);
        }
    }

    /**
     * 退出登录
     *
     * @param l
     */
    public void logout(boolean clearTable, IMLogoutListener l) {
        try {
            if (mConnection != null) {
                // Reconnection is disabled first, so removing listeners and closing the socket
                // cannot set off an automatic reconnect.
                ReconnectionManager.getInstanceFor(mConnection).disableAutomaticReconnection();
                if (mSendIQListener != null)
                    mConnection.removeAsyncStanzaListener(mSendIQListener);

                if (mRecvIQListener != null)
                    mConnection.removeAsyncStanzaListener(mRecvIQListener);

                if (mChatListener != null) {
                    ((ChatPacketListener) mChatListener).stop();
                    mConnection.removeSyncStanzaListener(mChatListener);
                }
                if (mGroupChatListener != null) {
                    ((GroupChatPacketListener) mGroupChatListener).stop();
                    mConnection.removeSyncStanzaListener(mGroupChatListener);
                }
                if (mFrom900Listener != null) {
                    mConnection.removeSyncStanzaListener(mFrom900Listener);
                }
            }
            if (mConnection != null && mConnection.isConnected()) {
                synchronized (mConnection) {
                    // The socket is closed only while the network reports a connection; otherwise
                    // the connection object is simply dropped below.
                    if (NetworkStatusCheck.isNetworkConnected(mContext)) mConnection.disconnect();
                }
            }
            // Set to null in both cases, so the next initConnection builds a new connection
            // instead of reusing this one.
            mConnection = null;
            SIChatManager.getInstance().clear();
            // With clearTable false, as reLogin uses it, the ping thread, database and stored
            // account stay, so the following login can read the account back. With true, the
            // session ends completely.
            if (clearTable) {
                if (pingThread != null) {
                    pingThread.setWillStop(true);
                    pingThread.interrupt();
                    pingThread = null;
                }
                IMDataDB.getInstance().close();
                setAccount(null);
            }
            loginoutSuccess(l);
        } catch (Exception e) {
            // Any exception during teardown is reported as ERROR; mConnection may or may not be
            // null by then, depending on where it failed.
            loginoutError(l, IMLoginoutListener.ERRORCODE.ERROR);
        }
    }

    public void startHeartBeat(SIXmppAccout ac) {
        // Returns silently, with no status change, when the host or the account is incomplete.
        if(TextUtils.isEmpty(SIXmppAccout.host)){
            return;
        }

        if (ac == null || TextUtils.isEmpty(ac.getUsername()) || TextUtils.isEmpty(ac.getPassword())) {
            return;
        }
        // The connection is rebuilt when no account is stored, the username or password differ, or
        // there is no connection; a change of resource is detected inside initConnection.
        if (getAccount() == null
                || !ac.getUsername().equals(getAccount().getUsername())
                || !ac.getPassword().equals(getAccount().getPassword())
                || mConnection == null) {
            setAccount(ac);
            initConnection();
        }
        if (NetworkStatusCheck.isNetworkConnected(mContext)) {
            setReconnectEnabled(true);
            // Already authenticated: status 0 is announced again and the ping runs on a new
            // thread, because it waits for the server's reply and must not block the caller.
            if (mConnection.isConnected() && mConnection.isAuthenticated()) {
                notifyStatusChanged(0);
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            PingManager.getInstanceFor(mConnection).pingServerIfNecessary();
                        } catch (Exception e) {
                            Logger.log(Constants.LOG_TAG, e.getMessage(), e);
                        }
                    }
                }.start();
            } else {
                ThirdIMCore.init(mContext);
                // connect blocks, so it runs on a worker thread; isLogining is not set on this
                // path, but mConnectionConnect's finally clears it anyway.
                new Thread() {
                    @Override
                    public void run() {
                        mConnectionConnect();
                    }
                }.start();
            }
        } else {
            // Without a network the ReconnectionManager is stopped, so it does not keep retrying
            // until startHeartBeat runs again with a network.
            setReconnectEnabled(false);
        }

    }

    public void wakeupHeartBeat() {
        // Uses the stored account; when there is none, startHeartBeat returns at its null check.
        startHeartBeat(getAccount());
    }

    /**
     * ====================================================
     *
     * @param status
     * @Description: 通知状态改变
     */
    public synchronized void notifyStatusChanged(int status) {
        // Each case moves only from the two other states, so repeating the current status notifies
        // no one. Example: at 1, notifyStatusChanged(0) fails 2→0, succeeds 1→0 and listeners get
        // 0; a second call finds 0, both compare-and-sets fail and nothing is sent. The method is
        // synchronized, so the two compare-and-set steps run as one.
        switch (status) {
            case 0:
                if (mConnectionStatus.compareAndSet(2, 0)
                        || mConnectionStatus.compareAndSet(1, 0)) {
                    setConnStatus(0);
                }
                break;
            case 1:
                if (mConnectionStatus.compareAndSet(0, 1)
                        || mConnectionStatus.compareAndSet(2, 1)) {
                    setConnStatus(1);
                }
                break;
            case 2:
                if (mConnectionStatus.compareAndSet(0, 2) || mConnectionStatus.compareAndSet(1, 2)) {
                    setConnStatus(2);
                }

                break;
        }
    }

    private void setConnStatus(int status) {
        ArrayList<SIXmppConnectionListener> cm = ListenerManager.getInstance().getmConnectionListeners();
        if (cm != null) {
            try {
                // Iterates over a copy so listeners can register or unregister inside
                // loginStatusChanged without disturbing the loop.
                ArrayList<SIXmppConnectionListener> listeners = new ArrayList<SIXmppConnectionListener>();
                listeners.addAll(cm);
                for (SIXmppConnectionListener listener : listeners) {
                    if (listener != null)
                        listener.loginStatusChanged(status);
                }
            } catch (Exception e) {

            }
        }
    }

    public boolean isConnected() {
        // Counts as connected only when the socket is open and authentication has completed.
        return mConnection != null && mConnection.isConnected() && mConnection.isAuthenticated();
    }

    public boolean isMobileOn() {
        // A new NetworkStatusCheck is built on every call, so no network state is cached here.
        return new NetworkStatusCheck(mContext).checkMobileNetStatus();
    }

    public boolean isWifiOn() {
        return new NetworkStatusCheck(mContext).checkWifiNetStatus();
    }

    public boolean isPhoneIdle() {
        return new NetworkStatusCheck(mContext).isPhoneIdle();
    }

    class MyHostnameVerifier implements HostnameVerifier {

        @Override
        public boolean verify(String hostname, SSLSession session) {

            // Delegates to the platform's default HttpsURLConnection verifier, so the host name is
            // matched against the certificate by the standard rules.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }

    }

    public void setConflict(boolean b) {
        // Kept in the separate "oncon_im" file, so it survives logout with clearTable, which only
        // clears "imcm"; it reads as false until first set.
        SharedPreferences sp = mContext.getSharedPreferences(
                "oncon_im", Context.MODE_PRIVATE);
        SharedPreferences.Editor edt = sp.edit();
        edt.putBoolean("oncon_im_isconflict", b);
        edt.commit();
    }

    public boolean isConflict() {
        SharedPreferences sp = mContext.getSharedPreferences(
                "oncon_im", Context.MODE_PRIVATE);
        return sp.getBoolean("oncon_im_isconflict", false);

    }

    public int timeDelay() {
        // connTimes 0 to 3 gives 5000 ms, 4 or 5 gives 10000 ms, 6 to 10 gives 60000 ms and above
        // 10 gives 300000 ms; for example 4 passes only the >3 test and yields 10 seconds.
        if (connTimes > 10) {
            return 1000 * 60 * 5;
        } else if (connTimes > 5) {
            return 1000 * 60;
        } else if (connTimes > 3) {
            return 1000 * 10;
        } else return 1000 * 5;
    }

    public void reLogin() {
        // Incremented before the retry so timeDelay grows with each attempt. logout(false, null)
        // keeps the stored account for login to read back, and the null listener means only the
        // connection listeners learn the result.
        connTimes++;
        logout(false, null);
        login(getAccount(), null);
    }

    private void initListener() throws MultiChatException {
        mChatFilter = new ChatPacketFilter();
        mChatListener = new ChatPacketListener();

        mFrom900Filter = new From900PacketFilter();
        mFrom900Listener = new ManageMsgDealListener();
        mGroupChatFilter = new GroupChatPacketFilter();
        // The group chat listener gets the same ManageMsgDealListener instance that is registered
        // for From900, so both paths share one handler; From901 gets its own instance.
        mGroupChatListener = new GroupChatPacketListener((ManageMsgDealListener) mFrom900Listener);

        mFrom901Filter = new From901PacketFilter();
        mFrom901Listener = new ManageMsgDealListener();

        mSendIQFilter = IQTypeFilter.RESULT;
        mSendIQListener = new SendIQPacketListener();

        mRecvIQFilter = IQTypeFilter.GET;
        mRecvIQListener = new ReceiveIQPacketListener();

        // Matches only groupchat messages that carry a subject.
        mGroupSubjectFilter = new AndFilter(MessageTypeFilter.GROUPCHAT, MessageWithSubjectFilter.INSTANCE);
        mGroupSubjectListener = new GroupSubjectPacketListener();
    }

    public void sendPacket(Stanza packet) {
        // Dropped silently unless connected and authenticated. On NotConnectedException the error
        // is logged and a heartbeat is started; the stanza is not resent.
        if (isConnected()) {
            try {
                mConnection.sendStanza(packet);
            } catch (SmackException.NotConnectedException e) {
                Logger.log(Constants.LOG_TAG, e.getMessage(), e);
                wakeupHeartBeat();
            }
        }
    }

    public void setReconnectEnabled(boolean b) {
        // Does nothing before the first connection or after logout, when there is no connection to
        // configure.
        if (null == mConnection) return;
        if (b) ReconnectionManager.getInstanceFor(mConnection).enableAutomaticReconnection();
        else ReconnectionManager.getInstanceFor(mConnection).disableAutomaticReconnection();
    }
}
