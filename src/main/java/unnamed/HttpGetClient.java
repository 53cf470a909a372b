/*
 * Fetches a URL as text with a GET and returns the whole body as one string. The connection and
 * streams are kept in fields so that release, which fetchText always runs in its finally block,
 * can disconnect and close them. Failures are logged and return "".
 */
package unnamed;

import android.util.Log;

import com.ralreno.oncon.activity.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpGetClient {
	
	private HttpURLConnection httpUrlConnection;
	private ByteArrayOutputStream bao = null;
	private InputStream is = null; 
	private OutputStream os = null;
	
	public String fetchText(String url, int timeoutMS){
		String responceText = "";
		try {
			// Zero or a negative timeout falls back to 30 seconds.
			if (timeoutMS <= 0){
				timeoutMS = 30 * 1000;	
			} 
			httpUrlConnection = (HttpURLConnection) new URL(url).openConnection();
			httpUrlConnection.setConnectTimeout(timeoutMS);
			httpUrlConnection.setReadTimeout(timeoutMS);
			httpUrlConnection.setRequestProperty("Accept-Language", BaseActivity.getLang());
			httpUrlConnection.setRequestProperty("Content-Type", "text/plain;charset=UTF-8");
			httpUrlConnection.connect();
			is = httpUrlConnection.getInputStream();
		    byte[] data = new byte[1024]; 
		    int len = 0;
			bao = new ByteArrayOutputStream();
		    // Reads in 1 KB chunks until read returns -1 (end of stream) or 0.
		    while ((len = is.read(data)) > 0){
		    	bao.write(data, 0, len);
		    }
		    // The bytes are decoded with the platform default charset.
		    responceText += bao.toString();
		} catch (IOException e) {
			Log.e(Constants.LOG_TAG, e.getMessage(), e);
			return "";
		} finally {
			release(); 
		}
		return responceText;
	}
	
	public void release() {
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
}
