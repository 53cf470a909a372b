/*
 * Read contract for a paged NFC tag. Callers learn its type, page size and last page, then fetch
 * pages one at a time with readPage, which may fail with CryptoException or IOException.
 */
package unnamed;

import java.io.IOException;

public interface NfcTag {
    CardConnection getTagInfo();

    TagType getTagType();

    int getPageSize();

    byte[] readPage(int page) throws CryptoException, IOException;

    int getLastPage();

    boolean isUidValid();

    public static enum TagType {
        NTAG203,
        NTAG203F,
        NTAG210,
        NTAG212,
        NTAG213,
        NTAG215,
        NTAG216,
        NTAG213F,
        NTAG216F,
        NTAGI2C1K,
        NTAGI2C2K,
        NTAGI2CPLUS_1K,
        NTAGI2CPLUS_2K,
        NTAG210u;
    }
}
