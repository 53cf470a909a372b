package unnamed;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Searches the music library through the application server: type "music_search" with the kind
 * of item, the page (from 1), the page size and the keyword; the reply's "songs" array holds
 * {id, name, singer}. cancel() drops the reply of a search still running.
 */
public class MusicSearchClient extends BaseApi {

    private static final String VERSION = "1.0";

    public MusicSearchClient(Context context, MusicCallbacks.Callback callback) {
        super(context, callback);
    }

    /** Status "0" with an ArrayList of Song as data on success; the server's status otherwise. */
    public ApiResponse search(String searchType, String page, String size, String keyword) {
        ApiResponse response = new ApiResponse();
        response.setStatus("1");
        try {
            String type = "music_search";
            JSONObject json = newRequest(VERSION, type);
            json.put("search_type", searchType);
            json.put("page", page);
            json.put("size", size);
            json.put("keyword", keyword == null ? "" : keyword);
            ServiceResult result = parseResult(request(buildUrl(OnconServiceClient.appCredentialUrl, type, VERSION), json.toString()));
            response.setStatus(result.getCode());
            response.setDesc(result.getMessage());
            if ("0".equals(result.getCode()) && result.getJsonResult() instanceof JSONObject) {
                JSONArray array = ((JSONObject) result.getJsonResult()).optJSONArray("songs");
                ArrayList<Song> songs = new ArrayList<Song>();
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    songs.add(new Song(item.optString("id"), item.optString("name"), item.optString("singer")));
                }
                response.setData(songs);
            }
        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
            response.setStatus("1");
        }
        return response;
    }
}
