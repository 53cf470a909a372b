package unnamed;

import android.os.Environment;

import java.io.File;

/**
 * 缓存路径
 */
public class CachePaths {
    /**
     * 新闻图片目录
     */
    public static final String newsPicDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + AppConfig2.logTag + File.separator + "pic" + File.separator + "news"
            + File.separator;
    /**
     * 数据库目录
     */
    public static final String databaseDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + AppConfig2.logTag + File.separator + "databases";
    /**
     * Mutable and unset here, unlike the final paths around it.
     */
    public static String selectedPath;
    /**
     * 表情图片目录
     */
    public static final String facePicDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + AppConfig2.logTag + File.separator + "pic" + File.separator + "face"
            + File.separator;
    /**
     * 更新版本目录
     */
    public static final String newVersionDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + AppConfig2.logTag + File.separator + "newversion"
            + File.separator;
    /**
     * 图片目录
     */
    public static final String picDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + AppConfig2.logTag + File.separator + "pic" + File.separator;

    /**
     * 聊天图片缓存目录
     */
    public static final String cacheDir = picDir + "cache" + File.separator;
    /**
     * 表情下载目录
     */
    public static final String FACE_PATH = facePicDir;
    /**
     * 图片下载目录
     */
    public static final String imageDir = picDir + "download" + File.separator;
    /**
     * 安装包下载目录
     */
    public static final String downloadDir = newVersionDir;
    /**
     * Which third-party account the current login came through ("0", "1", "5", "6"); empty for
     * an own account.
     */
    public static String thirdPartyLoginType = "";
    /**
     * The user type whose stored credential a session refresh sends.
     */
    public static String userType = "";

    static {
        // Does not wait for external storage; the directory is only created when it is mounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Only the database directory is created here; the picture and version directories must be
            // made by their users.
            File database_dir = new File(databaseDir);
            if (!database_dir.exists()) {
                database_dir.mkdirs();
            }
        }
    }

}
