/*
 * Posts a byte body over plain HTTP and returns the response body as a string. postForm wraps
 * postBytes with a form content type, a 30-second timeout and an "info=" prefix. Every exception
 * is logged, together with the HTTP status when one can be read, and the method returns "", so
 * callers cannot tell a failure from an empty body.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import com.ralreno.oncon.activity.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpPostClient {

	public String postForm(String url, String dataString) {
		// dataString is appended as is, with no URL encoding, and is turned into bytes with the
		// default charset.
		byte[] dataBytes = ("info=" + dataString).getBytes();
		return postBytes(url, dataBytes, 30 * 1000, "application/x-www-form-urlencoded; charset=UTF-8");
	}

	public String postBytes(String url, byte[] dataBytes, int timeoutMS, String contentType) {
		String response = "";
		HttpURLConnection httpUrlConnection = null;
		ByteArrayOutputStream bao = null;
		InputStream is = null;
		OutputStream os = null;
		try {
			// Zero or a negative timeout falls back to 30 seconds.
			if (timeoutMS <= 0){
				timeoutMS = 30 * 1000;	
			} 
			httpUrlConnection = (HttpURLConnection) new URL(url).openConnection();
			httpUrlConnection.setConnectTimeout(timeoutMS);
			httpUrlConnection.setReadTimeout(timeoutMS);
			httpUrlConnection.setDoInput(true);
			httpUrlConnection.setDoOutput(true);
			httpUrlConnection.setRequestMethod("POST");
			httpUrlConnection.setUseCaches(false);
			httpUrlConnection.setRequestProperty("Accept-Language", BaseActivity.getLang());
			httpUrlConnection.setRequestProperty("Content-Length", "" + dataBytes.length);
			// The Content-type header is sent only when contentType is neither null nor empty.
			if (!TextUtils.isEmpty(contentType)) {
				httpUrlConnection.setRequestProperty("Content-type", contentType);
			}
			// Getting the output stream connects implicitly, so no connect() call is needed before
			// writing.
			os = httpUrlConnection.getOutputStream();
			os.write(dataBytes);
			os.flush();
		    is = httpUrlConnection.getInputStream();
		    byte[] data = new byte[1024]; 
		    int len = 0;
			bao = new ByteArrayOutputStream();
		    while ((len = is.read(data)) > 0){
		    	bao.write(data, 0, len);
		    }
		    response += bao.toString();
		} catch (Exception e) {
			// Reading the status code can itself throw, so it is guarded separately, to make sure
			// the original exception is still logged.
			if(httpUrlConnection!=null){
				try{
					Log.e(Constants.LOG_TAG, url + ":getResponseCode:" + httpUrlConnection.getResponseCode());
				}catch(Throwable thr){
					thr.printStackTrace();
				}
			}
			Log.e(Constants.LOG_TAG, e.getMessage(), e);
		} finally {
			// Cleanup runs on both success and failure; if one close throws, the rest are skipped
			// and only logged.
			try {
				if (httpUrlConnection != null){
					httpUrlConnection.disconnect();	
				}
				if (bao != null){
					bao.close();
				}
				if (is != null){
					is.close();
				}
				if (os != null){
					os.close();
				}
			} catch (Exception e) {
				Log.e(Constants.LOG_TAG, e.getMessage(), e);
			}
		}
		return response;
	}
}
