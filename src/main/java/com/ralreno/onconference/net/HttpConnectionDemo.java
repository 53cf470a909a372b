/*
 * Plain HttpURLConnection helpers for GET and POST. sendGet returns the raw response bytes, and
 * sendPost returns the body as text rebuilt line by line. getPostStr posts a string through
 * getPostInputStream and logs both request and response in 1000-character pieces through Log. None
 * of them throw: failures are printed or swallowed and show up as null, an empty string or a
 * partial body.
 */
package com.ralreno.onconference.net;

import com.ralreno.onconference.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class HttpConnectionDemo {
	public static byte[] sendGet(String url) {
		InputStream is = null;
		ByteArrayOutputStream outs = null;
		try {
			URL realUrl = new URL(url);
			// 打开和URL之间的连接
			URLConnection conn = realUrl.openConnection();
			// 设置通用的请求属性
			conn.setConnectTimeout(5000);
			// Only sendGet sets timeouts, 5 seconds to connect and 30 seconds per read; the POST
			// helpers use the connection defaults.
			conn.setReadTimeout(30000);
			conn.setRequestProperty("Accept", "text/xml");
			// 建立实际的连接
			conn.connect();
			is = conn.getInputStream();
			outs = new ByteArrayOutputStream(1024);
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				outs.write(buffer, 0, len);
			}

		} catch (Exception e) {
			System.out.println("发送GET请求出现异常！" + e);
			e.printStackTrace();
		}
		// outs is null only when the failure came before the response stream was read; a failure
		// mid-read returns the bytes read so far.
		if (outs == null) {
			return null;
		}
		return outs.toByteArray();
	}

	public static String sendPost(String url, byte[] b) {
		String result = "";
		BufferedReader in = null;
		try {
			URL realUrl = new URL(url);
			// 打开和URL之间的连接
			HttpURLConnection conn = (HttpURLConnection) realUrl
					.openConnection();
			// 发送POST请求设置如下两行
			conn.setDoInput(true);
			conn.setDoOutput(true);
			// 设置通用的请求属性
			conn.setRequestProperty("Accept", "text/xml");
			// Content-Length is the byte count of b, for example "128" for a 128-byte body.
			conn.setRequestProperty("Content-Length", b.length + "");
			// 建立实际的连接
			OutputStream ou = conn.getOutputStream();
			ou.write(b);
			ou.flush();
			InputStream in2 = conn.getInputStream();
			in = new BufferedReader(new InputStreamReader(in2));
			String line;
			while ((line = in.readLine()) != null) {
				// Each line gets a leading newline, so a response "a\nb" becomes "\na\nb".
				// readLine drops the original line endings, including "\r\n".
				result += "\n" + line;
			}

		} catch (IOException e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		// On an IOException the text read so far is returned, or "" if none was read.
		return result;
	}

	private static InputStream getPostInputStream(String url, byte[] b) {
		try {
			URL realUrl = new URL(url);
			// 打开和URL之间的连接
			HttpURLConnection conn = (HttpURLConnection) realUrl
					.openConnection();
			// 发送POST请求设置如下两行
			conn.setDoInput(true);
			conn.setDoOutput(true);
			// 设置通用的请求属性
			conn.setRequestProperty("Accept", "text/xml");
			conn.setRequestProperty("Content-Length", b.length + "");
			// 建立实际的连接
			OutputStream ou = conn.getOutputStream();
			ou.write(b);
			ou.flush();
			// Only the response stream is handed back for the caller to read and close, and any
			// failure is reported as null.
			return conn.getInputStream();
		} catch (Exception e) {
			return null;
		}

	}

	public static String getPostStr(String url, String b) {
		String result = "";
		InputStream in = null;
		ByteArrayOutputStream baos = null;
		try {
			int lenght = 1000;
			int size = 0;
			// Ceiling division: a 2500-character body gives size 3, logged as [0,1000),
			// [1000,2000) and [2000,2500). An empty body logs nothing.
			if (b.length() % lenght == 0) {
				size = b.length() / lenght;
			} else {
				size = b.length() / lenght + 1;
			}

			for (int i = 0; i < size; i++) {
				int tempstart = i * lenght;
				int tempend = (i + 1) * lenght;
				if (tempend > b.length()) {
					tempend = b.length();
				}
				Log.d(Log.TAG, "req:" + size + ":" + i + ":"
						+ b.substring(tempstart, tempend));
			}
			in = getPostInputStream(url, b.getBytes());
			byte[] bb = new byte[1024];
			StringBuffer sb = new StringBuffer();
			baos = new ByteArrayOutputStream();
			int len;
			// If getPostInputStream returned null, this read throws NullPointerException. The
			// catch swallows it, so result stays "".
			while ((len = in.read(bb)) > 0) {
				baos.write(bb, 0, len);
			}
			// toString decodes the collected bytes with the platform default charset; sb only
			// wraps that string.
			result = sb.append(baos.toString()).toString();
			// The same ceiling division as for the request, applied to the response length.
			if (result.length() % lenght == 0) {
				size = result.length() / lenght;
			} else {
				size = result.length() / lenght + 1;
			}

			for (int i = 0; i < size; i++) {
				int tempstart = i * lenght;
				int tempend = (i + 1) * lenght;
				if (tempend > result.length()) {
					tempend = result.length();
				}
				Log.d(Log.TAG, "res:" + size + ":" + i + ":"
						+ result.substring(tempstart, tempend));
			}

		} catch (Exception e) {

		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {

				}
			}
			if (baos != null) {
				try {
					baos.close();
				} catch (Exception e) {

				}
			}
		}
		return result;
	}

}
