/*
 * Holds an attached resource's link, thumbnail link and description.
 */
package unnamed;

import java.io.Serializable;

public class SourceAttachment implements Serializable
{
	public String url;
	public String thumbnailUrl;
	public String description;
}
