package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The friend-circle notices of the account: the items that were commented on or liked, newest
 * first, who acted on the newest one and how many notices there are.
 */
public class FeedDetail implements Serializable
{
	public ArrayList<BlogItem> comments = new ArrayList<BlogItem>();
	public String author;
	/** The number of notices, as text. */
	public String content;
}
