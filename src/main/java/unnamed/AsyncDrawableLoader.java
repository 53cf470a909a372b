package unnamed;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ralreno.oncon.application.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures off the main thread and hands them back on it: a remote picture kept in a local
 * file (fetched once, then read from the file), a picture file as a small thumbnail, or the icon
 * of an apk file. Loaded drawables are kept by key while the process lives.
 */
public class AsyncDrawableLoader {

    /** loadImage: the file is a picture, shown as a thumbnail. */
    public static final int TYPE_IMAGE = 3015;
    /** loadImage: the file is an apk, shown with its app icon. */
    public static final int TYPE_APK = 3024;

    private static final int THUMB_SIZE = 160;

    public interface ImageCallback {
        void onImageLoaded(Drawable drawable, String key);
    }

    private static AsyncDrawableLoader instance;

    private final Map<String, Drawable> cache = new HashMap<String, Drawable>();
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized AsyncDrawableLoader getInstance() {
        if (instance == null) {
            instance = new AsyncDrawableLoader();
        }
        return instance;
    }

    /**
     * The picture at url, kept in localPath: read from the file when it is there, else fetched
     * into it. The callback gets null when neither works.
     */
    public void loadDrawable(final String url, final String localPath, final ImageCallback callback) {
        load(localPath, callback, new Loader() {
            @Override
            public Drawable load() throws Exception {
                File file = new File(localPath);
                if (!file.exists() && !TextUtils.isEmpty(url)) {
                    download(url, file);
                }
                Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(localPath) : null;
                return bitmap == null ? null : new BitmapDrawable(MyApplication.getInstance().getResources(), bitmap);
            }
        });
    }

    /** The local file at path as a thumbnail (TYPE_IMAGE) or as its app's icon (TYPE_APK). */
    public void loadImage(final String path, final ImageCallback callback, final int type) {
        load(type + ":" + path, callback, new Loader() {
            @Override
            public Drawable load() {
                if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                    return null;
                }
                return type == TYPE_APK ? apkIcon(path) : thumbnail(path);
            }
        });
    }

    private interface Loader {
        Drawable load() throws Exception;
    }

    private void load(final String key, final ImageCallback callback, final Loader loader) {
        Drawable cached;
        synchronized (cache) {
            cached = cache.get(key);
        }
        if (cached != null) {
            callback.onImageLoaded(cached, key);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Drawable drawable = null;
                try {
                    drawable = loader.load();
                } catch (Exception e) {
                    Logger.error(LogTags.TAG, "image load failed: " + key, e);
                }
                if (drawable != null) {
                    synchronized (cache) {
                        cache.put(key, drawable);
                    }
                }
                final Drawable result = drawable;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onImageLoaded(result, key);
                    }
                });
            }
        });
    }

    private static void download(String url, File file) throws Exception {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        File temp = new File(file.getPath() + ".tmp");
        InputStream in = conn.getInputStream();
        OutputStream out = new FileOutputStream(temp);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            out.close();
            in.close();
            conn.disconnect();
        }
        temp.renameTo(file);
    }

    private static Drawable thumbnail(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= THUMB_SIZE && options.outHeight / (sample * 2) >= THUMB_SIZE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return bitmap == null ? null : new BitmapDrawable(MyApplication.getInstance().getResources(), bitmap);
    }

    private static Drawable apkIcon(String path) {
        PackageManager pm = MyApplication.getInstance().getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(path, 0);
        if (info == null || info.applicationInfo == null) {
            return null;
        }
        ApplicationInfo app = info.applicationInfo;
        app.sourceDir = path;
        app.publicSourceDir = path;
        return app.loadIcon(pm);
    }
}
