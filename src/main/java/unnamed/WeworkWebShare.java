package unnamed;

import android.app.Activity;

/**
 * The share calls under the names shareWeb/shareImage, done by WeworkShare through the WeCom
 * (企业微信) share API.
 */
public class WeworkWebShare extends WeworkShare {

    public WeworkWebShare(Activity activity) {
        super(activity);
    }

    /** thumbRes is the picture shown with the link when the page has none. */
    public void shareWeb(int thumbRes, String url, String title, String content) {
        shareLinkWithThumb(thumbRes, url, title, content);
    }

    public void shareWeb(String thumbUrl, String url, String title, String content) {
        shareLink(thumbUrl, url, title, content);
    }
}
