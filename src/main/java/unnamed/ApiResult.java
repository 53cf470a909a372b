package unnamed;

/**
 * The read side of a server reply as the UI reads it: result code, status, message, payload and
 * the raw and parsed bodies. ServiceResult is the class that carries it.
 */
public interface ApiResult {

	String getCode();

	String getStatus();

	String getMessage();

	Object getData();

	Object getJsonResult();

	Object getRawResult();
}
