/*
 * Parses a JSON string into title, content and image. All three keys are required; a missing key
 * or invalid JSON makes the constructor throw JSONException.
 */
package unnamed;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupData implements Serializable {

    public String title;
    public String content;
    public String image;

    public PopupData(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        title = object.getString("title");
        content = object.getString("content");
        image = object.getString("image");
    }

}
