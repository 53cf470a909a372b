package com.ralreno.onloc.net.http;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * 底层http处理
 */
public class HttpOper {
	private static final String TAG = "HttpOper";

	// get/post 方法跟请求地址请求
	public void httpReq(String strURL, String type) {
		// Opens a connection with a 5 s connect timeout and a 30 s read timeout. POST is used only
		// when type equals "post" in any case; otherwise the default GET applies. Exceptions are
		// logged, not rethrown.
		try {
			_conn = getURLConnection(strURL);
			_conn.setRequestProperty("Encoding", "UTF-8");

			_conn.setConnectTimeout(5000);
			// 设置超时时间
			_conn.setReadTimeout(30000);

			if (type.equalsIgnoreCase("post"))

			{
				_conn.setRequestMethod("POST");
				_conn.setDoOutput(true);
				_conn.setDoInput(true);

			}
			// Must come before the getters, which read the response from this connection.
			_conn.connect();

		}
		catch (Exception e)
		{
			Log.e(TAG, "出错：升级URL：" + strURL, e);
		}
	}

	// 读取http响应头
	public Map<String, List<String>> getResponseHeader()
	{
		return _conn.getHeaderFields();
	}

	// 读取http响应体
	public InputStream getResponseBody() throws IOException {
		return _conn.getInputStream();
	}

	// 读取http状态码
	public int getResponseCode() {
		try
		{
			// Returns 0 when reading the status throws IOException.
			return _conn.getResponseCode();
		}
		catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return 0;

	}

	private HttpURLConnection getURLConnection(String strURL) throws Exception {
		URL url = new URL(strURL);
		return (HttpURLConnection) url.openConnection();
	}

	/**
	 * Shared by all methods and replaced on each httpReq, so the getters always refer to the
	 * latest request.
	 */
	private HttpURLConnection _conn;
}
