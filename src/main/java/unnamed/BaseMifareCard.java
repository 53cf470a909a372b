/*
 * Wraps an Android MifareClassic tag behind the MifareCard interface, with static factories that
 * check a tag and build a card. The factories write the tag, its NfcA view and its UID into static
 * fields, and the constructor writes the tag again, so every instance authenticates and reads
 * through whichever tag was stored last. Authentication, block reads and size queries go straight
 * to that tag, each logging a message built by decryptString from the shared byte table. The
 * factory closes the tag before returning, so callers connect through getConnection() before
 * authenticating a sector and reading its blocks.
 */
package unnamed;

import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.NfcA;

import java.io.IOException;

public class BaseMifareCard implements MifareCard {
    /**
     * Only ORed into limit arguments of decryptString: 133 | 0x1a gives 159, 133 | 0x31a gives 927
     * and 133 | 0x208 gives 653, so changing it moves where those messages are read in the table.
     */
    private static int keyStatusSeed = 133;

    /**
     * True only when the tag is non-null and both NfcA.get and MifareClassic.get return an object;
     * MifareClassic.get returns null on devices without MIFARE Classic support. It also overwrites
     * the static nfcA2 shared with all cards.
     */
    public static boolean isMifareClassic(Tag tag) {
        if (tag == null) {
            return false;
        }
        nfcA2 = NfcA.get(tag);
        if (nfcA2 == null) {
            return false;
        }
        return MifareClassic.get(tag) != null;
    }

    /**
     * A null tag throws NullPointerException; null is returned when the key store singleton is not
     * initialized, the tag lacks NfcA, or MifareClassic is unavailable. uid and classic are
     * written before the last check, so even a null result replaces the UID and tag that existing
     * cards see.
     */
    public static MifareCard fromTag2(Tag tag) {
        if (tag == null) {
            throw new NullPointerException();
        }
        if (!KeyStoreHolder.getInstance().isInitialized()) {
            return null;
        }
        nfcA2 = NfcA.get(tag);
        if (nfcA2 == null) {
            return null;
        }
        uid = nfcA2.getTag().getId();
        classic = MifareClassic.get(tag);
        if (classic == null) {
            return null;
        }
        MifareCard card = new BaseMifareCard(classic);
        try {
            // The returned card is therefore disconnected; a close failure is only logged and the
            // card is still returned.
            classic.close();
        } catch (IOException e) {
            NfcLog.error(decryptString((byte) encodedStrings[147], (byte) encodedStrings[341], 697), e.getMessage(), e);
        }
        return card;
    }

