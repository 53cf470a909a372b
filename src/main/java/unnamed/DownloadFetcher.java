/*
 * Serves a file to Glide from a local path, downloading it from the model's url first when that
 * path holds no file. loadData checks the path, calls downloadFromNetwork when needed, and opens a
 * stream on the file. downloadFromNetwork opens an HTTP connection, creates missing parent
 * directories and hands the response body to saveStream, which copies it to the same path. The
 * opened stream is kept in a field for cleanup to close.
 */
package unnamed;

import android.os.Environment;
import android.support.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadFetcher implements DataFetcher<InputStream> {
    private final DownloadModel model;

    private InputStream stream;

    private volatile boolean cancelled;

    public DownloadFetcher(DownloadModel model) {
        super();
        this.model = model;
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
        File destinationFile = new File(model.filePath);
        // An existing file at the path is served as it is, with no download and no size check.
        if (destinationFile.exists()) {
            try {
                stream = new FileInputStream(model.filePath);

                callback.onDataReady(stream);
            } catch (Exception e) {
                callback.onLoadFailed(e);
            }
        } else {
            // When the download fails, the load fails.
            if(downloadFromNetwork()){
                try {
                    stream = new FileInputStream(model.filePath);

                    callback.onDataReady(stream);
                } catch (Exception e) {
                    callback.onLoadFailed(e);
                }
            } else {
                callback.onLoadFailed(new java.io.IOException("download failed: " + model.filePath));
            }
        }
    }

    @Override
    public void cleanup() {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (Exception e) {
            // Ignored
        } finally {
            stream = null;
        }
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    @NonNull
    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        return DataSource.LOCAL;
    }

    /**
     * Returns true when the file exists after a 200 response, or when a file of exactly the
     * reported content length was already at the path; any other outcome, including an exception,
     * returns false.
     */
    private boolean downloadFromNetwork() {
        String fileUrl = model.url;

        boolean success = false;

        String destPath = model.filePath;

        URL url;

        HttpURLConnection conn = null;

        InputStream is = null;

        String fileName = "";
        try {
            int fileSize = 0;

            File destFile = new File(destPath);

            File destDirectory = destFile.getParentFile();

            fileName = destFile.getName();

            url = new URL(fileUrl);

            conn = (HttpURLConnection) url.openConnection();

            // Both timeouts are 1000 * 60 = 60000 ms: one minute to connect and one minute for
            // each read.
            conn.setConnectTimeout(1000 * 60);

            conn.setReadTimeout(1000 * 60);

            conn.setRequestProperty("Content-Type",
                    "text/plain;charset=UTF-8");

            is = conn.getInputStream();

            // getContentLength gives -1 when the server sends no length, and a file length is
            // never negative, so in that case an existing file is always deleted below.
            fileSize = conn.getContentLength();

            Logger.info(AppConfig2.logTag, "fileName=" + fileName
                    + ";filesize=" + fileSize
            );

            // mkdirs creates every missing parent; its result is not checked, so a failure shows
            // up later when the output file cannot be opened.
            if (!destDirectory.exists() && !destDirectory.isDirectory()) {
                destDirectory.mkdirs();
            }

            if (destFile.exists()) {
                long fileLength2 = destFile.length();
                // Example: a 5120-byte file with a reported length of 5120 returns true at once,
                // and finally still closes the stream and disconnects; a 4096-byte file is deleted
                // and downloaded again.
                if (fileLength2 == fileSize) {
                    Logger.info(AppConfig2.logTag, "The file has already exists.");
                    return true;
                } else {
                    Logger.info(AppConfig2.logTag, "The file has already exists, but size="
                            + fileLength2 + ";filesize=" + fileSize
                    );
                    destFile.delete();
                }
            }

            int responseCode = conn.getResponseCode();
            // Only a status of exactly 200 writes the file; any other code that reaches here
            // leaves success false.
            if (200 == responseCode) {
                saveStream(is);
                // Success is judged by whether the file exists, not by saveStream. A write skipped
                // for lack of external storage, or a file deleted after an IOException, therefore
                // counts as failure.
                success = destFile.exists();
            } else {
                success = false;
            }
        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    Logger.error(AppConfig2.logTag, e.getMessage(), e);
                }
            }
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                    Logger.error(AppConfig2.logTag, e.getMessage(), e);
                }
            }
        }

        return success;
    }

    /**
     * Writes only when external storage is mounted. A write failure is logged and the partial file
     * is deleted, so the caller reports failure.
     */
    private void saveStream(InputStream is) {
        boolean flag = false;

        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            flag = true;
        }

        if (flag) {
            FileOutputStream fileOutputStream = null;

            File destFile = new File(model.filePath);

            try {
                fileOutputStream = new FileOutputStream(destFile);

                // Copies the body in 2048-byte chunks until read returns -1 at end of stream.
                byte[] buffer = new byte[2048];

                int byteCount = 0;

                while ((byteCount = is.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, byteCount);
                }

                fileOutputStream.flush();

                fileOutputStream.close();
            } catch (FileNotFoundException e) {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            } catch (IOException e) {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException ignored) {
                        // Ignored
                    }
                }
                destFile.delete();
            }
        } else {
            Logger.info(AppConfig2.logTag, "NO SDCard.");
        }
    }
}
