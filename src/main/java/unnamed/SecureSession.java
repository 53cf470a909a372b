package unnamed;

/**
 * A secure messaging session with a card.
 */
public interface SecureSession {

    /**
     * True while the card still answers in this session.
     */
    boolean isSessionActive();

    boolean canResumeSession();
}