    private int retryCount = 3;
    private boolean connected = false;
    private byte[] lastKey = null;
    private byte keyIndex = 0;
    private byte[] defaultKey = {0, 0, 0, 0, 0, 0};
    /**
     * uid, classic and nfcA2 are static, shared by every instance and both factories, so their
     * values come from the most recent call rather than from an instance's own tag.
     */
    protected static byte[] uid;
    private MifareConnection connection = null;
    int memorySize;
    private byte sectorCount;
    protected static MifareClassic classic;
    protected static NfcA nfcA2;
    /**
     * Read by decryptString; many calls also take their offset and initial arguments from entries
     * of this same table, so editing or reordering any entry can change several messages at once.
     */
    private static final byte[] encodedStrings = {62, 21, -18, 48, 13, -16, 50, -53, 0, 11, 28, -27, -21, 53, -45, 0, 7, -4, 1, 70, -49, 14, -18, 16, -13, 7, -16, 14, -14, -2, 24, 25, -84, 13, 1, -18, 4, -4, 40, -38, 9, -2, -20, 87, -27, 3, 2, 4, -18, 12, 36, -49, -29, -10, 1, 82, -19, -26, -84, 13, 1, -18, 4, -4, 29, -28, 44, -43, -4, 11, -9, 74, -1, -49, 14, -18, 16, -13, 7, -16, 14, -14, -2, 24, 25, -84, 13, 1, -18, 4, -4, 40, -38, 9, -2, -20, 61, 1, -16, 38, -21, -24, 35, -31, 16, -14, -6, 15, -3, -5, -14, 16, 24, -26, -10, 6, -14, 11, 71, -49, 14, -18, 16, -13, 7, -16, 14, -14, -2, 24, 25, -85, 1, 16, -14, -6, 15, -3, -5, -14, 16, 24, -26, -10, 6, -14, 11, 45, 1, -16, 49, -43, -4, 11, -9, 39, -45, -7, 6, -7, 83, -27, 25, -53, 0, 11, 2, -10, -7, 10, 5, 1, -20, 10, -7, 0, 77, -74, -11, 82, -83, 12, -13, -5, 11, -10, 12, 0, 67, -67, -4, -2, -10, -4, 12, 68, -88, 4, 8, -12, 10, -6, 6, 70, -69, 2, -20, 18, 50, 1, -16, 32, -19, 1, -18, 4, -4, 46, -45, -7, 6, -7, 83, -27, 25, 6, 20, -35, 32, 1, 12, -15, -2, 4, -4, 12, 68, -49, 14, -18, 16, -13, 7, -16, 14, -14, -2, 24, 25, -67, -11, -4, 11, -9, 33, -38, 9, -2, -20, 61, 3, 2, 4, -18, 12, 36, -36, -42, 10, -19, -1, 9, 5, 66, -21, -24, 3, 2, 4, -18, 12, 36, -36, -42, 10, -19, -1, 9, 5, 66, -18, -27, -53, 0, 11, 2, -10, -7, 10, 5, 1, -20, 10, -7, 0, 77, -39, -28, -9, -4, 6, 0, 6, 2, -4, -2, -9, 8, 3, 2, 4, -18, 12, 36, -49, -3, 2, 46, -21, -24, 5, -21, 54, 33, -27, -1, -87, 20, -12, -10, 15, 42, 6, 20, -35, 27, 6, 3, 2, 4, -18, 12, 36, -36, -42, 10, -19, -1, 9, 5, 66, -44, -27, -21, 88, -45, -26, -10, 6, -14, 11, 71, -78, -9, 1, -2, 83, -67, -4, 68, -23, 21, -67, -24, 4, 14, -15, 82, -77, -4, 0, 6, 56, -3, -1, -3, -15, -1, 48, -56, 4, 14, 68, -27, -1, -69, 2, -20, 18, 38, 12, 3, -4, 33, -43, -4, 11, -9, 74, -1, -49, 14, -18, 16, -13, 7, -16, 14, -14, -2, 24, 25, -67, -11, -4, 11, -9, 33, -38, 9, -2, -20, 61, 1, 16, -14, -6, 15, -3, -5, -14, 16, 68, -49, 14, -18, 16, -13, 7, -16, 14, -14, -2, 24, 25, -85, 1, 16, -14, -6, 15, -3, -5, -14, 16, 42, -53, 0, 11, 2, -10, -7, 10, 5, 1, -20, 10, -7, 0, 77, -74, -11, 82, -83, 12, -13, -5, 11, -10, 12, 0, 67, -67, -4, -2, -10, -4, 12, 68, -83, 12, 3, -4, -6, -6, 6, 70, -69, 2, -20, 18, 50, 6, 2, -42, 10, -19, -1, 9, 5, 1, 16, -14, -6, 12, 0, -14, 81, -49, 14, -18, 16, -13, 7, -16, 14, -14, -2, 24, 25, -67, -11, -4, 11, -9, 33, -38, 9, -2, -20, 61, 5, -21, 55, 32, -27, 16, -14, 8, 2, -4, 5, 1, -20, 10, -7, 0, 19, 25, -21, 4, 67, -27, 25, -2, 1, -16, 12, -9, 7, -10, -7, 83, -49, 14, -18, 16, -13, 7, -16, 14, -14, -2, 24, 25, -67, -11, -4, 11, -9, 33, -38, 9, -2, -20, 61, -23, -18, 20, 68, -27, 25, -19, 1, -18, 4, -4, 81, -47, -40, 7, 10, -4, -14, 81, -84, 10, -8, -7, 8, 7, 67, -67, -4, 68, -67, -4, -16, -4, 17, -1, -10, 77, -18, 16, -66, -14, 9, 67, -20, 1, -20, 85, -71, -13, 2, 1, 76, -68, 1, -18, 13, 67, -27, 25, 4, 8, -12, 14, 34, -43, -4, 11, -9, 74, -49, 14, -18, 16, -13, 7, -16, 14, -14, -2, 24, 25, -67, -11, -4, 11, -9, 33, -38, 9, -2, -20, 61, 3, 2, 4, -18, 12, 36, -49, -29, -10, 1, 82, -21, -24, 1, -16, 31, -38, 8, 10, 68, -49, 14, -18, 16, -13, 7, -16, 14, -14, -2, 24, 25, -53, -38, 8, 10, 42, 1, -16, 32, -23, -18, 20, 68, -49, 14, -18, 16, -13, 7, -16, 14, -14, -2, 24, 25, -52, -23, -18, 20, 42, 1, 16, -14, -6, 15, -7, 3, -18, 16, 68, -70, -14, -1, 2, -4, 80, -1, -1, -21, 0, 11, 2, -10, -7, 10, 5, 1, -20, 14, 17, -19, 1, -18, 4, -4, 26, -19, -12, 11, 28, -27, -21, 55, 32, -1, -49, 14, -18, 16, -13, 7, -16, 14, -14, -2, 24, 25, -84, 13, 1, -18, 4, -4, 40, -38, 9, -2, -20, 61, 1, -16, 49, -43, -4, 11, -9, 39, -45, -7, 6, -7, 42, -38, 26, -19, 1, -18, 4, -4, 81, -49, 14, -18, 16, -13, 7, -16, 14, -14, -2, 24, 25, -84, 13, 1, -18, 4, -4, 40, -38, 9, -2, -20, 87, -27, -66, -21, 0, 11, 2, -10, -7, 10, 5, 1, -20, 14, 17, -19, 1, -18, 4, -4, 26, -19, -12, 11, 28, -27, -21, 54, 33, -1, -49, 14, -18, 16, -13, 7, -16, 14, -14, -2, 24, 25, -84, 13, 1, -18, 4, -4, 40, -38, 9, -2, -20, 61, -11, -4, 11, -9, 22, -28, 27, -19, 1, -18, 4, -4, 81, -49, 14, -18, 16, -13, 7, -16, 14, -14, -2, 24, 25, -69, 2, -20, 18, 64, -67, -11, -4, 11, -9, 74, -27, -14, -7, 70, -74, -6, 10, -13, -4, -1, 12, 1, -18, 7, -14, 88, -70, -10, -8, 7, 7, -14, 16, -20, 14, 0, 67, -66, -19, 82, -46, 3, 2, 4, -18, 12, 36, -36, -42, 10, -19, -1, 9, 5, 54, 11, -52, 17, -11, 42, -30, 28, -11, -4, 11, -9, 22, -28, 27, -19, 1, -18, 4, -4, 81, -49, 14, -18, 16, -13, 7, -16, 14, -14, -2, 24, 25, -67, -11, -4, 11, -9, 33, -38, 9, -2, -20, 61, -1, -44, -27, -21, 62, -28, 2, 0, 6, 70, -66, -16, -1, 3, 2, 5, 1, -20, 10, -7, 0, 77, -42, 4, 21, 3, 2, 4, -18, 12, 36, -36, -42, 10, -19, -1, 9, 5, 66, -69, 2, -20, 18, 64, -77, 6, -10, 6, -14, 11, 71, -78, -9, 1, -2, 83, -67, -4, 68, -77, 6, -15, -1, 82, -85, 11, 6, -14, 77, -21, -2, 20, -67, -24, 4, 14, -15, 68, -38, 8, 10, 68, -27, 25, -6, 10, -16, 12, -9, 7, -10, -7, 83, -49, 14, -18, 16, -13, 7, -16, 14, -14, -2, 24, 25, -67, -11, -4, 11, -9, 33, -38, 9, -2, -20, 61, 11, 4, 35, -9, -44, -19, -10, 9, 67, -85, 4, 78, -68, 1, -18, 13, 58, 8, -27, 25, 3, 2, 4, -18, 12, 36, -36, -42, 10, -19, -1, 9, 5, 66, -46, -29, -6, 4, 6, 20, -35, 29, 4, -7, 46, -38, -52, 20, -3, -12, -5, 10, -7, 0, 77, -48, -21, -1, -19, 2, 12, 0, 53, -1, -1};

