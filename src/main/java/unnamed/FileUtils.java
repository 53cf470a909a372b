package unnamed;

import android.content.Intent;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.receiver.OnNotiReceiver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

/**
 * 文件与目录操作。
 */
public class FileUtils {

    public static boolean fileExists(String path) {
        return path != null && path.length() > 0 && new File(path).exists();
    }

    /** 目录不存在时创建，返回目录是否可用 */
    public static boolean createDirIfAbsent(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * 复制文件。dest 是已有目录时复制到其中并沿用原文件名；目标已存在且不允许覆盖时不复制。
     */
    public static boolean copyFile(String src, String dest, boolean overwrite) {
        if (src == null || dest == null) {
            return false;
        }
        File in = new File(src);
        if (!in.isFile()) {
            return false;
        }
        File out = new File(dest);
        if (out.isDirectory()) {
            out = new File(out, in.getName());
        }
        if (out.exists() && !overwrite) {
            return false;
        }
        File parent = out.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(in);
            os = new FileOutputStream(out);
            copy(is, os);
            return true;
        } catch (IOException e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
            return false;
        } finally {
            close(is);
            close(os);
        }
    }

    /**
     * 下载 url 到 path。下载中发出本地广播 ONCON_DOWNLOADING_FILE（数据 "path|total|done"），
     * 完成后发出 ONCON_DOWNLOADED_FILE（数据 "path"）；失败时删除半截文件并抛出异常。
     */
    public static void downloadFile(String path, String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(60000);
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream is = null;
        OutputStream os = null;
        boolean done = false;
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
            }
            long total = conn.getContentLength();
            is = conn.getInputStream();
            os = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long received = 0;
            long lastNotified = 0;
            int n;
            while ((n = is.read(buffer)) != -1) {
                os.write(buffer, 0, n);
                received += n;
                if (received - lastNotified >= 64 * 1024) {
                    lastNotified = received;
                    notifyDownload("ONCON_DOWNLOADING_FILE", path + "|" + total + "|" + received);
                }
            }
            os.flush();
            done = true;
        } finally {
            close(is);
            close(os);
            conn.disconnect();
            if (!done) {
                file.delete();
            }
        }
        notifyDownload("ONCON_DOWNLOADED_FILE", path);
    }

    private static void notifyDownload(String action, String data) {
        Intent intent = new Intent(action);
        intent.putExtra(OnNotiReceiver.EXTRA_DATA, data);
        AppUtil.sendLocalBroadcast(intent);
    }

    /** 写入字节，append 为 false 时覆盖原文件 */
    public static boolean writeBytes(byte[] data, String path, boolean append) {
        if (data == null || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream os = null;
        try {
            os = new FileOutputStream(file, append);
            os.write(data);
            os.flush();
            return true;
        } catch (IOException e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
            return false;
        } finally {
            close(os);
        }
    }

    public static byte[] readFileBytes(String path) throws IOException {
        InputStream is = new FileInputStream(path);
        try {
            return readAll(is);
        } finally {
            close(is);
        }
    }

    /** 读取 assets 中的文本文件（UTF-8），读取失败时为 "" */
    public static String readAssetText(String name) {
        InputStream is = null;
        try {
            is = MyApplication.getInstance().getAssets().open(name);
            return new String(readAll(is), "UTF-8");
        } catch (IOException e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
            return "";
        } finally {
            close(is);
        }
    }

    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    /** 删除文件或整个目录 */
    public static boolean deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    public static boolean deleteDirectory(File dir) {
        return deleteRecursively(dir);
    }

    /** 删除目录下修改时间早于 beforeMillis 的文件（含子目录中的） */
    public static void deleteOlderThan(File dir, long beforeMillis) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteOlderThan(child, beforeMillis);
            } else if (child.lastModified() < beforeMillis) {
                child.delete();
            }
        }
    }

    /** 目录下的文件，按名称排序（不区分大小写）；无法列出时为 null */
    public static File[] listSortedFiles(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
        }
        return files;
    }

    /** 扩展名（不含点），没有时为 "" */
    public static String getFileExtension(String name) {
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return dot > slash ? name.substring(dot + 1) : "";
    }

    /** 字节数显示为 MB，保留两位小数，如 "1.50M" */
    public static String formatSizeMb(double bytes) {
        return String.format(Locale.CHINA, "%.2fM", bytes / (1024 * 1024));
    }

    private static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        copy(is, bos);
        return bos.toByteArray();
    }

    private static void copy(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = is.read(buffer)) != -1) {
            os.write(buffer, 0, n);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }
}
