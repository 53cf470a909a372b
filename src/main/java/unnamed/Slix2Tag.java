/*
 * Concrete SLIX2 tag. verify reads a reply from the tag through isWritable, fetches the UID, and
 * asks the session's crypto helper to check the reply against the UID under a stored key alias,
 * logging before and after. The log texts and the key alias are rebuilt at run time by buildText
 * from offsets into the static commandTable, so editing that table changes every such string.
 */
package unnamed;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

public class Slix2Tag extends AbstractSlixTag implements IcodeSlix2Card {

    /**
     * Static and mutable; verify also masks it with 239 to form a buildText argument.
     */
    private static int defaultLength = 57;
    /**
     * Static table read in two ways: single entries supply buildText's byteRef and seed arguments,
     * and runs starting at index 903 - len supply the steps between characters.
     */
    private static final byte[] commandTable = new byte[]{77, -90, -24, 101, 4, 4, 0, -1, 1, 9, -15, 15, -15, 18, -17, 18, 0, -2, -16, 0, 3,
            12, -14, 18, -20, 4, -5, 16, -17, 8, -6, 16, 2, -13, -6, 21, -13, 9, 3, -20, 0, 18, -15, 17, -19, 19, -13,
            1, -3, 0, -2, 4, 10, -15, -1, 19, 1, -5, -12, 4, 10, 2, -4, -11, 15, -16, 4, 13, -22, -10, 15, -4, 5, -19,
            9, 6, -3, -16, 7, 11, -36, 17, 18, 0, 4, -8, 3, -14, -20, 34, -3, 5, -15, -2, 17, -11, 6, -1, -5, -9, 11,
            -15, -21, 17, 18, 0, 4, -8, 3, -14, -31, 28, 18, -50, 37, 3, -73, 80, -15, 18, 0, 4, -8, 3, -14, -42, -26,
            3, -12, 8, -27, 17, 6, -2, -21, 34, -3, 5, -15, -2, 17, -11, 6, -1, -43, 44, -1, -10, 5, 11, -11, 6, -1,
            -52, -26, 80, -15, 6, -2, -23, 39, -8, 2, -3, 5, -15, -2, 17, -11, 6, -1, -27, 33, -19, 19, 1, -2, -57, -26,
            3, 9, 1, 1, -18, 10, 3, -12, 8, 3, 7, -8, -11, 3, 13, -82, -14, 15, -36, 17, 18, 0, 4, -8, 3, -14, -13, 27,
            -9, 11, -15, -69, 88, -9, 3, -34, 17, 18, 0, 4, -8, 3, -14, -42, -26, 5, -11, 15, -13, 8, -8, 9, 6, -84, -5,
            -9, 11, -15, -21, 17, 18, 0, 4, -8, 3, -14, -18, 19, -4, 3, -68, 26, -26, -2, 15, -39, 40, -9, 8, -11, 7,
            -4, -7, -35, 42, 3, -12, 8, -27, 34, -3, 5, -15, -2, 17, -11, 6, -1, -27, 33, -19, 19, 1, -2, -83, 70, 3, 9,
            1, 1, -50, 42, 3, -12, 8, 3, 7, -8, -51, -26, -13, -4, 3, -23, 40, -9, 8, -11, 7, -4, -7, -35, 42, 3, -12,
            8, 8, -83, 70, 6, -11, 6, 12, -57, -26, -14, 15, -36, 17, 18, 0, 4, -8, 3, -14, -18, 19, -4, 3, -68, 88, -9,
            3, -34, 17, 18, 0, 4, -8, 3, -14, -42, -26, 1, 14, 1, -2, -3, 10, -89, 88, -9, 3, -34, 17, 18, 0, 4, -8, 3,
            -14, -42, -26, -14, 15, -36, 17, 18, 0, 4, -8, 3, -14, -20, 34, -9, 13, -21, 2, 22, -89, 88, -9, 3, -34, 17,
            18, 0, 4, -8, 3, -14, -42, -26, -13, -4, 3, -33, 44, 6, -7, 6, -15, 13, -82, -14, 15, -36, 17, 18, 0, 4, -8,
            3, -14, -31, 28, 18, -50, 37, 3, -73, 88, -9, 3, -34, 17, 18, 0, 4, -8, 3, -14, -42, -26, -14, 15, -36, 17,
            18, 0, 4, -8, 3, -14, -32, 33, 14, 1, -2, -3, 10, -89, 88, -9, 3, -34, 17, 18, 0, 4, -8, 3, -14, -42, -26,
            -12, 18, -8, -31, 25, 9, -7, 13, -12, -46, -26, 5, 8, -17, 9, 6, -5, 3, 7, -39, 19, -4, 3, -68, 48, -15, 17,
            -17, 12, -8, 15, -15, 13, 1, -25, -26, 70, 6, -11, 6, 12, -83, 26, 3, 9, 1, 1, -50, 42, 3, -12, 8, 3, 7, -8,
            -51, -26, 3, -9, -2, 2, 5, -13, 11, -3, 11, 5, -54, 37, -3, -2, 8, -75, 0, -6, 44, -11, 1, -18, -7, -3, 15,
            -38, 5, -11, 15, -13, 8, -8, 9, 6, -84, 66, 23, -5, -15, 14, -57, -26, -5, -9, 11, -15, -21, 17, 18, 0, 4,
            -8, 3, -14, -13, 27, -9, 11, -15, -69, 80, -15, 18, 0, 4, -8, 3, -14, -42, -26, 7, -8, -43, 42, 3, -12, 8,
            8, -57, -26, 78, 7, -8, -43, 42, 3, -12, 8, 8, -57, -26, -5, -9, 11, -15, -21, 17, 18, 0, 4, -8, 3, -14,
            -32, 33, 14, 1, -2, -3, 10, -89, 80, -15, 18, 0, 4, -8, 3, -14, -42, -26, -5, -9, 11, -15, -21, 17, 18, 0,
            4, -8, 3, -14, -20, 34, -9, 13, -21, 2, 22, -89, 80, -15, 18, 0, 4, -8, 3, -14, -42, -26, 3, -9, -2, 2, 5,
            -13, 11, -3, 11, 5, -54, 37, -3, -2, 8, -75, 86, -17, 13, -9, -3, 3, -6, -2, 19, -11, 6, -1, -78, -12, 18,
            -8, -49, -26, 9, -13, 1, 10, -7, -21, 34, -9, 13, -21, 2, 22, -89, 88, -9, 3, -34, 17, 18, 0, 4, -8, 3, -14,
            -42, -26, 12, 6, -7, 6, -15, 13, -32, 19, -4, 3, -68, 50, -13, 14, 2, -9, 8, -26, -26, 67, 12, 6, -7, 6,
            -15, 13, -28, 11, 11, 9, -16, 5, -11, 15, -13, 8, -8, 9, 6, -49, 44, 6, -7, 6, -15, 13, -82, 26, -26, 48,
            -15, 17, -17, 12, 2, -3, 5, -15, -2, 17, -36, 17, 6, -2, -43, -26, 80, -15, 6, -2, -23, 39, -8, 7, -8, -11,
            3, 13, -3, -9, -4, 10, 3, -12, 8, 8, -57, -26, -14, 15, -36, 17, 18, 0, 4, -8, 3, -14, -17, 22, -2, 7, -13,
            19, 1, -3, -13, -69, 88, -9, 3, -34, 17, 18, 0, 4, -8, 3, -14, -42, -26, -5, -9, 11, -15, -32, 28, 18, -42,
            27, -68, 69, -4, 18, -42, 27, -42, -26, 19, 14, -3, -1, -1, 5, -14, -69, 76, -7, 9, -7, 13, -12, -72, 73,
            10, -83, 90, -21, 13, -3, -2, 15, -39, 40, -9, 8, -11, 7, -4, -7, -35, 42, 3, -12, 8, -24, 18, -2, 18, -3,
            -9, 11, 5, -38, 33, -19, 19, 1, -2, -83, 70, 6, -11, 6, 12, -57, -26};
    /**
     * Built once at class load. Static initializers run in textual order, so commandTable must
     * stay declared above this line, or buildText would index a null array.
     */
    private static String keyAlias = buildText(899, (byte) commandTable[27], (byte) (commandTable[27] | 44));
    private byte flags = 79;


