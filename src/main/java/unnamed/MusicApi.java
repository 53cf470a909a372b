package unnamed;

import android.content.Context;

import org.json.JSONObject;

/**
 * A song's details and its file path from the application server: type "music_song_info" replies
 * {song:{songid, songname, singer, songpath, bigimgpath, smallimgpath}}, type "music_song_path"
 * replies {songpath}. The paths are relative to the media server.
 */
public class MusicApi extends BaseApi {

    private static final String VERSION = "1.0";

    public MusicApi(Context context, BaseApi.Listener listener) {
        super(context, listener);
    }

    /** Data: the song's MusicInfo. */
    public ResultBean getSongInfo(String songId) {
        ResultBean bean = new ResultBean();
        JSONObject reply = call("music_song_info", songId, bean);
        if (reply != null) {
            JSONObject song = reply.optJSONObject("song");
            if (song == null) {
                bean.setStatus("1");
                return bean;
            }
            MusicInfo info = new MusicInfo();
            info.setSongId(song.optString("songid", songId));
            info.setSongName(song.optString("songname"));
            info.setSinger(song.optString("singer"));
            info.setSongPath(song.optString("songpath"));
            info.setBigImgPath(song.optString("bigimgpath"));
            info.setSmallImgPath(song.optString("smallimgpath"));
            bean.setData(info);
        }
        return bean;
    }

    /** Data: the path of the song's file, or "" when the server names none. */
    public ResultBean getSongPath(String songId) {
        ResultBean bean = new ResultBean();
        JSONObject reply = call("music_song_path", songId, bean);
        if (reply != null) {
            bean.setData(reply.optString("songpath", ""));
        }
        return bean;
    }

    /** Posts the request and fills the bean's status; the reply object only on status "0". */
    private JSONObject call(String type, String songId, ResultBean bean) {
        bean.setStatus("1");
        try {
            JSONObject json = newRequest(VERSION, type);
            json.put("songid", songId);
            ServiceResult result = parseResult(request(buildUrl(OnconServiceClient.appCredentialUrl, type, VERSION), json.toString()));
            bean.setStatus(result.getCode());
            bean.setDesc(result.getMessage());
            if ("0".equals(result.getCode()) && result.getJsonResult() instanceof JSONObject) {
                return (JSONObject) result.getJsonResult();
            }
        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
            bean.setStatus("1");
        }
        return null;
    }
}
