/*
 * Bridges a web page's JavaScript to native features. The page calls deal with a JSON request, and
 * the request's func name picks one branch of a long if-else chain. Each branch fills a reply that
 * copies the request's __msg_type and __callback_id and adds a __params object whose err_msg holds
 * the result, usually as JSON text. Replies and view changes go through UIHandler as Messages:
 * what code 1, the same value as LOAD_URL, hands a finished reply to the page by loading a
 * javascript: URL that calls YixinJSBridge._handleMessageFromYixin. Some branches answer at once,
 * others later from a listener or a worker thread, and func names that no branch knows go to
 * JSHandlerFactory. The home page, help URL, share-menu flag, title views and app id are kept
 * across calls for the hosting screen to read and set.
 */
package com.ralreno.core.util.js;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.ralreno.bluetooth.print.PrintActivity;
import com.ralreno.core.util.js.alipay.AliPay;
import com.ralreno.core.util.js.handler.BaseJSHandler;
import com.ralreno.core.util.js.handler.JSHandlerFactory;
import com.ralreno.core.util.js.webchatpay.WebchatPay;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.FragmentBaseActivity;
import com.ralreno.oncon.activity.IMListFragmentActivity;
import com.ralreno.oncon.activity.LockPatternActivity;
import com.ralreno.oncon.activity.SettingActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.activity.appcenter.WebAppActivity;
import com.ralreno.oncon.activity.friendcircle.image.Fc_ImageBatchShowActivity;
import com.ralreno.oncon.api.core.util.fastdfs.FastdfsFactory;
import com.ralreno.oncon.api.core.util.fastdfs.FastdfsHttp;
import com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.CacheInfoData;
import com.ralreno.oncon.data.db.CacheDataHelper;
import com.ralreno.oncon.widget.CustomWebTitleView;
import com.ralreno.oncon.widget.TitleView;
import com.ralreno.oncon.widget.WebViewUI;
import com.ralreno.onloc.receiver.LocFGService;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AnalyticsAgent;
import unnamed.CryptoUtil;
import unnamed.AppConstants;
import unnamed.AppConfig;
import unnamed.DeviceInfo;
import unnamed.FileUtils;
import unnamed.DensityUtil;
import unnamed.Logger;
import unnamed.ShareMenuManager;
import unnamed.StringUtils;
import unnamed.CacheCleaner;
import unnamed.FileTransfer;
import unnamed.AdvertiseImage;
import unnamed.MessageNotifier;
import unnamed.ChatSession;
import unnamed.ImManager;
import unnamed.ChatSessionManager;
import unnamed.AppUtil;
import unnamed.UserAccountManager;
import unnamed.LocationCallback;
import unnamed.PaymentApi;
import unnamed.ServiceResult;
import unnamed.NetworkInfoHelper;
import unnamed.PayPopupWindow;
import unnamed.CustomDialog;
import unnamed.GestureLockStore;
import unnamed.JsonObject;

/**
 * One instance serves one WebViewUI. The Context passed to the constructor is cast to Activity by
 * closePage, pay_alipay, the calendar funcs, validateAppCredential, the share and app-bar funcs,
 * the offline app, and the cashier, so those funcs need the bridge to be built with an Activity.
 * The progress dialog needs a BaseActivity or FragmentBaseActivity.
 */
public class JSApi {

    /**
     * Used to start screens, show toasts and read the package manager. Many branches cast it to
     * Activity, and the progress helpers check it against BaseActivity and FragmentBaseActivity.
     * For any other context those helpers show nothing.
     */
    private Context mContext;
    /**
     * Captured from the app controller when a logout or custom menu is requested. The dialogs are
     * built on it. The account-change and exit workers later use it to show and hide their
     * progress view and to remove stored authorizations.
     */
    private Activity topActivity;
    /**
     * Receives every reply through loadUrl, or through evaluateJavascript in one case. It also
     * holds the cookie cached by wifiPrint, the current URL passed on by showLoginPage, and the
     * screenshot entry point.
     */
    private WebViewUI mWebView;
    /**
     * Set only when a showMenu request lists exactly one menu, or through setHomePage. A non-empty
     * value makes the title's right icon the back-home image; otherwise the scan image is shown.
     */
    private String mHomePage;
    private TitleView mTitleView;
    /**
     * True after hideBrowseMenu with browseMenu "hide", false after any other value. It is
     * recorded even when neither title view is set.
     */
    private boolean hidesharetitle = false;
    /**
     * Stored from help_url by browseHelp even when empty. Only a non-empty value puts the help
     * icon on the title views.
     */
    private String helpUrl;
    /**
     * A second kind of title bar. Every title update is applied to each of mTitleView and this
     * view that is non-null, so a host may set either, both or neither.
     */
    private CustomWebTitleView mCustomWebTitleView;
    /**
     * 右上角控件始终显示
     */
    public boolean rightAlwaysShown = false;

    /**
     * The dialogs below are rebuilt against topActivity on every menu request, so each one lasts
     * only as long as that activity.
     */
    private CustomDialog aChangeAccDialog;
    private CustomDialog aExitAppDialog;
    /**
     * Two-item chooser. Its first entry opens aChangeAccDialog and any other entry opens
     * aExitAppDialog.
     */
    private AlertDialog.Builder choiceExitDialog;
    /**
     * Labels for choiceExitDialog, in the order change account, then exit. The chooser's click
     * handler depends on this order through the position it receives.
     */
    private String[] quitStr;
    //切换账户并退出dialog
    private CustomDialog aChangeAndExitDialog;
    /**
     * Id of the web app hosting the page, assigned by the host. getAppId returns it and notifyInfo
     * compares it with LocFGService.WEBAPPID. Every form cache query, insert and delete is scoped
     * by it, so it must be set before the page uses the cache funcs.
     */
    public String mAppId;

    /**
     * Returns the home page from the last single-menu showMenu request or from setHomePage. It is
     * null until one of them runs.
     */
    public String getHomePage() {
        return mHomePage;
    }

    public String getHelpUrl() {
        return helpUrl;
    }

    /**
     * Boxes the primitive flag, so the result is never null.
     */
    public Boolean getHideShareTitle() {
        return hidesharetitle;
    }

    public void setHomePage(String mHomePage) {
        this.mHomePage = mHomePage;
    }

    public TitleView getmTitleView() {
        return mTitleView;
    }

    public void setmTitleView(TitleView mTitleView) {
        this.mTitleView = mTitleView;
    }

    public CustomWebTitleView getmCustomWebTitleView() {
        return mCustomWebTitleView;
    }

    public void setmCustomWebTitleView(CustomWebTitleView mCustomWebTitleView) {
        this.mCustomWebTitleView = mCustomWebTitleView;
    }

    /**
     * 页面回传参数使用常量
     */
    public static final String PARAMS_FUNC = "func";
    /**
     * Key under which a reply carries its result object. The page reads results from __params, not
     * from the request's own params key.
     */
    public static final String PARAMS_PARAMS = "__params";
    /**
     * Holds the result string for success and failure alike, most often JSON text such as
     * {"status":"1"}. The page has to parse it a second time.
     */
    public static final String PARAMS_ERR_MSG = "err_msg";
    /**
     * A request of type call is answered with type callback; any other type is echoed back
     * unchanged.
     */
    private static final String PARAMS_MESSAGE_TYPE = "__msg_type";
    /**
     * Copied into every reply so the page can match the answer to its pending call.
     */
    private static final String PARAMS_CALLBACK_ID = "__callback_id";

    /**
     * Message codes that UIHandler handles. Many branches post the literal what value 1 to deliver
     * a finished reply, which only works because LOAD_URL is 1, so renumbering it would stop every
     * such reply from reaching the page.
     */
    private final int LOAD_URL = 1;
    private final int SET_TITLE = 2;
    private final int SET_HOME_PAGE = 3;
    private final int SHARE = 4;
    private final int SHOW_TITLE = 5;
    private final int HIDE_TITLE = 6;
    private final int BROESERHELP = 7;
    private final int HIDE_SHARE_TITLE = 8;
    private final int SHOW_SHARE_TITLE = 9;
    private final int SHOW_REG_PAGE = 10;
    private final int SHOW_MESSAGE_PAGE = 11;
    private final int START_NEW_WEBVIEW = 12;
    private final int SHOW_SETTING_PAGE = 13;
    private final int SHOW_LOGOUT_MENU = 14;
    private final int SHOW_CUSTOM_MENU = 15;
    private final int SHOW_CHANGEGESTURE_PAGE = 16;
    private final int SHOW_NEW_WEEX_VIEW = 17;
    /**
     * Posted by wifiPrint and by the cashier flow around network work. They carry no message
     * object and send no reply.
     */
    private final int SHOW_PROGRESS_DIALOG = 18;
    private final int HIDE_PROGRESS_DIALOG = 19;

    /**
     * Value the page sends in __msg_type for a request that expects an answer; the reply carries
     * VAL_CALLBACK in its place.
     */
    private final static String VAL_CALL = "call";
    private final static String VAL_CALLBACK = "callback";

    /**
     * 执行SQL
     */
    public static final String FUNC_EXECUTE_SQL = "executeSql";
    /**
     * Runs a query and returns rows, while FUNC_EXECUTE_SQL runs a statement. Both read appid, sql
     * and an optional parameter array.
     */
    public static final String FUNC_EXECUTE_QUERY_SQL = "executeQuerySql";
    //蓝牙打印
    public static final String PRINT_BLUETOOTH = "bluetoothPrint";
    //WIFI打印接口
    public static final String FUNC_WIFI_PRINT = "wifiPrint";
    //读取NFC卡
    public static final String READNFCCARD = "readNFCCard";

    /**
     * 查询网络信息
     */
    public static final String GET_NETWORK_INFO = "getNetworkInfo";
    /**
     * Answered from NetworkInfoHelper.isWifiEnabled with wifi_status set to on or off.
     */
    public static final String GET_WIFISTATUS = "getWifiStatus";
    /**
     * 隐藏浏览菜单
     */
    public static final String HIDE_BROESEMENU = "hideBrowseMenu";
    /**
     * 身份证调用
     */
    public static final String FUNC_GET_ID_CARD = "getIdCard";

    // 获取客户端应用信息
    public static final String FUNC_GET_APP_INFO = "getAppInfo";
    // 获取客户端应用Id
    public static final String FUNC_GET_APP_ID = "getAppId";

    /**
     * 个人信息调用
     */
    public static final String FUNC_GET_USER_INFO = "getUserInfo";
    /**
     * Funcs are compared case-insensitively, so a page sending getBaseAppId also reaches this
     * branch.
     */
    public static final String FUNC_GET_BASE_APPID = "getbaseappid";
    /**
     * 位置信息调用
     */
    public static final String FUNC_GET_CURRENT_POSITION = "getCurrentPosition";

    /**
     * 调用手机拍照
     */
    public static final String FUNC_GET_PHOTO = "getPhoto";
    /**
     * 调用手机拍照_v2
     */
    public static final String FUNC_GET_PHOTO_FILE = "getPhotoFile";
    /**
     * 调用手机拍照本地保存照片
     */
    public static final String FUNC_GET_PHOTO_FILE_LOCAL = "saveLPhotoFile";
    /**
     * 调用摄像机完成录制视频
     */
    public static final String FUNC_GET_VIDEO = "recordVideo";
    /**
     * 按指定模式录制视频
     */
    public static final String FUNC_GET_VIDEO_V2 = "recordVideo_v2";
    /**
     * 调用相机完成录制视频并保存本地文件
     */
    public static final String FUNC_GET_VIDEO_FILE_LOCAL = "saveLVideofile";
    /**
     * 录音
     */
    public static final String FUNC_GET_RECORD = "recordSound";
    /**
     * 录音并上传服务器获取录音地址
     */
    public static final String FUNC_GET_RECORD_FILE = "recordFile";
    /**
     * 录音并保存本地文件
     */
    public static final String FUNC_GET_RECORD_FILE_LOCAL = "saveLRecordFile";

    /**
     * 文件上传
     */
    public static final String FUNC_FILE_UPLOAD = "fileUpload";

    /**
     * 扫码API
     */
    public static final String FUNC_OPEN_SCAN = "openScan";
    // 设置菜单
    public static final String FUNC_SET_SHOW_MENU = "showMenu";
    // 分享到朋友
    public static final String FUNC_SHARE_TO_FRIEND = "shareToFriend";
    // 分享到朋友圈
    public static final String FUNC_SHARE_TO_QUAN = "shareToQuan";

    /**
     * 选择手机联系人
     */
    public static final String FUNC_SELECT_CONTACTS = "selectContacts";
    /**
     * 编辑联系人
     */
    public static final String FUNC_EXECUTE_EDITCONTACTS = "editContacts";

    /**
     * H5配置标题栏（显示／隐藏）
     */
    public static final String FUNC_EXECUTE_SHOWTITLE = "showTitle";
    /**
     * Pairs with showTitle. Both need params.Title to be present.
     */
    public static final String FUNC_EXECUTE_HIDETITLE = "hideTitle";

    /**
     * H5收藏文本
     */
    public static final String FUNC_COLL_TEXT = "saveText";

    /**
     * 设置帮助页面地址
     */
    public static final String FUNC_EXECUTE_BROWSERHELP = "browseHelp";

    /**
     * 认证
     */
    public static final String FUNC_VALIDATE_APP_CREDENTIAL =
            "validateAppCredential";

    /**
     * 获取网络类型
     */
    public static final String FUNC_GET_NETWORK_TYPE = "getNetworkType";

    /**
     * sessionstorage
     **/
    public static final String FUNC_SET_SESSION_ITEM = "setSessItem";
    /**
     * Session items are addressed by appid plus key and are kept by SessionUtil.
     */
    public static final String FUNC_GET_SESSION_ITEM = "getSessItem";
    public static final String FUNC_REMOVE_SESSION_ITEM = "removeSessItem";
    public static final String FUNC_CLEAR_SESSION_ITEM = "clearSessStore";
    public static final String FUNC_GET_SESSION_LENGTH = "getSessLength";
    public static final String FUNC_GET_SESSION_ALL_KEY = "getSessAllKeys";
    /**
     * localstorage
     **/
    public static final String FUNC_SET_LOCAL_ITEM = "setLocalItem";
    /**
     * Local items follow the session API one for one but are kept by LocalFileUtil.
     */
    public static final String FUNC_GET_LOCAL_ITEM = "getLocalItem";
    public static final String FUNC_REMOVE_LOCAL_ITEM = "removeLocalItem";
    public static final String FUNC_CLEAR_LOCAL_ITEM = "clearLocalStore";
    public static final String FUNC_GET_LOCAL_LENGTH = "getLocalLength";
    public static final String FUNC_GET_LOCAL_ALL_KEY = "getLocalAllKeys";
    /**
     * 设置标题
     */
    public static final String FUNC_SET_WEB_TITLE = "setWebTitle";
    /**
     * 调用收银台
     */
    public static final String FUNC_OPEN_PAY_VIEW = "openPayView";

    /**
     * 分享通知到特定平台(公众号等)
     */
    public static final String FUNC_SHARE_TO_SPEC_PLAT = "shareToSpecPlat";

    /**
     * 获取当前用户在应用中的信息
     */
    public static final String FUNC_GET_PER_APP_INFO = "getPerAppInfo";

    /**
     * 获取wlan mac地址
     */
    public static final String FUNC_GET_WLAN_MAC = "getWlanMac";

    /**
     * 获取HY token
     */
    public static final String FUNC_GET_HYTOKEN = "getHYToken";
    /**
     * 获取BD MAC地址
     */
    public static final String FUNC_GET_BD_MAC = "getBDMAC";
    /**
     * 切换账户
     */
    public static final String FUNC_CHANGE_ACCOUNT = "changeAccount";
    /**
     * 关闭当前窗口
     */
    public static final String FUNC_CLOSE_PAGE = "closePage";
    /**
     * 删除webview缓存
     */
    public static final String FUNC_CLEAR_WEB_CACHE = "clearWebCache";
    /**
     * 开启新webview页面
     */
    public static final String FUNC_START_NEW_WEBVIEW = "startNewWebView";
    /**
     * 打开消息页面
     */
    public static final String FUNC_START_MESSAGE_PAGE = "startMessagePage";
    /**
     * 打开设置页面
     */
    public static final String FUNC_START_SETTING_PAGE = "startSettingPage";
    /**
     * 显示退出菜单
     */
    public static final String FUNC_SHOW_LOGOUT_MENU = "showLogoutMenu";
    /**
     * 返回主页面
     */
    public static final String FUNC_RETURN_MAIN_PAGE = "returnMainPage";
    /**
     * 获得未读消息总数
     */
    public static final String FUNC_GET_UNREAD_MSG = "getUnreadMsg";
    /**
     * 打开视频监控
     */
    public static final String FUNC_CWT_XHVIDEO = "videoSurveillance";
    /**
     * 展示本地视频或截屏
     */
    public static final String FUNC_CWT_DISPLAY = "showLocalVideoOrScreenshot";
    /**
     * 打开应用中心页面
     */
    public static final String FUNC_START_APPCENTER_PAGE = "startAppCenterPage";
    /**
     * 通知消息
     */
    public static final String FUNC_NOTIFY_INFO = "notifyInfo";
    /**
     * 登录页面
     */
    public static final String FUNC_SHOW_REG_PAGE = "showLoginPage";

    /**
     * 支付宝支付
     */
    public static final String FUNC_PAY_ALIPAY = "pay_alipay";
    /**
     * 微信支付
     */
    public static final String FUNC_PAY_WEBCHATPAY = "pay_webchatpay";
    /**
     * 和包支付
     */
    public static final String FUNC_PAY_CMCCPAY = "pay_cmccpay";

    /**
     * 开启聊天页面
     */
    public static final String FUNC_START_CHATTING_PAGE = "startChatting";

    /**
     * 启动手势密码设置界面
     */
    public static final String FUNC_START_CHANGEGESTURELOCK_PAGE = "startChangeGestureLockPage";

    /**
     * 保存本地缓存
     */
    public static final String FUNC_INS_APP_FORM_CACHE = "saveLCacheitem";
    /**
     * 分页查询
     */
    public static final String FUNC_QRY_APP_FORM_CACHE_LIST = "selectLCacheList";
    /**
     * 查询
     */
    public static final String FUNC_QRY_APP_FORM_CACHE_IDX = "selectLCacheindex";
    /**
     * 查询
     */
    public static final String FUNC_QRY_APP_FORM_CACHE = "selectLCachedef";
    /**
     * 删除
     */
    public static final String FUNC_DEL_APP_FORM_CACHE = "deleteLCache";
    /**
     * 图片预览
     */
    public static final String FUNC_VIEW_PIC_FILE = "viewIPicFile";
    /**
     * 离线包调用
     */
    public static final String FUNC_INVOKE_OFFLINE_WEBAPP = "invokeOfflineWebApp";

    /**
     * 开启新的weex页面
     */
    public static final String FUNC_START_NEW_WEEX_VIEW = "startNewWeexView";

    /*
     * 查询日历事件
     */
    public static final String FUNC_CALENDAR_EVENT_QUERY = "queryCalendarEvents";
    /*
     * 添加日历事件
     */
    public static final String FUNC_CALENDAR_EVENT_ADD = "addCalendarEvent";
    /*
     * 删除日历事件
     */
    public static final String FUNC_CALENDAR_EVENT_DELETE = "deleteCalendarEvents";

    /*
     * 第三方插件鉴权
     */
    public static final String FUNC_THIRD_PLUGIN_AUTH = "thirdPluginAuth";
    /*
     * 三方插件接入沃支付
     */
    public static final String FUNC_THIRD_PLUGIN_WO = "thirdPluginWO";
    /*
     * 三方插件蓝牙SIM卡操作
     */
    public static final String FUNC_THIRD_PLUGIN_BLUETOOTH_SIMCARD_OP = "thirdPluginBluetoothSimCardOP";
    /**
     * 获取安装应用信息
     */
    public static final String FUNC_GET_APPINFO_INSTALLED_ON_PHONE = "getAppInfoInstalledOnPhone";

