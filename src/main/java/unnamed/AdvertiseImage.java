package unnamed;

import java.io.Serializable;

/**
 * Width and height are kept as strings, as received.
 */
public class AdvertiseImage implements Serializable
{
	public String photoUrl;
	public String width;
	public String height;
	public String thumbUrl;
	/** Friend-circle pictures: small, medium and original forms, and the stored file name. */
	public String small;
	public String medium;
	public String source;
	public String fileName;
}
