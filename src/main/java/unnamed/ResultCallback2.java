package unnamed;

import java.util.HashMap;

/**
 * Callback that receives a request outcome as string key-value pairs.
 */
public interface ResultCallback2 {
    void onResult(HashMap<String, String> result);
}
