package unnamed;

/**
 * Makes the HttpRequest for one address.
 */
public class HttpUtil {

    public static HttpRequest create(String url) {
        return new HttpRequester(url);
    }
}
