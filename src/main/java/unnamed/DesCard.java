package unnamed;

/**
 * Card secured with DES keys, with an originality check.
 */
public interface DesCard {

    Card2 getReader();

    boolean checkOriginality() throws CryptoException;
}
