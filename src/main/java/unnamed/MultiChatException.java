package unnamed;

/**
 * Thrown when a text cannot be used as an XMPP address or nickname (empty where a part is
 * required, too long, or holding characters the address part may not hold).
 */
public class MultiChatException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String input;

    public MultiChatException(String input, String message) {
        super(message + ": '" + input + "'");
        this.input = input;
    }

    /** The text that was refused. */
    public String getInput() {
        return input;
    }
}
