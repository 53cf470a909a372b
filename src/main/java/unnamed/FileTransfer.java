package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Friend-circle media transfer. Downloads run on their own thread and report through
 * DownloadListener; uploads run on the calling thread (callers are already on a worker thread)
 * and report through UploadCallback before they return. Uploaded pictures go to the media
 * server AppConfig2.circleMediaUrl, which answers {status:"0", path:"..."}; the path, appended
 * to circleMediaUrl, is the picture's address.
 */
public class FileTransfer {

	public interface DownloadListener {
		/** success, and the local file (or the error text on failure) */
		void onDownloadFinish(boolean success, String message);
	}

	public interface UploadCallback {
		/** success, and the server path of the uploaded picture */
		void onUploadResult(boolean success, String path);
	}

	/** Longest side of a picture that is not sent in its original size. */
	private static final int MAX_SIDE = 1280;
	private static final int JPEG_QUALITY = 80;
	private static final int TIMEOUT = 30 * 1000;

	public void startDownload(String url, String localPath, DownloadListener listener) {
		download(url, localPath, listener);
	}

	/** Downloads url to localPath on a new thread. */
	public void download(final String url, final String localPath, final DownloadListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				FileDownloader downloader = new FileDownloader();
				downloader.url = url;
				downloader.filePath = localPath;
				boolean ok = downloader.download();
				if (listener != null) {
					listener.onDownloadFinish(ok, localPath);
				}
			}
		}).start();
	}

	/**
	 * Downloads url with the page's cookie into dirPath on a new thread. The file is named from
	 * the reply's Content-Disposition, else from the URL.
	 */
	public void startDownloadWithCookie(final String url, final String dirPath, final String cookie,
			final DownloadListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result;
				boolean ok = false;
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					if (!TextUtils.isEmpty(cookie)) {
						conn.setRequestProperty("Cookie", cookie);
					}
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						result = "HTTP " + conn.getResponseCode();
					} else {
						File dir = new File(dirPath);
						if (!dir.exists()) {
							dir.mkdirs();
						}
						File file = new File(dir, fileNameOf(conn.getHeaderField("Content-Disposition"), url));
						copy(conn.getInputStream(), new java.io.FileOutputStream(file));
						ok = true;
						result = file.getAbsolutePath();
					}
				} catch (Exception e) {
					Logger.error(AppConfig2.logTag, e.getMessage(), e);
					result = String.valueOf(e.getMessage());
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				if (listener != null) {
					listener.onDownloadFinish(ok, result);
				}
			}
		}).start();
	}

	/**
	 * Uploads the picture at path (scaled down and re-encoded unless original) into the media
	 * server's folder dir ("" for the default one), then calls back with the stored path.
	 */
	public void uploadImage(String path, boolean original, UploadCallback callback, String dir) {
		String stored = null;
		HttpURLConnection conn = null;
		try {
			File file = new File(path);
			byte[] data = original ? readAll(new FileInputStream(file)) : compress(path);
			String name = original ? file.getName() : stripExtension(file.getName()) + ".jpg";
			String target = AppConfig2.circleMediaUrl + "upload?name=" + URLEncoder.encode(name, "UTF-8")
					+ (TextUtils.isEmpty(dir) ? "" : "&dir=" + URLEncoder.encode(dir, "UTF-8"));
			conn = (HttpURLConnection) new URL(target).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				JSONObject reply = new JSONObject(new String(readAll(conn.getInputStream()), "UTF-8"));
				if ("0".equals(reply.optString("status"))) {
					stored = reply.optString("path", null);
				}
			}
		} catch (Exception e) {
			Logger.error(AppConfig2.logTag, e.getMessage(), e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		if (callback != null) {
			callback.onUploadResult(!TextUtils.isEmpty(stored), stored);
		}
	}

	/** Decodes the picture no larger than needed, scales its longest side to MAX_SIDE, as JPEG. */
	private static byte[] compress(String path) throws Exception {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		int sample = 1;
		while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= MAX_SIDE) {
			sample *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return readAll(new FileInputStream(path));
		}
		int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longest > MAX_SIDE) {
			float scale = MAX_SIDE / (float) longest;
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale), true);
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			bitmap = scaled;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
		bitmap.recycle();
		return out.toByteArray();
	}

	private static String fileNameOf(String disposition, String url) throws Exception {
		if (disposition != null) {
			int at = disposition.toLowerCase().indexOf("filename=");
			if (at >= 0) {
				String name = disposition.substring(at + 9).trim().replace("\"", "");
				int end = name.indexOf(';');
				name = end >= 0 ? name.substring(0, end) : name;
				if (!TextUtils.isEmpty(name)) {
					return new File(URLDecoder.decode(name, "UTF-8")).getName();
				}
			}
		}
		String name = FileDownloader.getFileName(url);
		return TextUtils.isEmpty(name) ? "download_" + System.currentTimeMillis() : name;
	}

	private static String stripExtension(String name) {
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		return out.toByteArray();
	}

	private static void copy(InputStream in, OutputStream out) throws Exception {
		try {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
