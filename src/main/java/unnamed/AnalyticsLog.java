package unnamed;

/**
 * The analytics log of AnalyticsAgent, with recordEvent for a page being opened.
 */
public class AnalyticsLog extends AnalyticsAgent {

    /** Records that the page was opened. */
    public static void recordEvent(String page) {
        logPage(page);
    }
}
