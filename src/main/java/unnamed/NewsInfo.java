/*
 * Plain holder for one news item's six text fields, with no behavior.
 */
package unnamed;

public class NewsInfo {
	public String title;
	public String imageUrl;
	public String date;
	public String content;
	public String url;
	public String author;
    
}
