package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the attachment list of a cached record: a JSON array of {"filepath", "filetype"}
 * (1 picture, 2 video, 3 voice), either bare or under "items" / "attachment" of an object.
 */
public class AttachmentParser {

    private JSONArray items;

    public AttachmentParser(String attachment) {
        if (attachment == null) {
            return;
        }
        String text = attachment.trim();
        try {
            if (text.startsWith("[")) {
                items = new JSONArray(text);
            } else if (text.startsWith("{")) {
                JSONObject object = new JSONObject(text);
                items = object.optJSONArray("items");
                if (items == null) {
                    items = object.optJSONArray("attachment");
                }
            }
        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
            items = null;
        }
    }

    /** The attachments, or null when there are none or the text is not such a list. */
    public JSONArray getItems() {
        return items;
    }
}
