/*
 * Opens an HttpURLConnection to a URL with a 5 s connect timeout and a 30 s read timeout, keeping
 * it in a field.
 */
package unnamed;

import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

public class HttpConnector {

    private HttpURLConnection conn;

	public HttpConnector() {

    }

    public void connect(String url, String method){
        try {
            conn = openConnection2(url);
            conn.setConnectTimeout(5 * 1000);
            conn.setReadTimeout(30 * 1000);

            // A null method throws here, inside the try.
            if (method.equalsIgnoreCase("post")) {
                conn.setDoInput(true);
            }
            conn.connect();
        } catch (Exception ex) {
            // Failures are only logged, so conn keeps whatever was last assigned to it.
            Log.e(AppConfig.logTag, ex.getMessage(), ex);
        }
    }

    private HttpURLConnection openConnection2(String endpoint) throws Exception {
        return (HttpURLConnection) new URL(endpoint).openConnection();
    }
 
}