    /**
     * Writing the static field switches all existing cards to this tag, while the connection keeps
     * it per instance. The sector count is narrowed to byte.
     */
    public BaseMifareCard(MifareClassic classic) {
        BaseMifareCard.classic = classic;
        sectorCount = (byte) BaseMifareCard.classic.getSectorCount();
        this.connection = new MifareConnection(classic);
    }

    @Override
    public final int getSize() {
        // MifareClassic reports the memory size in bytes, e.g. 1024 for a 1K card.
        NfcLog.debug(decryptString((byte) encodedStrings[147], (byte) encodedStrings[341], 697), decryptString((byte) encodedStrings[64], (byte) encodedStrings[23], (short) (encodedStrings[23] | 0x1ca)) + classic.getSize());
        return classic.getSize();
    }

    @Override
    public void authenticateWithKeyA(int sectorIndex, byte[] key) throws IOException, TransceiveException {
        NfcLog.debug(decryptString((byte) encodedStrings[147], (byte) encodedStrings[341], 697),
                decryptString((byte) encodedStrings[46], (byte) encodedStrings[940], 432) +
                        sectorIndex +
                        decryptString((byte) encodedStrings[3], (byte) encodedStrings[43], (short) (keyStatusSeed | 0x1a)));
        // Needs a connected tag; an I/O failure propagates as IOException, while a rejected key
        // returns false and becomes a TransceiveException with code 2.
        boolean authSuccess = classic.authenticateSectorWithKeyA(sectorIndex, key);
        if (!authSuccess) {
            throw new TransceiveException(decryptString((byte) encodedStrings[254], (byte) encodedStrings[332], (short) (keyStatusSeed | 0x31a)), 2);
        }

        // authSuccess is always true here, because the false case threw above.
        NfcLog.debug(decryptString((byte) encodedStrings[147], (byte) encodedStrings[341], 697), decryptString((byte) encodedStrings[38], (byte) encodedStrings[254], (short) (keyStatusSeed | 0x208)) + authSuccess);
    }

