package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.ralreno.oncon.application.MyApplication;

/**
 * 应用的全局配置：功能开关、目录名、密钥与服务器地址。
 * <p>
 * Every server address is a setting. It is looked up, in this order, as the system property
 * "oncon.&lt;key&gt;", the manifest meta-data "&lt;key&gt;", and the SharedPreferences file
 * "app_config"; when none holds it, it is built from the base address "server_url" (itself a
 * setting, by default this machine). The addresses that the server hands out after login
 * (AppUtil.applyServerConfig) overwrite these fields at run time.
 */
public class AppConfig2 {

    /** 日志标签，启动时改为包名 */
    public static String logTag = "com.ralreno.oncon";
    public static String LOG_TAG = logTag;
    public static String TAG = logTag;
    /** 调试功能（网络检查提示等） */
    public static boolean debugEnabled = false;

    // ------------------------------------------------------------------
    // 包名、版本与目录
    // ------------------------------------------------------------------
    public static String packageName = "com.ralreno.oncon";
    /** 启动时写入的真实包名 */
    public static String appPackageName = packageName;
    public static String appId = setting("app_id", "oncon");
    public static String appVersion = versionName();
    public static String versionSuffix = "";
    public static boolean showVersionSuffix = false;
    /** 启动时写入的 versionCode */
    public static String buildNumber = "";

    /** SD卡上的应用根目录名，照片、临时文件等放在 &lt;目录&gt;/oncon/ 下 */
    public static String appDir = packageName;
    public static String appDirName = appDir;
    public static String appDirectory = appDir;
    public static String rootDirName = appDir;
    public static String picFolder = appDir;

    // ------------------------------------------------------------------
    // 服务器地址（均为设置项）
    // ------------------------------------------------------------------
    /** 所有默认地址的基础地址 */
    public static String serverUrl = setting("server_url", "http://localhost:8080");

    /** 应用服务器 JSON 接口地址（服务器配置中的 common_https），OnconServiceClient 的默认地址 */
    public static String commonHttpsUrl = url("common_https", "/interface");
    /** 文件服务的上传、下载、删除地址（服务器配置中的 UPLOAD_URL、DOWNLOAD_URL） */
    public static String fileUploadUrl = url("UPLOAD_URL", "/plugins/fileproxy/fileproxy?type=upload&fileNameOrId=");
    public static String fileDownloadUrl = url("DOWNLOAD_URL", "/files/");
    public static String fileDeleteUrl = url("DELETE_URL", "/plugins/fileproxy/fileproxy?type=delete&fileNameOrId=");
    public static String circleApiBaseUrl = url("circleApiBaseUrl", "/circle");
    public static String circleMediaUrl = url("circleMediaUrl", "/media/");
    /** 音乐的歌曲和封面图片所在地址（歌曲信息中的路径接在其后） */
    public static String musicMediaUrl = url("music_media_url", "/music/");
    public static String clubUrl = url("clubUrl", "/club");
    public static String officeUrl = url("officeUrl", "/h5/office");
    public static String builtTeamUrl = url("builtTeamUrl", "/h5/team/create");
    public static String managementUrl = url("managementUrl", "/h5/team/manage");
    public static String exitCompanyUrl = url("exitCompanyUrl", "/h5/team/exit");
    public static String orgManageUrl = url("orgManageUrl", "/h5/org/manage");
    public static String createActivityUrl = url("createActivityUrl", "/h5/activity/create");
    public static String createTopicUrl = url("createTopicUrl", "/h5/topic/create");
    public static String editSchoolInfoUrl = url("editSchoolInfoUrl", "/h5/school/edit");
    public static String weexIndexUrl = url("weex_index", "/index.js");
    public static String conferenceServiceUrl = url("conferenceServiceUrl", "/conference/report");
    public static String conferencePluginUrl = url("conference_plugin", "/plugins/conferenceService/conferenceservice");
    /** 视频会议推流地址前缀（后接用户名；成员的播放地址为前缀加其手机号） */
    public static String confPushUrl = setting("conf_push_url",
            "rtmp://" + android.net.Uri.parse(serverUrl).getHost() + ":1935/live/");
    /** 电话会议的拨入号码（用会议密码拨入） */
    public static String confDialInNumber = setting("conf_dial_in", "01000000000");
    public static String contactPutUrl = url("contactPutUrl", "/contact/put");
    public static String contactGetUrl = url("contactGetUrl", "/contact/get");
    public static String interpersonShareUrl = url("interpersonShareUrl", "/card/");
    /** 个人名片二维码内容的前缀（服务器配置中的 QRCODE_PREFIX） */
    public static String QRCODE_PREFIX = url("QRCODE_PREFIX", "/qrcode/card?c=");
    public static String feedbackUrl = url("feedbackUrl", "/h5/feedback");
    public static String saveSignInUrl = url("saveSignInUrl", "/sign/other");
    public static String signInOutUploadUrl = url("signInOutUploadUrl", "/sign/upload");
    public static String smsPushUrl = url("smsPushUrl", "/mas/push");
    /** 短信发送记录查询地址（HistoryActivity） */
    public static String masQueryUrl = url("masQueryUrl", "/mas/query");
    /** 支付服务地址（PaymentApi，支付页与支付密码） */
    public static String payUrl = url("payUrl", "/pay/hczj/fun/v1.0");
    public static String redPacketHelpUrl = url("redPacketHelpUrl", "/h5/luckypacket/help");
    /** 商城（MallApi）：接口 cgi-bin/、商品页 goods/、订单页 orderlist/ 所在的地址 */
    public static String mallUrl = url("mallUrl", "/shop/");
    public static String moneyPageUrl = url("moneyPageUrl", "/weex/money.js");
    public static String nfcMallUrl = url("nfcMallUrl", "/h5/nfc/mall");
    public static String NFC_URL = url("NFC_URL", "/h5/nfc");
    public static String APP_STORE_URL = url("APP_STORE_URL", "/h5/appstore?appkey=YOUR_APP_KEY");
    public static String ADD_APP_URL = url("ADD_APP_URL", "/h5/appstore/add");
    /** 外勤模块数据接口的基础地址（服务器配置中的 HTTP_ADDRESS）与文件上传地址（UPLOAD_URL_ONLOC） */
    public static String onlocHttpAddress = url("HTTP_ADDRESS", "/lbs");
    public static String onlocUploadUrl = url("UPLOAD_URL_ONLOC", "/lbs/fileSys/uploadFile?id=");
    /** 网页应用缓存数据的上传地址（CacheDataUploadService，后接请求参数） */
    public static String cacheDataUploadUrl = url("cacheDataUploadUrl", "/cachedata/upload?");

