/*
 * Sends a POST through the HTTPS client or the plain HTTP client, chosen by the URL prefix. It
 * remembers the last URL so that getMessage and getCode can report that client's error details;
 * the plain path reports nothing.
 */
package unnamed;

public class HttpClient {

	HttpsPostClient httpsClient = new HttpsPostClient();
	HttpPostClient httpClient = new HttpPostClient();
	

	String url = "";

	public String send(String url, byte[] dataBytes, int timeoutMS, String contentType) {
		this.url = url;
		String response = "";
		// The prefix test is case-sensitive, so "HTTPS:" goes to the plain client.
		if(url.startsWith("https:")){
			response = httpsClient.postSecure(url, dataBytes, timeoutMS, contentType);
		}else{
			response = httpClient.postBytes(url, dataBytes, timeoutMS, contentType);
		}
		
		return response;
		
	}
	
	public String getMessage(){
		if(url.startsWith("https:")){
			return httpsClient.responseMessage;
		}else{
			return "";
		}
	}
	
	public int getCode(){
		if(url.startsWith("https:")){
			return httpsClient.responseCode;
		}else{
			return -1;
		}
	}

}
