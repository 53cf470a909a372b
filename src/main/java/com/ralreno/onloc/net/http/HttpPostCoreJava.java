/*
 * Sends a byte body over HttpURLConnection and returns the response as UTF-8 text. Setting
 * doOutput makes the connection use POST. The streams are kept in fields so close() can release
 * them; sendPost also closes them in its finally block.
 */
package com.ralreno.onloc.net.http;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import unnamed.AppConfig;

public class HttpPostCoreJava
{
	private BufferedReader postin = null;
    private InputStream  inputStream  = null;
    private OutputStream postOutputStream = null;

	public String sendPost(String urlStr, byte[] bytes) throws Exception
	{
		// Every line is prefixed with "\n". A response with lines "a" and "b" returns "\na\nb".
		String result = "";
		String line = "";
		HttpURLConnection  connection = null;
		try
		{
			URL url = new URL(urlStr);
			connection = (HttpURLConnection) url.openConnection();
			// One minute each for connecting and for reading.
			connection.setConnectTimeout(60 * 1000);
			connection.setReadTimeout(60* 1000);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestProperty("Encoding", "GBK");
			// Taken from the body length, so bytes must be non-null.
			connection.setRequestProperty("Content-Length",""+bytes.length);
			
	        // The body is written and flushed before getResponseCode, because reading the response
	        // ends the request.
	        postOutputStream = connection.getOutputStream();
	        postOutputStream.write(bytes);
	        postOutputStream.flush();
			// Only logged. For an error status, getInputStream below throws IOException, which is
			// logged and rethrown.
			int responseCode = connection.getResponseCode();
			Log.d(AppConfig.logTag, "responseCode="+ responseCode);

	        inputStream    = connection.getInputStream();
			postin = new BufferedReader(new InputStreamReader(inputStream,
					"UTF-8"));
			while ((line = postin.readLine()) != null)
			{
				result += "\n" + line;
			}
			return result;

		} catch (IOException e) {
			// Both handlers log and rethrow, so the caller sees the original exception after
			// cleanup.
			Log.e(AppConfig.logTag, e.getMessage(),e);
			throw e;
		} catch (Exception e) {
			Log.e(AppConfig.logTag, e.getMessage(),e);
			throw e;
		} finally {
			// One IOException here skips the remaining closes; it is logged and does not replace
			// the thrown result.
			try {
                if (this.postin != null)
                {
                    this.postin.close();
                }
                if(this.inputStream != null)
                {
                    this.inputStream.close();
                }
                if(this.postOutputStream != null){
                	this.postOutputStream.close();
                }
               

			} catch (IOException e) {
				Log.e(AppConfig.logTag, e.getMessage(),e);
			}
		}

	}
	
	/**
	 * Releases any streams left from the last sendPost; close errors are only logged.
	 */
	public void close(){
    	try {
			if (this.postin != null)
    		{
    			this.postin.close();
    		}
    		if(this.inputStream != null)
    		{
    			this.inputStream.close();
    		}
    		if(this.postOutputStream != null){
            	this.postOutputStream.close();
            }
		} catch (IOException e) {
			Log.e(AppConfig.logTag, e.getMessage(),e);
		}
		
    }

}
