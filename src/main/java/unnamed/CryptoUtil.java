package unnamed;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) with a text key: the key's UTF-8 bytes, cut or zero-padded to 16
 * bytes. The text forms carry the cipher bytes as upper-case hex, so they fit in URLs and
 * request bodies as they are.
 */
public class CryptoUtil {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /** 加密为十六进制文本；失败时为 "" */
    public static String encrypt(String content, String key) {
        return encryptText(content, key, "UTF-8");
    }

    /** 按指定字符集取明文字节后加密为十六进制文本；失败时为 "" */
    public static String encryptText(String content, String key, String charset) {
        byte[] bytes = encrypt(content, key, charset);
        return bytes == null ? "" : toHex(bytes);
    }

    /**
     * 按指定字符集（空串为 UTF-8）取明文字节后加密，返回密文字节；失败时为 null。
     */
    public static byte[] encrypt(String content, String key, String charset) {
        try {
            byte[] plain = (content == null ? "" : content).getBytes(charsetOf(charset));
            return cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain);
        } catch (GeneralSecurityException e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
        } catch (UnsupportedEncodingException e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
        }
        return null;
    }

    /** 解密十六进制密文为 UTF-8 文本；不是有效密文时为 "" */
    public static String decrypt(String hex, String key) {
        if (hex == null || hex.length() == 0 || hex.length() % 2 != 0) {
            return "";
        }
        try {
            byte[] plain = cipher(Cipher.DECRYPT_MODE, key).doFinal(fromHex(hex));
            return new String(plain, "UTF-8");
        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, "decrypt failed: " + e.getMessage());
            return "";
        }
    }

    private static Cipher cipher(int mode, String key) throws GeneralSecurityException {
        byte[] keyBytes = new byte[16];
        if (key != null) {
            byte[] raw;
            try {
                raw = key.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                raw = key.getBytes();
            }
            System.arraycopy(raw, 0, keyBytes, 0, Math.min(raw.length, keyBytes.length));
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"));
        return cipher;
    }

    private static String charsetOf(String charset) {
        return charset == null || charset.length() == 0 ? "UTF-8" : charset;
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)));
            sb.append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
        }
        return sb.toString();
    }

    private static byte[] fromHex(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not hex: " + hex);
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }
}
