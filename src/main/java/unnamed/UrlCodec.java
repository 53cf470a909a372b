package unnamed;

/**
 * The addresses by which the web page's JS bridge talks to BridgeWebView. The page signals a
 * waiting message queue by loading SCHEME + QUEUE_HAS_MESSAGE, and returns the result of a
 * function that the native side ran by loading RETURN_DATA + function name + "/" + data.
 */
public class UrlCodec {
    public static final String SCHEME = "yxbridge://";
    public static final String RETURN_DATA = SCHEME + "return/";
    public static final String QUEUE_HAS_MESSAGE = "__QUEUE_MESSAGE__/";
    public static final String FETCH_QUEUE = RETURN_DATA + "_fetchQueue/";
    private static final String JS_PREFIX = "javascript:YixinJSBridge.";

    /** The function name of a return address, which is the key of its response callback. */
    public static String keyFromResponse(String url) {
        String temp = url.replace(RETURN_DATA, "");
        String[] functionAndData = temp.split("/");
        return functionAndData.length > 0 ? functionAndData[0] : null;
    }

    /** The data of a return address: everything after the function name. */
    public static String dataFromResponse(String url) {
        if (url.startsWith(FETCH_QUEUE)) {
            return url.replace(FETCH_QUEUE, "");
        }
        String temp = url.replace(RETURN_DATA, "");
        int slash = temp.indexOf('/');
        return slash < 0 ? null : temp.substring(slash + 1);
    }

    /** "javascript:YixinJSBridge._fetchQueue();" gives "_fetchQueue". */
    public static String keyFromJs(String jsUrl) {
        return jsUrl.replace(JS_PREFIX, "").replaceAll("\\(.*\\);", "");
    }
}
