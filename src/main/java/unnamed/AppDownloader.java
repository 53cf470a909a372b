package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an app package into a folder, on the calling thread, reporting to a DownloadListener.
 * A web app package is written as "&lt;name&gt;_temp" and renamed by the caller once complete.
 * setRunning(false) (or setDownloading(false)) pauses: the running download stops.
 */
public class AppDownloader {

    private static final int TIMEOUT = 30 * 1000;

    private final Context context;
    private volatile boolean running;
    private volatile boolean completed;

    public AppDownloader(Context context) {
        this.context = context;
    }

    public boolean download(String url, File dir, DownloadListener listener) {
        return download(url, dir, listener, false);
    }

    /**
     * @return true when the whole file arrived
     */
    public boolean download(String url, File dir, DownloadListener listener, boolean isWeb) {
        running = true;
        completed = false;
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            if (!dir.exists() && !dir.mkdirs()) {
                throw new java.io.IOException("cannot create " + dir);
            }
            // Named as AppCenterManager names the package: the text after the url's last "/".
            String name = PersonAppAdapter.getFileName(url);
            File target = new File(dir, isWeb ? AppCenterManager.stripExtension(name) + "_temp" : name);
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + code);
            }
            int total = conn.getContentLength();
            if (listener != null) {
                listener.onStart(total);
            }
            in = conn.getInputStream();
            out = new FileOutputStream(target);
            byte[] buf = new byte[8 * 1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                if (!running) {
                    return false;
                }
                out.write(buf, 0, n);
                if (listener != null) {
                    listener.onProgress(n, DownloadListener.ACTION_INCREMENT);
                }
            }
            completed = true;
            return true;
        } catch (Exception e) {
            Logger.e(AppConfig2.logTag, "download failed: " + url, e);
            if (listener != null) {
                listener.onProgress(0, DownloadListener.ACTION_FAILED);
            }
            return false;
        } finally {
            running = false;
            try {
                if (out != null) out.close();
                if (in != null) in.close();
            } catch (Exception ignored) {
            }
            if (conn != null) conn.disconnect();
        }
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void setDownloading(boolean downloading) {
        this.running = downloading;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }
}
