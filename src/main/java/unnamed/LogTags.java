/*
 * Holds app-wide settings shared as static fields: log tags, cache-key prefixes, API version
 * strings, on/off switches, and directories on external storage. Every path is built once at class
 * load from the storage root, the package name and subfolders. Because of that, the first use of
 * the class calls MyApplication.getInstance(). Many names point to the same folder, so they share
 * files.
 */
package unnamed;

import android.os.Environment;

import com.ralreno.oncon.application.MyApplication;

import java.io.File;

public class LogTags {
    /** 日志标签 */
    public static String logTag = AppConfig2.logTag;
    /**
     * Like logTag, TAG reads AppConfig2.logTag at class load. Because TAG is final, a later change
     * to logTag does not reach TAG.
     */
    public static final String TAG = AppConfig2.logTag;
    /** 应用标签，启动时改为包名 */
    public static String appTag = AppConfig2.logTag;
    /** 缓存键前缀：全部联系人好友、已注册好友 */
    public static String allPrefix = AppConfig2.allPrefix;
    /**
     * The prefix for registered friends, kept as a literal, while allPrefix comes from AppConfig2.
     */
    public static String regPrefix = "reg_";
    /**
     * This value is also copied into putBlogVersion when the class loads.
     */
    public static String feedApiVersion = "3.0";
    public static String spaceApiVersion = "4.0";
    public static String chatApiVersion = "2.0";
    public static String contactApiVersion = "2.0";
    public static String groupApiVersion = "2.0";
    /**
     * A path relative to a server base, not a directory on the device.
     */
    public static String SPACE_PIC_JSON_PATH = "/feed/spacePic.json";

    //音乐图片
    public static final String MUSIC_PIC_DIR = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + File.separator
            + MyApplication.getInstance().getPackageName() + File.separator + "pic" + File.separator + "music" + File.separator;
    /** Where chat's music messages keep their album thumbnails ("small_" + song file). */
    public static final String dir = MUSIC_PIC_DIR;
    /** Whether group messages show how many members have not read them yet. */
    public static boolean readStatusEnabled = true;
    //缓存图片路径
    public static final String FRIEND_CIRCLE_PIC_DIR = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + File.separator
            + MyApplication.getInstance().getPackageName() + File.separator + "pic" + File.separator + "friendcircle" + File.separator;
    //文件存放路径
    public static final String TEMP_DIR = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + File.separator
            + MyApplication.getInstance().getPackageName() + File.separator + "oncon" + File.separator + "temp" + File.separator;
    //空间背景图片缓存路径，原始图片
    public static final String COVER_TEMP_FILE = Environment
            .getExternalStorageDirectory().getAbsolutePath() + File.separator
            + MyApplication.getInstance().getPackageName() + File.separator + "pic"
            + File.separator + "friendcircle" + File.separator + "cover"
            + File.separator + "temp_currentCover.jpg";
    //空间背景图片缓存路径，裁剪后图片
    public static final String COVER_DIR = Environment
            .getExternalStorageDirectory().getAbsolutePath() + File.separator
            + MyApplication.getInstance().getPackageName() + File.separator + "pic"
            + File.separator + "friendcircle" + File.separator + "cover"
            + File.separator;

    /**
     * The parent of the music, friend-circle and cover picture folders, in the form "<storage
     * root>/<package>/pic/".
     */
    public static final String PIC_DIR = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + File.separator
            + MyApplication.getInstance().getPackageName() + File.separator + "pic" + File.separator;

    /**
     * A folder under the package directory, beside pic, oncon, video and log.
     */
    public static final String CNF_DIR = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + File.separator
            + MyApplication.getInstance().getPackageName() + File.separator + "cnffile" + File.separator;

    /**
     * Read once at class load. packageName is copied from it, so changing PACKAGE_NAME later
     * leaves packageName as it was.
     */
    public static String PACKAGE_NAME = MyApplication.getInstance().getPackageName();

