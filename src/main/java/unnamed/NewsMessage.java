/*
 * Serializable model of a news message: a headline with big brief, link and image, an optional
 * list of NewsItem articles with a count kept as a string, and ids and timestamps. The
 * package-private fields are reached through setters and getters. The small variants, times,
 * title, pubAccount and author are public fields assigned directly. setName writes both name and
 * title, and the plain getBrief, getUrl and getImageUrl return the big headline values.
 */
package unnamed;

import java.io.Serializable;
import java.util.List;

public class NewsMessage implements Serializable {
    String type;
    String id;
    String name;
    String briefBig;
    String wholeUrlBig;
    String imageUrlBig;
    String receiveTime;
    String extraCount;
    String msgId;
    public String briefSmall;
    public String wholeUrlSmall;
    public String imageUrlSmall;
    public long createTime;
    /** The headline's title, the public account that sent the news, its display name and the time. */
    public String title;
    public String pubAccount;
    public String author;
    public long time;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    /**
     * Stored and returned by reference through setExtraList, getExtraList and getItems; null until
     * set.
     */
    List<NewsItem> extraList;

    public List<NewsItem> getExtraList() {
        return extraList;
    }

    public void setExtraList(List<NewsItem> extraList) {
        this.extraList = extraList;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Keeps title equal to name; a later direct assignment to title replaces it without changing
     * name.
     */
    public void setName(String name) {
        this.name = name;
        this.title = name;
    }

    public String getBrief() {
        return briefBig;
    }

    public String getUrl() {
        return wholeUrlBig;
    }

    public String getImageUrl() {
        return imageUrlBig;
    }

    /** How many articles follow the headline; "0" for a lone headline. */
    public String getNewsCount() {
        return extraCount;
    }

    /** The articles after the headline, the last one shown as the bottom card. */
    public List<NewsItem> getItems() {
        return extraList;
    }

    public String getBriefBig() {
        return briefBig;
    }

    public void setBriefBig(String briefBig) {
        this.briefBig = briefBig;
    }

    public String getWholeUrlBig() {
        return wholeUrlBig;
    }

    public void setWholeUrlBig(String wholeUrlBig) {
        this.wholeUrlBig = wholeUrlBig;
    }

    public String getImageUrlBig() {
        return imageUrlBig;
    }

    public void setImageUrlBig(String imageUrlBig) {
        this.imageUrlBig = imageUrlBig;
    }

    /**
     * Returns the same field as getNewsCount. The value is only set through setExtraCount and is
     * never derived from extraList, so the two can disagree.
     */
    public String getExtraCount() {
        return extraCount;
    }

    public void setExtraCount(String extraCount) {
        this.extraCount = extraCount;
    }

    /**
     * Prints the package-private fields and extraList, through each NewsItem's toString, but none
     * of the public fields.
     */
    @Override
    public String toString() {
        return "NewsBean [type=" + type + ", id=" + id + ", name=" + name
                + ", briefBig=" + briefBig + ", wholeUrlBig="
                + wholeUrlBig + ", imageUrlBig=" + imageUrlBig
                + ", receiveTime=" + receiveTime + ", extraCount=" + extraCount
                + ", msgId=" + msgId + ", extraList=" + extraList + "]";
    }

}
