package unnamed;

/**
 * An HTTP reply as BaseApi.sendRequest hands it on: the status code (-1 when unknown) and the
 * body text (null when nothing came back).
 */
public class HttpResponseData {
	private final int statusCode;
	private final String body;

	public HttpResponseData(int statusCode, String body) {
		this.statusCode = statusCode;
		this.body = body;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getBody() {
		return body;
	}
}
