package unnamed;

/**
 * Result of the originality check of a card, with the link to it.
 */
public interface OriginalityCheckResult {

    CardReader getCard();

    boolean isAuthenticated();
}
