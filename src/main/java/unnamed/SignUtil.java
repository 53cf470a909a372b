package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SignUtil {

    /**
     * Appends the key to the sorted parameter string and hashes the result.
     */
    public static String signWithKey(Map<String, String> params, String targetAppKey) {
        // The key is appended straight after the parameter string, with no separator, before
        // hashing.
        String sha = buildSignString(params);
        String sign = sha + targetAppKey;
        return Md5Utils.md5(sign);
    }

    /**
     * Joins the parameters sorted by key as key=value pairs; keys containing "_" and the
     * "sign" key are skipped.
     */
    public static String buildSignString(Map<String, String> params) {
        List<String> keys = new ArrayList<>(params.keySet());
        // Natural String order, which is case-sensitive, so uppercase keys sort before lowercase
        // ones.
        Collections.sort(keys);
        String result = "";
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            String value = params.get(key);
            // Values go in as they are, with no encoding. Example: {b=2, a=1} gives "a=1&b=2".
            if (key.indexOf("_") == -1 && !key.equals("sign")) {
                if (result.isEmpty()) {
                    result += key + "=" + value;
                } else {
                    result += "&" + key + "=" + value;
                }
            }
        }
        return result;
    }
}