    /**
     * The func names from here through MYYULE_OPEN_PHOTO are forwarded to MyyuleDealer. It is
     * obtained by class name for each call and cleared again afterwards.
     */
    public static final String MYYULE_GOTO_LOGIN = "toLogin";

    public static final String MYYULE_GET_USERINFO = "getMyyuleUserInfo";

    public static final String MYYULE_GOTO_MUSIC = "openPlayer";

    public static final String MYYULE_LAST_MUSIC = "lastMusic";

    public static final String MYYULE_NEXT_MUSIC = "nextMusic";

    public static final String MYYULE_ADDLIST_MUSIC = "addPlayList";

    public static final String MYYULE_PLAY_MUSIC = "playMusic";

    public static final String MYYULE_STATE_MUSIC = "getPlayerStatus";

    public static final String MYYULE_PAUSE_MUSIC = "stopMusic";

    public static final String MYYULE_PLAY_VIDEO = "playVideo";

    public static final String MYYULE_OPNE_MAP = "openMap";

    public static final String MYYULE_SHARE = "share";

    public static final String MYYULE_OPEN_CHAT = "openChat";

    public static final String MYYULE_OPEN_PHOTO = "openPhotoAlbum";

    /*
     * 打开截图页面
     */
    public static final String FUNC_START_SCREENSHOTPAGE = "startScreenshotPage";

    /**
     * SelectAppBar fills the reply itself; deal then posts it.
     */
    public static final String FUNC_SELECT_APP_BAR = "selectAppBar";

    /**
     * Codes used only inside this class. The logout dialogs post the first three and openPayView
     * posts GET_BANKCARD. They sit far above the page-facing codes 1 to 19, so the two ranges
     * never collide in handleMessage.
     */
    private final int CHANGE_ACCOUNT = 10001;
    private final int EXIT_APP = 10002;
    private final int CHANGE_AND_EXIT_ACCOUNT = 10003;
    private final int GET_BANKCARD = 10005;

    /**
     * Built with the no-argument Handler constructor as the instance is created. It therefore runs
     * its messages on the looper of the thread that constructs JSApi, and every view change and
     * reply delivery goes through it.
     */
    private UIHandler mHandler = new UIHandler();

    /**
     * Keeps the context and web view for the bridge's lifetime. Nothing else is set here, so
     * mAppId, both title views and the home page stay null until the host assigns them.
     */
    public JSApi(Context context, WebViewUI webView) {
        this.mContext = context;
        this.mWebView = webView;
    }

    /**
     * Opens the batch image viewer with the page's raw string as the webImage extra, without
     * parsing it. The string is printed to standard output before and after the start. No reply is
     * sent to the page.
     */
    @JavascriptInterface
    public void openImage(String s) {
        System.out.println(s);
        Intent intent = new Intent();
        intent.putExtra("webImage", s);
        intent.setClass(mContext, Fc_ImageBatchShowActivity.class);
        mContext.startActivity(intent);
        System.out.println(s);
    }

