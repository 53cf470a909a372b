package unnamed;

/**
 * Card secured with AES keys (MIFARE Plus), with an originality check.
 */
public interface AesCard {

    enum AuthType {
        AES
    }

    CardConnection getReader();

    boolean checkOriginality() throws CryptoException;
}
