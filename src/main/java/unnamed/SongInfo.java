/*
 * Serializable record of one song held in public fields, several of which start as "" rather than
 * null. toString lists the fields from resId through holder under the label SongListSongData. It
 * leaves out status and the song id, name, singer, artist and url fields.
 */
package unnamed;

import java.io.Serializable;

public class SongInfo implements Serializable{
	public String resId = "";
	public String userId;
	public String nickName = "";
	public String title = "";
	public String resType;
	public String path = "";
	public String logo = "";
	public String tag;
	public String money;
	public String createTime;
	public String sum;
	public String descn;
	public String publishTime;
	public String coloringRingId;
	public boolean isRingtone;
	/**
	 * isLocal keeps a boolean as text and starts as "false".
	 */
	public String isLocal = "false";
	public String localPath;
	public String songlistId = "";
	public String resSum;
	public String publicshTime;
	public String largeCover;
	public String smallCover;
	public String middleCover;
	public String count;
	public String change;
	/**
	 * Serializing a SongInfo requires holder to be null or a serializable object; Java
	 * serialization fails on any other value.
	 */
	public Object holder;
	
	public int status = 0;

	// Song id, name, singer and address as the playlist and favourite tables store them.
	public String songId;
	public String songName;
	public String singer;
	public String artist;
	public String songUrl;
	
	@Override
	public String toString() {
		return "SongListSongData [resId=" + resId + ", userId=" + userId + ", nickName=" + nickName + ", title=" + title + ", resType=" + resType + ", path=" + path
				+ ", logo=" + logo + ", tag=" + tag + ", money=" + money + ", createTime=" + createTime + ", sum=" + sum + ", descn=" + descn + ", publishTime="
				+ publishTime + ", coloringRingID=" + coloringRingId + ", isRingtone=" + isRingtone + ", isLocal=" + isLocal + ", localPath=" + localPath + ", songlistId="
				+ songlistId + ", resSum=" + resSum + ", publicshTime=" + publicshTime + ", largeCover=" + largeCover + ", smallCover=" + smallCover + ", middleCover="
				+ middleCover + ", count=" + count + ", change=" + change + ", holder=" + holder + "]";
	}
	
	
}
