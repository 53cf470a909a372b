/*
 * Plain data holder for one greeting template: a title, body text and image file name.
 */
package unnamed;

public class FestivalMessage {
	public String title;
	public String text;
	public String imgName;
}
