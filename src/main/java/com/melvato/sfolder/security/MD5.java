/*
 * Hashes a byte array with MD5 and renders the digest as lowercase hex text with no separator.
 */
package com.melvato.sfolder.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    public static String toMd5(byte[] bytes) {
        try {
            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            algorithm.reset();
            algorithm.update(bytes);
            byte[] messageDigest = algorithm.digest();
            return toHexString(messageDigest, "");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    private static String toHexString(byte b[], String sep) {
        final StringBuilder hexString = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            // Masking with 0xFF maps byte -1 to 255, giving "ff"; no zero padding is added, so
            // byte 10 gives "a" alone.
            hexString.append(Integer.toHexString(0xFF & b[i])).append(sep);
        }
        return hexString.toString();
    }
}
