package unnamed;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Byte helpers: the MD5 digest that passwords are sent as (in lower-case hex), and Base64 for
 * preference keys.
 */
public class BytesCodec {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static byte[] digest(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] hash(byte[] data) {
        return digest(data);
    }

    public static byte[] encode(byte[] data) {
        return digest(data);
    }

    public static String toHex(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            out[i * 2] = HEX[(data[i] >> 4) & 0x0F];
            out[i * 2 + 1] = HEX[data[i] & 0x0F];
        }
        return new String(out);
    }

    public static String encodeToString(byte[] data) {
        return toHex(data);
    }

    public static String asString(byte[] data) {
        return toHex(data);
    }

    public static String encodeBytes(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /** Reverses encodeBytes; text that is not Base64 is returned unchanged. */
    public static String decodeBytes(String text) {
        try {
            return new String(Base64.decode(text, Base64.NO_WRAP));
        } catch (IllegalArgumentException e) {
            return text;
        }
    }
}
