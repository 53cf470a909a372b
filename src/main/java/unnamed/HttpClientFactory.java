/*
 * Posts an XML string to a shared URL and hands back the raw response stream. A single instance is
 * created lazily, and each getInstance call overwrites its URL, so every holder uses the URL set
 * last. Any failure is logged and yields null.
 */
package unnamed;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpClientFactory implements XmlPostClient{
	
	private static HttpClientFactory instance;

	private String url;
	/**
	 * Milliseconds, applied to both the connect and the read timeout.
	 */
	private int timeout = 3000;
	
	private HttpClientFactory(String url){
		setUrl(url);		
	}
	
	public void setUrl(String url){
		this.url = url;
	}
	
	@Override
	public void setTimeout(int timeout){
		this.timeout = timeout;
	}

	@Override
    public synchronized InputStream openStream(String method) {
		HttpURLConnection connection = null;
		try{
			// Throwing here routes a missing URL into the generic catch, so the caller gets null
			// instead of an exception.
			if (url == null){
				throw new Exception();
			}
			
			// Encoded with the platform default charset; Content-length counts these bytes, not
			// characters.
			byte[] xmlData = method.getBytes();
			connection = (HttpURLConnection)new URL(url).openConnection();
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/xml");
			connection.setRequestProperty("Content-length", String.valueOf(xmlData.length));
			connection.connect();
		    
			DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
		    dos.write(xmlData);
		    dos.flush();
		    dos.close();
			
		    // On success the connection stays open, so the caller owns the returned stream and
		    // must close it.
		    return connection.getInputStream();
		}catch(MalformedURLException e){
			Log.e(Constants.LOG_TAG, e.getMessage(), e);
		}catch(IOException e){
			Log.e(Constants.LOG_TAG, e.getMessage(), e);
		}catch(Exception e){
			Log.e(Constants.LOG_TAG, e.getMessage(), e);
		}
		if (connection != null)
			connection.disconnect();
		return null;
	}
	
	public static HttpClientFactory getInstance(String url){
		if (instance == null){
			instance = new HttpClientFactory(url);
		}else{
			instance.setUrl(url);
		}
		return instance;
	}
}
