/*
 * Declares a client contract that takes an int timeout and returns an InputStream for a given
 * method string.
 */
package unnamed;

import java.io.InputStream;

public interface XmlPostClient {

	void setTimeout(int timeout);

	InputStream openStream(String method);

}
