package unnamed;

import java.io.InputStream;

/**
 * One request to a fixed address: send posts the body and hands back the reply stream, or null
 * when the request failed.
 */
public interface HttpRequest {

    void setTimeout(int timeout);

    InputStream send(String body);
}
