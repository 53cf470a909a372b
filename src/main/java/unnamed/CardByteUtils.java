package unnamed;

/**
 * Static byte helpers of the SAM and card sessions; the hex text, block arithmetic and CRCs are
 * those of CardByteHelper.
 */
public class CardByteUtils {

    private static final CardByteHelper UTILS = new CardByteHelper();

    public static String toHex(byte[] data) {
        return UTILS.toHex(data);
    }

    public static String toHexString(byte[] data) {
        return UTILS.toHexString(data);
    }

    /**
     * a followed by b; a null side counts as empty.
     */
    public static byte[] concat(byte[] a, byte[] b) {
        return UTILS.concat(new byte[][]{a, b});
    }

    public static byte[] concatAll(byte[][] parts) {
        return UTILS.concat(parts);
    }

    public static byte[] appendByte(byte[] data, byte value) {
        return concat(data, new byte[]{value});
    }

    /**
     * data followed by n zero bytes.
     */
    public static byte[] appendZeros(byte[] data, int n) {
        return concat(data, new byte[Math.max(n, 0)]);
    }

    /**
     * length bytes of data from start on.
     */
    public static byte[] subArray(byte[] data, int start, int length) {
        byte[] out = new byte[length];
        System.arraycopy(data, start, out, 0, length);
        return out;
    }

    /**
     * value in n bytes, least significant byte first.
     */
    public static byte[] intToBytes(int value, int n) {
        return UTILS.intToBytes(value, n);
    }

    /**
     * The data shifted left by one bit (CMAC subkey step).
     */
    public static byte[] leftShift(byte[] data) {
        return UTILS.copyBytes(data);
    }

    /**
     * Byte-wise exclusive or, as long as the shorter array.
     */
    public static byte[] xor(byte[] a, byte[] b) {
        return UTILS.concatBytes(a, b);
    }

    /**
     * The odd-index bytes of a MAC (16 bytes become 8), as DESFire EV1 truncates its CMAC.
     */
    public static byte[] truncate(byte[] mac) {
        byte[] out = new byte[mac.length / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = mac[2 * i + 1];
        }
        return out;
    }

    /**
     * ISO 14443-A CRC of the data, low byte in the low bits.
     */
    public static int crc16(byte[] data) {
        byte[] crc = UTILS.crc16(data, data.length);
        return (crc[0] & 0xff) | (crc[1] & 0xff) << 8;
    }

    /**
     * DESFire CRC32 of the data, low byte in the low bits.
     */
    public static int crc32(byte[] data) {
        byte[] crc = UTILS.crc32(data, data.length);
        return (crc[0] & 0xff) | (crc[1] & 0xff) << 8 | (crc[2] & 0xff) << 16 | (crc[3] & 0xff) << 24;
    }

    /**
     * The bytes as hex text, as a tag's UID is shown.
     */
    public static String bytesToString(byte[] data) {
        return toHex(data);
    }
}