    /**
     * Package-private, so only code in this package constructs SLIX2 tags directly; the type is
     * set after the parent constructor runs.
     */
    Slix2Tag(CardContext cardContext, TagInfo tagInfo) {
        super(cardContext, tagInfo);
        this.type = IcodeTag.IcodeType.SLIX2;
    }

    /**
     * Returns the tag's raw reply to command byte -67 with argument 32 and an empty payload;
     * verify checks this reply against the UID.
     */
    public byte[] isWritable() throws IOException, CryptoException {
        return sendCommand((byte) -67, (byte) 32, new byte[0]);
    }

    @Override
    public boolean verify() throws IOException, CryptoException {
        // DEBUG log whose tag and message both come from buildText; the arguments choose where in
        // commandTable each string starts and how long it is.
        this.session.getLogger().log(CardLogger.LogLevel.DEBUG, buildText(354, (byte) (defaultLength & 239), (byte) commandTable[4]), buildText(371, (byte) (commandTable[117] -1), (byte) commandTable[21]));
        // The reply is fetched before the UID, so a failing command throws out of verify before
        // any crypto call is made.
        byte[] atq = isWritable();
        byte[] uid = null;
        boolean status = false;
        uid = getUid();

        try {
            // Passes the alias, the command reply and the UID to the session's crypto helper, and
            // its boolean becomes the result.
            status = this.session.getCrypto().verify(keyAlias, atq, uid);
        } catch (NoSuchAlgorithmException e) {
            e.getStackTrace();
        }
        // Second DEBUG log with the same tag and a different message text, followed by the result
        // appended as true or false.
        this.session.getLogger().log(CardLogger.LogLevel.DEBUG, buildText(354, (byte) (defaultLength & 239), (byte) commandTable[4]), buildText(220, (byte) (commandTable[117] - 1), (byte) -commandTable[2]) + status);
        return status;
    }

    /**
     * Rebuilds a string from commandTable. The output holds seed + 6 bytes. The first byte is
     * byteRef + 32 cut to a byte, and each later byte adds the next table entry to the previous
     * byte, starting at index 903 - len. For example, len 899 with seed 4 gives 10 bytes whose
     * nine steps come from entries 4 to 12.
     */
    private static String buildText(int len, int byteRef, int seed) {
        seed += 6;
        byte data = (byte) (byteRef += 32);
        byte[] desc = new byte[seed];
        int i = --seed;
        // Larger len starts earlier in the table. A len above 903, or a long output starting near
        // the end, indexes outside the table and throws ArrayIndexOutOfBoundsException.
        int refIndex = 903 - len;
        int separatorIndex = 0;
        while (true) {
            desc[separatorIndex] = data;
            if (separatorIndex == i) {
                // The high-byte constructor with 0 maps each byte b to the char b & 0xFF; intern
                // returns the pooled copy shared by equal strings.
                return new String(desc, 0).intern();
            }
            separatorIndex++;
            // Byte addition wraps modulo 256, so every running sum remains a valid byte.
            data = (byte) (data + Slix2Tag.commandTable[refIndex]);
            refIndex++;
        }
    }
}
