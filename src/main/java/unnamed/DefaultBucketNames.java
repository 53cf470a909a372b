package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The app's storage buckets on external storage, each a folder under the app directory:
 * 0 cache, 1 pictures, 2 audio, 3 video, 4 downloads. A bucket that does not exist yet is
 * created when it is asked for.
 */
public class DefaultBucketNames {

    public static final int BUCKET_CACHE = 0;
    public static final int BUCKET_PICTURE = 1;
    public static final int BUCKET_AUDIO = 2;
    public static final int BUCKET_VIDEO = 3;
    public static final int BUCKET_DOWNLOAD = 4;

    private static final String[] NAMES = {"cache", "images", "audio", "video", "download"};

    /**
     * The bucket's folder without a trailing separator.
     */
    public static String getDirPath(Context context, int bucket) {
        String name = bucket >= 0 && bucket < NAMES.length ? NAMES[bucket] : NAMES[BUCKET_CACHE];
        File root;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            root = new File(Environment.getExternalStorageDirectory(), AppConfig2.appDirName + File.separator + "oncon");
        } else {
            // Without external storage the buckets live in the app's private files folder.
            root = new File(context.getFilesDir(), "oncon");
        }
        File dir = new File(root, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * The bucket's folder ending with a separator, ready to take a file name.
     */
    public static String getBucketDir(Context context, int bucket) {
        return getDirPath(context, bucket) + File.separator;
    }

    /**
     * A fresh path in the video bucket for a thumbnail that a video does not have yet.
     */
    public static String getDefaultThumbnailPath(Context context) {
        return getBucketDir(context, BUCKET_VIDEO) + "thumbnail_" + System.currentTimeMillis() + ".jpg";
    }
}
