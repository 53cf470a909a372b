package unnamed;

import java.io.InputStream;

public interface HttpClient2 {

	void setTimeout(int timeout);

	InputStream openStream(String method);

}
