package unnamed;

import java.io.Serializable;

/**
 * The cover picture of a user's space: its id, owner's phone, picture url and when it was set.
 */
public class CoverInfo implements Serializable
{
	public String sId;
	public String phone;
	public String url;
	public String createTime;
}
