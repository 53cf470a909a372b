package unnamed;

/**
 * Text that is not the JSON that was expected, or a value of the wrong type.
 */
public class JsonException extends RuntimeException {
    public JsonException(String message) {
        super(message);
    }

    public JsonException(String message, Throwable cause) {
        super(message, cause);
    }
}