    /**
     * 处理页面的JS接口调用
     */
    @JavascriptInterface
    public void deal(final String JsApiParam) {
        // Reply object shared by every branch and captured by the listeners that answer later. The
        // header fields are written into it before dispatch, so a reply sent now or from a
        // callback already carries the callback id.
        final JSONObject jsonRes = new JSONObject();
        JSONObject jsonReq = null;
        try {
            // 请求中含密码时不写入日志
            Logger.debug(AppConfig.logTag, "JSApi.deal.req:"
                    + (JsApiParam != null && JsApiParam.contains("password") ? "[hidden]" : JsApiParam));
            // Parses the whole request. A malformed string throws JSONException, the outer catch
            // logs it, and the page gets no reply.
            jsonReq = new JSONObject(JsApiParam);

            // Example: {"__msg_type":"call","__callback_id":"7",...} yields a reply with
            // __msg_type "callback" and __callback_id "7". Both keys are required; a request
            // missing either fails here before any branch runs.
            jsonRes.put(PARAMS_MESSAGE_TYPE,
                    VAL_CALL.equals(jsonReq.getString(PARAMS_MESSAGE_TYPE)) ? VAL_CALLBACK
                            : jsonReq.getString(PARAMS_MESSAGE_TYPE));
            jsonRes.put(PARAMS_CALLBACK_ID, jsonReq.getString(PARAMS_CALLBACK_ID));
            // Branches compare func case-insensitively and the first match wins. Funcs that match
            // none reach JSHandlerFactory at the end. Synchronous branches like this one put the
            // result under __params and post what 1, which UIHandler turns into the JavaScript
            // call.
            if (FUNC_GET_NETWORK_TYPE.equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                JSONObject params = new JSONObject();
                params.put(PARAMS_ERR_MSG, new GetNetWorkType().getNetWorkType());
                jsonRes.put(PARAMS_PARAMS, params);
                // deal is a @JavascriptInterface entry, which WebView calls on a background
                // thread. Posting to mHandler, rather than calling loadUrl here, moves the web
                // view call onto the handler's looper.
                Message message = Message.obtain();
                message.what = 1;
                message.obj = jsonRes;
                mHandler.sendMessage(message);
            } else if (FUNC_GET_CURRENT_POSITION
                    .equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                // Position lookup is asynchronous. deal returns at once, and the listener later
                // puts the result string under __params and posts the reply.
                new GetPosition(mContext, new GetPosition.PositionListener() {
                    @Override
                    public void getCurrentPosition(String res) {
                        JSONObject params = new JSONObject();
                        try {
                            params.put(PARAMS_ERR_MSG, res);
                            jsonRes.put(PARAMS_PARAMS, params);
                        } catch (JSONException e) {
                            Logger.error(AppConfig.logTag, e.getMessage(), e);
                        }
                        Message var = Message.obtain();
                        var.what = 1;
                        var.obj = jsonRes;
                        mHandler.sendMessage(var);
                    }
                }).getCurrentPosition();
            } else if (FUNC_GET_USER_INFO.equalsIgnoreCase(jsonReq
                    .getString(PARAMS_FUNC))) {
                JSONObject params = new JSONObject();
                params.put(PARAMS_ERR_MSG, new GetUserInfo().getUserInfo());
                jsonRes.put(PARAMS_PARAMS, params);
                Message message = Message.obtain();
                message.what = 1;
                message.obj = jsonRes;
                mHandler.sendMessage(message);
            } else if (FUNC_GET_BASE_APPID.equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                JSONObject params = new JSONObject();
                params.put(PARAMS_ERR_MSG, new GetBaseAppId().getBaseAppId());
                jsonRes.put(PARAMS_PARAMS, params);
                Message message = Message.obtain();
                message.what = 1;
                message.obj = jsonRes;
                mHandler.sendMessage(message);
            } else if (FUNC_GET_APP_INFO.equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                JSONObject params = new JSONObject();
                params.put(PARAMS_ERR_MSG, new GetAppInfo().getAppInfo());
                jsonRes.put(PARAMS_PARAMS, params);
                Message message = Message.obtain();
                message.what = 1;
                message.obj = jsonRes;
                mHandler.sendMessage(message);
            } else if (FUNC_GET_ID_CARD
                    .equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                // Reading the ID card is asynchronous. The listener posts the reply and then calls
                // GetIDCard.clear, the same order used by the other getInstance helpers in this
                // method.
                GetIDCard.getInstance(mContext, new GetIDCard.GetIDCardListener() {
                    @Override
                    public void getIdCard(String res) {
                        JSONObject params = new JSONObject();
                        try {
                            params.put(PARAMS_ERR_MSG, res);
                            jsonRes.put(PARAMS_PARAMS, params);
                        } catch (JSONException e) {
                            Logger.error(AppConfig.logTag, e.getMessage(), e);
                        }
                        Message var = Message.obtain();
                        var.what = 1;
                        var.obj = jsonRes;
                        mHandler.sendMessage(var);
                        GetIDCard.clear();
                    }
                }).getIdCardInfo();
            } else if (FUNC_SET_WEB_TITLE.equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                // Changing the title touches views, so the whole request goes to the handler. The
                // handler reads params.title and answers with status 1.
                mHandler.obtainMessage(SET_TITLE, jsonReq).sendToTarget();
            } else if (FUNC_GET_PHOTO
                    .equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                // params.source is required, and rate defaults to "1" when absent. The listener
                // ignores the path argument and returns the helper's res as err_msg.
                JSONObject params = jsonReq.getJSONObject("params");
                GetPhoto.getInstance(mContext, new GetPhoto.GetPhotoListener() {
                    @Override
                    public void getPhoto(String res, String path) {
                        JSONObject params = new JSONObject();
                        try {
                            params.put(PARAMS_ERR_MSG, res);
                            jsonRes.put(PARAMS_PARAMS, params);
                        } catch (Throwable e) {
                            Logger.error(AppConfig.logTag, e.getMessage(), e);
                        }
                        Message var = Message.obtain();
                        var.what = 1;
                        var.obj = jsonRes;
                        mHandler.sendMessage(var);
                        GetPhoto.clear();
                    }
                }).getPhoto(params.getString("source"), params.has("rate") ? params.getString("rate") : "1");
            } else if (FUNC_GET_PHOTO_FILE.equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                // Takes the same inputs as getPhoto. When the helper returns a local file, it is
                // uploaded before the reply is built.
                final JSONObject params = jsonReq.getJSONObject("params");
                GetPhotoFile.getInstance(mContext, new GetPhotoFile.GetPhotoListener() {
                    @Override
                    public void getPhoto(String res, String path) {
                        final JSONObject params = new JSONObject();
                        //有本地文件时上传
                        if (!StringUtils.isEmpty(path)) {
                            String result = FastdfsFactory.create(mContext, FastdfsFactory.NetworkType.HTTP).uploadFile(path);
                            String photoUrl = "";
                            if (!StringUtils.isEmpty(result)) {
                                photoUrl = result.substring(11);
                                if (!StringUtils.isEmpty(photoUrl) && photoUrl.indexOf("http://") == -1) {
                                    photoUrl = FastdfsHttp.DOWNLOAD_URL + photoUrl;
                                }
                            }
                            try {
                                JSONObject object = new JSONObject();
                                object.put("status", "1");
                                object.put("imagePath", StringUtils.encode(photoUrl));
                                // imageType is the text after the last dot; for example, a URL
                                // ending in /a.jpg gives "jpg". An empty URL reports "png", and a
                                // URL with no dot reports an empty string.
                                object.put("imageType", StringUtils.isEmpty(photoUrl) ? "png" :
                                        (photoUrl.lastIndexOf(".") != -1 ? photoUrl.substring(photoUrl
                                                .lastIndexOf(".") + ".".length()) : ""));
                                // imagePath is encoded with StringUtils.encode, and then the whole
                                // JSON text is encoded again as err_msg. The page has to decode
                                // err_msg before parsing it.
                                params.put(PARAMS_ERR_MSG, StringUtils.encode(object.toString()));
                                jsonRes.put(PARAMS_PARAMS, params);
                            } catch (JSONException e) {
                                Logger.error(AppConfig.logTag, e.getMessage(), e);
                            }
                        } else {
                            // With no local file, the helper's own res string is forwarded
                            // unchanged and nothing is uploaded.
                            try {
                                params.put(PARAMS_ERR_MSG, res);
                                jsonRes.put(PARAMS_PARAMS, params);
                            } catch (JSONException e) {
                                Logger.error(AppConfig.logTag, e.getMessage(), e);
                            }
                        }
                        Message var = Message.obtain();
                        var.what = 1;
                        var.obj = jsonRes;
                        mHandler.sendMessage(var);
                        GetPhotoFile.clear();
                    }
                }).getPhoto(params.getString("source"), params.has("rate") ? params.getString("rate") : "1");
            } else if (FUNC_GET_VIDEO
                    .equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                // Records with the helper's default mode and answers with the single result string
                // it gives.
                GetVideo.getInstance(mContext, new GetVideo.GetVideoListener() {
                    @Override
                    public void getVideo(String res) {
                        JSONObject params = new JSONObject();
                        try {
                            params.put(PARAMS_ERR_MSG, res);
                            jsonRes.put(PARAMS_PARAMS, params);
                        } catch (JSONException e) {
                            Logger.error(AppConfig.logTag, e.getMessage(), e);
                        }
                        Message var = Message.obtain();
                        var.what = 1;
                        var.obj = jsonRes;
                        mHandler.sendMessage(var);
                        GetVideo.clear();
                    }
                }).getVideo();
            } else if (FUNC_GET_VIDEO_V2
                    .equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                // params.pattern must be an integer and is passed straight to getVideo. If it is
                // missing or not numeric, getInt throws, no recording starts and no reply is sent.
                JSONObject params = jsonReq.getJSONObject("params");
                final int modle = params.getInt("pattern");
                GetVideo.getInstance(mContext, new GetVideo.GetVideoListener() {
                    @Override
                    public void getVideo(String res) {
                        JSONObject params = new JSONObject();
                        try {
                            params.put(PARAMS_ERR_MSG, res);
                            jsonRes.put(PARAMS_PARAMS, params);
                        } catch (JSONException e) {
                            Logger.error(AppConfig.logTag, e.getMessage(), e);
                        }
                        Message var = Message.obtain();
                        var.what = 1;
                        var.obj = jsonRes;
                        mHandler.sendMessage(var);
                        GetVideo.clear();
                    }
                }).getVideo(modle);
            } else if (FUNC_GET_RECORD.equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                // Records sound and returns only res. The path argument is not read in this
                // branch.
                GetRecord.getInstance(mContext, new GetRecord.GetRecordListener() {
                    @Override
                    public void getRecord(String res, String path) {
                        JSONObject params = new JSONObject();
                        try {
                            params.put(PARAMS_ERR_MSG, res);
                            jsonRes.put(PARAMS_PARAMS, params);
                        } catch (JSONException e) {
                            Logger.error(AppConfig.logTag, e.getMessage(), e);
                        }
                        Message var = Message.obtain();
                        var.what = 1;
                        var.obj = jsonRes;
                        mHandler.sendMessage(var);
                        GetRecord.clear();
                    }
                }).getRecord();
            } else if (FUNC_GET_RECORD_FILE.equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                // Unlike getPhotoFile, the upload runs on a new thread, so the recorder's callback
                // returns at once. The reply is posted from that thread and GetRecord.clear runs
                // there as well.
                GetRecord.getInstance(mContext, new GetRecord.GetRecordListener() {
                    @Override
                    public void getRecord(final String res, final String path) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject params = new JSONObject();
                                //有本地文件时上传
                                if (!StringUtils.isEmpty(path)) {
                                    String result = FastdfsFactory.create(mContext, FastdfsFactory.NetworkType.HTTP).uploadFile(path);
                                    String recordUrl = "";
                                    if (!StringUtils.isEmpty(result)) {
                                        recordUrl = result.substring(11);
                                        if (!StringUtils.isEmpty(recordUrl) && recordUrl.indexOf("http://") == -1) {
                                            recordUrl = FastdfsHttp.DOWNLOAD_URL + recordUrl;
                                        }
                                    }
                                    try {
                                        JSONObject object = new JSONObject();
                                        object.put("status", "1");
                                        object.put("recordPath", StringUtils.encode(recordUrl));
                                        // fileType is empty both for an empty URL and for one
                                        // without a dot; a URL ending in /v.amr gives "amr".
                                        object.put("fileType", StringUtils.isEmpty(recordUrl) ? "" :
                                                (recordUrl.lastIndexOf(".") != -1 ? recordUrl.substring(recordUrl
                                                        .lastIndexOf(".") + ".".length()) : ""));
                                        params.put(PARAMS_ERR_MSG, StringUtils.encode(object.toString()));
                                        jsonRes.put(PARAMS_PARAMS, params);
                                    } catch (JSONException e) {
                                        Logger.error(AppConfig.logTag, e.getMessage(), e);
                                    }
                                } else {
                                    try {
                                        params.put(PARAMS_ERR_MSG, res);
                                        jsonRes.put(PARAMS_PARAMS, params);
                                    } catch (JSONException e) {
                                        Logger.error(AppConfig.logTag, e.getMessage(), e);
                                    }
                                }
                                Message var = Message.obtain();
                                var.what = 1;
                                var.obj = jsonRes;
                                mHandler.sendMessage(var);
                                GetRecord.clear();
                            }
                        }).start();
                    }
                }).getRecord();
            } else if (FUNC_FILE_UPLOAD.equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                JSONObject params = jsonReq.getJSONObject("params");
                // file_path must be present as a key, or getString throws and nothing is answered.
                // An empty value is answered at once with status 0.
                String filePath = params.getString("file_path");
                if (TextUtils.isEmpty(filePath)) {
                    Message var = Message.obtain();
                    var.what = 1;
                    // no file: the page is answered with a failure
                    JSONObject failRes = new JSONObject();
                    // dealRes rebuilds __msg_type and __callback_id from jsonReq, so failRes gets
                    // the same header jsonRes already has, plus err_msg {"status":"0"}.
                    dealRes(failRes, new JSONObject(), jsonReq, "0");
                    var.obj = failRes;
                    mHandler.sendMessage(var);
                    // Ends deal right after posting the failure, because the upload below needs a
                    // path.
                    return;
                }
                FileUpload fileUpload = new FileUpload();
                // url defaults to an empty string and type to "2". The listener forwards
                // FileUpload's result string as err_msg without changing it.
                fileUpload.fileUpload(mContext,
                        params.has("url") ? params.getString("url") : "", params.has("type") ? params
                                .getString("type") : "2", filePath, new FileUpload.OnFileUploadListener() {

                            @Override
                            public void onPostFileUpload(String res) {
                                JSONObject params = new JSONObject();
                                try {
                                    params.put(PARAMS_ERR_MSG, res);
                                    jsonRes.put(PARAMS_PARAMS, params);
                                } catch (JSONException e) {
                                    Logger.error(AppConfig.logTag, e.getMessage(), e);
                                }
                                Message var = Message.obtain();
                                var.what = 1;
                                var.obj = jsonRes;
                                mHandler.sendMessage(var);
                            }

                        });
            } else if (FUNC_OPEN_SCAN
                    .equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                // Opens the scanner. The listener posts its result string and then clears
                // OpenScan.
                OpenScan.getInstance(mContext, new OpenScan.OpenScanListener() {
                    @Override
                    public void openScan(String res) {
                        JSONObject params = new JSONObject();
                        try {
                            params.put(PARAMS_ERR_MSG, res);
                            jsonRes.put(PARAMS_PARAMS, params);
                        } catch (JSONException e) {
                            Logger.error(AppConfig.logTag, e.getMessage(), e);
                        }
                        Message var = Message.obtain();
                        var.what = 1;
                        var.obj = jsonRes;
                        mHandler.sendMessage(var);
                        OpenScan.clear();
                    }
                }).openScan();
            } else if (FUNC_SET_SHOW_MENU.equalsIgnoreCase(jsonReq
                    .getString(PARAMS_FUNC))) {
                // showMenu is handled as SET_HOME_PAGE, which records the home page and switches
                // the right title icon.
                mHandler.obtainMessage(SET_HOME_PAGE, jsonReq).sendToTarget();
            } else if (FUNC_SHARE_TO_FRIEND.equalsIgnoreCase(jsonReq
                    .getString(PARAMS_FUNC))) {
                // Both share funcs post the same SHARE message. The handler reads title, desc,
                // source, link and img_url from params and does not tell friend from circle.
                Message message = Message.obtain();
                message.what = SHARE;
                message.obj = jsonReq;
                mHandler.sendMessage(message);
            } else if (FUNC_SHARE_TO_QUAN.equalsIgnoreCase(jsonReq
                    .getString(PARAMS_FUNC))) {
                Message message = Message.obtain();
                message.what = SHARE;
                message.obj = jsonReq;
                mHandler.sendMessage(message);
            } else if (FUNC_SELECT_CONTACTS.equalsIgnoreCase(jsonReq
                    .getString(PARAMS_FUNC))) {
                // Picks a phone contact through SelectContacts. The listener forwards its result
                // string and then clears the helper.
                SelectContacts.getInstance(mContext, new SelectContacts.SelectContactsListener() {
                    @Override
                    public void selectContacts(String res) {
                        JSONObject params = new JSONObject();
                        try {
                            params.put(PARAMS_ERR_MSG, res);
                            jsonRes.put(PARAMS_PARAMS, params);
                        } catch (JSONException e) {
                            Logger.error(AppConfig.logTag, e.getMessage(), e);
                        }
                        Message var = Message.obtain();
                        var.what = 1;
                        var.obj = jsonRes;
                        mHandler.sendMessage(var);
                        SelectContacts.clear();
                    }
                }).selectContacts();
            } else if (FUNC_GET_APP_ID.equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                // Answers from the field the host set. If mAppId is null, JSONObject.put removes
                // the key, so the page sees only status.
                JSONObject params = new JSONObject();
                JSONObject object = new JSONObject();
                object.put("status", "1");
                object.put("appid", mAppId);
                params.put(PARAMS_ERR_MSG, object.toString());
                jsonRes.put(PARAMS_PARAMS, params);
                Message message = Message.obtain();
                message.what = 1;
                message.obj = jsonRes;
                mHandler.sendMessage(message);
            } else if (FUNC_SET_SESSION_ITEM.equalsIgnoreCase(jsonReq
                    .getString(PARAMS_FUNC))) {
                JSONObject params = jsonReq.getJSONObject("params");
                // The session store calls read appid, key and value from params, and each one
                // defaults to an empty string when absent; params itself must exist. SessionUtil's
                // result string becomes err_msg unchanged.
                String res = SessionUtil
                        .getInstance()
                        .setSessionItem(
                                mContext,
                                params.has("appid") ? params
                                        .getString("appid") : "",
                                params.has("key") ? params.getString("key")
                                        : "",
                                params.has("value") ? params
                                        .getString("value") : "");
                JSONObject var = new JSONObject();
                var.put(PARAMS_ERR_MSG, res);
                jsonRes.put(PARAMS_PARAMS, var);
                Message message = Message.obtain();
                message.what = 1;
                message.obj = jsonRes;
                mHandler.sendMessage(message);
            } else if (FUNC_GET_SESSION_ITEM.equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                JSONObject params = jsonReq.getJSONObject("params");
                // Reads one session value by appid and key; both default to empty strings.
                String res = SessionUtil.getInstance().getSessionItem(mContext,
                        params.has("appid") ? params.getString("appid") : "",
                        params.has("key") ? params.getString("key") : "");
                JSONObject var = new JSONObject();
                var.put(PARAMS_ERR_MSG, res);
                jsonRes.put(PARAMS_PARAMS, var);
                Message message = Message.obtain();
                message.what = 1;
                message.obj = jsonRes;
                mHandler.sendMessage(message);
            } else if (FUNC_REMOVE_SESSION_ITEM.equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                JSONObject params = jsonReq.getJSONObject("params");
                // Removes one session value. Only appid and key are read.
                String res = SessionUtil.getInstance().removeSessionItem(mContext,
                        params.has("appid") ? params.getString("appid") : "",
                        params.has("key") ? params.getString("key") : "");
                JSONObject var = new JSONObject();
                var.put(PARAMS_ERR_MSG, res);
                jsonRes.put(PARAMS_PARAMS, var);
                Message message = Message.obtain();
                message.what = 1;
                message.obj = jsonRes;
                mHandler.sendMessage(message);
            } else if (FUNC_CLEAR_SESSION_ITEM.equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                JSONObject params = jsonReq.getJSONObject("params");
                // Clears the session store for one app. Only appid is read, so other apps' items
                // are untouched as far as this call's arguments go.
                String res = SessionUtil.getInstance().clearSessionStore(
                        mContext,
                        params.has("appid") ? params.getString("appid") : "");
                JSONObject var = new JSONObject();
                var.put(PARAMS_ERR_MSG, res);
                jsonRes.put(PARAMS_PARAMS, var);
                Message message = Message.obtain();
                message.what = 1;
                message.obj = jsonRes;
                mHandler.sendMessage(message);
            } else if (FUNC_GET_SESSION_LENGTH.equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                JSONObject params = jsonReq.getJSONObject("params");
                // Returns SessionUtil's item count for appid as the string it produces.
                String res = SessionUtil.getInstance().getSessionLength(
                        mContext,
                        params.has("appid") ? params.getString("appid") : "");
                JSONObject var = new JSONObject();
                var.put(PARAMS_ERR_MSG, res);
                jsonRes.put(PARAMS_PARAMS, var);
                Message message = Message.obtain();
                message.what = 1;
                message.obj = jsonRes;
                mHandler.sendMessage(message);
            } else if (FUNC_GET_SESSION_ALL_KEY.equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                JSONObject params = jsonReq.getJSONObject("params");
                // Returns all session keys for appid in the format SessionUtil produces.
                String res = SessionUtil.getInstance().getSessionAllKeys(
                        mContext,
                        params.has("appid") ? params.getString("appid") : "");
                JSONObject var = new JSONObject();
                var.put(PARAMS_ERR_MSG, res);
                jsonRes.put(PARAMS_PARAMS, var);
                Message message = Message.obtain();
                message.what = 1;
                message.obj = jsonRes;
                mHandler.sendMessage(message);
            } else if (FUNC_SET_LOCAL_ITEM.equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                JSONObject params = jsonReq.getJSONObject("params");
                // The local-store calls mirror the session calls but go to LocalFileUtil. Key
                // defaults and reply shape are the same.
                String res = LocalFileUtil.getInstance().setLocalItem(
                        mContext,
                        params.has("appid") ? params.getString("appid") : "",
                        params.has("key") ? params.getString("key") : "",
                        params.has("value") ? params.getString("value") : "");
                JSONObject var = new JSONObject();
                var.put(PARAMS_ERR_MSG, res);
                jsonRes.put(PARAMS_PARAMS, var);
                Message message = Message.obtain();
                message.what = 1;
                message.obj = jsonRes;
                mHandler.sendMessage(message);
            } else if (FUNC_GET_LOCAL_ITEM.equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                JSONObject params = jsonReq.getJSONObject("params");
                // Reads one stored local value by appid and key.
                String res = LocalFileUtil.getInstance().getLocalItem(
                        mContext,
                        params.has("appid") ? params.getString("appid") : "",
                        params.has("key") ? params.getString("key") : "");
                JSONObject var = new JSONObject();
                var.put(PARAMS_ERR_MSG, res);
                jsonRes.put(PARAMS_PARAMS, var);
                Message message = Message.obtain();
                message.what = 1;
                message.obj = jsonRes;
                mHandler.sendMessage(message);
            } else if (FUNC_REMOVE_LOCAL_ITEM.equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                JSONObject params = jsonReq.getJSONObject("params");
                // Removes one local value by appid and key; absent fields become empty strings.
                String res = LocalFileUtil.getInstance().removeLocalItem(
                        mContext,
                        params.has("appid") ? params
                                .getString("appid") : "",
                        params.has("key") ? params.getString("key")
                                : "");
                JSONObject var = new JSONObject();
                var.put(PARAMS_ERR_MSG, res);
                jsonRes.put(PARAMS_PARAMS, var);
                Message message = Message.obtain();
                message.what = 1;
                message.obj = jsonRes;
                mHandler.sendMessage(message);
            } else if (FUNC_CLEAR_LOCAL_ITEM.equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                JSONObject params = jsonReq.getJSONObject("params");
                // Clears local items for appid, passing an empty string when appid is absent.
                String res = LocalFileUtil.getInstance().clearLocalStore(
                        mContext,
                        params.has("appid") ? params
                                .getString("appid") : "");
                JSONObject var = new JSONObject();
                var.put(PARAMS_ERR_MSG, res);
                jsonRes.put(PARAMS_PARAMS, var);
                Message message = Message.obtain();
                message.what = 1;
                message.obj = jsonRes;
                mHandler.sendMessage(message);
            } else if (FUNC_GET_LOCAL_LENGTH.equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                JSONObject params = jsonReq.getJSONObject("params");
                // Returns LocalFileUtil's item count for appid.
                String res = LocalFileUtil.getInstance().getLocalLength(
                        mContext,
                        params.has("appid") ? params.getString("appid") : "");
                JSONObject var = new JSONObject();
                var.put(PARAMS_ERR_MSG, res);
                jsonRes.put(PARAMS_PARAMS, var);
                Message message = Message.obtain();
                message.what = 1;
                message.obj = jsonRes;
                mHandler.sendMessage(message);
            } else if (FUNC_GET_LOCAL_ALL_KEY.equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                JSONObject params = jsonReq.getJSONObject("params");
                // Returns LocalFileUtil's keys for appid.
                String res = LocalFileUtil.getInstance().getLocalAllKeys(
                        mContext,
                        params.has("appid") ? params.getString("appid")
                                : "");
                JSONObject var = new JSONObject();
                var.put(PARAMS_ERR_MSG, res);
                jsonRes.put(PARAMS_PARAMS, var);
                Message message = Message.obtain();
                message.what = 1;
                message.obj = jsonRes;
                mHandler.sendMessage(message);
            } else if (FUNC_EXECUTE_SQL.equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                // params is required. parameter is an optional array whose items are read with
                // getString, so numbers become text: [5,"a"] becomes ["5","a"]. A missing or empty
                // array gives an empty list.
                JSONObject params = jsonReq.getJSONObject("params");
                JSONObject var = new JSONObject();
                JSONArray arr = null;
                if (params.has("parameter")) {
                    arr = params.getJSONArray("parameter");
                }
                List<String> list = new ArrayList<String>();
                if (null != arr && arr.length() > 0) {
                    for (int i = 0; i < arr.length(); i++) {
                        String o = arr.getString(i);
                        list.add(o);
                    }
                }
                // appid and sql default to empty strings. DbUtil.execSQL's string result becomes
                // err_msg as it stands.
                String res = DbUtil.getInstance().execSQL(
                        mContext,
                        params.has("appid") ? params.getString("appid") : "",
                        params.has("sql") ? params.getString("sql") : "", list);
                var.put(PARAMS_ERR_MSG, res);
                jsonRes.put(PARAMS_PARAMS, var);
                Message message = Message.obtain();
                message.what = 1;
                message.obj = jsonRes;
                mHandler.sendMessage(message);
            } else if (FUNC_EXECUTE_QUERY_SQL
                    .equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                // Handles arguments the same way as executeSql, but the statement goes to
                // DbUtil.query, whose string holds the rows.
                JSONObject params = jsonReq.getJSONObject("params");
                JSONObject var = new JSONObject();
                JSONArray arr = null;
                if (params.has("parameter")) {
                    arr = params.getJSONArray("parameter");
                }
                List<String> list = new ArrayList<String>();
                if (null != arr && arr.length() > 0) {
                    for (int i = 0; i < arr.length(); i++) {
                        String o = arr.getString(i);
                        list.add(o);
                    }
                }
                String res = DbUtil.getInstance().query(
                        mContext,
                        params.has("appid") ? params.getString("appid") : "",
                        params.has("sql") ? params.getString("sql") : "", list);
                var.put(PARAMS_ERR_MSG, res);
                jsonRes.put(PARAMS_PARAMS, var);
                Message message = Message.obtain();
                message.what = 1;
                message.obj = jsonRes;
                mHandler.sendMessage(message);
            } else if (FUNC_COLL_TEXT.equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                JSONObject params = jsonReq.getJSONObject("params");
                // text, title and type default to empty strings. CollText answers through its
                // listener, which clears the helper after posting.
                String cText = params.has("text") ? params
                        .getString("text") : "";
                String ctitle = params.has("title") ? params
                        .getString("title") : "";
                String ctype = params.has("type") ? params
                        .getString("type") : "";
                CollText.getInstance(mContext,
                        new CollText.CollTextListener() {
                            @Override
                            public void collText(String res) {
                                JSONObject params = new JSONObject();
                                try {
                                    params.put(PARAMS_ERR_MSG, res);
                                    jsonRes.put(PARAMS_PARAMS, params);
                                } catch (JSONException e) {
                                    Logger.error(AppConfig.logTag,
                                            e.getMessage(), e);
                                }
                                Message var = Message.obtain();
                                var.what = 1;
                                var.obj = jsonRes;
                                mHandler.sendMessage(var);
                                CollText.clear();
                            }
                        }).collText(cText, ctitle, ctype);
            } else if (FUNC_EXECUTE_BROWSERHELP.equalsIgnoreCase(jsonReq
                    .getString(PARAMS_FUNC))) {
                // browseHelp goes to the handler, which stores help_url and may show the help
                // icon.
                mHandler.obtainMessage(BROESERHELP, jsonReq)
                        .sendToTarget();
            } else if (FUNC_EXECUTE_SHOWTITLE
                    .equalsIgnoreCase(jsonReq
                            .getString(PARAMS_FUNC))) {
                // The visibility change happens on the handler, which also checks that
                // params.Title is present.
                Message message = Message.obtain();
                message.what = SHOW_TITLE;
                message.obj = jsonReq;
                mHandler.sendMessage(message);
            } else if (FUNC_EXECUTE_HIDETITLE.equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                Message message = Message.obtain();
                message.what = HIDE_TITLE;
                message.obj = jsonReq;
                mHandler.sendMessage(message);
            } else if (FUNC_EXECUTE_EDITCONTACTS.equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                JSONObject params = jsonReq.getJSONObject("params");
                // enterNum is required and passed to the contact editor. Its listener posts the
                // editor's result string as err_msg.
                String enterNum = params.getString("enterNum");
                EditContacts.getInstance(mContext,
                        new EditContacts.EditContactsListener() {

                            @Override
                            public void editcontacts(
                                    String res) {
                                JSONObject params = new JSONObject();
                                try {
                                    params.put(
                                            PARAMS_ERR_MSG,
                                            res);
                                    jsonRes.put(
                                            PARAMS_PARAMS,
                                            params);
                                } catch (JSONException e) {
                                    Logger.error(
                                            AppConfig.logTag,
                                            e.getMessage(),
                                            e);
                                }
                                Message var = Message
                                        .obtain();
                                var.what = 1;
                                var.obj = jsonRes;
                                mHandler.sendMessage(var);
                                OpenScan.clear();
                            }
                        }).openEditContacts(enterNum);
            } else if (HIDE_BROESEMENU.equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                JSONObject params = jsonReq.getJSONObject("params");
                // Only the exact value "hide" hides the menu. Any other value, including "HIDE",
                // shows it. browseMenu is required.
                if ("hide".equals(params.getString("browseMenu"))) {
                    Message message = Message.obtain();
                    message.what = HIDE_SHARE_TITLE;
                    message.obj = jsonReq;
                    mHandler.sendMessage(message);

                } else {
                    Message message = Message.obtain();
                    message.what = SHOW_SHARE_TITLE;
                    message.obj = jsonReq;
                    mHandler.sendMessage(message);
                }
            } else if (PRINT_BLUETOOTH.equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                JSONObject params = jsonReq.getJSONObject("params");
                // params.list becomes the printdata extra. The reply reports status 1 as soon as
                // the activity is started, not when printing completes.
                Intent mIntent = new Intent(mContext, PrintActivity.class);
                mIntent.putExtra("printdata", params.getString("list"));
                mContext.startActivity(mIntent);
                JSONObject var = new JSONObject();
                var.put(PARAMS_ERR_MSG, "{\"status\":\"1\"}");
                jsonRes.put(PARAMS_PARAMS, var);
                Message message = Message.obtain();
                message.what = 1;
                message.obj = jsonRes;
                mHandler.sendMessage(message);

            } else if (GET_WIFISTATUS.equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                JSONObject ParamsRapper = new JSONObject();
                // Reports a fixed JSON text, on or off, taken from
                // NetworkInfoHelper.isWifiEnabled.
                if (NetworkInfoHelper.isWifiEnabled()) {
                    ParamsRapper.put(PARAMS_ERR_MSG, "{\"wifi_status\":\"on\"}");
                } else {
                    ParamsRapper.put(PARAMS_ERR_MSG, "{\"wifi_status\":\"off\"}");
                }
                jsonRes.put(PARAMS_PARAMS, ParamsRapper);

                Message var = Message.obtain();
                var.what = 1;
                var.obj = jsonRes;
                mHandler.sendMessage(var);

            } else if (READNFCCARD.equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                // Waits for an NFC read. The listener posts the read result and clears GetNFC.
                GetNFC.getInstance(mContext, new GetNFC.GetNFCListener() {
                    @Override
                    public void getScan(String res) {
                        JSONObject params = new JSONObject();
                        try {
                            params.put(PARAMS_ERR_MSG, res);
                            jsonRes.put(PARAMS_PARAMS, params);
                        } catch (JSONException e) {
                            Logger.error(AppConfig.logTag, e.getMessage(), e);
                        }
                        Message var = Message.obtain();
                        var.what = 1;
                        var.obj = jsonRes;
                        mHandler.sendMessage(var);
                        GetNFC.clear();
                    }

                }).getNFCScan();
            } else if (GET_NETWORK_INFO.equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                JSONObject params = new JSONObject();
                // Answers at once with GetNetWorkInfo's string.
                params.put(PARAMS_ERR_MSG, new GetNetWorkInfo().getNetWorkInfo());
                jsonRes.put(PARAMS_PARAMS, params);
                Message message = Message.obtain();
                message.what = 1;
                message.obj = jsonRes;
                mHandler.sendMessage(message);
            } else if (FUNC_SHOW_REG_PAGE.equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                // The launcher screen is started from the handler, which adds the current URL when
                // the context is a WebViewActivity.
                Message message = Message.obtain();
                message.what = SHOW_REG_PAGE;
                message.obj = jsonReq;
                mHandler.sendMessage(message);
            } else if (FUNC_PAY_ALIPAY.equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                JSONObject params = jsonReq.getJSONObject("params");
                // payInfo must be present, non-null and non-empty. Both failure paths show a toast
                // and answer status 0 at once.
                if (params.has("payInfo") && !params.isNull("payInfo")) {
                    if (!TextUtils.isEmpty(params.getString(
                            "payInfo"))) {
                        String payInfo = params
                                .getString("payInfo");

                        // mContext must be an Activity here. The listener answers status 1 with
                        // result, resultStatus and memo whatever the payment outcome, so the page
                        // reads resultStatus for the outcome itself.
                        AliPay.alipay(
                                (Activity) mContext,
                                payInfo,
                                new AliPay.GetPayResultListener() {
                                    @Override
                                    public void getResult(
                                            String result,
                                            String resultStatus,
                                            String memo) {
                                        try {
                                            JSONObject param = new JSONObject();
                                            param.put("status", "1");
                                            param.put("result", result);
                                            param.put("resultStatus", resultStatus);
                                            param.put("memo", memo);
                                            JSONObject params = new JSONObject();
                                            params.put(PARAMS_ERR_MSG, param.toString());
                                            jsonRes.put(PARAMS_PARAMS, params);
                                        } catch (Throwable e) {
                                            Logger.error(AppConfig.logTag,
                                                    e.getMessage(), e);
                                        }
                                        Message var = Message.obtain();
                                        var.what = 1;
                                        var.obj = jsonRes;
                                        mHandler.sendMessage(var);
                                    }
                                });
                    } else {
                        Toast.makeText(
                                mContext,
                                "payInfo is empty",
                                Toast.LENGTH_SHORT)
                                .show();
                        JSONObject param = new JSONObject();
                        param.put("status", "0");
                        JSONObject var = new JSONObject();
                        var.put(PARAMS_ERR_MSG,
                                param.toString());
                        jsonRes.put(PARAMS_PARAMS,
                                var);
                        Message message = Message
                                .obtain();
                        message.what = 1;
                        message.obj = jsonRes;
                        mHandler.sendMessage(message);
                    }
                } else {
                    Toast.makeText(mContext,
                            "payInfo is empty",
                            Toast.LENGTH_SHORT)
                            .show();
                    JSONObject param = new JSONObject();
                    param.put("status", "0");
                    JSONObject var = new JSONObject();
                    var.put(PARAMS_ERR_MSG,
                            param.toString());
                    jsonRes.put(PARAMS_PARAMS,
                            var);
                    Message message = Message.obtain();
                    message.what = 1;
                    message.obj = jsonRes;
                    mHandler.sendMessage(message);
                }
            } else if (FUNC_PAY_WEBCHATPAY.equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                // The whole params object goes to WebchatPay. Its listener's result is forwarded
                // unchanged, and then the helper is cleared.
                JSONObject params = jsonReq.getJSONObject("params");
                WebchatPay.getInstance(mContext, new WebchatPay.WebchatPayListener() {
                    @Override
                    public void webchatPay(String res) {
                        JSONObject params = new JSONObject();
                        try {
                            params.put(PARAMS_ERR_MSG, res);
                            jsonRes.put(PARAMS_PARAMS, params);
                        } catch (JSONException e) {
                            Logger.error(AppConfig.logTag, e.getMessage(), e);
                        }
                        Message var = Message.obtain();
                        var.what = 1;
                        var.obj = jsonRes;
                        mHandler.sendMessage(var);
                        WebchatPay.clear();
                    }
                }).webchatpay(params);
            } else if (FUNC_PAY_CMCCPAY.equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                JSONObject params = jsonReq.getJSONObject("params");
                // PayDealer is looked up by this class name. The context and listener are set
                // before deal so that the result can come back through the listener, which clears
                // the dealer after posting.
                String cls = "com.ralreno.core.util.js.cmcc.SXCmccPay";
                PayDealer dis = PayDealer.getInstance(cls);
                dis.setContext(mContext);
                dis.setResultListener(new ResultListener() {
                    @Override
                    public void deal(String res) {
                        JSONObject params = new JSONObject();
                        try {
                            params.put(PARAMS_ERR_MSG,
                                    res);
                            jsonRes.put(
                                    PARAMS_PARAMS,
                                    params);
                        } catch (JSONException e) {
                            Logger.error(
                                    AppConfig.logTag,
                                    e.getMessage(),
                                    e);
                        }
                        Message var = Message
                                .obtain();
                        var.what = 1;
                        var.obj = jsonRes;
                        mHandler.sendMessage(var);
                        PayDealer.clear();
                    }
                });
                dis.deal(params);
            } else if (FUNC_START_NEW_WEBVIEW
                    .equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                // The new page is opened from the handler, which checks params.url and clears this
                // view's history a second later.
                Message message = Message.obtain();
                message.what = START_NEW_WEBVIEW;
                message.obj = jsonReq;
                mHandler.sendMessage(message);
            } else if (FUNC_START_MESSAGE_PAGE
                    .equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                // The message list screen is opened from the handler with needBack set.
                Message message = Message.obtain();
                message.what = SHOW_MESSAGE_PAGE;
                message.obj = jsonReq;
                mHandler.sendMessage(message);
            } else if (FUNC_START_SETTING_PAGE
                    .equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                // The settings screen is opened from the handler with needBack set.
                Message message = Message.obtain();
                message.what = SHOW_SETTING_PAGE;
                message.obj = jsonReq;
                mHandler.sendMessage(message);
            } else if (FUNC_CLOSE_PAGE
                    .equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                ((Activity) mContext).finish();
                // The activity is finished before the reply is built. The reply is still posted,
                // and the handler then calls loadUrl on the web view of the closing page.
                JSONObject params = new JSONObject();
                params.put(PARAMS_ERR_MSG, "{\"status\":\"1\"}");
                jsonRes.put(PARAMS_PARAMS, params);
                Message message = Message.obtain();
                message.what = 1;
                message.obj = jsonRes;
                mHandler.sendMessage(message);
            } else if (FUNC_RETURN_MAIN_PAGE
                    .equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                // Returns to the WebViewActivity on the app's activity stack. The reply still goes
                // to this bridge's web view.
                MyApplication.getInstance().appController.backToActivity(WebViewActivity.class);
                JSONObject params = new JSONObject();
                params.put(PARAMS_ERR_MSG, "{\"status\":\"1\"}");
                jsonRes.put(PARAMS_PARAMS, params);
                Message message = Message.obtain();
                message.what = 1;
                message.obj = jsonRes;
                mHandler.sendMessage(message);
            } else if (FUNC_SHOW_LOGOUT_MENU.equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                // params.type is required. "custom" shows the single change-and-exit dialog; any
                // other value shows the chooser between change account and exit.
                JSONObject params = jsonReq
                        .getJSONObject("params");
                String type = params
                        .getString("type");
                Message message = Message.obtain();
                if ("custom".equals(type)) {
                    message.what = SHOW_CUSTOM_MENU;
                    message.obj = jsonReq;
                } else {
                    message.what = SHOW_LOGOUT_MENU;
                    message.obj = jsonReq;
                }
                mHandler.sendMessage(message);
            } else if (FUNC_GET_UNREAD_MSG.equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                // The count is written as text: 3 unread gives {"status":"1","unRead":"3"}.
                int unRead = MessageNotifier.getInstance().getTotalUnreadCount();
                JSONObject params = new JSONObject();
                params.put(PARAMS_ERR_MSG, "{\"status\":\"1\"," +
                        "\"unRead\":\"" + unRead + "\"}");
                jsonRes.put(PARAMS_PARAMS, params);
                Message message = Message.obtain();
                message.what = 1;
                message.obj = jsonRes;
                mHandler.sendMessage(message);
            } else if (FUNC_GET_PHOTO_FILE_LOCAL.equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                // The local-save funcs copy the captured media under the app's folder on external
                // storage and reply from their helpers' listeners.
                getPhotoFileLocal(jsonReq.getJSONObject("params"), jsonRes);
            } else if (FUNC_GET_VIDEO_FILE_LOCAL.equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                getVideoFileLocal(jsonReq.getJSONObject("params"), jsonRes);
            } else if (FUNC_GET_RECORD_FILE_LOCAL.equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                getRecordFileLocal(jsonReq.getJSONObject("params"), jsonRes);
            } else if (FUNC_INS_APP_FORM_CACHE.equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                // The form cache funcs receive only params and post their own replies. Each one is
                // scoped to mAppId and to the current account's username.
                insAppFormCache(jsonReq.getJSONObject("params"), jsonRes);
            } else if (FUNC_QRY_APP_FORM_CACHE_LIST.
                    equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                qryAppFormCacheList(jsonReq.getJSONObject("params"), jsonRes);
            } else if (FUNC_QRY_APP_FORM_CACHE_IDX.
                    equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                qryAppFormCacheIdx(jsonReq.getJSONObject("params"), jsonRes);
            } else if (FUNC_QRY_APP_FORM_CACHE.
                    equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                qryAppFormCache(jsonReq.getJSONObject("params"), jsonRes);
            } else if (FUNC_DEL_APP_FORM_CACHE.
                    equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                delAppFormCache(jsonReq.getJSONObject("params"), jsonRes);
            } else if (FUNC_VIEW_PIC_FILE.
                    equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                // Only params is passed, so index and piclist are read from it.
                viewPicFile(jsonReq.getJSONObject("params"), jsonRes);
            } else if (FUNC_INVOKE_OFFLINE_WEBAPP.
                    equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                // Only params is passed; appid and path are read from it.
                invokeOfflineWebApp(jsonReq.getJSONObject("params"), jsonRes);
            } else if (FUNC_CWT_XHVIDEO.equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                // All thirteen string fields are required. A missing one throws before the helper
                // is created, so nothing opens and no reply is sent.
                final JSONObject params = jsonReq.getJSONObject("params");
                String corpNo = params.getString("corpNo");
                String ip = params.getString("ip");
                String regPort = params.getString("regPort");
                String transPort = params.getString("transPort");
                String account = params.getString("account");
                String password = params.getString("password");
                String linkType = params.getString("linkType");
                String deviceID = params.getString("deviceID");
                String deviceName = params.getString("deviceName");
                String vehicleSelectionUrl = params.getString("vehicleSelectionUrl");
                String monitoringOptionUrl = params.getString("monitoringOptionUrl");
                String monitorHomeUrl = params.getString("monitorHomeUrl");
                String mobile = params.getString("mobile");
                OpenCwtXHVideo.getInstance(mContext, new OpenCwtXHVideo.OpenCwtXHVideoListener() {
                    @Override
                    public void openCwtXHVideo(String res) {
                        JSONObject params = new JSONObject();
                        try {
                            params.put(PARAMS_ERR_MSG, res);
                            jsonRes.put(PARAMS_PARAMS, params);
                        } catch (JSONException e) {
                            Logger.error(AppConfig.logTag, e.getMessage(), e);
                        }
                        Message var = Message.obtain();
                        var.what = 1;
                        var.obj = jsonRes;
                        mHandler.sendMessage(var);
                        OpenCwtXHVideo.clear();
                    }
                }).openCwtXHVideo(mobile, corpNo, ip, regPort, transPort, account, password, linkType, deviceID, deviceName, vehicleSelectionUrl, monitoringOptionUrl, monitorHomeUrl);
            } else if (FUNC_CWT_DISPLAY.equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                // account, type and the three URLs are required, and a missing one ends the call
                // without a reply. The listener forwards the helper's result.
                final JSONObject params = jsonReq.getJSONObject("params");
                String account = params.getString("account");
                String type = params.getString("type");
                String vehicleSelectionUrl = params.getString("vehicleSelectionUrl");
                String monitoringOptionUrl = params.getString("monitoringOptionUrl");
                String monitorHomeUrl = params.getString("monitorHomeUrl");
                OpenCwtDisplay.getInstance(mContext, new OpenCwtDisplay.OpenCwtDisplayListener() {
                    @Override
                    public void openCwtDisplay(String res) {
                        JSONObject params = new JSONObject();
                        try {
                            params.put(PARAMS_ERR_MSG, res);
                            jsonRes.put(PARAMS_PARAMS, params);
                        } catch (JSONException e) {
                            Logger.error(AppConfig.logTag, e.getMessage(), e);
                        }
                        Message var = Message.obtain();
                        var.what = 1;
                        var.obj = jsonRes;
                        mHandler.sendMessage(var);
                        OpenCwtDisplay.clear();
                    }
                }).openCwtDisplay(account, type, vehicleSelectionUrl, monitoringOptionUrl, monitorHomeUrl);
            } else if (FUNC_NOTIFY_INFO.equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                JSONObject params = jsonReq.getJSONObject("params");
                JSONObject param = new JSONObject();
                // info is required. Status is 1 only when this page's mAppId equals
                // LocFGService.WEBAPPID. The notification is started only if the service instance
                // exists and the API level is at least 16, but status is 1 either way for that
                // app.
                String notifyInfo = params.getString("info");
                if (LocFGService.WEBAPPID.equals(mAppId)) {
                    if (LocFGService.instance != null && Build.VERSION.SDK_INT >= 16) {
                        LocFGService.instance.startNotification(notifyInfo);
                    }
                    param.put("status", "1");
                } else {
                    param.put("status", "0");
                }
                // params is reused as the reply wrapper once info has been read.
                params = new JSONObject();
                params.put(PARAMS_ERR_MSG, param.toString());
                jsonRes.put(PARAMS_PARAMS, params);
                Message var = Message.obtain();
                var.what = 1;
                var.obj = jsonRes;
                mHandler.sendMessage(var);
            } else if (FUNC_START_CHATTING_PAGE.equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                // Opens the chat screen and replies at once. See startChattingPage for the inputs.
                startChattingPage(jsonReq, jsonRes);
            } else if (FUNC_START_CHANGEGESTURELOCK_PAGE.equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                // The gesture screen is chosen on the handler, depending on whether a pattern is
                // already stored.
                Message message = Message.obtain();
                message.what = SHOW_CHANGEGESTURE_PAGE;
                message.obj = jsonReq;
                mHandler.sendMessage(message);
            } else if (FUNC_START_NEW_WEEX_VIEW.
                    equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                // The Weex screen is resolved by class name on the handler.
                Message message = Message.obtain();
                message.what = SHOW_NEW_WEEX_VIEW;
                message.obj = jsonReq;
                mHandler.sendMessage(message);
            } else if (FUNC_CALENDAR_EVENT_QUERY.
                    equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                // The calendar query takes no params, and mContext must be an Activity. The
                // listener posts CalendarEventUtil's result string.
                new CalendarEventUtil((Activity) mContext).queryEvents(
                        new ResultListener() {

                            @Override
                            public void deal(String res) {
                                JSONObject params = new JSONObject();
                                try {
                                    params.put(PARAMS_ERR_MSG, res);
                                    jsonRes.put(PARAMS_PARAMS, params);
                                } catch (JSONException e) {
                                    Logger.error(AppConfig.logTag, e.getMessage(), e);
                                }
                                Message var = Message.obtain();
                                var.what = 1;
                                var.obj = jsonRes;
                                mHandler.sendMessage(var);
                            }
                        });
            } else if (FUNC_CALENDAR_EVENT_ADD
                    .equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                // Every event field is required; see addCalendarEvent.
                addCalendarEvent(
                        jsonReq,
                        jsonRes);
            } else if (FUNC_CALENDAR_EVENT_DELETE
                    .equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                // An empty ids array ends the call without a reply; see deleteCalendarEvents.
                deleteCalendarEvents(
                        jsonReq,
                        jsonRes);
            } else if (FUNC_VALIDATE_APP_CREDENTIAL.equalsIgnoreCase(jsonReq
                    .getString(PARAMS_FUNC))) {
                // Signs the user in with page credentials and replies from the login callback.
                validateAppCredential(
                        jsonReq,
                        jsonRes);
            } else if (FUNC_CLEAR_WEB_CACHE.equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                //清除web缓存
                CacheCleaner.clearCookies();
                // Replies status 1 right after CacheCleaner.clearCookies returns; no result from
                // the clear is checked.
                JSONObject params = new JSONObject();
                params.put(PARAMS_ERR_MSG, "{\"status\":\"1\"}");
                jsonRes.put(PARAMS_PARAMS, params);
                Message message = Message.obtain();
                message.what = 1;
                message.obj = jsonRes;
                mHandler.sendMessage(message);
            } else if (MYYULE_PLAY_MUSIC.equalsIgnoreCase(jsonReq
                    .getString(PARAMS_FUNC))) {                   //音乐播放
                // musicList is a required array, passed on as JSON text. Like the other music
                // funcs that reply at once, status 1 only means the call was forwarded.
                JSONObject params = jsonReq.getJSONObject("params");
                JSONArray arr = params.getJSONArray("musicList");
                // Each music branch gets the dealer by class name, sets the context, makes one
                // call, and clears the dealer before it replies.
                MyyuleDealer myDis = MyyuleDealer.getInstance("com.ralreno.myyule.module.MyyuleJsInterface");
                myDis.setContext(mContext);
                myDis.playMusic(arr.toString());
                MyyuleDealer.clear();

                JSONObject var = new JSONObject();

                JSONObject status = new JSONObject();
                status.put("status", "1");

                var.put(PARAMS_ERR_MSG, status.toString());
                jsonRes.put(PARAMS_PARAMS, var);
                Message message = Message.obtain();
                message.what = 1;
                message.obj = jsonRes;
                mHandler.sendMessage(message);
            } else if (MYYULE_NEXT_MUSIC.equalsIgnoreCase(jsonReq
                    .getString(PARAMS_FUNC))) {//下一首
                // Takes no params; it skips forward and replies status 1.
                MyyuleDealer myDis = MyyuleDealer.getInstance("com.ralreno.myyule.module.MyyuleJsInterface");
                myDis.setContext(mContext);
                myDis.nextMusic();
                MyyuleDealer.clear();

                JSONObject var = new JSONObject();

                JSONObject status = new JSONObject();
                status.put("status", "1");

                var.put(PARAMS_ERR_MSG, status.toString());
                jsonRes.put(PARAMS_PARAMS, var);
                Message message = Message.obtain();
                message.what = 1;
                message.obj = jsonRes;
                mHandler.sendMessage(message);
            } else if (MYYULE_LAST_MUSIC.equalsIgnoreCase(jsonReq
                    .getString(PARAMS_FUNC))) {//上一首
                // Takes no params; it skips back and replies status 1.
                MyyuleDealer myDis = MyyuleDealer.getInstance("com.ralreno.myyule.module.MyyuleJsInterface");
                myDis.setContext(mContext);
                myDis.lastMusic();
                MyyuleDealer.clear();

                JSONObject var = new JSONObject();

                JSONObject status = new JSONObject();
                status.put("status", "1");

                var.put(PARAMS_ERR_MSG, status.toString());
                jsonRes.put(PARAMS_PARAMS, var);
                Message message = Message.obtain();
                message.what = 1;
                message.obj = jsonRes;
                mHandler.sendMessage(message);
            } else if (MYYULE_ADDLIST_MUSIC.equalsIgnoreCase(jsonReq
                    .getString(PARAMS_FUNC))) {//添加列表进入播放器
                JSONObject params = jsonReq.getJSONObject("params");
                // playList is a required array, handed over as JSON text.
                JSONArray arr = params.getJSONArray("playList");
                MyyuleDealer myDis = MyyuleDealer.getInstance("com.ralreno.myyule.module.MyyuleJsInterface");
                myDis.setContext(mContext);
                myDis.addPlayList(arr.toString());
                MyyuleDealer.clear();

                JSONObject var = new JSONObject();

                JSONObject status = new JSONObject();
                status.put("status", "1");

                var.put(PARAMS_ERR_MSG, status.toString());
                jsonRes.put(PARAMS_PARAMS, var);
                Message message = Message.obtain();
                message.what = 1;
                message.obj = jsonRes;
                mHandler.sendMessage(message);
            } else if (MYYULE_GOTO_MUSIC.equalsIgnoreCase(jsonReq
                    .getString(PARAMS_FUNC))) { //跳转播放界面
                // The whole params object is passed as JSON text to open the player.
                JSONObject params = jsonReq.getJSONObject("params");
                MyyuleDealer myDis = MyyuleDealer.getInstance("com.ralreno.myyule.module.MyyuleJsInterface");
                myDis.setContext(mContext);
                myDis.openPlayer(params.toString());
                MyyuleDealer.clear();

                JSONObject var = new JSONObject();

                JSONObject status = new JSONObject();
                status.put("status", "1");

                var.put(PARAMS_ERR_MSG, status.toString());
                jsonRes.put(PARAMS_PARAMS, var);
                Message message = Message.obtain();
                message.what = 1;
                message.obj = jsonRes;
                mHandler.sendMessage(message);
            } else if (MYYULE_PAUSE_MUSIC.equalsIgnoreCase(jsonReq
                    .getString(PARAMS_FUNC))) {            //暂停播放
                // Takes no params; it stops playback and replies status 1.
                MyyuleDealer myDis = MyyuleDealer.getInstance("com.ralreno.myyule.module.MyyuleJsInterface");
                myDis.setContext(mContext);
                myDis.stopMusic();
                MyyuleDealer.clear();

                JSONObject var = new JSONObject();

                JSONObject status = new JSONObject();
                status.put("status", "1");

                var.put(PARAMS_ERR_MSG, status.toString());
                jsonRes.put(PARAMS_PARAMS, var);
                Message message = Message.obtain();
                message.what = 1;
                message.obj = jsonRes;
                mHandler.sendMessage(message);
            } else if (MYYULE_STATE_MUSIC.equalsIgnoreCase(jsonReq
                    .getString(PARAMS_FUNC))) { //查询播放状态
                MyyuleDealer myDis = MyyuleDealer.getInstance("com.ralreno.myyule.module.MyyuleJsInterface");
                myDis.setContext(mContext);
                // getPlayerStatus returns the JSON object that becomes err_msg as text, so this
                // branch adds no status of its own.
                JSONObject status = myDis.getPlayerStatus();
                MyyuleDealer.clear();

                JSONObject var = new JSONObject();

                var.put(PARAMS_ERR_MSG, status.toString());
                jsonRes.put(PARAMS_PARAMS, var);
                Message message = Message.obtain();
                message.what = 1;
                message.obj = jsonRes;
                mHandler.sendMessage(message);
            } else if (MYYULE_PLAY_VIDEO.equalsIgnoreCase(jsonReq
                    .getString(PARAMS_FUNC))) {            //视频播放
                JSONObject params = jsonReq.getJSONObject("params");
                // videoUrl is required and passed as it stands.
                String url = params.getString("videoUrl");
                MyyuleDealer myDis = MyyuleDealer.getInstance("com.ralreno.myyule.module.MyyuleJsInterface");
                myDis.setContext(mContext);
                myDis.playVideo(url);
                MyyuleDealer.clear();

                JSONObject var = new JSONObject();

                JSONObject status = new JSONObject();
                status.put("status", "1");

                var.put(PARAMS_ERR_MSG, status.toString());
                jsonRes.put(PARAMS_PARAMS, var);
                Message message = Message.obtain();
                message.what = 1;
                message.obj = jsonRes;
                mHandler.sendMessage(message);

            } else if (MYYULE_OPNE_MAP.equalsIgnoreCase(jsonReq
                    .getString(PARAMS_FUNC))) {             //地图功能
                MyyuleDealer dis = MyyuleDealer.getInstance("com.ralreno.myyule.module.MyyuleJsInterface");
                dis.setContext(mContext);
                // The whole raw request string is passed, not params. The reply waits for
                // WebViewActivity's location listener, which posts the JSON it receives and only
                // then clears the dealer.
                dis.openMap(JsApiParam);

                WebViewActivity.setLocationListener(new LocationCallback() {

                    @Override
                    public void onLocationJsResult(JSONObject params) {
                        JSONObject var = new JSONObject();
                        try {
                            var.put(PARAMS_ERR_MSG, params.toString());
                            jsonRes.put(PARAMS_PARAMS, var);
                        } catch (JSONException e) {
                            Logger.error(AppConfig.logTag, e.getMessage(), e);
                        }
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.obj = jsonRes;
                        mHandler.sendMessage(msg);
                        MyyuleDealer.clear();
                    }

                });


            } else if (MYYULE_OPEN_CHAT.equalsIgnoreCase(jsonReq
                    .getString(PARAMS_FUNC))) {         //会话功能
                JSONObject params = jsonReq.getJSONObject("params");
                MyyuleDealer dis = MyyuleDealer.getInstance("com.ralreno.myyule.module.MyyuleJsInterface");
                dis.setContext(mContext);
                // params is passed as JSON text, and the reply is status 1 at once.
                dis.openChat(params.toString());
                MyyuleDealer.clear();
                JSONObject var = new JSONObject();

                JSONObject status = new JSONObject();
                status.put("status", "1");

                var.put(PARAMS_ERR_MSG, status.toString());
                jsonRes.put(PARAMS_PARAMS, var);
                Message message = Message.obtain();
                message.what = 1;
                message.obj = jsonRes;
                mHandler.sendMessage(message);

            } else if (MYYULE_SHARE.equalsIgnoreCase(jsonReq
                    .getString(PARAMS_FUNC))) {            //分享功能
                MyyuleDealer dis = MyyuleDealer.getInstance("com.ralreno.myyule.module.MyyuleJsInterface");
                dis.setContext(mContext);
                // The whole raw request string is passed, as with openMap.
                dis.share(JsApiParam);
                MyyuleDealer.clear();
                JSONObject var = new JSONObject();

                JSONObject status = new JSONObject();
                status.put("status", "1");
                var.put(PARAMS_ERR_MSG, status.toString());
                jsonRes.put(PARAMS_PARAMS, var);
                Message message = Message.obtain();
                message.what = 1;
                message.obj = jsonRes;
                mHandler.sendMessage(message);
            } else if (MYYULE_OPEN_PHOTO.equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {  //图片选择
                JSONObject params = jsonReq.getJSONObject("params");
                // maxNum is read as text and passed through. The reply waits for WebViewActivity's
                // photo result listener, which clears the dealer after posting.
                String maxNum = params.getString("maxNum");

                MyyuleDealer dis = MyyuleDealer.getInstance("com.ralreno.myyule.module.MyyuleJsInterface");
                dis.setContext(mContext);
                dis.openPhotoAlbum(maxNum);
                WebViewActivity.setPhotoResultListener(new WebViewActivity.PhotoResultListener() {
                    @Override
                    public void photoResult(JSONObject params) {
                        JSONObject var = new JSONObject();

                        try {
                            var.put(PARAMS_ERR_MSG, params.toString());
                            jsonRes.put(PARAMS_PARAMS, var);
                        } catch (JSONException e) {
                            Logger.error(AppConfig.logTag, e.getMessage(), e);
                        }

                        Message message = Message.obtain();
                        message.what = 1;
                        message.obj = jsonRes;
                        mHandler.sendMessage(message);
                        MyyuleDealer.clear();
                    }
                });
            } else if (MYYULE_GOTO_LOGIN.equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {   //跳转登录
                // This func posts no reply, so the page's callback for it is not called.
                MyyuleDealer dis = MyyuleDealer.getInstance("com.ralreno.myyule.module.MyyuleJsInterface");
                dis.setContext(mContext);
                dis.toLogin();
                MyyuleDealer.clear();
            } else if (MYYULE_GET_USERINFO.equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {// 用户信息
                MyyuleDealer dis = MyyuleDealer.getInstance("com.ralreno.myyule.module.MyyuleJsInterface");
                dis.setContext(mContext);
                // Unlike the other music funcs, the dealer's object becomes __params itself, and
                // err_msg {"status":"1"} is added to it. The user fields therefore sit beside
                // err_msg rather than inside it.
                JSONObject returnJson = dis.getMyyuleUserInfo();
                JSONObject status = new JSONObject();
                status.put("status", "1");
                returnJson.put(PARAMS_ERR_MSG, status.toString());
                jsonRes.put(PARAMS_PARAMS, returnJson);

                Message message = Message.obtain();
                message.what = 1;
                message.obj = jsonRes;
                mHandler.sendMessage(message);
                MyyuleDealer.clear();
            } else if (FUNC_START_SCREENSHOTPAGE.equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {   //跳转截屏
                // Starts the web view's screenshot and replies status 1 without waiting for it to
                // finish.
                mWebView.startScreenshot();

                JSONObject params = new JSONObject();
                JSONObject object = new JSONObject();
                object.put("status", "1");
                params.put(PARAMS_ERR_MSG, object.toString());
                jsonRes.put(PARAMS_PARAMS, params);
                Message message = Message.obtain();
                message.what = 1;
                message.obj = jsonRes;
                mHandler.sendMessage(message);
            } else if (FUNC_SHARE_TO_SPEC_PLAT.equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {            // 分享公众
                // ShareToSpecPlat writes __params into jsonRes before it returns, so the post
                // right after it carries the result.
                new ShareToSpecPlat((Activity) mContext).share(jsonReq, jsonRes);
                Message message = Message.obtain();
                message.what = 1;
                message.obj = jsonRes;
                mHandler.sendMessage(message);
            } else if (FUNC_SELECT_APP_BAR.equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                // SelectAppBar fills jsonRes, and the post that follows delivers whatever it
                // wrote.
                new SelectAppBar((Activity) mContext).deal(jsonReq, jsonRes);
                Message message = Message.obtain();
                message.what = 1;
                message.obj = jsonRes;
                mHandler.sendMessage(message);
            } else if (FUNC_GET_APPINFO_INSTALLED_ON_PHONE.equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {            // 通过packagename判断app是否安装
                // appid is matched against installed package names case-insensitively, so
                // "COM.EXAMPLE.APP" matches com.example.app. With no params or no appid, the empty
                // string matches no package name, so isInstalled is false and versionName is
                // empty.
                String appid = "";
                if (jsonReq.has("params")) {
                    JSONObject params = jsonReq.getJSONObject("params");
                    appid = params.has("appid") ? params
                            .getString("appid") : "";
                }
                String appVersion = "";

                boolean isInstalled = false;
                // Lists packages with no extra flags. The scan stops at the first match and takes
                // that package's versionName.
                List<PackageInfo> packageInfoList = mContext.getPackageManager().getInstalledPackages(0);
                for (int i = 0; i < packageInfoList.size(); i++) {
                    if (packageInfoList.get(i).packageName.equalsIgnoreCase(
                            appid)) {
                        isInstalled = true;
                        appVersion = packageInfoList.get(i).versionName;
                        break;
                    }
                }
                JSONObject ParamsRapper = new JSONObject();

                JSONObject reJsonObj = new JSONObject();
                reJsonObj.put("status", "1");
                reJsonObj.put("isInstalled", isInstalled);
                reJsonObj.put("versionName", appVersion);

                ParamsRapper.put(PARAMS_ERR_MSG, reJsonObj.toString());
                jsonRes.put(PARAMS_PARAMS, ParamsRapper);

                Message var = Message.obtain();
                var.what = 1;
                var.obj = jsonRes;
                mHandler.sendMessage(var);
            } else if (FUNC_WIFI_PRINT.equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                // url and appid must both be present and non-empty; otherwise status 0 is sent at
                // once. appid is used as the package that should open the downloaded file.
                String printURL = "";
                String appId = "";
                if (jsonReq.has("params")) {
                    JSONObject params = jsonReq.getJSONObject("params");
                    printURL = params.has("url") ? params.getString("url") : "";
                    appId = params.has("appid") ? params.getString("appid") : "";
                }

                if (!TextUtils.isEmpty(printURL) && !TextUtils.isEmpty(appId)) {
                    // The progress dialog is shown before the download and hidden first thing in
                    // the download callback, whatever the outcome.
                    mHandler.sendEmptyMessage(SHOW_PROGRESS_DIALOG);
                    // The cookie is read once from the cookie manager for printURL and cached on
                    // the web view. Later print requests send the cached value.
                    if (TextUtils.isEmpty(mWebView.cookie)) {
                        CookieSyncManager.createInstance(mContext).sync();
                        CookieManager cookieManager = CookieManager.getInstance();
                        mWebView.cookie = cookieManager.getCookie(printURL);
                    }

                    final String packageName = appId;
                    // Downloads into DensityUtil.downloadDir with the cookie attached. The
                    // listener decides between status 1 and status 0.
                    new FileTransfer().startDownloadWithCookie(printURL, DensityUtil.downloadDir, mWebView.cookie, new FileTransfer.DownloadListener() {
                        @Override
                        public void onDownloadFinish(boolean success, String file) {
                            try {
                                mHandler.sendEmptyMessage(HIDE_PROGRESS_DIALOG);
                                if (success) {
                                    Intent intent = new Intent();
                                    if (!TextUtils.isEmpty(packageName)) {
                                        intent.setPackage(packageName);
                                    }
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setDataAndType(Uri.fromFile(new File(file)), "*/*");
                                    mContext.startActivity(intent);

                                    JSONObject params = new JSONObject();
                                    JSONObject object = new JSONObject();
                                    object.put("status", "1");
                                    params.put(PARAMS_ERR_MSG, object.toString());
                                    jsonRes.put(PARAMS_PARAMS, params);
                                } else {
                                    JSONObject params = new JSONObject();
                                    JSONObject object = new JSONObject();
                                    object.put("status", "0");
                                    params.put(PARAMS_ERR_MSG, object.toString());
                                    jsonRes.put(PARAMS_PARAMS, params);
                                }
                                Message msg = Message.obtain();
                                msg.what = 1;
                                msg.obj = jsonRes;
                                mHandler.sendMessage(msg);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    // The early failure answers status 0 without showing the progress dialog.
                    JSONObject params = new JSONObject();
                    JSONObject object = new JSONObject();
                    object.put("status", "0");
                    params.put(PARAMS_ERR_MSG, object.toString());
                    jsonRes.put(PARAMS_PARAMS, params);
                    Message message = Message.obtain();
                    message.what = 1;
                    message.obj = jsonRes;
                    mHandler.sendMessage(message);
                }
            } else if (FUNC_OPEN_PAY_VIEW.equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                // openPayView is handled as GET_BANKCARD on the handler, which may fetch a payment
                // list first.
                Message message = Message.obtain();
                message.what = GET_BANKCARD;
                message.obj = jsonReq;
                mHandler.sendMessage(message);
            } else if (FUNC_GET_WLAN_MAC.equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                //获取wlan mac 地址
                JSONObject params = new JSONObject();
                // Reports status 1 with the address DeviceInfo.getWlanMac returns.
                JSONObject object = new JSONObject();
                object.put("status", "1");
                object.put("wlanmac", DeviceInfo.getWlanMac(mContext));
                params.put(PARAMS_ERR_MSG, object.toString());
                jsonRes.put(PARAMS_PARAMS, params);
                Message message = Message.obtain();
                message.what = 1;
                message.obj = jsonRes;
                mHandler.sendMessage(message);
            } else if (FUNC_GET_HYTOKEN.equalsIgnoreCase(jsonReq.getString(PARAMS_FUNC))) {
                JSONObject params = jsonReq.getJSONObject("params");
                String cls = "com.ralreno.core.util.js.cmcc.SXGetHYToken";
                // Follows the same dynamic-dealer pattern as pay_cmccpay, using GetTokenDealer and
                // its own class name. params is handed over whole, and the listener clears the
                // dealer after posting.
                GetTokenDealer hyTokenDis = GetTokenDealer.getInstance(cls);
                hyTokenDis.setContext(mContext);
                hyTokenDis.setResultListener(new ResultListener() {
                    @Override
                    public void deal(String res) {
                        JSONObject params = new JSONObject();
                        try {
                            params.put(PARAMS_ERR_MSG,
                                    res);
                            jsonRes.put(
                                    PARAMS_PARAMS,
                                    params);
                        } catch (JSONException e) {
                            Logger.error(
                                    AppConfig.logTag,
                                    e.getMessage(),
                                    e);
                        }
                        Message var = Message
                                .obtain();
                        var.what = 1;
                        var.obj = jsonRes;
                        mHandler.sendMessage(var);
                        GetTokenDealer.clear();
                    }
                });
                hyTokenDis.deal(params);
            } else {
                // Unknown funcs go to JSHandlerFactory with both objects. If it returns null,
                // there is no handler and the page gets no reply.
                BaseJSHandler handler = JSHandlerFactory.create(mWebView, jsonReq, jsonRes);
                if (null != handler) {
                    handler.deal();
                }
            }
        } catch (Exception e) {
            // Catches failures from every synchronous branch, including missing required keys.
            // Only a log entry results; no reply is sent.
            Logger.error(AppConfig.logTag, e.getMessage(), e);
        }
    }

    /**
     * Takes a photo through GetPhotoFile and keeps it under <external
     * storage>/<package>/oncon/photos/. The reply gives the file name only, without its folder. A
     * file already in that folder is reported as it is; any other file is copied to
     * camera_<millis><suffix>. With no path, the helper's res is forwarded.
     */
    private void getPhotoFileLocal(final JSONObject params, final JSONObject jsonRes) {
        try {
            GetPhotoFile.getInstance(mContext, new GetPhotoFile.GetPhotoListener() {
                @Override
                public void getPhoto(String res, String paths) {
                    final JSONObject pa = new JSONObject();
                    String photoPath = "";
                    if (!StringUtils.isEmpty(paths)) {

                        // savePath ends with a separator so a file name can be appended directly.
                        String savePath = Environment.getExternalStorageDirectory()
                                .getAbsolutePath()
                                + File.separator
                                + MyApplication.getInstance().getPackageName()
                                + File.separator
                                + "oncon"
                                + File.separator
                                + "photos"
                                + File.separator;

                        // File drops the trailing separator from its path, so fileSave.getPath()
                        // can be compared with the source's parent folder path.
                        File fileSave = new File(savePath);
                        File fileFrom = new File(paths);
                        // suffix keeps the dot and is lower-cased: IMG_1.JPG gives .jpg, and
                        // format later removes the dot to give jpg.
                        String suffix = fileFrom.getName().substring(fileFrom.getName().lastIndexOf("."), fileFrom
                                .getName().length()).toLowerCase();

                        // A photo already in the photos folder is reported by its own name, and no
                        // copy is made.
                        if (fileFrom.getParentFile().getPath().equals(fileSave.getPath())) {
                            photoPath = fileFrom.getName();
                        } else {
                            // Names the copy from the current time in milliseconds, for example
                            // camera_<millis>.jpg, with the original's lower-cased suffix.
                            String targetPath = savePath + "camera_" + System.currentTimeMillis() + suffix;
                            FileUtils.copyFile(paths, targetPath, true);
                            File fileTo = new File(targetPath);
                            photoPath = fileTo.getName();

                        }
                        try {
                            JSONObject object = new JSONObject();
                            object.put("status", "1");
                            object.put("filepath", photoPath);
                            object.put("format", suffix.replace(".", ""));
                            pa.put(PARAMS_ERR_MSG, object.toString());
                            jsonRes.put(PARAMS_PARAMS, pa);
                        } catch (JSONException e) {
                            Logger.error(AppConfig.logTag, e.getMessage(), e);
                        }

                    } else {

                        try {
                            pa.put(PARAMS_ERR_MSG, res);
                            jsonRes.put(PARAMS_PARAMS, pa);
                        } catch (JSONException e) {
                            Logger.error(AppConfig.logTag, e.getMessage(), e);
                        }

                    }

                    Message var = Message.obtain();
                    var.what = 1;
                    var.obj = jsonRes;
                    mHandler.sendMessage(var);
                    GetPhotoFile.clear();
                }

            }).getPhoto(params.getString("source"), params.has("rate") ? params.getString("rate") : "1");
        } catch (JSONException e) {
            // A missing source key is caught here. No photo is taken and no reply is sent.
            Logger.error(AppConfig.logTag, e.getMessage(), e);
        }
    }

    /**
     * Records video through GetVideo.getVideoLocal with params.source and keeps it under
     * .../oncon/videos/, copying it as video_<millis><suffix> when it is stored elsewhere. When
     * nothing is returned, it answers a fixed status 0, because this listener gets no result text
     * to forward.
     */
    private void getVideoFileLocal(final JSONObject params, final JSONObject jsonRes) {
        try {
            GetVideo.getInstance(mContext, new GetVideo.GetVideoListener() {
                @Override
                public void getVideo(String paths) {
                    final JSONObject pa = new JSONObject();
                    String videoPath = "";
                    if (!StringUtils.isEmpty(paths)) {

                        String savePath = Environment.getExternalStorageDirectory()
                                .getAbsolutePath()
                                + File.separator
                                + MyApplication.getInstance().getPackageName()
                                + File.separator
                                + "oncon"
                                + File.separator
                                + "videos"
                                + File.separator;

                        File fileSave = new File(savePath);
                        File fileFrom = new File(paths);
                        String suffix = fileFrom.getName().substring(fileFrom.getName().lastIndexOf("."), fileFrom
                                .getName().length()).toLowerCase();

                        // A file already in the videos folder is reported by name without copying.
                        if (fileFrom.getParentFile().getPath().equals(fileSave.getPath())) {
                            videoPath = fileFrom.getName();
                        } else {
                            String targetPath = savePath + "video_" + System.currentTimeMillis() + suffix;
                            FileUtils.copyFile(paths, targetPath, true);
                            File fileTo = new File(targetPath);
                            videoPath = fileTo.getName();

                        }
                        try {
                            JSONObject object = new JSONObject();
                            object.put("status", "1");
                            object.put("filepath", videoPath);
                            object.put("format", suffix.replace(".", ""));
                            pa.put(PARAMS_ERR_MSG, object.toString());
                            jsonRes.put(PARAMS_PARAMS, pa);
                        } catch (JSONException e) {
                            Logger.error(AppConfig.logTag, e.getMessage(), e);
                        }

                    } else {

                        // With no path, the reply is a fixed status 0.
                        try {
                            JSONObject object = new JSONObject();
                            object.put("status", "0");

                            pa.put(PARAMS_ERR_MSG, object.toString());
                            jsonRes.put(PARAMS_PARAMS, pa);
                        } catch (JSONException e) {
                            Logger.error(AppConfig.logTag, e.getMessage(), e);
                        }

                    }

                    Message var = Message.obtain();
                    var.what = 1;
                    var.obj = jsonRes;
                    mHandler.sendMessage(var);
                    GetVideo.clear();
                }

            }).getVideoLocal(params.getString("source"));
        } catch (JSONException e) {
            // A missing source is caught here, and no reply is sent.
            Logger.error(AppConfig.logTag, e.getMessage(), e);
        }
    }

    /**
     * Records sound through GetRecord and keeps it under .../oncon/voices/, copying it as
     * voice_<millis><suffix> when it is stored elsewhere. The reply gives the file name and
     * format. With no path, the recorder's res is forwarded.
     */
    private void getRecordFileLocal(JSONObject params, final JSONObject jsonRes) {
        GetRecord.getInstance(mContext, new GetRecord.GetRecordListener() {
            @Override
            public void getRecord(String res, String path) {
                final JSONObject params = new JSONObject();
                String recordPath = "";
                if (!StringUtils.isEmpty(path)) {

                    String savePath = Environment.getExternalStorageDirectory()
                            .getAbsolutePath()
                            + File.separator
                            + MyApplication.getInstance().getPackageName()
                            + File.separator
                            + "oncon"
                            + File.separator
                            + "voices"
                            + File.separator;

                    File fileSave = new File(savePath);
                    File fileFrom = new File(path);
                    String suffix = fileFrom.getName().substring(fileFrom.getName().lastIndexOf("."), fileFrom
                            .getName().length()).toLowerCase();

                    // A recording already in the voices folder is reported by name without
                    // copying.
                    if (fileFrom.getParentFile().getPath().equals(fileSave.getPath())) {
                        recordPath = fileFrom.getName();
                    } else {
                        String targetPath = savePath + "voice_" + System.currentTimeMillis() + suffix;
                        FileUtils.copyFile(path, targetPath, true);
                        File fileTo = new File(targetPath);
                        recordPath = fileTo.getName();

                    }
                    try {
                        JSONObject object = new JSONObject();
                        object.put("status", "1");
                        object.put("filepath", recordPath);
                        object.put("format", suffix.replace(".", ""));
                        params.put(PARAMS_ERR_MSG, object.toString());
                        jsonRes.put(PARAMS_PARAMS, params);
                    } catch (JSONException e) {
                        Logger.error(AppConfig.logTag, e.getMessage(), e);
                    }

                } else {

                    try {
                        params.put(PARAMS_ERR_MSG, res);
                        jsonRes.put(PARAMS_PARAMS, params);
                    } catch (JSONException e) {
                        Logger.error(AppConfig.logTag, e.getMessage(), e);
                    }

                }

                Message var = Message.obtain();
                var.what = 1;
                var.obj = jsonRes;
                mHandler.sendMessage(var);
                GetRecord.clear();
            }

        }).getRecord();
    }

    /**
     * Handles every Message posted by this class on mHandler's looper. Request-driven codes carry
     * the request in msg.obj, and a fresh reply is built from it with dealRes. Code 1 carries a
     * reply that is already complete.
     */
    class UIHandler extends Handler {
        private UIHandler() {
        }

        @Override
        public void handleMessage(Message msg) {

            // Fresh objects for each message, so replies from different requests never share state
            // here.
            final JSONObject jsonRes = new JSONObject();
            final JSONObject params = new JSONObject();
            // For code 1 and the page-driven codes, msg.obj is a JSONObject. The progress and
            // logout codes carry null, which the cast accepts, and those cases never read jsonReq.
            final JSONObject jsonReq = (JSONObject) msg.obj;


            switch (msg.what) {
                case SHOW_PROGRESS_DIALOG:
                    // Shows the wait text as cancelable. Only BaseActivity or FragmentBaseActivity
                    // contexts show anything.
                    showProgressDialog(R.string.wait, true);
                    break;
                case HIDE_PROGRESS_DIALOG:
                    hideProgressDialog();
                    break;
                // msg.obj is a complete reply. It is logged and passed to the page's bridge
                // function as a JavaScript object literal, for example
                // javascript:YixinJSBridge._handleMessageFromYixin({"__msg_type":"callback","__callback_id":"7","__params":{...}});
                case LOAD_URL:
                    JSONObject res2 = (JSONObject) msg.obj;
                    Logger.debug(AppConfig.logTag, "JSApi.deal.res:" + res2);
                    mWebView.loadUrl("javascript:YixinJSBridge._handleMessageFromYixin(" + res2.toString() + ");");
                    break;
                case SET_TITLE:
                    try {
                        // params.title is required. The title goes to whichever title views are
                        // set, and the reply is status 1.
                        JSONObject reqParams = jsonReq.getJSONObject("params");
                        String title = reqParams.getString("title");

                        if (mTitleView != null) {
                            mTitleView.setTitle(title);
                        }
                        if (mCustomWebTitleView != null) {
                            mCustomWebTitleView.setYxTitleCenterTxt(title);
                        }
                        dealRes(jsonRes, params, jsonReq, "1");
                        Logger.debug(AppConfig.logTag, "JSApi.deal.res:" + jsonRes);
                        mWebView.loadUrl("javascript:YixinJSBridge._handleMessageFromYixin(" + jsonRes.toString() + ");");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case SET_HOME_PAGE:
                    try {
                        JSONObject reqParams = jsonReq.getJSONObject("params");
                        if (reqParams != null) {
                            JSONArray menus;
                            // params.menus is required. A one-element array sets mHomePage to that
                            // element's url; any other length keeps the earlier value, and the
                            // icon below still reflects it.
                            menus = reqParams.getJSONArray("menus");
                            if (menus.length() == 1) {
                                mHomePage = menus.getJSONObject(0).getString("url");
                            }
                        }
                        if (mTitleView != null) {
                            if (!TextUtils.isEmpty(mHomePage)) {
                                mTitleView.setRightImg(R.drawable.btn_back_home);
                            } else {
                                mTitleView.setRightImg(R.drawable.ic_scan);
                            }
                        }
                        if (mCustomWebTitleView != null) {
                            if (!TextUtils.isEmpty(mHomePage)) {
                                mCustomWebTitleView.setRightViewOfRightLL(R.drawable.btn_back_home);
                            } else {
                                mCustomWebTitleView.setRightViewOfRightLL(R.drawable.ic_scan);
                            }
                        }
                        dealRes(jsonRes, params, jsonReq, "1");
                        Logger.debug(AppConfig.logTag, "JSApi.deal.res:" + jsonRes);
                        mWebView.loadUrl("javascript:YixinJSBridge._handleMessageFromYixin(" + jsonRes.toString() + ");");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case SHARE:
                    try {
                        // All five keys are required. loadUrl sits outside the try, so a reply is
                        // sent even when a key is missing; in that case the catch has skipped
                        // dealRes and the reply has no header.
                        JSONObject reqParams = jsonReq.getJSONObject("params");
                        String status = "1";
                        if (reqParams != null) {
                            // The share menu is shown before the reply, so status 1 means the menu
                            // opened, not that anything was shared.
                            shareWithPopWindow(reqParams.getString("title"),
                                    reqParams.getString("desc"),
                                    reqParams.getString("source"),
                                    reqParams.getString("link"),
                                    reqParams.getString("img_url"));
                        } else {
                            status = "0";
                        }
                        dealRes(jsonRes, params, jsonReq, status);

                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    Logger.debug(AppConfig.logTag, "JSApi.deal.res:" + jsonRes);
                    mWebView.loadUrl("javascript:YixinJSBridge._handleMessageFromYixin(" + jsonRes.toString() + ");");
                    break;
                case SHOW_TITLE:
                    try {
                        // params.Title, with a capital T, is read only to check that it is
                        // present. Without it the catch skips both the visibility change and the
                        // reply.
                        jsonReq.getJSONObject("params").getString("Title");
                        if (mTitleView != null) {
                            mTitleView.setVisibility(View.VISIBLE);
                        }

                        if (mCustomWebTitleView != null) {
                            mCustomWebTitleView.setVisibility(View.VISIBLE);
                        }
                        dealRes(jsonRes, params, jsonReq, "1");
                        Logger.debug(AppConfig.logTag, "JSApi.deal.res:" + jsonRes);
                        mWebView.loadUrl("javascript:YixinJSBridge._handleMessageFromYixin(" + jsonRes.toString() + ");");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case HIDE_TITLE:

                    try {
                        // Same presence check as SHOW_TITLE. GONE also removes the bars from
                        // layout.
                        jsonReq.getJSONObject("params").getString("Title");
                        if (mTitleView != null) {
                            mTitleView.setVisibility(View.GONE);
                        }
                        if (mCustomWebTitleView != null) {
                            mCustomWebTitleView.setVisibility(View.GONE);
                        }

                        dealRes(jsonRes, params, jsonReq, "1");
                        Logger.debug(AppConfig.logTag, "JSApi.deal.res:" + jsonRes);
                        mWebView.loadUrl("javascript:YixinJSBridge._handleMessageFromYixin(" + jsonRes.toString() + ");");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case BROESERHELP:
                    try {

                        JSONObject reqParams = jsonReq.getJSONObject("params");
                        // help_url is required and stored even when empty. An empty value leaves
                        // the icons as they are, so a help icon set earlier stays.
                        helpUrl = reqParams.getString("help_url");
                        if (!TextUtils.isEmpty(helpUrl)) {
                            if (mTitleView != null) {
                                mTitleView.setRight2Img(R.drawable.helpw);
                            }
                            if (mCustomWebTitleView != null) {
                                mCustomWebTitleView.setCenterViewOfRightLL(R.drawable.helpw);
                            }
                        }

                        dealRes(jsonRes, params, jsonReq, "1");
                        Logger.debug(AppConfig.logTag, "JSApi.deal.res:" + jsonRes);
                        mWebView.loadUrl("javascript:YixinJSBridge._handleMessageFromYixin(" + jsonRes.toString() + ");");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case HIDE_SHARE_TITLE:
                    // Recorded before the views change, so getHideShareTitle reflects the request
                    // even when neither title view is set.
                    hidesharetitle = true;

                    if (mTitleView != null) {
                        mTitleView.setRightImgVisible(false);
                    }
                    // rightAlwaysShown guards only the custom title. mTitleView's right image
                    // follows the request regardless.
                    if (mCustomWebTitleView != null && !rightAlwaysShown) {
                        mCustomWebTitleView.setRightViewOfRightLLVisible(false);
                    }

                    try {

                        dealRes(jsonRes, params, jsonReq, "1");
                        Logger.debug(AppConfig.logTag, "JSApi.deal.res:" + jsonRes);
                        // On API 19 and above the reply runs through evaluateJavascript, and older
                        // versions load it as a javascript: URL. Every other case in this handler
                        // uses loadUrl on all versions.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            mWebView.loadUrl("javascript:YixinJSBridge._handleMessageFromYixin(" + jsonRes.toString() + ");");
                        } else {
                            mWebView.evaluateJavascript("javascript:YixinJSBridge._handleMessageFromYixin(" + jsonRes.toString() + ");", null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case SHOW_SHARE_TITLE:
                    hidesharetitle = false;
                    if (mTitleView != null) {
                        mTitleView.setRightImgVisible(true);
                    }
                    if (mCustomWebTitleView != null && !rightAlwaysShown) {
                        mCustomWebTitleView.setRightViewOfRightLLVisible(true);
                    }
                    try {

                        dealRes(jsonRes, params, jsonReq, "1");
                        Logger.debug(AppConfig.logTag, "JSApi.deal.res:" + jsonRes);
                        mWebView.loadUrl("javascript:YixinJSBridge._handleMessageFromYixin(" + jsonRes.toString() + ");");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case SHOW_REG_PAGE:
                    // The launcher intent is started from the application context, which needs
                    // FLAG_ACTIVITY_NEW_TASK. The current URL goes along as currUrl only when the
                    // bridge belongs to a WebViewActivity.
                    Intent intent = AppUtil.createLauncherIntent(MyApplication.getInstance());
                    if (mContext instanceof WebViewActivity) {
                        intent.putExtra("currUrl", mWebView.currentUrl);
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MyApplication.getInstance().startActivity(intent);
                    try {
                        dealRes(jsonRes, params, jsonReq, "1");
                        Logger.debug(AppConfig.logTag, "JSApi.deal.res:" + jsonRes);
                        mWebView.loadUrl("javascript:YixinJSBridge._handleMessageFromYixin(" + jsonRes.toString() + ");");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case SHOW_MESSAGE_PAGE:
                    // The message list is opened from the application context with NEW_TASK and
                    // needBack true, and the reply is status 1.
                    Intent intentToIMMSg = new Intent(MyApplication.getInstance(), IMListFragmentActivity.class);
                    intentToIMMSg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentToIMMSg.putExtra("needBack", true);
                    MyApplication.getInstance().startActivity(intentToIMMSg);
                    try {
                        dealRes(jsonRes, params, jsonReq, "1");
                        Logger.debug(AppConfig.logTag, "JSApi.deal.res:" + jsonRes);
                        mWebView.loadUrl("javascript:YixinJSBridge._handleMessageFromYixin(" + jsonRes.toString() + ");");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case SHOW_SETTING_PAGE:
                    // The settings screen is opened the same way as the message list, with
                    // needBack true.
                    Intent intentToSettings = new Intent(MyApplication.getInstance(), SettingActivity.class);
                    intentToSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentToSettings.putExtra("needBack", true);
                    MyApplication.getInstance().startActivity(intentToSettings);
                    try {
                        dealRes(jsonRes, params, jsonReq, "1");
                        Logger.debug(AppConfig.logTag, "JSApi.deal.res:" + jsonRes);
                        mWebView.loadUrl("javascript:YixinJSBridge._handleMessageFromYixin(" + jsonRes.toString() + ");");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case SHOW_LOGOUT_MENU:
                    // topActivity is captured now. The dialogs and the later account-change
                    // workers rely on this value, not on whatever is on top when they run.
                    topActivity = MyApplication.getInstance().appController.getTopActivity();
                    initAndShowDialog();
                    try {
                        dealRes(jsonRes, params, jsonReq, "1");
                        Logger.debug(AppConfig.logTag, "JSApi.deal.res:" + jsonRes);
                        mWebView.loadUrl("javascript:YixinJSBridge._handleMessageFromYixin(" + jsonRes.toString() + ");");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case SHOW_CUSTOM_MENU:
                    // Captures the top activity, as for the logout menu, before the single confirm
                    // dialog is built.
                    topActivity = MyApplication.getInstance().appController.getTopActivity();
                    initAndShowCustomDialog();
                    try {
                        dealRes(jsonRes, params, jsonReq, "1");
                        Logger.debug(AppConfig.logTag, "JSApi.deal.res:" + jsonRes);
                        mWebView.loadUrl("javascript:YixinJSBridge._handleMessageFromYixin(" + jsonRes.toString() + ");");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case START_NEW_WEBVIEW:
                    try {
                        // A missing, null or empty url only shows a toast, and the reply still
                        // reports status 1. hideTitle is forwarded only when it is non-empty.
                        JSONObject reqParams = jsonReq.getJSONObject("params");
                        if (reqParams.has("url") && !reqParams.isNull(
                                "url")) {
                            if (!TextUtils.isEmpty(reqParams.getString("url"))) {
                                Intent intentToWebView = new Intent(mContext, WebViewActivity.class);
                                if (reqParams.has("hideTitle") && !TextUtils.isEmpty(reqParams.getString("hideTitle"))) {
                                    intentToWebView.putExtra("hideTitle", reqParams.getString("hideTitle"));
                                }
                                intentToWebView.putExtra("url", reqParams.getString("url"));
                                mContext.startActivity(intentToWebView);
                                //延迟清除当前webview的历史记录
                                mWebView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mWebView.clearHistory();
                                    }
                                }, 1000);
                            } else {
                                Toast.makeText(mContext, "url is empty", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(mContext, "url is empty", Toast.LENGTH_SHORT).show();
                        }
                        dealRes(jsonRes, params, jsonReq, "1");
                        Logger.debug(AppConfig.logTag, "JSApi.deal.res:" + jsonRes);
                        mWebView.loadUrl("javascript:YixinJSBridge._handleMessageFromYixin(" + jsonRes.toString() + ");");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;

                case SHOW_CHANGEGESTURE_PAGE:

                    // With no stored pattern, the lock screen opens to set a new one. With a
                    // pattern stored, it opens with isChange true. Both paths answer status 1.
                    String pattern = new GestureLockStore(MyApplication.getInstance()).getGesturePattern();
                    if (TextUtils.isEmpty(pattern)) {
                        Intent newIntent = new Intent(MyApplication.getInstance(), LockPatternActivity.class);
                        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MyApplication.getInstance().startActivity(newIntent);

                        try {
                            dealRes(jsonRes, params, jsonReq, "1");
                            Logger.debug(AppConfig.logTag, "JSApi.deal.res:" + jsonRes);
                            mWebView.loadUrl("javascript:YixinJSBridge._handleMessageFromYixin(" + jsonRes.toString() + ");");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Intent newIntent = new Intent(MyApplication.getInstance(), LockPatternActivity.class);
                        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        newIntent.putExtra("isChange", true);
                        MyApplication.getInstance().startActivity(newIntent);

                        try {
                            dealRes(jsonRes, params, jsonReq, "1");
                            Logger.debug(AppConfig.logTag, "JSApi.deal.res:" + jsonRes);
                            mWebView.loadUrl("javascript:YixinJSBridge._handleMessageFromYixin(" + jsonRes.toString() + ");");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case SHOW_NEW_WEEX_VIEW:
                    try {
                        // If the Weex activity class cannot be loaded, Class.forName throws, the
                        // Exception catch skips the reply, and nothing opens.
                        JSONObject reqParams = jsonReq.getJSONObject("params");
                        if (reqParams.has("url") && !reqParams.isNull("url")) {
                            if (!TextUtils.isEmpty(reqParams.getString("url"))) {
                                String url = reqParams.getString("url");
                                Intent intentToWeexView = new Intent(mContext,
                                        Class.forName("com.ralreno.oncon.weex.WeexViewActivity"));
                                intentToWeexView.putExtra("path", url);
                                mContext.startActivity(intentToWeexView);
                            } else {
                                Toast.makeText(mContext, "url is empty", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(mContext, "url is empty", Toast.LENGTH_SHORT).show();
                        }

                        dealRes(jsonRes, params, jsonReq, "1");
                        Logger.debug(AppConfig.logTag, "JSApi.deal.res:" + jsonRes);
                        mWebView.loadUrl("javascript:YixinJSBridge._handleMessageFromYixin(" + jsonRes.toString() + ");");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                case GET_BANKCARD://调取收银台
                    try {
                        // mContext must be an Activity: the popup anchors on its topLayout view,
                        // and the worker returns to the UI thread through runOnUiThread.
                        final Activity mActivity = (Activity) mContext;

                        // params is required. Each pay field defaults to an empty string, except
                        // payType, which defaults to "1". opType "0" first fetches the payment
                        // list on a worker thread; any other value opens the popup at once with no
                        // list.
                        final JSONObject reqParams = jsonReq.getJSONObject("params");
                        final String payAmount = reqParams.has("payAmount") ? reqParams.getString("payAmount") : "";
                        final String payInfo = reqParams.has("payInfo") ? reqParams.getString("payInfo") : "";
                        final String payeeName = reqParams.has("payeeName") ? reqParams.getString("payeeName") : "";
                        final String payeeID = reqParams.has("payeeID") ? reqParams.getString("payeeID") : "";
                        final String opType = reqParams.has("opType") ? reqParams.getString("opType") : "";
                        final String payType = reqParams.has("payType") ? reqParams.getString("payType") : "1";

                        if ("0".equals(opType)) {
                            JSApi.this.mHandler.sendEmptyMessage(SHOW_PROGRESS_DIALOG);

                            new Thread() {
                                @Override
                                public void run() {
                                    // The network call runs on the worker thread. Result code "0"
                                    // means success; any other code hides the progress dialog and
                                    // answers status 0.
                                    final ServiceResult result = new PaymentApi(JSApi.this.mContext)
                                            .getPaymentList(opType
                                                    , payType);
                                    if ("0".equals(result.getCode())) {
                                        mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    mHandler.sendEmptyMessage(HIDE_PROGRESS_DIALOG);

                                                    ArrayList dataList = (ArrayList) result.getData();
                                                    // A null or empty list answers status 0 without
                                                    // showing the popup.
                                                    if (dataList != null && dataList.size() > 0) {
                                                        PayPopupWindow mPayDialog = new PayPopupWindow(JSApi.this.mContext, new PayPopupWindow.PayCallback() {
                                                            @Override
                                                            public void onFinishPayCallBack(JsonObject object) {
                                                                try {
                                                                    // status comes from the popup. When resData is
                                                                    // present, its text is parsed again into an org.json
                                                                    // object and nested in err_msg as resData.
                                                                    String status = object.getString("status");
                                                                    if (object.get("resData") != null) {
                                                                        String resDataStr = object.get("resData").
                                                                                toString();
                                                                        JSONObject resData = new JSONObject(resDataStr);
                                                                        dealResBank(jsonRes, params, jsonReq, status, resData);
                                                                        Message var = Message.obtain();
                                                                        var.what = 1;
                                                                        var.obj = jsonRes;
                                                                        mHandler.sendMessage(var);
                                                                    } else {
                                                                        dealResBank(jsonRes, params, jsonReq, status
                                                                                , null);

                                                                        Message var = Message.obtain();
                                                                        var.what = 1;
                                                                        var.obj = jsonRes;
                                                                        mHandler.sendMessage(var);
                                                                    }

                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        });
                                                        // The fetched list is passed to the popup through
                                                        // result.getData().
                                                        mPayDialog.setPayInfo(payAmount, payInfo, payeeName, payeeID, opType, payType, result.getData());
                                                        if (mPayDialog != null && !mPayDialog.isShowing()) {
                                                            mPayDialog.showAtLocation((View) mActivity.findViewById(R.id.topLayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                                                        }
                                                    } else {
                                                        dealResBank(jsonRes, params, jsonReq, "0", null);
                                                        Message var = Message.obtain();
                                                        var.what = 1;
                                                        var.obj = jsonRes;
                                                        mHandler.sendMessage(var);
                                                    }
                                                } catch (Throwable e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    } else {
                                        mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    JSApi.this.mHandler.sendEmptyMessage(HIDE_PROGRESS_DIALOG);

                                                    dealResBank(jsonRes, params, jsonReq
                                                            , "0", null);
                                                    Message var = Message.obtain();
                                                    var.what = 1;
                                                    var.obj = jsonRes;
                                                    mHandler.sendMessage(var);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                }
                            }.start();
                        } else {
                            // Uses the same callback as the fetched-list path. The popup gets null
                            // in place of a payment list.
                            PayPopupWindow mPayDialog = new PayPopupWindow(JSApi.this.mContext, new PayPopupWindow.PayCallback() {
                                @Override
                                public void onFinishPayCallBack(JsonObject object) {
                                    try {
                                        String status = object.getString("status");
                                        if (object.get("resData") != null) {
                                            String resDataStr = object.get("resData").
                                                    toString();
                                            JSONObject resData = new JSONObject(resDataStr);
                                            dealResBank(jsonRes, params, jsonReq, status, resData);
                                            Message var = Message.obtain();
                                            var.what = 1;
                                            var.obj = jsonRes;
                                            mHandler.sendMessage(var);
                                        } else {
                                            dealResBank(jsonRes, params, jsonReq, status, null);
                                            Message var = Message.obtain();
                                            var.what = 1;
                                            var.obj = jsonRes;
                                            mHandler.sendMessage(var);
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            mPayDialog.setPayInfo(payAmount, payInfo, payeeName, payeeID, opType, payType, null);
                            if (mPayDialog != null && !mPayDialog.isShowing()) {
                                mPayDialog.showAtLocation((View) mActivity.findViewById(R.id.topLayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    // Codes with no case, such as the literal what values of unrelated posts, fall
                    // through doing nothing.
                    break;
                case CHANGE_ACCOUNT:
                    try {
                        Activity activity = topActivity;
                        // Shows the exiting progress on the captured top activity, clears cookies
                        // on this thread, then signs out on a worker thread.
                        if (activity instanceof BaseActivity) {
                            ((BaseActivity) activity).showProgressDialog(R.string.exiting, false);
                        } else if (activity instanceof FragmentBaseActivity) {
                            ((FragmentBaseActivity) activity).showLoading(R.string.exiting, false);
                        }
                        CacheCleaner.clearCookies();

                        // The worker stops services, sets login status "0", refreshes the IM
                        // connection, cancels notifications, clears the current and last accounts,
                        // releases IM and chat sessions, removes authorizations and marks the user
                        // logged out. Any exception skips the remaining steps and goes to finally.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    AppUtil.stopBackgroundServices();
                                    MyApplication.getInstance().appPreferences.setLoginStatus("0");
                                    AppUtil.refreshImConnection();
                                    AppUtil.cancelNotifications();
                                    AppUtil.stopMyServiceAndCleanup(MyApplication.getInstance());
                                    AccountData.getInstance().clearCurrAcc();
                                    AccountData.getInstance().clearLastAcc();
                                    ImManager.destroy();
                                    AppConfig.lastLoginAccount = "";
                                    if (ChatSessionManager.isCreated()) {
                                        ChatSessionManager.getInstance().release();
                                    }

                                    if (topActivity instanceof BaseActivity) {
                                        ((BaseActivity) topActivity).removeWeiboAuthors();
                                    } else if (topActivity instanceof FragmentBaseActivity) {
                                        ((FragmentBaseActivity) topActivity).removeOauthAuthorizations();
                                    }
                                    MyApplication.getInstance().appPreferences.setLoggedIn(false);
                                } catch (Exception e) {
                                    Logger.error(AppConfig.logTag, e.getMessage(), e);
                                } finally {
                                    if (topActivity instanceof BaseActivity) {
                                        ((BaseActivity) topActivity).hideProgressDialog();
                                    } else if (topActivity instanceof FragmentBaseActivity) {
                                        ((FragmentBaseActivity) topActivity).hideLoading();
                                    }

                                    // The finally block always opens the launcher, even after a
                                    // failed step. It starts from the application context, which
                                    // needs NEW_TASK.
                                    Intent intent = AppUtil.createLauncherIntent(MyApplication.getInstance());
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    MyApplication.getInstance().startActivity(intent);
                                }
                            }
                        }).start();
                    } catch (Exception me) {
                        Logger.error(AppConfig.logTag, me.getMessage(), me);
                    }
                    break;
                case EXIT_APP:
                    try {
                        Activity activityOne = topActivity;
                        // Works like CHANGE_ACCOUNT, but it closes the database, keeps the last
                        // account and the login status, and ends with a local com.exit.app
                        // broadcast instead of opening the launcher.
                        if (activityOne instanceof BaseActivity) {
                            ((BaseActivity) activityOne).showProgressDialog(R.string.exiting, false);
                        } else if (activityOne instanceof FragmentBaseActivity) {
                            ((FragmentBaseActivity) activityOne).showLoading(R.string.exiting, false);
                        }

                        CacheCleaner.clearCookies();
                        // arg1 is 1 when the exit dialog's checkbox was ticked. In that case
                        // stopMyServiceAndCleanup is skipped and its services keep running.
                        final boolean isChecked = msg.arg1 == 1 ? true : false;

                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    AppUtil.stopBackgroundServices();
                                    AppUtil.refreshImConnection();
                                    AppUtil.cancelNotifications();
                                    AppUtil.closeDatabase();
                                    AppConfig.lastLoginAccount = "";

                                    //未勾选checkBox时销毁相应的service服务
                                    if (!isChecked) {
                                        AppUtil.stopMyServiceAndCleanup(MyApplication.getInstance());
                                    }

                                    AccountData.getInstance().clearCurrAcc();
                                } catch (Exception e) {
                                    Logger.error(AppConfig.logTag, e.getMessage(), e);
                                } finally {
                                    if (topActivity instanceof BaseActivity) {
                                        ((BaseActivity) topActivity).hideProgressDialog();
                                    } else if (topActivity instanceof FragmentBaseActivity) {
                                        ((FragmentBaseActivity) topActivity).hideLoading();
                                    }

                                    Intent intent = new Intent();
                                    intent.setAction("com.exit.app");
                                    AppUtil.sendLocalBroadcastWithContext(MyApplication.getInstance(), intent);
                                }
                            }
                        }).start();
                    } catch (Exception e) {
                        Logger.error(AppConfig.logTag, e.getMessage(), e);
                    }
                    break;
                case CHANGE_AND_EXIT_ACCOUNT:
                    try {
                        // Runs the same sign-out steps as CHANGE_ACCOUNT, but finishes with the
                        // com.exit.app broadcast, like EXIT_APP, rather than opening the launcher.
                        Activity activityThree = topActivity;

                        if (activityThree instanceof BaseActivity) {
                            ((BaseActivity) activityThree).showProgressDialog(R.string.exiting, false);
                        } else if (activityThree instanceof FragmentBaseActivity) {
                            ((FragmentBaseActivity) activityThree).showLoading(R.string.exiting, false);
                        }
                        CacheCleaner.clearCookies();

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    AppUtil.stopBackgroundServices();
                                    MyApplication.getInstance().appPreferences.setLoginStatus("0");
                                    AppUtil.refreshImConnection();
                                    AppUtil.cancelNotifications();
                                    AppUtil.stopMyServiceAndCleanup(MyApplication.getInstance());
                                    AccountData.getInstance().clearCurrAcc();
                                    AccountData.getInstance().clearLastAcc();
                                    ImManager.destroy();
                                    AppConfig.lastLoginAccount = "";
                                    if (ChatSessionManager.isCreated()) {
                                        ChatSessionManager.getInstance().release();
                                    }

                                    if (topActivity instanceof BaseActivity) {
                                        ((BaseActivity) topActivity).removeWeiboAuthors();
                                    } else if (topActivity instanceof FragmentBaseActivity) {
                                        ((FragmentBaseActivity) topActivity).removeOauthAuthorizations();
                                    }
                                    MyApplication.getInstance().appPreferences.setLoggedIn(false);
                                } catch (Exception e) {
                                    Logger.error(AppConfig.logTag, e.getMessage(), e);
                                } finally {
                                    if (topActivity instanceof BaseActivity) {
                                        ((BaseActivity) topActivity).hideProgressDialog();
                                    } else if (topActivity instanceof FragmentBaseActivity) {
                                        ((FragmentBaseActivity) topActivity).hideLoading();
                                    }

                                    android.content.Intent intent = new android.content.Intent();
                                    intent.setAction("com.exit.app");
                                    AppUtil.sendLocalBroadcastWithContext(MyApplication.getInstance(), intent);
                                }
                            }
                        }).start();
                    } catch (Exception e) {
                        Logger.error(AppConfig.logTag, e.getMessage(), e);
                    }

                    break;
            }


            // The base Handler implementation is empty, so this call adds nothing to the cases
            // above.
            super.handleMessage(msg);

        }
    }

    /**
     * Builds three dialogs on topActivity each time it runs: a change-account confirm, an exit
     * confirm and a two-item chooser. Only the chooser is shown. Picking an item shows the
     * matching confirm, and confirming posts CHANGE_ACCOUNT or EXIT_APP to mHandler. With no top
     * activity it only logs.
     */
    private void initAndShowDialog() {
        if (topActivity != null) {
            quitStr = new String[]{MyApplication.getInstance().
                    getString(R.string.changeaccount), MyApplication.getInstance().getString(R.string.exit)};

            aChangeAccDialog = new CustomDialog(topActivity);
            aChangeAccDialog.setCheckBoxVisibility(View.GONE);

            aChangeAccDialog.setMessage(R.string.dialog_change_account_message);
            aChangeAccDialog.setPositiveButton(
                    R.string.confirm,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                            Message msg = new Message();
                            msg.what = CHANGE_ACCOUNT;
                            mHandler.sendMessage(msg);
                        }
                    });
            aChangeAccDialog.setNegativeButton(
                    R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            aExitAppDialog = new CustomDialog(topActivity);

            // The keep-login checkbox appears only when keepLoginEnabled is on and forceExit is
            // off. Its state is read at confirm time and becomes arg1 of EXIT_APP.
            if (AppConfig.keepLoginEnabled && !AppConfig.forceExit) {
                aExitAppDialog.setCheckBoxVisibility(View.VISIBLE);
            }

            aExitAppDialog.setMessage(R.string.dialog_message);
            aExitAppDialog.setPositiveButton(
                    R.string.confirm,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                            Message msg = new Message();
                            msg.what = EXIT_APP;
                            msg.arg1 = aExitAppDialog.isCheckBoxChecked() ? 1 : 0;
                            mHandler.sendMessage(msg);
                        }
                    });
            aExitAppDialog.setNegativeButton(
                    R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            choiceExitDialog = new AlertDialog.Builder(topActivity);

            // An analytics event is logged when the chooser is built, and another one for each
            // item chosen.
            AnalyticsAgent.logEventCode(MyApplication.getInstance(),
                    AppConstants.EVENT_EXIT_DIALOG_SHOW, null, null);

            choiceExitDialog.setItems(quitStr,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface,
                                            int position) {
                            // Position 0 is change account, as quitStr orders it. Any other
                            // position opens the exit confirm.
                            if (position == 0) {
                                AnalyticsAgent.logEventCode(MyApplication.getInstance(),
                                        AppConstants.EVENT_CHANGE_ACCOUNT_CHOSEN, null, null);
                                // isShowing prevents showing the same dialog on top of itself.
                                if (!aChangeAccDialog.isShowing()) {
                                    aChangeAccDialog.show();
                                }
                            } else {
                                AnalyticsAgent.logEventCode(MyApplication.getInstance(),
                                        AppConstants.EVENT_EXIT_APP_CHOSEN, null, null);
                                if (!aExitAppDialog.isShowing()) {
                                    aExitAppDialog.show();
                                }
                            }
                        }
                    }
            );
            choiceExitDialog.show();
        } else {
            Logger.debug(AppConfig.logTag, "请在界面中调用此接口");
        }
    }

    /**
     * Shows one confirm dialog with the exit message and no checkbox. Confirming posts
     * CHANGE_AND_EXIT_ACCOUNT; without a top activity it only logs.
     */
    private void initAndShowCustomDialog() {
        if (topActivity != null) {
            aChangeAndExitDialog = new CustomDialog(topActivity);
            aChangeAndExitDialog.setCheckBoxVisibility(View.GONE);
            aChangeAndExitDialog.setMessage(R.string.dialog_message);
            aChangeAndExitDialog.setPositiveButton(
                    R.string.confirm,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                            Message msg = new Message();
                            msg.what = CHANGE_AND_EXIT_ACCOUNT;
                            mHandler.sendMessage(msg);
                        }
                    });
            aChangeAndExitDialog.setNegativeButton(
                    R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            aChangeAndExitDialog.show();
        } else {
            Logger.debug(AppConfig.logTag, "请在界面中调用此接口");
        }
    }

    /**
     * Status-only reply, the same as dealResBank with no resData.
     */
    private void dealRes(JSONObject jsonRes, JSONObject params, JSONObject jsonReq, String status) throws JSONException {
        dealResBank(jsonRes, params, jsonReq, status, null);
    }

    /**
     * Writes the reply header from jsonReq and sets params.err_msg to JSON text made of status and
     * optional resData, then stores params as __params. Example: status "1", no result and
     * callback id "7" give
     * {"__msg_type":"callback","__callback_id":"7","__params":{"err_msg":"{\"status\":\"1\"}"}}.
     * jsonReq must hold both header keys, or JSONException reaches the caller.
     */
    private void dealResBank(JSONObject jsonRes, JSONObject params, JSONObject jsonReq, String status, JSONObject result) throws JSONException {
        jsonRes.put(PARAMS_MESSAGE_TYPE,
                VAL_CALL.equals(jsonReq.getString(PARAMS_MESSAGE_TYPE)) ? VAL_CALLBACK
                        : jsonReq.getString(PARAMS_MESSAGE_TYPE));
        jsonRes.put(PARAMS_CALLBACK_ID, jsonReq.getString(PARAMS_CALLBACK_ID));
        JSONObject jo = new JSONObject();
        jo.put("status", status);

        if (result != null) {
            // resData is nested as an object inside the status JSON, and that whole JSON is then
            // turned into the err_msg string.
            jo.put("resData", result);
        }

        params.put(PARAMS_ERR_MSG, jo.toString());
        jsonRes.put(PARAMS_PARAMS, params);
    }

    /**
     * mContext must be an Activity. ShareMenuManager is reset before the first getInstance call
     * here, then set to non-cancelable, filled with content anchored on topLayout, and shown. The
     * empty strings, false and 18 are passed as they stand.
     */
    private void shareWithPopWindow(String title, String content, String source,
                                    String url, String iconUrl) {
        Activity mActivity = (Activity) mContext;
        ShareMenuManager.reset();
        ShareMenuManager.getInstance(mActivity).setCancelable(false);
        ShareMenuManager.getInstance(mActivity).setContent(
                mActivity.findViewById(R.id.topLayout), "", title, content, source, "", url, iconUrl, false, 18);
        ShareMenuManager.getInstance(mActivity).show();
    }


    /**
     * chattype and chatacct are required. chattype "2" opens the group message screen and any
     * other value the one-to-one screen; both get chatacct as data and the session's unread count,
     * which is 0 when no session exists for chatacct. Replies status 1 as soon as the screen is
     * started.
     */
    private void startChattingPage(JSONObject jsonReq, JSONObject jsonRes) throws JSONException {
        JSONObject params = jsonReq.getJSONObject("params");

        JSONObject res = new JSONObject();
        JSONObject rap = new JSONObject();
        String chattype = params.getString("chattype");
        String chatacct = params.getString("chatacct");

        int unreadMsgCount = 0;
        ChatSession session = ChatSessionManager.getInstance().getThreads().get(chatacct);
        if (session != null) {
            unreadMsgCount = session.unreadCount.get();
        }
        if ("2".equals(chattype)) {
            Intent intent = new Intent(mContext, IMGroupMessageListActivity.class);
            intent.putExtra("unreadMsgCount", unreadMsgCount);
            intent.putExtra("data", chatacct);
            mContext.startActivity(intent);
        } else {
            Intent intent = new Intent(mContext, IMMessageListActivity.class);
            intent.putExtra("unreadMsgCount", unreadMsgCount);
            intent.putExtra("data", chatacct);
            mContext.startActivity(intent);
        }

        rap.put("status", "1");
        res.put(PARAMS_ERR_MSG, rap.toString());
        jsonRes.put(PARAMS_PARAMS, res);

        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = jsonRes;
        mHandler.sendMessage(msg);
    }


    /**
     * All nine top-level keys are required and copied as strings. reminders is optional, and each
     * reminder needs id, minutes and method; an empty reminders array adds no key. mContext must
     * be an Activity, and CalendarEventUtil answers through the listener.
     */
    private void addCalendarEvent(JSONObject jsonReq, final JSONObject jsonRes) throws JSONException {
        JSONObject params = jsonReq.getJSONObject("params");

        Map<String, Object> datas = new HashMap<String, Object>();
        datas.put("id", params.getString("id"));
        datas.put("startDate", params.getString("startDate"));
        datas.put("endDate", params.getString("endDate"));
        datas.put("title", params.getString("title"));
        datas.put("description", params.getString("description"));
        datas.put("location", params.getString("location"));
        datas.put("timeZone", params.getString("timeZone"));
        datas.put("hasAlarm", params.getString("hasAlarm"));
        datas.put("allDay", params.getString("allDay"));

        if (params.has("reminders")) {
            JSONArray array = params.getJSONArray("reminders");
            if (array != null && array.length() > 0) {
                List<Map<String, String>> reminders = new ArrayList<Map<String, String>>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jo = array.getJSONObject(i);
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("id", jo.getString("id"));
                    map.put("minutes", jo.getString("minutes"));
                    map.put("method", jo.getString("method"));
                    reminders.add(map);
                }
                datas.put("reminders", reminders);
            }
        }

        new CalendarEventUtil((Activity) mContext).addEvent(datas, new
                ResultListener() {

                    @Override
                    public void deal(String res) {
                        JSONObject params = new JSONObject();
                        try {
                            params.put(PARAMS_ERR_MSG, res);
                            jsonRes.put(PARAMS_PARAMS, params);
                        } catch (JSONException e) {
                            Logger.error(AppConfig.logTag, e.getMessage(), e);
                        }
                        Message var = Message.obtain();
                        var.what = 1;
                        var.obj = jsonRes;
                        mHandler.sendMessage(var);
                    }
                });
    }

    /**
     * ids is required. An empty array returns without any reply, so the page's callback is not
     * called. Each id is read as text, so [12,15] becomes ["12","15"] before deletion.
     */
    private void deleteCalendarEvents(JSONObject jsonReq, final JSONObject jsonRes) throws JSONException {
        JSONObject params = jsonReq.getJSONObject("params");

        JSONArray array = params.getJSONArray("ids");
        if (array == null || array.length() == 0) {
            return;
        }
        ArrayList<String> ids = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            String id = array.getString(i);
            ids.add(id);
        }
        new CalendarEventUtil((Activity) mContext).deleteEvent(ids, new
                ResultListener() {

                    @Override
                    public void deal(String res) {
                        JSONObject params = new JSONObject();
                        try {
                            params.put(PARAMS_ERR_MSG, res);
                            jsonRes.put(PARAMS_PARAMS, params);
                        } catch (JSONException e) {
                            Logger.error(AppConfig.logTag, e.getMessage(), e);
                        }
                        Message var = Message.obtain();
                        var.what = 1;
                        var.obj = jsonRes;
                        mHandler.sendMessage(var);
                    }
                });
    }

    /**
     * Signs in with credentials from the page. A leading 0086 is stripped from the account, so
     * 0086123 becomes 123. The password is encrypted with AppConfig.publicKeyId before login, and
     * countryCode and useGesture are required.
     */
    private void validateAppCredential(JSONObject jsonReq, final JSONObject jsonRes) throws JSONException {
        JSONObject params = jsonReq.getJSONObject("params");
        String account = params.getString("account");
        if (account.startsWith("0086")) {
            account = account.substring(4);
        }

        String password = params.getString("password");
        password = CryptoUtil.encrypt(password, AppConfig.publicKeyId);

        String codeCountry = params.getString("countryCode");
        final String setGesture = params.getString("useGesture");
        // useGesture "1" turns the gesture lock on; any other value turns it off. The lock type is
        // set to 0 either way.
        if ("1".equals(setGesture)) {
            AppConfig.gestureDisabled = false;
            MyApplication.getInstance().appPreferences.setOpenHandLockModel(true);
            MyApplication.getInstance().appPreferences.setHandLockType(0);
        } else {
            AppConfig.gestureDisabled = true;
            MyApplication.getInstance().appPreferences.setOpenHandLockModel(false);
            MyApplication.getInstance().appPreferences.setHandLockType(0);
        }

        // mContext must be an Activity. The reply is sent from onLogined: results "0" and "-1"
        // report status 1 and enter the app, any other result reports status 0, and loginStatus
        // echoes the raw result on both paths.
        AppUtil.loginWithCredentials((Activity) mContext, account, password, codeCountry, true,
                new UserAccountManager.LoginCallback() {
                    @Override
                    public void onLogined(String loginResult, String loginAttach,
                                          AccountData accLogined) {
                        JSONObject params = new JSONObject();
                        try {
                            JSONObject jo = new JSONObject();
                            if ("0".equals(loginResult) || "-1".equals(loginResult)) {
                                jo.put("status", "1");
                                jo.put("loginStatus", loginResult);
                                AppUtil.loadDataAndEnter((Activity) mContext,
                                        "1".equals(setGesture));
                            } else {
                                jo.put("status", "0");
                                jo.put("loginStatus", loginResult);
                            }
                            params.put(PARAMS_ERR_MSG, jo.toString());
                            jsonRes.put(PARAMS_PARAMS, params);
                        } catch (JSONException e) {
                            Logger.error(AppConfig.logTag, e.getMessage(), e);
                        }
                        Message var = Message.obtain();
                        var.what = 1;
                        var.obj = jsonRes;
                        mHandler.sendMessage(var);
                    }

                    // Left empty: this flow answers the page only from onLogined.
                    @Override
                    public void onCheckContactsed(String flag, String tokenId, String msgCount,
                                                  String antispam) {

                    }
                });
    }

    /**
     * Single-method callback used by the calendar helpers and the dynamic dealers. res becomes
     * err_msg unchanged.
     */
    public interface ResultListener {
        public void deal(String res);
    }

    /**
     * Works only when mContext is a BaseActivity or FragmentBaseActivity; any other context shows
     * nothing.
     */
    private void showProgressDialog(int resId, boolean cancelable) {
        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).showProgressDialog(resId, cancelable);
        } else if (mContext instanceof FragmentBaseActivity) {
            ((FragmentBaseActivity) mContext).showLoading(resId, cancelable);
        }
    }

    /**
     * Hides the dialog through the same two activity types that showProgressDialog uses.
     */
    private void hideProgressDialog() {
        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).hideProgressDialog();
        } else if (mContext instanceof FragmentBaseActivity) {
            ((FragmentBaseActivity) mContext).hideLoading();
        }
    }

    /**
     * 图片预览
     */
    private void viewPicFile(JSONObject jsReq, JSONObject jsres) {
        // jsReq is the request's params object. index is 1-based and must be all digits, and
        // piclist must be a non-empty array; index "2" gives position 1. Entries without picurl,
        // or with an empty one, are skipped. If none remain, the reply is status 0 and nothing
        // opens.
        try {
            JSONObject params = new JSONObject();
            JSONObject object = new JSONObject();
            if (jsReq.has("index") && !TextUtils.isEmpty(jsReq.getString(
                    "index")) && TextUtils.isDigitsOnly(jsReq.getString(
                    "index")) && jsReq.has("piclist") && jsReq.getJSONArray("piclist").length() != 0) {
                int position = jsReq.getInt("index") - 1;
                JSONArray photoArr = jsReq.getJSONArray("piclist");
                ArrayList<AdvertiseImage> iamgeArr = new ArrayList<>();
                for (int i = 0; i < photoArr.length(); i++) {
                    JSONObject photoJson = photoArr.getJSONObject(i);
                    String photoUrl = "";
                    if (photoJson.has("picurl")) {
                        photoUrl = photoJson.getString("picurl");
                    }
                    if (!TextUtils.isEmpty(photoUrl)) {
                        AdvertiseImage image = new AdvertiseImage();
                        image.source = photoUrl;
                        iamgeArr.add(image);
                    }
                }
                if (iamgeArr.size() == 0) {
                    object.put("status", "0");
                } else {
                    Intent intent = new Intent(mContext, Fc_ImageBatchShowActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("photo_list", iamgeArr);
                    mContext.startActivity(intent);
                    object.put("status", "1");
                }
            } else {
                object.put("status", "0");
            }
            params.put(PARAMS_ERR_MSG, object.toString());
            jsres.put(PARAMS_PARAMS, params);
        } catch (JSONException e) {
            Logger.error(AppConfig.logTag, e.getMessage(), e);
        }

        // Posted after the try, so a reply goes out even when parsing fails. In that case __params
        // was never set on it.
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = jsres;
        mHandler.sendMessage(msg);
    }

    /**
     * Paged read of cached form items for mAppId and fncode under the current username. itemseq is
     * 1-based: itemseq 1 with itemnum 10 asks for offset 0 and size 10. itemstatus "0" means any
     * status, and other values filter by that status. A missing key answers status 0.
     */
    private void qryAppFormCacheList(JSONObject jsExe, JSONObject jsres) {
        JSONObject params = new JSONObject();
        JSONObject object = new JSONObject();
        try {
            String fncode = jsExe.getString("fncode");
            String itemstatus = jsExe.getString("itemstatus");
            int startidx = jsExe.getInt("itemseq") - 1;
            int countsize = jsExe.getInt("itemnum");
            CacheDataHelper cacheDataHelper = new CacheDataHelper(AccountData.getInstance().getUsername());
            HashMap<String, CacheInfoData> list = null;
            if ("0".equals(itemstatus)) {
                list = cacheDataHelper.findAllDataByLimit(mAppId, fncode, startidx, countsize);
            } else {
                list = cacheDataHelper.findAllDataByLimit(mAppId, fncode, itemstatus, startidx, countsize);
            }
            // Items follow the key order of the returned map. Null entries are skipped, so the
            // reply's itemnum counts only the items actually returned.
            Iterator<String> keyset = list.keySet().iterator();
            JSONArray jsArray = new JSONArray();
            while (keyset.hasNext()) {
                String itemid = keyset.next();
                CacheInfoData cacheInfo = list.get(itemid);
                if (cacheInfo == null) {
                    continue;
                }
                JSONObject item = new JSONObject();
                item.put("itemid", cacheInfo.itemid);
                item.put("content", cacheInfo.content);
                item.put("attachment", cacheInfo.attachment);
                item.put("itemstatus", cacheInfo.status);
                jsArray.put(item);
            }
            object.put("status", "1");
            object.put("itemnum", jsArray.length());
            object.put("itemlist", jsArray);
            params.put(PARAMS_ERR_MSG, object.toString());
            jsres.put(PARAMS_PARAMS, params);
        } catch (JSONException e) {
            Logger.error(AppConfig.logTag, e.getMessage(), e);
            try {
                object.put("status", "0");
                params.put(PARAMS_ERR_MSG, object.toString());
                jsres.put(PARAMS_PARAMS, params);
            } catch (JSONException e1) {
                Logger.error(AppConfig.logTag, e1.getMessage(), e1);
            }
        }

        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = jsres;
        mHandler.sendMessage(msg);
    }

    /**
     * Returns only the item ids, using the same mAppId, fncode and itemstatus rule as the paged
     * query but with no paging. Empty ids are left out.
     */
    private void qryAppFormCacheIdx(JSONObject jsExe, JSONObject jsres) {
        JSONObject params = new JSONObject();
        JSONObject object = new JSONObject();
        try {
            String fncode = jsExe.getString("fncode");
            String itemstatus = jsExe.getString("itemstatus");
            CacheDataHelper cacheDataHelper = new CacheDataHelper(AccountData.getInstance().getUsername());
            HashMap<String, CacheInfoData> list = null;
            if ("0".equals(itemstatus)) {
                list = cacheDataHelper.findAllData(mAppId, fncode);
            } else {
                list = cacheDataHelper.findAllData(mAppId, fncode, itemstatus);
            }
            Iterator<String> keyset = list.keySet().iterator();
            JSONArray jsArray = new JSONArray();
            while (keyset.hasNext()) {
                String itemid = keyset.next();
                if (TextUtils.isEmpty(itemid)) {
                    continue;
                }
                jsArray.put(itemid);
            }
            object.put("status", "1");
            object.put("itemlist", jsArray);
            params.put(PARAMS_ERR_MSG, object.toString());
            jsres.put(PARAMS_PARAMS, params);
        } catch (JSONException e) {
            Logger.error(AppConfig.logTag, e.getMessage(), e);
            try {
                object.put("status", "0");
                params.put(PARAMS_ERR_MSG, object.toString());
                jsres.put(PARAMS_PARAMS, params);
            } catch (JSONException e1) {
                Logger.error(AppConfig.logTag, e1.getMessage(), e1);
            }
        }

        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = jsres;
        mHandler.sendMessage(msg);
    }

    /**
     * Returns full items for the ids in itemidlist, in that list's order. It loads every item of
     * fncode whatever its status and looks each id up in that map; ids not found are skipped. Each
     * entry is cast to String.
     */
    private void qryAppFormCache(JSONObject jsExe, JSONObject jsres) {
        JSONObject params = new JSONObject();
        JSONObject object = new JSONObject();
        try {
            String fncode = jsExe.getString("fncode");
            JSONArray itemidlist = jsExe.getJSONArray("itemidlist");
            JSONArray jsArray = new JSONArray();
            CacheDataHelper cacheDataHelper = new CacheDataHelper(AccountData.getInstance().getUsername());
            HashMap<String, CacheInfoData> list = cacheDataHelper.findAllData(mAppId, fncode);
            for (int i = 0; i < itemidlist.length(); i++) {
                CacheInfoData cacheInfo = list.get((String) itemidlist.get(i));
                if (cacheInfo == null) {
                    continue;
                }
                JSONObject item = new JSONObject();
                item.put("itemid", cacheInfo.itemid);
                item.put("content", cacheInfo.content);
                item.put("attachment", cacheInfo.attachment);
                item.put("itemstatus", cacheInfo.status);
                jsArray.put(item);
            }
            object.put("status", "1");
            object.put("itemlist", jsArray);
            params.put(PARAMS_ERR_MSG, object.toString());
            jsres.put(PARAMS_PARAMS, params);
        } catch (JSONException e) {
            Logger.error(AppConfig.logTag, e.getMessage(), e);
            try {
                object.put("status", "0");
                params.put(PARAMS_ERR_MSG, object.toString());
                jsres.put(PARAMS_PARAMS, params);
            } catch (JSONException e1) {
                Logger.error(AppConfig.logTag, e1.getMessage(), e1);
            }
        }

        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = jsres;
        mHandler.sendMessage(msg);
    }

    /**
     * itemid selects the scope. A non-empty id deletes that one item. An empty id with itemstatus
     * "0" deletes every item of fncode one key at a time. An empty id with any other status
     * deletes by that status. fncode, itemstatus and itemid must all be present, whichever path
     * runs.
     */
    private void delAppFormCache(JSONObject jsExe, JSONObject jsres) {
        JSONObject params = new JSONObject();
        JSONObject object = new JSONObject();
        try {
            String fncode = jsExe.getString("fncode");
            String itemstatus = jsExe.getString("itemstatus");
            String itemid = jsExe.getString("itemid");
            CacheDataHelper cacheDataHelper = new CacheDataHelper(AccountData.getInstance().getUsername());
            if (TextUtils.isEmpty(itemid)) {
                if ("0".equals(itemstatus)) {
                    for (String key : cacheDataHelper.findAllData(mAppId, fncode).keySet()) {
                        cacheDataHelper.deleteByItemId(mAppId, fncode, key);
                    }
                } else {
                    cacheDataHelper.deleteByItemStatus(mAppId, fncode, itemstatus);
                }
            } else {
                cacheDataHelper.deleteByItemId(mAppId, fncode, itemid);
            }
            object.put("status", "1");
            params.put(PARAMS_ERR_MSG, object.toString());
            jsres.put(PARAMS_PARAMS, params);
        } catch (JSONException e) {
            Logger.error(AppConfig.logTag, e.getMessage(), e);

            try {
                object.put("status", "0");
                params.put(PARAMS_ERR_MSG, object.toString());
                jsres.put(PARAMS_PARAMS, params);
            } catch (JSONException e1) {
                Logger.error(AppConfig.logTag, e1.getMessage(), e1);
            }
        }

        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = jsres;
        mHandler.sendMessage(msg);
    }

    /**
     * Adds one cached item under mAppId and the current username. fncode, itemid, content and
     * attachment are all required strings; a missing one answers status 0. Status 1 is set once
     * addData returns.
     */
    private void insAppFormCache(JSONObject jsExe, JSONObject jsres) {
        JSONObject params = new JSONObject();
        JSONObject object = new JSONObject();
        try {
            String fncode = jsExe.getString("fncode");
            String itemid = jsExe.getString("itemid");
            String content = jsExe.getString("content");
            String attachment = jsExe.getString("attachment");
            CacheDataHelper cacheDataHelper = new CacheDataHelper(AccountData.getInstance().getUsername());
            cacheDataHelper.addData(mAppId, fncode, itemid, content, attachment);
            object.put("status", "1");
            params.put(PARAMS_ERR_MSG, object.toString());
            jsres.put(PARAMS_PARAMS, params);
        } catch (JSONException e) {
            Logger.error(AppConfig.logTag, e.getMessage(), e);

            try {
                object.put("status", "0");
                params.put(PARAMS_ERR_MSG, object.toString());
                jsres.put(PARAMS_PARAMS, params);
            } catch (JSONException e1) {
                Logger.error(AppConfig.logTag, e1.getMessage(), e1);
            }
        }

        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = jsres;
        mHandler.sendMessage(msg);
    }

    /**
     * Opens an offline web app. appid must be non-empty, and then path is required too. The start
     * is posted with runOnUiThread, so mContext must be an Activity, and the reply reports status
     * 1 before the activity has started. The title extra is always empty.
     */
    private void invokeOfflineWebApp(JSONObject jsReq, JSONObject jsres) {
        try {
            JSONObject params = new JSONObject();
            JSONObject object = new JSONObject();
            if (jsReq.has("appid") && !TextUtils.isEmpty(jsReq.getString("appid"))) {
                final String appid = jsReq.getString("appid");
                final String path = jsReq.getString("path");
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(mContext, WebAppActivity.class);
                        intent.putExtra("title", "");
                        intent.putExtra("appid", appid);
                        intent.putExtra("path", path);
                        mContext.startActivity(intent);
                    }
                });
                object.put("status", "1");
            } else {
                object.put("status", "0");
            }
            params.put(PARAMS_ERR_MSG, object.toString());
            jsres.put(PARAMS_PARAMS, params);
        } catch (JSONException e) {
            Logger.error(AppConfig.logTag, e.getMessage(), e);
        }
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = jsres;
        mHandler.sendMessage(msg);
    }
}