    /** Log tag for code with no tag of its own. */
    public static final String DEFAULT_TAG = AppConfig2.logTag;
    /** Same as PACKAGE_NAME. */
    public static String packageName = PACKAGE_NAME;
    /** Local copies of the friend-circle pictures shown on contact cards (avatar wall). */
    public static final String avatarDir = FRIEND_CIRCLE_PIC_DIR;
    /**
     * The same folder as FRIEND_CIRCLE_PIC_DIR and avatarDir.
     */
    public static final String localImageDir = FRIEND_CIRCLE_PIC_DIR;
    /** Files of the account's cloud storage (message backups) kept on the device. */
    public static final String storageDir = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + File.separator
            + MyApplication.getInstance().getPackageName() + File.separator + "oncon" + File.separator + "storage" + File.separator;

    /** 加密登录密码的公钥编号及公钥，与 AppConfig2 相同 */
    public static String publicKeyId = AppConfig2.publicKeyId;
    /**
     * A copy of AppConfig2's value taken at class load. Later changes to either field do not reach
     * the other.
     */
    public static String publicKey = AppConfig2.publicKey;
    /** 应用在存储卡上的目录名 */
    public static String appDirName = AppConfig2.appDirName;
    /** 网络请求日志标签 */
    public static String requestTag = AppConfig2.logTag + "_request";
    /**
     * Holds the same value as logTag, TAG and DEFAULT_TAG.
     */
    public static String tag = AppConfig2.logTag;

    /** 朋友圈与空间接口版本：评论、删除评论、读取、发表、分享 */
    public static String addCommentVersion = "2.0";
    /**
     * Only putBlogVersion differs from "2.0": it follows feedApiVersion and is "3.0".
     */
    public static String deleteCommentVersion = "2.0";
    public static String getBlogVersion = "2.0";
    /**
     * This copies the value, not a link, so changing feedApiVersion after class load does not
     * change this field.
     */
    public static String putBlogVersion = feedApiVersion;
    public static String shareBlogVersion = "2.0";
    /** 按手机号查好友的接口路径（相对 circleApiBaseUrl） */
    public static String friendsByPhonePath = "/friend/listByPhone.json";
    /** 圈子主页地址，后接圈子编号 */
    public static String clubUrl = AppConfig2.clubUrl + "/index?clubId=";

    /** 朋友圈图片的本地缓存目录：按服务器上的文件名存放 */
    public static final String imageBaseUrl = FRIEND_CIRCLE_PIC_DIR;
    /**
     * This, imageBaseUrl, imageDir and localDir all hold the local friend-circle picture folder.
     */
    public static final String imageCacheDir = FRIEND_CIRCLE_PIC_DIR;
    public static final String imageDir = FRIEND_CIRCLE_PIC_DIR;
    public static final String localDir = FRIEND_CIRCLE_PIC_DIR;
    /** 朋友圈视频目录：上传的视频与播放时下载的视频 */
    public static final String videoDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
            + MyApplication.getInstance().getPackageName() + File.separator + "video" + File.separator;
    /**
     * The same folder as videoDir.
     */
    public static final String videoCacheDir = videoDir;
    /** 下载文件目录 */
    public static final String DOWNLOAD_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
            + MyApplication.getInstance().getPackageName() + File.separator + "oncon" + File.separator + "download" + File.separator;
    /** 日志文件目录 */
    public static final String logDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
            + MyApplication.getInstance().getPackageName() + File.separator + "log" + File.separator;
    /** 自己空间的封面图片（裁剪后） */
    public static final String COVER_PATH = COVER_DIR + "currentCover.jpg";

    /** 开关：群空间入口、应用数据加载与同步 */
    public static boolean groupSpaceEnabled = true;
    /**
     * Both switches start as true.
     */
    public static boolean loadEnabled = true;
    public static boolean syncEnabled = true;
    /** 登录时清除手势密码；下次回到前台时跳过手势锁 */
    public static boolean clearGestureOnLogin = false;
    /**
     * Both gesture flags start as false.
     */
    public static boolean skipGestureLock = false;
    /** 网页应用状态：只用网页模式、网页在前台 */
    public static boolean webOnlyMode = false;
    /**
     * Both web flags start as false.
     */
    public static boolean webActive = false;

    /** 网页应用的下拉刷新方式 */
    public enum RefreshMode {
        /** 下拉刷新整个页面 */
        ALL_PAGE_REFRESH,
        /** 不下拉刷新，由页面自己刷新 */
        NONE
    }

    /**
     * Starts as ALL_PAGE_REFRESH.
     */
    public static RefreshMode refreshMode = RefreshMode.ALL_PAGE_REFRESH;
}
