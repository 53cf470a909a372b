package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.zip.CRC32;

/**
 * Byte helpers of the card sessions: hex text, joining, block arithmetic and DESFire checksums.
 */
public class CardByteHelper {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public String toHex(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
        }
        return sb.toString();
    }

    public String toHexString(byte[] data) {
        return toHex(data);
    }

    /**
     * Hex bytes separated by a space, e.g. "01 A2 FF".
     */
    public String formatHex(byte[] data) {
        return dump(data, "", " ");
    }

    /**
     * label followed by the bytes in hex, separator between them.
     */
    public String dump(byte[] data, String label, String separator) {
        StringBuilder sb = new StringBuilder(label == null ? "" : label);
        if (data == null) {
            return sb.append("null").toString();
        }
        for (int i = 0; i < data.length; i++) {
            if (i > 0 && separator != null) {
                sb.append(separator);
            }
            sb.append(HEX[(data[i] >> 4) & 0x0f]).append(HEX[data[i] & 0x0f]);
        }
        return sb.toString();
    }

    public String dump(byte value, String label) {
        return dump(new byte[]{value}, label, "");
    }

    /**
     * Joins the parts in order; null parts are skipped.
     */
    public byte[] concat(byte[][] parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            if (part != null) {
                out.write(part, 0, part.length);
            }
        }
        return out.toByteArray();
    }

    public byte[] concatWithPrefix(byte prefix, byte[][] parts) {
        return concat(new byte[][]{{prefix}, concat(parts)});
    }

    /**
     * value in length bytes, least significant byte first.
     */
    public byte[] intToBytes(int value, int length) {
        byte[] out = new byte[length];
        for (int i = 0; i < length; i++) {
            out[i] = (byte) (value >> (8 * i));
        }
        return out;
    }

    /**
     * The data shifted left by one bit (CMAC subkey step).
     */
    public byte[] copyBytes(byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            int next = i + 1 < data.length ? (data[i + 1] & 0xff) >> 7 : 0;
            out[i] = (byte) ((data[i] << 1) | next);
        }
        return out;
    }

    /**
     * Byte-wise exclusive or of a and b, as long as the shorter of the two.
     */
    public byte[] concatBytes(byte[] a, byte[] b) {
        int len = Math.min(a.length, b.length);
        byte[] out = new byte[len];
        for (int i = 0; i < len; i++) {
            out[i] = (byte) (a[i] ^ b[i]);
        }
        return out;
    }

    /**
     * ISO 14443-A CRC of the data (DESFire native mode), low byte first.
     */
    public byte[] crc16(byte[] data, int length) {
        int crc = 0x6363;
        for (int i = 0; i < length; i++) {
            int b = (data[i] ^ crc) & 0xff;
            b = (b ^ (b << 4)) & 0xff;
            crc = ((crc >> 8) ^ (b << 8) ^ (b << 3) ^ (b >> 4)) & 0xffff;
        }
        return new byte[]{(byte) crc, (byte) (crc >> 8)};
    }

    /**
     * DESFire CRC32 of the data: CRC-32 without the final inversion, low byte first.
     */
    public byte[] crc32(byte[] data, int length) {
        CRC32 crc32 = new CRC32();
        crc32.update(data, 0, length);
        return intToBytes((int) ~crc32.getValue(), 4);
    }

    /**
     * True when the last two bytes are the crc16 of the bytes before them.
     */
    public boolean checkCrc16(byte[] data) {
        return data != null && data.length >= 2 && java.util.Arrays.equals(crc16(data, data.length - 2),
                java.util.Arrays.copyOfRange(data, data.length - 2, data.length));
    }

    /**
     * True when the last four bytes are the crc32 of the bytes before them.
     */
    public boolean checkCrc32(byte[] data) {
        return data != null && data.length >= 4 && java.util.Arrays.equals(crc32(data, data.length - 4),
                java.util.Arrays.copyOfRange(data, data.length - 4, data.length));
    }
}
