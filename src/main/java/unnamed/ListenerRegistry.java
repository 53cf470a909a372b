/*
 * Process-wide singleton holding shared state: the id of the chat message whose song is playing, a
 * username, the registered music-message receivers and five session values. setSongInfo forwards
 * song details to CurrentSong.
 */
package unnamed;

import android.content.Context;

import com.ralreno.oncon.widget.MsgMusicView;

import java.util.ArrayList;

public class ListenerRegistry {


    public static ListenerRegistry instance;

    /**
     * Creates the instance on the first call and returns the same one afterwards. The public field
     * can also be read directly.
     */
    public static ListenerRegistry getInstance() {
        if (instance == null) {
            instance = new ListenerRegistry();
        }

        return instance;
    }


    /** Id of the chat message whose song the shared player holds. */
    private String playingId;

    public String getPlayingId() {
        return playingId;
    }

    /**
     * Returns the same field as getPlayingId.
     */
    public String getCurrentMessageId() {
        return playingId;
    }

    public void setPlayingId(String playingId) {
        this.playingId = playingId;
    }

    /** The song started from a chat message becomes the current song that the music screen shows. */
    public void setSongInfo(String songId, String songName, String singer, String bigImgPath, String songPath) {
        CurrentSong.getInstance().save(songId, songName, singer, bigImgPath, songPath);
    }

    public String username;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public ArrayList<MsgMusicView.MyBroadcastReceiver> receivers = new ArrayList<MsgMusicView.MyBroadcastReceiver>();


    /**
     * Unregisters each receiver with the given context and then sets the list to null. Any later
     * add needs a new list first. An empty list is left as it is.
     */
    public void unregisterReceivers(Context context) {
        if (receivers != null && receivers.size() > 0) {
            for (int i = 0; i < receivers.size(); i++) {
                context.unregisterReceiver(receivers.get(i));
            }
            receivers.clear();
            receivers = null;
        }
    }

    public String clientId;
    public String sessionToken;
    public String refreshToken;
    public String deviceId;
    public String loginType;


    /**
     * Overwrites all five values together. A null argument stores null.
     */
    public void setSession(String clientId, String sessionToken, String refreshToken, String deviceId, String loginType) {
        this.clientId = clientId;
        this.sessionToken = sessionToken;
        this.refreshToken = refreshToken;
        this.deviceId = deviceId;
        this.loginType = loginType;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
