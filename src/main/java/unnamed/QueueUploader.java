package unnamed;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Uploads the files of a queue one after another on the calling thread. Progress and each file's
 * outcome are reported through UploadCallback while the queue's isSuccess is still empty; the
 * last report carries the queue's outcome.
 */
public class QueueUploader {

    private static final int TIMEOUT = 30 * 1000;
    private static final int CHUNK = 16 * 1024;

    public interface UploadCallback {
        void onResult(UploadQueue queue, UploadItem item);
    }

    public void upload(UploadQueue queue, UploadCallback callback) {
        boolean allOk = true;
        UploadItem last = null;
        for (UploadItem item : queue.items) {
            last = item;
            if (!TextUtils.isEmpty(item.isSuccess)) {
                // Checked before the upload (no path, missing or empty file).
                allOk = false;
                continue;
            }
            boolean ok = uploadOne(queue, item, callback);
            item.isSuccess = ok ? "YES" : "NO";
            allOk &= ok;
            if (item != queue.items.get(queue.items.size() - 1)) {
                callback.onResult(queue, item);
            }
        }
        queue.isSuccess = allOk ? "YES" : "NO";
        if (!allOk && TextUtils.isEmpty(queue.error)) {
            queue.error = "some files failed";
        }
        callback.onResult(queue, last != null ? last : new UploadItem());
    }

    private boolean uploadOne(UploadQueue queue, UploadItem item, UploadCallback callback) {
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            File file = new File(item.filePath);
            String target = !TextUtils.isEmpty(item.serverUrl) ? item.serverUrl
                    : AppConfig2.circleMediaUrl + "upload?name=" + URLEncoder.encode(file.getName(), "UTF-8");
            conn = (HttpURLConnection) new URL(target).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            if (!TextUtils.isEmpty(item.fileId)) {
                conn.setRequestProperty("fileId", item.fileId);
            }
            conn.setFixedLengthStreamingMode(file.length());
            OutputStream out = conn.getOutputStream();
            in = new FileInputStream(file);
            byte[] buf = new byte[CHUNK];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                item.uploadLength += n;
                queue.uploadLength += n;
                callback.onResult(queue, item);
            }
            out.close();
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                item.error = "HTTP " + code;
                return false;
            }
            return true;
        } catch (Exception e) {
            item.error = e.getMessage();
            Logger.e(AppConfig2.logTag, e.getMessage(), e);
            return false;
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception ignored) {
            }
            if (conn != null) conn.disconnect();
        }
    }
}
