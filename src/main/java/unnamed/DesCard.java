package unnamed;

/**
 * Card secured with DES keys, with an originality check.
 */
public interface DesCard {

    CardConnection getReader();

    boolean checkOriginality() throws CryptoException;
}
