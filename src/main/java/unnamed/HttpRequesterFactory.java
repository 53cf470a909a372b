package unnamed;

/**
 * Makes the HttpRequester for one address.
 */
public class HttpRequesterFactory {

    public static HttpRequester create(String url) {
        return new HttpRequester(url);
    }
}
