package unnamed;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one HTTP(S) file to a local path. The body is written to "path.tmp" and renamed to
 * the path only when it is complete, so a failed or cancelled download leaves no file behind.
 * Set url, filePath (and optionally bufferSize and listener) and call download() on a worker
 * thread, or build it from a DownloadInfo and call start().
 */
public class FileDownloader {

	/** Progress and outcome callbacks; each has a default so a listener overrides only its own. */
	public interface DownloadListener {
		/** Bytes received so far and the total (-1 when the server does not say). */
		default void onProgress(long downloadLength, long totalLength) {
		}

		/** start() finished; info.isSuccess is "YES" or "NO". */
		default void onFinished(DownloadInfo info) {
		}

		default void onError() {
		}

		default void onComplete() {
		}
	}

	private static final int TIMEOUT = 30 * 1000;

	public String url;
	public String filePath;
	public int bufferSize = 8 * 1024;
	public DownloadListener listener;
	/** Set to true from any thread to stop the running download. */
	public volatile boolean cancelled;

	private DownloadInfo info;
	private long downloadLength;
	private long totalLength = -1;
	private int responseCode;
	private String error;

	public FileDownloader() {
	}

	public FileDownloader(DownloadInfo info, DownloadListener listener) {
		this.info = info;
		this.url = info.url;
		this.filePath = info.filePath;
		this.listener = listener;
	}

	/** The last path segment of url, without query or fragment. */
	public static String getFileName(String url) {
		if (TextUtils.isEmpty(url)) {
			return "";
		}
		String path = url;
		int cut = path.indexOf('?');
		if (cut >= 0) {
			path = path.substring(0, cut);
		}
		cut = path.indexOf('#');
		if (cut >= 0) {
			path = path.substring(0, cut);
		}
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** Downloads url to filePath; true when the whole file is there. */
	public boolean download() {
		boolean ok = fetch(freshTemp());
		if (listener != null) {
			if (ok) {
				listener.onComplete();
			} else {
				listener.onError();
			}
		}
		return ok;
	}

	/**
	 * Downloads to filePath through a partial file named for key (a version, say), so that a
	 * download under the same key that was cut off goes on from where it stopped.
	 */
	public boolean downloadByKey(String key) {
		File target = new File(filePath);
		File partial = new File(target.getParentFile(), "." + key + "_" + target.getName() + ".part");
		boolean ok = fetch(partial);
		if (listener != null) {
			if (ok) {
				listener.onComplete();
			} else {
				listener.onError();
			}
		}
		return ok;
	}

	/** Downloads per the DownloadInfo and reports the outcome in it through onFinished. */
	public void start() {
		boolean ok = fetch(freshTemp());
		if (info != null) {
			info.downloadLength = downloadLength;
			info.totalLength = totalLength;
			info.isSuccess = ok ? "YES" : "NO";
			info.code = String.valueOf(responseCode);
			info.error = ok ? "" : error;
		}
		if (listener != null) {
			listener.onFinished(info);
		}
	}

	private File freshTemp() {
		File temp = new File(filePath + ".tmp");
		if (temp.exists()) {
			temp.delete();
		}
		return temp;
	}

	/** Streams url into partial (resuming when it already holds bytes), then renames it. */
	private boolean fetch(File partial) {
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(filePath)) {
			error = "url or file path is empty";
			return false;
		}
		File target = new File(filePath);
		File dir = target.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			long existing = partial.exists() ? partial.length() : 0;
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (existing > 0) {
				conn.setRequestProperty("Range", "bytes=" + existing + "-");
			}
			responseCode = conn.getResponseCode();
			boolean resumed = responseCode == HttpURLConnection.HTTP_PARTIAL;
			if (responseCode != HttpURLConnection.HTTP_OK && !resumed) {
				error = "HTTP " + responseCode;
				return false;
			}
			long length = conn.getContentLength();
			downloadLength = resumed ? existing : 0;
			totalLength = length < 0 ? -1 : length + downloadLength;
			in = conn.getInputStream();
			out = new FileOutputStream(partial, resumed);
			byte[] buffer = new byte[bufferSize > 0 ? bufferSize : 8 * 1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				if (cancelled) {
					error = "cancelled";
					return false;
				}
				out.write(buffer, 0, read);
				downloadLength += read;
				if (listener != null) {
					listener.onProgress(downloadLength, totalLength);
				}
			}
			out.close();
			out = null;
			if (totalLength >= 0 && downloadLength != totalLength) {
				error = "incomplete";
				return false;
			}
			if (target.exists()) {
				target.delete();
			}
			return partial.renameTo(target);
		} catch (Exception e) {
			error = e.getMessage();
			Logger.error(AppConfig2.logTag, url + ":" + e.getMessage(), e);
			return false;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				Logger.error(AppConfig2.logTag, e.getMessage(), e);
			}
			if (conn != null) {
				conn.disconnect();
			}
			if (partial.exists() && !partial.getName().endsWith(".part") && !target.exists()) {
				partial.delete();
			}
		}
	}
}
