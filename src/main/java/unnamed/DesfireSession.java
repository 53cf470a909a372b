/*
 * Builds a DESFire EV1 session for a connected card. createSession checks the card, asks the SAM
 * manager for its key slot store, creates a 2K3DES key in slot 0 and an AES-128 key in slot 1, and
 * only then makes the session and hands the store to the shared KeyStoreHolder. The constructor
 * has to run before setKeySlotStore, because the constructor is what sets engine. All state lives
 * in static fields, so each call replaces the card and store for every session made earlier. A
 * key-creation failure is logged and gives null, and no session is made.
 */
package unnamed;

/**
 * <p> Desfire card session </p>
 */

public final class DesfireSession implements AuthenticatedDesfireSession {
    /**
     * Static, so it holds the card from the latest createSession call even when that card was
     * rejected.
     */
    private static DesfireCard cardInfo = null;
    private static KeyStoreHolder engine = null;
    private static KeySlotStore keyStore = null;
    private static int keyMask = 231;
    private static final byte[] encodedTable = {80, -113, -95, -52, 30, -5, -2, 20, -12, -67, 35, 54, 1, -10, -1, 11, 8, -9, -4, 0, 21, -13, -67, 87, 0, -8, 7, -5, -69, 67, 22, 1, -10, -1, 11, 8, -9, -4, 0, 21, -13, -67, 35, 17, -5, -25, 35, 37, -80, 50, 23, 15, 3, -2, 1, 0, -1, 19, -19, -67, 86, -10, -1, -67, 69, 0, 19, -12, -52, 32, 11, -7, 15, -15, 13, -23, 20, 0, 20, -1, -7, 13, 7, -50, 53, -19, 4, 13, 6, -9, 8, 1, -76, 39, 53, -19, 4, 13, 6, -9, 8, 1, -76, 49, 22, 2, 20, -1, -11, 1, -52, 2, 2, 37, 5, -5, -67, 78, -5, 11, -5, 15, -10, -70, 81, -7, -68, 20, 5, 3, -20, 68, 25, -3, -13, 16, -81, 75, 12, -81, 81, 1, 0, 15, -87, 85, 4, -3, 2, 1, 5, 4, -13, 1, -66, 75, 7, -76, 46, 31, 13, -13, -67, 56, 17, 15, 3, -8, 8, 1, -62, 21, 17, 3, -1, -2, -76, 38, 31, 21, -17, -63, 75, 12, -81, 48, 41, -7, 2, -60, 2, 2, 3, 16, -11, 37, 11, -11, -4, -17, -1, 13, -13, 49, 2, -2, -1, -4, 0, 21, -9, 8, 1, -76, 43, -3, -34, 19, -15, 75, 12, -81, 52, 21, 16, -12, 15, 6, -15, 1, -66, 72, 11, 5, -80, 48, -8, 3, 3, -36, 35, 49, 2, -2, -1, -4, 0, 21, -9, 8, 1, -64, -10, 2, 82, -2, -5, -2, 20, -12, -67, 87, 0, -12, -67, 70, 7, -1, 2, 1, 15, -11, 11, 8, -82, 35, 49, 2, -2, -1, -4, 0, 21, -9, 8, 1, -76, 43, -3, 29, -7, 13, -9, 7, -5, -69, 48, 24, 3, 3, -68, 47, 26, 16, 2, -16, 8, 0, -67, 79, 4, 5, -11, -67, 86, -10, -5, 15, -76, 20, 0, 2, -14, 68, 25, -3, -13, 16, -81, 75, 12, -81, 80, 3, 7, -82, 85, 4, -3, 2, 1, 5, 4, -13, 1, -66, 75, 7, -76, 46, 31, 13, -13, -53, 8, -45, 39, 53, -19, 4, 13, 6, -9, 8, 1, -76, 49, 22, 2, 20, -1, -11, 1, -52, 2, 2};
    private boolean authenticated = false;
    private static byte[] keyBytesE = new byte[]{-31, 5};
    private static byte[] keyBytesF = new byte[]{-31, 3};
    private static byte[] keyBytesG = new byte[]{-31, 4};
    private static byte[] keyBytesH = new byte[]{-46, 118, 0, 0, -123, 1, 1};

    // Rebuilds a string from a start value and the deltas stored in encodedTable
    private static String decodeString(int offset, short index, short index2) {
        // The output length shrinks as index grows: index 80 gives 7 characters. An index of 87 or
        // more makes the first write or the array allocation throw.
        int length = 87 - index;
        byte[] table = encodedTable;
        byte[] chars = new byte[length];
        int count = 0;
        // The first character is offset + 65. Each later character adds the next table byte minus
        // 2, reading from position index2 + 5 onward.
        int value = offset + 65;
        int last = length - 1;
        int position = index2 + 4;
        while (true) {
            chars[count] = (byte) value;
            int next = count + 1;
            // Stops once the last slot is written, so the table is read length - 1 times.
            if (count != last) {
                value = (value + table[position + 1]) - 2;
                position++;
                count = next;
            } else {
                // The String(byte[], int hibyte) constructor with hibyte 0 turns each byte into
                // one char from its low 8 bits. intern() returns the pooled copy.
                return new String(chars, 0).intern();
            }
        }
    }

    /**
     * Private, so createSession is the only way to get an instance.
     */
    private DesfireSession() {
        engine = KeyStoreHolder.getInstance();
    }

    public static DesfireEv1Session createSession(DesfireCard card) {
        cardInfo = card;
        // A disconnected card, or one of any other version, returns null without touching
        // keyStore.
        if (cardInfo.isConnected() && cardInfo.getVersion() == DesfireProtocol.DesfireVersion.DESFIRE_EV1) {
            try {
                keyStore = SamManager.getInstance().getSamInterface();
                // Slot order matters to later users of the store: slot 0 is 2K3DES and slot 1 is
                // AES-128.
                keyStore.createKey(0, KeystoreConstants.KeyType.KEYSTORE_KEY_TYPE_2K3DES);
                keyStore.createKey(1, KeystoreConstants.KeyType.KEYSTORE_KEY_TYPE_AES128);
            } catch (CryptoException ex) {
                NfcLog.error(decodeString((byte) encodedTable[52], (byte) encodedTable[137], (short) 187), ex.getMessage(), ex);
                return null;
            }
            // Made only after both keys exist. Its constructor sets engine, which the next line
            // dereferences.
            DesfireSession session = new DesfireSession();
            engine.setKeySlotStore(keyStore);
            return session;
        }
        return null;
    }

}
