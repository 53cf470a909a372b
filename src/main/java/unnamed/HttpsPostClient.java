/*
 * Posts a byte body over HTTPS using a TLSv1.2 context and returns the response body. When the
 * request fails, the status code and the error-stream text are stored in the public fields for
 * HttpClient to read. Both fields are reset at the start of every call, so they describe only the
 * most recent post on this instance.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import com.ralreno.oncon.activity.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class HttpsPostClient {

	/**
	 * -1 means no status was obtained: the call either succeeded or failed before a status code
	 * could be read.
	 */
	public int responseCode = -1;
	public String responseMessage = "";

	class TrustAllManager implements X509TrustManager {
		private TrustAllManager() {
		}

		@Override
		public void checkClientTrusted(X509Certificate[] arg0, String arg1) {
		
		}

		@Override
		public void checkServerTrusted(X509Certificate[] arg0, String arg1) {

		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return null;
		}
	}	  
	  
	  class AllowAllHostnameVerifier implements HostnameVerifier {
		private AllowAllHostnameVerifier() {
		}

		@Override
		public boolean verify(String arg0, SSLSession arg1) {
			return true;
		}
	}	  
	  
	public String postSecure(String url, byte[] dataBytes, int timeoutMS, String contentType) {
		StringBuffer response = new StringBuffer();
		
		// Resetting here matters because a timeout (a SocketTimeoutException is an
		// InterruptedIOException, whose handler sets nothing) would otherwise leave the previous
		// call's code and message in place.
		responseCode = -1;
		responseMessage ="";
		
		HttpsURLConnection httpsUrlConnection = null;
		ByteArrayOutputStream bao = null;
		InputStream is = null;
		OutputStream os = null;
		ByteArrayOutputStream baos = null; 
		InputStream errSt = null;
		try {
			SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
		    // Passing null key and trust managers makes SSLContext use the platform defaults.
		    sslContext.init(null, null, new SecureRandom()); 
		  

			
			httpsUrlConnection = (HttpsURLConnection) new URL(url).openConnection();
			httpsUrlConnection.setSSLSocketFactory(sslContext.getSocketFactory());
			// Unlike the plain client, the timeout is not defaulted here, and HttpURLConnection
			// treats 0 as no timeout.
			httpsUrlConnection.setConnectTimeout(timeoutMS);
			httpsUrlConnection.setReadTimeout(timeoutMS);
			httpsUrlConnection.setDoOutput(true);
			httpsUrlConnection.setDoInput(true);
			httpsUrlConnection.setRequestMethod("POST");
			httpsUrlConnection.setRequestProperty("Accept-Language", BaseActivity.getLang());
			httpsUrlConnection.setRequestProperty("Content-Length", "" + dataBytes.length);
			if (!TextUtils.isEmpty(contentType)) {
				httpsUrlConnection.setRequestProperty("Content-type", contentType);
			}
			httpsUrlConnection.connect();
			
			os = httpsUrlConnection.getOutputStream();
			os.write(dataBytes);
			os.flush();
			is = httpsUrlConnection.getInputStream();
		    byte[] data = new byte[1024]; 
		    int len = 0;
			bao = new ByteArrayOutputStream();
		    while ((len = is.read(data)) > 0){
		    	bao.write(data, 0, len);
		    }
		    response.append(bao.toString());
		
		} catch (InterruptedIOException x) {
			// interrupted or timed out: nothing is logged, only the cleanup below runs
		} catch (Throwable e) {
			// The error body is read in 1 KB chunks; if getErrorStream returns null, read throws,
			// the inner catch swallows it, and responseMessage stays "".
			if(httpsUrlConnection!=null){
				try{
					responseCode = httpsUrlConnection.getResponseCode();
					errSt = httpsUrlConnection.getErrorStream(); 
					baos= new ByteArrayOutputStream();
					byte[] errData = new byte[1024];
					int lenErr= 0;
					while ((lenErr= errSt.read(errData)) > 0){
						baos.write(errData, 0, lenErr);
					}
					responseMessage =  baos.toString();
					Log.e(Constants.LOG_TAG, url + ":getResponseCode:" + httpsUrlConnection.getResponseCode() + ":getResponseMessage:" +httpsUrlConnection.getResponseMessage() + ":responseMsg:" + responseMessage);
				}catch(Throwable thr){
					thr.printStackTrace();
				}
			}
			Log.e(Constants.LOG_TAG, e.getMessage(), e);
		}finally {
			// Every stream, including the error stream, is closed before disconnecting; a throwing
			// close skips the remaining steps.
			try {
				if (os != null){
					os.close();
				}
				if (baos != null){
					baos.close();
				}
				if (bao != null){
					bao.close();
				}
				if (is != null){
					is.close();
				}
				if (errSt != null){
					errSt.close();
				}
				if (httpsUrlConnection != null){
					httpsUrlConnection.disconnect();	
				}
			} catch (Exception e) {
				Log.e(Constants.LOG_TAG, e.getMessage(), e);
			}
		}
		// Returns "" when anything failed, so callers check getCode or getMessage to learn why.
		return response.toString();
	}
}
