package com.ralreno.oncon.data;

import java.io.Serializable;

/**
 * A video conference invitation as a chat message shows it: the room, its title, text and
 * picture. Stored per message in the video_conf table.
 */
public class VideoConfData implements Serializable {
    public String roomid;
    public String title;
    public String content;
    public String image;
}
