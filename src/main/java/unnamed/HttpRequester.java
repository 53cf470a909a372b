package unnamed;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A plain HttpURLConnection request: send posts an XML body to the address given at creation and
 * returns the whole reply as a stream (null when the request failed or the status was not 2xx);
 * request only asks an address with the given method and returns the status.
 */
public class HttpRequester implements HttpRequest {

    private String url;
    private int timeout = 3000;

    public HttpRequester() {
    }

    public HttpRequester(String url) {
        this.url = url;
    }

    @Override
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    @Override
    public InputStream send(String body) {
        return post(url, body == null ? new byte[0] : body.getBytes());
    }

    /** Sends a bodiless request (e.g. "get") and returns the HTTP status, -1 when it failed. */
    public int request(String url, String method) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod(method.toUpperCase());
            return connection.getResponseCode();
        } catch (Exception e) {
            Log.e(LogTags.TAG, "request " + url + " failed: " + e.getMessage());
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private InputStream post(String address, byte[] body) {
        if (address == null) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml");
            connection.setRequestProperty("Content-length", String.valueOf(body.length));
            OutputStream os = connection.getOutputStream();
            os.write(body);
            os.flush();
            os.close();
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return new ByteArrayInputStream(out.toByteArray());
        } catch (Exception e) {
            Log.e(LogTags.TAG, "request " + address + " failed: " + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
