package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 以键为文件名、用 Java 序列化把对象保存在应用私有目录 "objcache" 下。
 */
public class SerializableFileStore {

    private static final String DIR = "objcache";
    /** clearOldCache 删除超过这个时长未更新的缓存 */
    private static final long MAX_AGE_MILLIS = 30L * 24 * 60 * 60 * 1000;

    private static File dir(Context context) {
        File dir = new File(context.getFilesDir(), DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static File file(String key, Context context) {
        String name;
        try {
            name = URLEncoder.encode(String.valueOf(key), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            name = String.valueOf(key);
        }
        return new File(dir(context), name);
    }

    /** 保存对象，成功时返回 true */
    public static synchronized boolean saveObject(Serializable object, String key, Context context) {
        File target = file(key, context);
        File temp = new File(target.getPath() + ".tmp");
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(temp));
            out.writeObject(object);
            out.close();
            out = null;
            return temp.renameTo(target) || (target.delete() && temp.renameTo(target));
        } catch (IOException e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
            temp.delete();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // already failed
                }
            }
        }
    }

    /** 读取对象；没有保存过或无法读取时为 null */
    public static synchronized Object loadObject(String key, Context context) {
        File source = file(key, context);
        if (!source.isFile()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(source));
            return in.readObject();
        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
    }

    public static boolean hasObject(String key, Context context) {
        return file(key, context).isFile();
    }

    public static synchronized boolean deleteObject(String key, Context context) {
        return file(key, context).delete();
    }

    /** 删除超过 30 天未更新的缓存对象 */
    public static synchronized void clearOldCache(Context context) {
        File[] files = dir(context).listFiles();
        if (files == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (File f : files) {
            if (now - f.lastModified() > MAX_AGE_MILLIS) {
                f.delete();
            }
        }
    }
}
