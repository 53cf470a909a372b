package unnamed;

/**
 * The app's storage encoding of its own data (the saved account fields): AES with the app's
 * storage key, written as hex text (CryptoUtil). Also turns cipher bytes into hex text for URLs.
 */
public class HexCipherUtil {

    private static final String STORAGE_KEY = "oncon.im.account";

    /** The text encrypted and written as hex; null stays null. */
    public static String encrypt(String text) {
        if (text == null) {
            return null;
        }
        return CryptoUtil.encrypt(text, STORAGE_KEY);
    }

    /**
     * The inverse of encrypt. Text that is not such hex cipher text (a value saved before the
     * encoding was used) comes back as it is.
     */
    public static String decryptIfPresent(String text) {
        if (text == null || text.length() == 0 || !isHex(text)) {
            return text;
        }
        String plain = CryptoUtil.decrypt(text, STORAGE_KEY);
        return plain.length() == 0 ? text : plain;
    }

    /** Bytes as upper-case hex text; "" for null. */
    public static String toHexString(byte[] bytes) {
        return CardByteUtils.toHex(bytes);
    }

    private static boolean isHex(String text) {
        // AES blocks are 16 bytes, so cipher text is a multiple of 32 hex digits.
        if (text.length() % 32 != 0) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (Character.digit(text.charAt(i), 16) < 0) {
                return false;
            }
        }
        return true;
    }
}
