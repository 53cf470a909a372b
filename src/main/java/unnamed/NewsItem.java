/*
 * Serializable holder for one extra news article: a brief text, a link and an image address.
 * getTitle returns the brief, and getImage returns the same value as getImageUrl.
 */
package unnamed;

public class NewsItem implements java.io.Serializable {
    String brief;
    String url;
    String imageUrl;

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getTitle() {
        return brief;
    }

    public String getImage() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Labels the fields with extra- names, which differ from the field names.
     */
    @Override
    public String toString() {
        return "ExtraNews [extraBrief=" + brief
                + ", extraUrl=" + url + ", extraImageUrl=" + imageUrl
                + "]";
    }

}
