/*
 * Picks one AES, DES or Mifare card, prepares an AES-128 key in slot 1 of the secure access module
 * key store, and answers originality queries for that card. Each factory stores its card in a
 * static field, builds an instance, then calls authenticate. The constructor must run before
 * authenticate, because authenticate passes the store to engine, which the constructor loads. All
 * state is static, so each factory call changes what every instance reports. getCard and
 * isAuthenticated test the AES field first, then DES, then Mifare, and the first non-null one
 * wins.
 */
package unnamed;

/**
 * <p> Originality check for cards, backed by a key store entry </p>
 */

public final class CardAuthenticator implements OriginalityCheckResult {
    private static AesCard aesCard;
    private static DesCard desCard;
    private static MifareCard mifareCard;
    private static KeyStoreHolder engine = null;
    private static KeySlotStore keyStore = null;
    private static int keyMask = 32;
    private static final byte[] encodedTable = {38, 109, 6, -122, -2, 11, 0, 14, -17, -1, 13, -13, 20, 0, 19, -3, 5, -80, 48, 41, -6, -9, 5, 15, -80, 85, -9, 9, 8, -7, -6, -66, 68, 5, -67, 68, 5, 17, 5, -16, 2, 11, -76, 19, -15, 67, 15, -8, -66, 21, 8, -2, -1, -3, 19, -11, -35, 37, 43, -9, 20, 2, -8, -4, -65, 45, 28, 22, -87, 46, 27, 11, -5, 15, -10, -70, 79, 10, 0, 3, -82, 68, 5, -67, 24, -20, 68, 25, -3, -13, 16, -81, 78, 5, 1, -5, -55, 31, 21, -17, -63, 82, 4, -11, -67, 75, -3, 22, -60, -24, -2, -1, -3, 19, -11, -35, 50, 30, 11, 0, -81, 70, -1, 21, -17, -63, 78, -5, 11, -5, 15, -10, -70, 79, 10, 0, 3, -82, 68, 5, -67, 78, -5, 16, 2, -81, 86, -10, -5, 15, -76, 22, 3, -19, 68, 25, -3, -13, 16, -67, -2, -1, -3, 19, -11, -35, 37, 43, -9, 20, 2, -8, -4, -65, 70, -1, 21, -17, -63, 78, -5, 11, -5, 15, -10, -70, 79, 10, 0, 3, -82, 68, 5, -67, 78, -5, 16, 2, -81, 86, -10, -5, 15, -76, 22, 3, -19, 68, 25, -3, -13, 16, -67, 31, 21, -17, -63, 82, 4, -11, -67, 28, -24, 31, 21, -17, -63, 28, -24, 20, 0, 19, -3, 5, -80, 80, 9, -6, -9, 5, 15, -80, 81, 8, 1, -82, 81, -7, -68, 84, -15, 15, -5, 0, -53, 2, 2, -40, 52, -1, 2, -11, 11, 8, -31, 20, 0, 19, -3, 5, -34, 41, -6, -9, 5, 15, -80, 28, -24, 29, -1, 1, -5, -69, 67, 17, 2, -2, -1, -4, 0, 21, -9, 8, 1, -76, 43, -3, -20, 8, -45, 39, 53, -19, 4, 13, 6, -9, 8, 1, -76, 49, 22, 2, 20, -1, -11, 1, -52, 2, 2};
    private static final byte[] blankKey = new byte[16];
    private byte[] sessionKey = null;
    private byte keyNumber = 0;
    private AesCard.AuthType keyType = AesCard.AuthType.AES;

    // Rebuilds a string from a start value and the deltas stored in encodedTable
    private static String decodeString(short index, short index2, int offset) {
        int length = 54 - offset;
        // position is incremented before each read, so the first delta comes from encodedTable[299
        // - index2].
        int position = 298 - index2;
        int value = index + 68;
        byte[] table = encodedTable;
        byte[] chars = new byte[length];
        int last = length - 1;
        int count = 0;
        while (true) {
            int next = count + 1;
            // Only the low 8 bits of the running value are stored, so it may wrap past byte range.
            chars[count] = (byte) value;
            position++;
            if (count != last) {
                value = (value + table[position]) - 2;
                count = next;
            } else {
                // This constructor sets the high byte of each char to 0, so each char matches one
                // stored byte.
                return new String(chars, 0).intern();
            }
        }
    }

    private CardAuthenticator() {
        engine = KeyStoreHolder.getInstance();
    }

    public static OriginalityCheckResult forAesCard(AesCard card) {
        aesCard = card;
        CardAuthenticator authenticator2 = new CardAuthenticator();
        authenticate();
        return authenticator2;
    }

    public static OriginalityCheckResult forDesCard(DesCard card) {
        desCard = card;
        CardAuthenticator authenticator2 = new CardAuthenticator();
        // Clears the other card fields so getCard and isAuthenticated fall through to the DES
        // card.
        mifareCard = null;
        aesCard = null;
        authenticate();
        return authenticator2;
    }

    public static OriginalityCheckResult forMifareCard(MifareCard card) {
        mifareCard = card;
        desCard = null;
        aesCard = null;
        CardAuthenticator authenticator2 = new CardAuthenticator();
        authenticate();
        return authenticator2;
    }

    private static void authenticate() {
        try {
            keyStore = SamManager.getInstance().getSamInterface();
            // Slot 1 is created as AES-128 before setKey writes the 16-byte blankKey into it as
            // key version 0.
            keyStore.createKey(1, KeystoreConstants.KeyType.KEYSTORE_KEY_TYPE_AES128);
            keyStore.setKey(1, (byte) 0, KeystoreConstants.KeyType.KEYSTORE_KEY_TYPE_AES128, blankKey);
        } catch (CryptoException ex) {
            // A failure is only logged; the method goes on and still hands keyStore to engine.
            NfcLog.error(decodeString((byte) (encodedTable[10] - 1), (short) (keyMask | 263), (byte) encodedTable[65]), ex.getMessage(), ex);
        }
        engine.setKeySlotStore(keyStore);
    }

    @Override
    public final CardReader getCard() {
        // Mifare cards give their connection, not a reader; with no card set the result is null.
        return aesCard != null ? aesCard.getReader() : desCard != null ? desCard.getReader() : mifareCard != null ? mifareCard.getConnection() : null;
    }

    @Override
    public final boolean isAuthenticated() {
        try {
            // A Mifare card is checked only if it is a VerifiableMifareCard; otherwise the result
            // is false.
            return aesCard != null ? aesCard.checkOriginality() : desCard != null ? desCard.checkOriginality() : mifareCard instanceof VerifiableMifareCard ? ((VerifiableMifareCard) mifareCard).checkOriginality() : false;
        } catch (Exception ex) {
            // Any exception is logged and reported as not original rather than passed to the
            // caller.
            NfcLog.error(decodeString((byte) (encodedTable[10] - 1), (short) (keyMask | 263), (byte) encodedTable[65]), ex.getMessage(), ex);
            return false;
        }
    }

}
