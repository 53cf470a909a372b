package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The analytics log files: one folder per LogModule code under the app's files, one text file per
 * user and day ("user_yyyyMMdd.txt"), one record per line; uploaded to AnalyticsConfig.uploadUrl.
 */
public class LogFileUtils {

    private static final String BOUNDARY = "----analytics-log-boundary";

    public static String getLogDir(Context context) {
        return new File(context.getFilesDir(), "analytics").getAbsolutePath();
    }

    private static File logFile(Context context, int code, String user) {
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        String name = (user == null || user.length() == 0 ? "anonymous" : user) + "_" + day + ".txt";
        return new File(getLogDir(context) + File.separator + code, name);
    }

    public static boolean hasLogFile(Context context, int code, String user) {
        return logFile(context, code, user).exists();
    }

    public static synchronized boolean writeLogLine(Context context, int code, String user, String line) {
        File file = logFile(context, code, user);
        File dir = file.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        FileWriter writer = null;
        try {
            writer = new FileWriter(file, true);
            writer.write(line);
            writer.write("\n");
            return true;
        } catch (IOException e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
            return false;
        } finally {
            try {
                if (writer != null) writer.close();
            } catch (IOException e) {
            }
        }
    }

    /** A manifest meta-data value of the application, "" when missing. */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
        }
        return "";
    }

    public static boolean deleteFileAt(String path) {
        File file = new File(path);
        return file.exists() && file.delete();
    }

    /**
     * Posts the file as multipart/form-data ("file", with "code" and "user"); on an HTTP 200 answer
     * the file is deleted and true returned.
     */
    public static boolean postLogFile(Context context, String dir, String fileName, int code) {
        File file = new File(dir, fileName);
        if (!file.isFile()) {
            return false;
        }
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            conn = (HttpURLConnection) new URL(AnalyticsConfig.uploadUrl).openConnection();
            conn.setConnectTimeout(15 * 1000);
            conn.setReadTimeout(30 * 1000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            writeField(out, "code", String.valueOf(code));
            writeField(out, "user", AnalyticsConfig.userName == null ? "" : AnalyticsConfig.userName);
            out.writeBytes("--" + BOUNDARY + "\r\n");
            out.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n");
            out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            out.writeBytes("\r\n--" + BOUNDARY + "--\r\n");
            out.flush();
            out.close();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                file.delete();
                return true;
            }
            return false;
        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
            return false;
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException e) {
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void writeField(DataOutputStream out, String name, String value) throws IOException {
        out.writeBytes("--" + BOUNDARY + "\r\n");
        out.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n");
        out.write(value.getBytes("UTF-8"));
        out.writeBytes("\r\n");
    }
}