    // ------------------------------------------------------------------
    // 账号、会话与密钥
    // ------------------------------------------------------------------
    /** 单点登录票据 */
    public static String castgc = "";
    public static String loginSession = "";
    public static String cachedCookie = "";
    /** 服务器的 RSA 公钥（X.509，Base64），用于加密网页空间的登录参数 */
    public static String publicKey = setting("public_key",
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCxgq5qvALhoclHjl1tq/ddV3TrjSdo5ccNxIZV+u3DEX5p4yC7sI1PT+PUUSiAM7vOrBUTOQXb5Pdnygns0nP3UxHSCc/hgxxJdafWRyQqU7sRQEqLi1oELybv6EY7Nuw6rI5ybYPIAPL50N5qNI7fa3RTQ8o9tOfDYWfviypetwIDAQAB");
    /** 二维码、本地存储、登录密码等 AES 加密所用的 16 位密钥 */
    public static String publicKeyId = setting("public_key_id", "OnconKeyId201501");
    /** 名片二维码的加密密钥，与解码时所用的 publicKeyId 相同 */
    public static String ENCRYPT_KEY = publicKeyId;
    public static String passwordKey = setting("password_key", "OnconPwdKey20150");
    public static String wxAppId = setting("wx_app_id", "");
    public static String weWorkAppId = setting("wework_app_id", "");
    public static String corpId = setting("wework_corp_id", "");
    public static String agentId = setting("wework_agent_id", "");
    public static String platformName = "android";
    public static String updateChannel = setting("update_channel", "oncon");
    /** 上次登录的账号，退出登录时清空 */
    public static String lastLoginAccount = "";

    /** 特殊账号：团队/小秘书、意见反馈 */
    public static String teamId = "802";
    public static String teamHeadId = teamId;
    public static String feedbackId = "803";
    public static String feedbackData = feedbackId;
    /** 全部联系人缓存键前缀 */
    public static String allPrefix = "all_";
    public static String countryCodePrefix = "0086";
    public static String defaultCountryCode = "+86";

    // ------------------------------------------------------------------
    // 时间与数值
    // ------------------------------------------------------------------
    public static long secondMillis = 30 * 1000L;
    public static long timeoutMillis = 10 * 60 * 1000L;
    public static long syncIntervalMillis = 30 * 60 * 1000L;
    public static long companyListSyncIntervalMillis = 24 * 60 * 60 * 1000L;
    public static long dayMillis = 24 * 60 * 60 * 1000L;
    /** 状态栏着色的透明度 */
    public static int bufferSize = 0;
    public static int statusBarAlpha = bufferSize;
    /** 设置页的退出：0 选择退出或切换账号，1 退出应用，2 切换账号 */
    public static int exitMode = 0;
    /** 联系人列表模式 */
    public static int listMode = 0;

    // ------------------------------------------------------------------
    // 网页
    // ------------------------------------------------------------------
    public enum RefreshMode {
        ALL_PAGE_REFRESH, MAIN_PAGE_REFRESH, DISABLE_ALL_REFRESH
    }

    public enum FinishAction {
        FINISH_WITH_NOTHING, FINISH_WITH_DIALOG, FINISH_WITH_TOAST
    }

    /** 主界面各页签 */
    public enum HomeItem {
        Message, Contact, AppCentre, More
    }

    public static RefreshMode refreshMode = RefreshMode.MAIN_PAGE_REFRESH;
    public static FinishAction finishAction = FinishAction.FINISH_WITH_DIALOG;
    public static boolean backFinishEnabled = true;
    public static boolean webTitleVisible = true;
    public static boolean titleViewFixed = false;
    public static boolean showQuitDialogExtraView = false;
    public static boolean keepWebCache = true;
    public static boolean clearCookiesOnExit = false;
    public static boolean clearCacheOnExit = false;
    public static boolean screenRotationEnabled = false;
    public static boolean supportLandscape = false;
    public static boolean showTitle = true;
    public static boolean disableTitleRefresh = false;
    public static boolean SHOW_TITLE_RIGHT = true;

    // ------------------------------------------------------------------
    // 功能开关
    // ------------------------------------------------------------------
    public static boolean enabled = true;
    public static boolean featureEnabled = true;
    public static boolean imEnabled = true;
    public static boolean locEnabled = true;
    public static boolean sipEnabled = true;
    public static boolean intercomEnabled = true;
    public static boolean cameraEnabled = true;
    public static boolean luckyPacketEnabled = true;
    public static boolean enterpriseCallEnabled = true;
    public static boolean syncConfEnabled = true;
    public static boolean URGE_ENABLED = true;
    public static boolean nfcEnabled = true;
    public static boolean NFC_ENABLED = nfcEnabled;
    public static boolean weexEnabled = true;
    public static boolean umengEnabled = false;
    public static boolean thirdPushEnabled = false;
    public static boolean adsEnabled = true;
    public static boolean locationEnabled = true;
    public static boolean friendCircleEnabled = true;
    public static boolean depCircleEnabled = true;
    public static boolean publicAccountEnabled = true;
    public static boolean publicAccountSyncEnabled = true;
    public static boolean fullInteractEnabled = true;
    public static boolean topContactEnabled = true;
    public static boolean domainEnabled = true;
    public static boolean rightScanEnabled = true;
    public static boolean contactSettingEnabled = true;
    public static boolean createGroupEnabled = true;
    public static boolean createTeamEnabled = true;
    public static boolean nickNameEnabled = true;
    public static boolean nickNameFromServer = true;
    public static boolean fetchNicknameEnabled = true;
    public static boolean enableHeadUpdate = true;
    public static boolean gestureLockEnabled = true;
    public static boolean bindMobileEnabled = true;
    public static boolean smsTransferEnabled = true;
    public static boolean titleMenuEnabled = true;
    public static boolean customMainEnabled = false;
    public static boolean directHome = false;
    public static boolean multiAccount = true;
    public static boolean homepageQueryEnabled = true;
    public static boolean APP_CLASS_ENABLED = true;
    public static boolean CHECK_APP_CLASS_PERMISSION = true;
    public static boolean ALLOW_DEFAULT_COMPANY = false;
    public static boolean LOGIN_DEVICE_CHECK_DISABLED = false;
    public static boolean checkAppStatus = true;
    public static boolean locMonitorEnabled = true;
    public static boolean enableLocation = true;
    public static boolean pagerScrollEnabled = false;
    public static boolean fullScreenEnabled = false;
    public static boolean keepLoginEnabled = true;
    public static boolean forceExit = false;
    /** 手势密码是否暂时停用（网页可切换） */
    public static boolean gestureDisabled = false;
    /** 收藏内容有变化，收藏列表需要重新加载 */
    public static boolean collectionChanged = false;
    public static boolean myCollChanged = false;

    // 同步
    public static boolean synEnabled = true;
    public static boolean syncEnabled = true;
    public static boolean backgroundTaskEnabled = true;
    public static boolean syncCompaniesEnabled = true;
    public static boolean syncAppsEnabled = true;
    public static boolean syncAppClassesEnabled = true;
    public static boolean syncAppGroupsEnabled = true;
    public static boolean syncMoreFuncsEnabled = true;
    public static boolean updateSkinEnabled = true;
    public static boolean uuidSyncEnabled = true;
    public static boolean checkContactSync = true;
    public static boolean groupSyncEnabled = true;
    public static boolean nicknameSyncEnabled = true;

    // 分享
    public static boolean shareToFriendEnabled = true;
    public static boolean shareToCircleEnabled = true;
    public static boolean onconShareEnabled = true;
    public static boolean wxCircleEnabled = false;
    public static boolean weixinEnabled = false;
    public static boolean qzoneEnabled = false;
    public static boolean smsShareEnabled = true;
    public static boolean emailShareEnabled = true;
    public static boolean copyUrlEnabled = true;
    public static boolean shortUrlEnabled = false;

    // 登录与注册
    public static boolean fetchServerAddress = false;
    public static boolean registerLoginActivity = true;
    public static boolean serviceNeedsAutoLogin = true;
    public static boolean useAsyncLogin = false;
    public static boolean useAccountPage = false;
    public static boolean phoneLoginDefault = true;
    public static boolean showExperienceLogin = false;
    public static boolean showLoginSwitch = Boolean.parseBoolean(setting("showLoginSwitch", "false"));
    public static boolean passwordEncryptEnabled = false;
    public static boolean aesPasswordEnabled = false;
    public static boolean encryptPassword = false;
    public static boolean encodePassword = false;
    public static boolean skipBindCheck = false;
    public static boolean useNewApiVersion = true;
    public static boolean showRegDefault = true;
    public static boolean showFindPwdDefault = true;
    public static boolean canCreateEnterDefault = true;
    public static boolean isManageTeamDefault = false;
    public static boolean canChangeMobileDefault = true;

    // 界面
    public static boolean translucentStatusBar = true;
    public static boolean statusBarTranslucent = translucentStatusBar;
    public static boolean immersiveStatusBar = translucentStatusBar;
    public static boolean showFakeStatusBar = false;
    public static boolean fakeStatusBarEnabled = showFakeStatusBar;
    public static boolean showLockLogo = true;
    public static boolean showCompanyName = true;
    public static boolean showModifyNick = true;
    public static boolean showQrcode = true;
    public static boolean showRecently = true;
    public static boolean showP2PAddMember = true;
    public static boolean showSmallDynamicsBar = Boolean.parseBoolean(setting("showSmallDynamicsBar", "false"));
    public static boolean showSchoolCircleBar = Boolean.parseBoolean(setting("showSchoolCircleBar", "false"));
    public static boolean showFriendCircleEntry = true;
    public static boolean showDepRoomEntry = true;
    public static boolean showAddContact = true;
    public static boolean showTopContact = true;
    public static boolean showPublicAccount = true;
    public static boolean showMyBusiness = true;
    public static boolean showMyTeam = true;
    // 设置与“更多”页
    public static boolean showAccountAndSafe = true;
    public static boolean showCloudService = true;
    public static boolean showDisturb = true;
    public static boolean showExitCheckbox = true;
    public static boolean disableExitCheckbox = false;
    public static boolean showFeedback = true;
    public static boolean showLanguageChange = true;
    public static boolean showOfflineMsgNotice = true;
    public static boolean showPrivateConfig = true;
    public static boolean showStorageSpace = true;
    public static boolean showAdvice = true;
    public static boolean showLuckyPacket = true;
    public static boolean showQrCodeLogo = true;
    public static boolean showTellFriends = true;

    /**
     * A server address: the setting named key, or the base address followed by path.
     */
    private static String url(String key, String path) {
        return setting(key, serverUrl + path);
    }

    /**
     * Reads a setting: system property "oncon." + key, then the manifest meta-data, then the
     * "app_config" SharedPreferences, then the given default.
     */
    static String setting(String key, String def) {
        String value = System.getProperty("oncon." + key);
        if (value != null) {
            return value;
        }
        Context context = MyApplication.getInstance();
        if (context != null) {
            try {
                Bundle metaData = context.getPackageManager().getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA).metaData;
                if (metaData != null && metaData.get(key) != null) {
                    return String.valueOf(metaData.get(key));
                }
            } catch (Exception e) {
                // no meta-data: fall through to the preferences
            }
            SharedPreferences prefs = context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
            value = prefs.getString(key, null);
            if (value != null) {
                return value;
            }
        }
        return def;
    }

    private static String versionName() {
        Context context = MyApplication.getInstance();
        if (context != null) {
            try {
                String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                if (name != null) {
                    return name;
                }
            } catch (Exception e) {
                // keep the default below
            }
        }
        return "1.0.0";
    }
}
