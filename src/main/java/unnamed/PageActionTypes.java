package unnamed;

/**
 * The values a skin configuration gives a button (SkinButtonBean): its place in the title bar,
 * what kind of target it opens, and which page it leads to.
 */
public final class PageActionTypes {

    private PageActionTypes() {
    }

    // position of a title button
    public static final String LEFT_POSITION = "left";
    public static final String RIGHT_POSITION = "right";

    // slots in the right part of the title bar, left to right
    public static final String TYPE_1 = "1";
    public static final String TYPE_2 = "2";
    public static final String TYPE_3 = "3";

    // kinds of target (SkinButtonBean.type / linkType)
    public static final String LINK_TYPE = "link";
    public static final String URL_TYPE = "url";
    public static final String WEBAPP_TYPE = "webapp";
    public static final String WEEX_LINK_TYPE = "weexlink";
    public static final String WEEX_APP_TYPE = "weexapp";

    // pages a button opens (SkinButtonBean.page)
    public static final String COMMUNITY_PAGE = "community";
    public static final String MESSAGE_PAGE = "message";
    public static final String APPSTORE_PAGE = "appstore";
    public static final String ME_PAGE = "me";
    public static final String SCAN_PAGE = "scan";

    // tab actions that open a web page (SkinButtonBean.actionType)
    public static final String WEB_ACTION = "web";
    public static final String WEB_ACTION_2 = "web2";
    public static final String WEB_ACTION_3 = "web3";
    public static final String WEB_ACTION_4 = "web4";

    // tab page kinds (SkinButtonBean.pageType)
    public static final String PAGE_TYPE_1 = "1";
    public static final String PAGE_TYPE_2 = "2";
    public static final String PAGE_TYPE_3 = "3";
    public static final String PAGE_TYPE_4 = "4";
    public static final String PAGE_TYPE_5 = "5";
    public static final String PAGE_TYPE_6 = "6";
    public static final String PAGE_TYPE_7 = "7";
    public static final String PAGE_TYPE_8 = "8";
    public static final String PAGE_TYPE_9 = "9";
    public static final String PAGE_TYPE_10 = "10";
    public static final String PAGE_TYPE_11 = "11";
    public static final String PAGE_TYPE_12 = "12";
    public static final String PAGE_TYPE_13 = "13";
    public static final String PAGE_TYPE_14 = "14";
}
