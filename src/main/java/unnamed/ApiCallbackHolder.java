/*
 * Sends a request built from a parameter map through one of two clients created in the
 * constructor, and returns the response text with every carriage return removed. The method string
 * selects the client: "post" puts the pairs in the request body, "get" puts them in the query
 * string, and any other value returns null without sending anything.
 */
package unnamed;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class ApiCallbackHolder {
    public ApiConfigListener listener;
    HttpClient postClient;
    HttpGetClient getClient;

    public ApiCallbackHolder(ApiConfigListener l) {
        this.listener = l;
        postClient = new HttpClient();
        getClient = new HttpGetClient();
    }

    public String request(String url, Map<String, String> map, int tries,
                          String method, ApiConfigListener listener) {
        // A null method throws NullPointerException here. The match is case-sensitive, so "POST"
        // falls through to null.
        if (method.equals("post")) {
            StringBuffer sb = new StringBuffer("");
            if (map != null) {
                Iterator<Entry<String, String>> iterator = map.entrySet()
                        .iterator();
                int index = 0;
                while (iterator.hasNext()) {
                    Entry<String, String> entry = iterator.next();
                    if (index > 0) {
                        sb.append("&");
                    }
                    // Pairs are joined in the map's iteration order and appended as given, with no
                    // encoding. For example {a=1, b=2} becomes "a=1&b=2", and a null map sends an
                    // empty body.
                    sb.append(entry.getKey() + "=" + entry.getValue());
                    index++;
                    Logger.debug(LogTags.PACKAGE_NAME, entry.getKey() + "---" + entry.getValue());
                }
            }
            // getBytes() uses the platform default charset.
            String response = postClient.send(url, sb.toString().getBytes(),
                    tries, "");
            if (!TextUtils.isEmpty(response))
                response = response.replaceAll("\r", "");
            return response;

        } else if (method.equals("get")) {
            String fullPath = url + "?";
            StringBuffer sb = new StringBuffer("");
            if (map != null) {
                Iterator<Entry<String, String>> iterator = map.entrySet()
                        .iterator();
                while (iterator.hasNext()) {
                    Entry<String, String> entry = iterator.next();
                    sb.append(entry.getKey() + "=" + entry.getValue() + "&");
                }
            }
            fullPath = fullPath + sb.toString();

            // 最后一个字符为&, 会导致拼接的字符串失效，
            // 因此要对最后一个字符判断处理
            String newStr = fullPath.substring(0, fullPath.length() - 1);
            // After the trailing character is cut, "u?a=1&" becomes "u?a=1". A null or empty map
            // gives "u?", which becomes plain "u".
            String response = getClient.fetchText(newStr, tries);

            if (!TextUtils.isEmpty(response))
                response = response.replaceAll("\r", "");
            return response;
        }
        return null;
    }

    public static interface ApiConfigListener {

    }

}
