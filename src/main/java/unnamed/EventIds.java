package unnamed;

/**
 * The analytics event and page ids of the contact screens.
 */
public class EventIds {

    public static final String PAGE_FRIENDS = "page_friends";
    public static final String CONNECTIONS_PAGE = "page_connections";
    public static final String CONNECTIONS_DIST_ONE = "connections_dist_one";
    public static final String CONNECTIONS_DIST_TWO = "connections_dist_two";
    public static final String CONNECTIONS_BACK = "connections_back";
}
