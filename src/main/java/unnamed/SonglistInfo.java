package unnamed;

import java.io.Serializable;

/**
 * Serializable, so a list can be passed whole between screens.
 */
public class SonglistInfo implements Serializable{

	public String id;
	public String name;
	public String subtitle = "";
	public String cover= "";
	/**
	 * Count is kept as text and defaults to "0", not null.
	 */
	public String count = "0";
	/**
	 * Defaults to SONG_LIST when the type is never set.
	 */
	public ListType type = ListType.SONG_LIST;

	// Columns of the songlist table (SonglistHelper); songSum is the song count as text.
	public String songlistId;
	public String songlistName;
	public String songSum;
	public String createTime;
	public String userId;

	public static enum ListType{
		SONG_LIST, ALBUMN, SONG, DOWNLOAD_LIST,BROAD, ATTENTION;
	}
}
