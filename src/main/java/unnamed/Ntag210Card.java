package unnamed;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

/**
 * NTAG210/212 tag that can prove it is an original NXP tag.
 */
public interface Ntag210Card extends NtagTagCrypto {

    /**
     * True when the tag's originality signature verifies.
     */
    default boolean checkOriginality() throws NoSuchAlgorithmException, CryptoException, IOException {
        return authenticate();
    }

    /**
     * The link to the tag.
     */
    default CardConnection getReader() {
        return getTagInfo();
    }
}