    @Override
    public void authenticateWithKeyB(int sectorIndex, byte[] key) throws IOException, TransceiveException {
        NfcLog.debug(decryptString((byte) encodedStrings[147], (byte) encodedStrings[341], 697), decryptString((byte) encodedStrings[18], (byte) encodedStrings[43], 335) + sectorIndex + decryptString((byte) encodedStrings[3], (byte) encodedStrings[43], (short) (keyStatusSeed | 0x1a)));
        // Same flow as key A: a false result raises code 2 before the success log.
        boolean authSuccess = classic.authenticateSectorWithKeyB(sectorIndex, key);
        if (!authSuccess) {
            throw new TransceiveException(decryptString((byte) encodedStrings[254], (byte) encodedStrings[332], (short) (keyStatusSeed | 0x31a)), 2);
        }

        NfcLog.debug(decryptString((byte) encodedStrings[147], (byte) encodedStrings[341], 697), decryptString((byte) encodedStrings[38], (byte) encodedStrings[254], (short) (keyStatusSeed | 0x208)) + authSuccess);
    }

    @Override
    public byte[] readBlock(int blockIndex) throws IOException {
        NfcLog.debug(decryptString((byte) encodedStrings[147], (byte) encodedStrings[341], 697), decryptString((byte) encodedStrings[226], (byte) encodedStrings[170], 809) + blockIndex);
        // blockIndex counts across the whole card, not within a sector, and MifareClassic requires
        // the owning sector to be authenticated first.
        return classic.readBlock(blockIndex);
    }

    @Override
    public byte[] getUid() {
        // Returns the static uid captured by the latest factory call rather than reading the tag;
        // it stays null if no factory has run.
        NfcLog.debug(decryptString((byte) encodedStrings[147], (byte) encodedStrings[341], 697), decryptString((byte) encodedStrings[3], (byte) encodedStrings[679], 640) + CardByteUtils.toHex(uid));
        return uid;
    }

    public byte[] readFirstBlock() throws CryptoException {
        try {
            // An IOException is rewrapped as CryptoException with code 3, keeping the cause and
            // appending a suffix to its message.
            return readBlock(0);
        } catch (IOException e) {
            throw new CryptoException(e, e.getMessage() + decryptString((byte) encodedStrings[723], (byte) encodedStrings[217], (short) encodedStrings[8]), 3);
        }
    }

    @Override
    public CardConnection getConnection() {
        return this.connection;
    }

    public boolean hasValidTrailer(byte[] data) {
        // Tests the low nibble of the first byte: 0x1F gives 0x0F and true, 0x10 gives 0 and
        // false. An empty array throws ArrayIndexOutOfBoundsException.
        return 15 == (data[0] & 15);
    }

    public byte[] readSerialNumber() throws CryptoException {
        // Copies the first seven bytes of block 0. If the block is null or shorter, arraycopy
        // throws before copying, the exception is logged and seven zero bytes are returned; read
        // failures still propagate as CryptoException.
        byte[] serialNumber = new byte[7];
        byte[] block0 = readFirstBlock();
        try {
            System.arraycopy(block0, 0, serialNumber, 0, serialNumber.length);
        } catch (Exception e) {
            NfcLog.debug(decryptString((byte) encodedStrings[147], (byte) encodedStrings[341], 697), e.getMessage(), e);
        }
        return serialNumber;
    }

    // Decodes a string from the shared encoded table
    private static String decryptString(short offset, byte initial, int limit) {
        // Byte 0 is 119 - initial, and byte k+1 is byte k minus encodedStrings[1219 - limit + k]
        // minus 1; for limit 697 the first table read is index 522. The result has 54 - offset
        // bytes, so offset 50 gives four, offset 54 throws ArrayIndexOutOfBoundsException and a
        // larger offset NegativeArraySizeException.
        int nextInitial = 1218 - limit;
        int stringLength = 54 - offset;
        byte[] sourceEncoded = BaseMifareCard.encodedStrings;
        byte[] resultBytes = new byte[stringLength];
        int i = 0;
        int decryptedChar = 119 - initial;
        while (true) {
            nextInitial++;
            // Narrowing to byte makes the running subtraction wrap modulo 256.
            resultBytes[i] = (byte) decryptedChar;
            if (i + 1 == resultBytes.length) {
                // String(byte[], int) with high byte 0 maps each byte to the char with its
                // unsigned value 0 to 255; intern makes repeated decodings of one message share a
                // single String.
                return new String(resultBytes, 0).intern();
            }
            decryptedChar = (decryptedChar - sourceEncoded[nextInitial]) - 1;
            i++;
        }
    }
}
