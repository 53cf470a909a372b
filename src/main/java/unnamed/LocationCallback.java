/*
 * Callback receiving a location result as an org.json JSONObject.
 */
package unnamed;

import org.json.JSONObject;

public interface LocationCallback {
	void onLocationJsResult(JSONObject retJson);
}
