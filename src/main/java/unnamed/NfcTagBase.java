/*
 * Sets up per-model memory geometry for two NTAG I2C variants. The constructor picks one of two
 * fixed parameter sets by tag type and writes them into this class's fields and into fields it
 * does not declare. It also points the shared static memoryTable at a model-specific constant and
 * builds the label with decodeString. Any other type gets only the context and tagType set, so
 * every number keeps its default and memoryTable keeps whatever an earlier instance stored.
 */
package unnamed;

/**
 * Tag implementation for the NTAG I2C 1K and NTAG I2C 2K.
 */
public class NfcTagBase extends AbstractNfcTag implements NtagI2cTag, NtagI2cFamilyCard
{
    private int version = 2;

    private byte pending = (byte) 0xFF;

    /**
     * Package-private mask that stays 0x3F for the 1K model and for any other type. Only the 2K
     * branch widens it to 0x7F.
     */
    byte addressMask = 0x3F;

    private byte[] buffer2 = null;

    /**
     * configCode, sizeLimit, headerSize, countOffset and flags get the same values in both
     * branches: 0xE8, 0xF8, 0x10, 2 and 0. They stay 0 for any other tag type.
     */
    int configCode = 0;

    int sizeLimit = 0;

    int headerSize = 0;

    int countOffset = 0;

    /**
     * Differs by model: 0xE2 for 1K and 0xE0 for 2K.
     */
    int blockCount = 0;

    int flags = 0;

    /**
     * Package-private, so only code in the same package can construct it. The type must be one of
     * the two I2C models for any geometry to be set.
     */
    NfcTagBase( CardContext context, NfcTag.TagType type)
    {
        super( context );
        tagType = type;
        if (tagType == NfcTag.TagType.NTAGI2C1K) {
            this.flags = 0;
            this.headerSize = 0x10;
            this.countOffset = 2;
            this.blockCount = 0xe2;
            this.addressMask = 0x3f; // 63;
            this.byteCapacity = 1024;
            this.totalBytes = 888;
            this.userBytes = 227;
            this.configBytes = 222;
            this.pageSize = 4;
            // In the 1K branch lastPage 0xE1 is 225 and maxPage 0xE9 is 233, while the 2K branch
            // sets both to 0xFF, which is 255.
            this.lastPage = 0xe1;
            this.maxPage = 0xe9;
            this.configCode = 0xe8;
            this.sizeLimit = 0xf8;
            // memoryTable is static, so this assignment changes it for every NfcTagBase instance.
            // Building a 2K tag after a 1K tag leaves both pointing at the 2K table.
            memoryTable = NtagConstants.sigNtagI2C1KAlt;
            // All three arguments come from the table. The second is a table byte widened to int
            // and used as the index into decodeString.
            this.label = decodeString(encodedStrings[8], encodedStrings[36], encodedStrings[108]);

        } else if (tagType == NfcTag.TagType.NTAGI2C2K) {
            this.flags = 0;
            this.headerSize = 0x10;
            this.countOffset = 2;
            this.addressMask = 0x7f; // 127;
            this.byteCapacity = 2048;
            this.totalBytes = 1904;
            this.userBytes = 512;
            this.blockCount = 0xe0;
            this.configCode = 0xe8;
            this.sizeLimit = 0xf8;
            this.configBytes = 476;
            this.pageSize = 4;
            this.lastPage = 0xff;
            this.maxPage = 0xff;

            memoryTable = NtagConstants.sigNtagI2C2KAlt;
            // Passes the literal 880 as the index instead of a table byte. This label is therefore
            // read from a different part of the table than the 1K label, starting at position 359.
            this.label = decodeString(encodedStrings[8], 880, encodedStrings[108]);
        }
    }

    private static int seed = 0x4f;
    private static byte[] memoryTable;
    private static final byte[] encodedStrings = {43, -64, -98, -1, 37, 12, -11, -2, 14, -81, 51, 20, -3, 4, -67, 80, 4, -81, 56, 28,
            -8, 12, -14, -68, 66, 3, 1, 3, 15, 1, -82, 69, 2, 10, -4, -3, 0, -67, 74, 6, -77, 36, 31, 16, -14, 2, 8, 4,
            -2, 12, 6, -88, 36, 45, 0, 7, -18, 9, 6, -8, 14, -4, -8, 12, -14, -68, 51, -12, 15, 3, -8, 9, -25, -25, 52,
            3, -17, 1, 3, 15, 1, -50, 21, 11, -1, 6, -6, -70, 36, 31, 18, -13, -67, 51, 20, -3, 4, -67, 48, 32, -1, 14,
            -88, 27, -9, 2, 2, -37, 46, 25, 15, 1, -17, 7, -1, -68, 51, 20, -3, 4, -67, 37, 30, 20, -18, -64, 45, 26,
            10, -6, 14, -11, -71, 34, 38, 15, -1, -12, 14, -81, 68, 13, 2, 10, -62, -25, 28, -8, 12, -14, -68, 34, 35,
            1, 3, 15, 1, -82, 74, 11, -82, 37, 34, 10, -4, -3, 0, -53, 20, -3, 4, -67, 34, 35, 1, 3, 15, 1, -82, 74, 11,
            -82, 37, 34, 10, -4, -3, 0, -53, -9, 2, 2, -37, 53, -7, 11, -53, 77, -6, 10, -6, 14, -11, -71, 84, -10, 8,
            7, -8, -7, -67, 67, 4, -68, 77, -6, 15, 1, -82, 85, -11, -6, 14, -77, 6, 64, -67, 67, 24, -4, -14, 15, -68,
            31, 18, -13, -67, 74, 11, -82, 47, 34, 6, -83, 47, 23, 2, 2, -69, 39, 42, 4, -4, -11, 20, -14, 0, -53, 42,
            -6, -3, 18, -8, 6, -6, -70, 19, -17, 66, 14, -9, -67, 20, 64, -13, -67, 67, 8, 12, 0, -82, 68, 13, 0, -7, 4,
            -1, -36, 56, -4, -14, 15, -23, -42, 46, -60, 27, -25, 7, -18, 7, 43, 4, -11, 9, -74, 80, -8, -69, 49, 18, 7,
            -1, -68, 74, 11, -82, 80, 0, -1, 14, -88, 81, 0, 5, 1, -9, -6, 11, -6, -68, 71, 10, 4, -81, 81, -14, 7, -1,
            -68, 66, 4, 1, 15, -12, 15, 1, -82, 71, 13, -2, -1, -76, 18, 6, -21, 85, -4, -78, 7, -32, 22, -22, 2, -1, 2,
            39, -38, 23, 22, -18, 4, -27, 38, 1, 10, 18, 19, 1, -82, 85, -11, 11, -2, 7, -13, 2, -71, 46, 35, -10, 2,
            -68, 74, 11, -82, 38, 42, -12, 2, 11, -9, 4, 0, -67, 66, 14, -9, -67, 46, 29, 10, 1, -2, -78, 49, 18, 7, -1,
            -68, 66, 4, 1, 15, -12, 15, 1, -82, 74, 11, -82, 39, 36, 16, -18, 0, -67, 85, -4, -78, 39, -21, -15, 85, -4,
            -78, 39, 1, 3, -39, 74, 6, -77, 52, 19, -1, 18, -4, 4, -81, 17, -15, 74, 6, -77, 42, -22, 18, -17, 27, -42,
            48, 36, -81, 52, 19, -1, 18, -4, 4, -81, 18, -16, 74, 6, -77, 42, -22, 18, -16, 26, 37, -13, 12, -16, 6, 2,
            6, -6, -70, 85, -4, -78, 84, -13, -1, 18, -4, 4, -81, 80, 6, -11, -2, 14, -81, 85, -11, -6, 14, -77, 17,
            -15, 66, 14, -9, -67, 20, -18, 74, 11, -82, 47, 34, 6, -83, 87, -20, 12, -2, -4, -53, 30, 20, -18, -64, 77,
            -6, 10, -6, 14, -11, -71, 52, 22, 8, 7, -8, -7, -67, 67, 4, -68, 21, -19, 67, 24, -4, -14, 15, 32, -1, 14,
            -88, 25, -23, 35, 56, -4, -14, -68, 9, -7, 19, -17, 49, 18, 7, -1, 15, -82, 10, -8, 68, 13, 0, -7, 4, -1,
            15, -2, -16, 20, -10, 7, 0, -77, 67, 24, -4, -14, 15, -82, 66, 18, -12, -68, 66, 12, 1, 4, 9, -17, 0, -53,
            -9, 2, 2, -37, 46, 25, 15, 1, -17, 7, -1, -68, 45, 26, 10, -6, 14, -11, -71, 85, -4, -78, 67, 4, -68, 51,
            20, -3, 4, -67, 27, -25, 13, -11, 70, 20, -20, 10, 10, -16, 6, 6, -6, -9, 2, 2, -37, 46, 25, 15, 1, -17, 7,
            -1, -68, 51, 20, -3, 4, -67, 37, 30, 20, -18, -64, 45, 26, 10, -6, 14, -11, -71, 27, -25, -9, 2, 2, -37, 53,
            -7, 11, -53, 27, -25, 49, 18, 7, -1, -68, 47, 34, -78, 1, 45, 0, -7, 4, -1, 15, -2, -8, 6, -6, -70, 19, -17,
            66, 14, -9, -67, 20, 64, -13, -67, 67, 8, 12, 0, -82, 68, 13, 0, -7, 4, -1, -36, 56, -4, -14, 15, -23, -42,
            46, -60, 27, -25, -4, -8, 12, -14, -68, 49, -14, 18, -16, 13, -7, 16, -14, 14, 2, -24, -25, 66, 4, 1, 15,
            -12, 15, 1, -56, -25, 34, -78, 47, 23, 2, 2, -69, 46, 25, 15, 1, -17, 7, -1, -68, 53, -7, 11, -53, 74, 11,
            -82, 71, 10, 7, -6, -9, -67, 13, -11, 36, 31, 18, -13, -67, 74, 11, -82, 79, 2, 6, -83, 79, -9, 2, 2, -69,
            71, 10, 4, -4, -11, 20, -14, 1, 0, -53, 18, 7, -1, -68, 66, 4, 1, 15, -12, 15, 1, -82, 74, 11, -82, 79, 2,
            6, -83, 87, -20, 12, -2, -4, -67, 13, -11, 55, 12, 12, -2, -4, -67, 81, -14, 7, -1, -68, 66, 4, 1, 15, -12,
            15, 1, -82, 74, 11, -82, 71, 13, -2, -1, -76, 6, 64, -67, 85, -4, -78, 6, 64, -67, 66, 14, -9, -14, 31, -13,
            14, -81, 81, -14, 7, -1, -68, 66, 4, 1, 15, -12, 15, 1, -82, 74, 11, -82, 71, 13, -2, -1, -76, 6, 64, -67,
            85, -4, -78, 6, 64, -2, 20, -18, -38, -25, 4, -11, 9, -26, 18, 7, -1, -68, 51, -12, 15, 3, -8, 9, 0, 3, -17,
            1, 3, 15, 1, 38, -2, -1, 9, -1, 6, -6, -70, 35, 43, 4, -11, 9, -74, 80, -8, -69, 49, 18, 7, -1, -68, 52, 34,
            -18, 20, 2, -1, -82, 74, 11, -82, 80, 0, -1, 14, -88, 81, 0, 5, 1, -9, -6, 11, -6, -68, 71, 10, 4, -81, 81,
            -14, 7, -1, -68, 66, 4, 1, 15, -12, 15, 1, -82, 71, 13, -2, -1, -76, 18, 6, -21, 85, -4, -78, 37, -13, 12,
            -16, 6, 2, 6, -6, -70, 85, -4, -78, 84, -13, -1, 18, -4, 4, -81, 80, 6, -11, -2, 14, -81, 85, -11, -6, 14,
            -77, 17, -15, 13, -11, 20, -18, 66, 14, -9, -67, 18, -16, 74, 11, -82, 47, 34, 6, -83, 87, -20, 12, -2, -4,
            -53, 42, -6, -3, 18, -8, 6, -6, -70, 21, -19, 66, 14, -9, -67, 22, -20, 85, -11, -71, 67, 8, 12, 0, -82, 68,
            13, 0, -7, 4, -1, -36, 56, -4, -14, 15, -23, -42, 46, -60, 27, -25, -4, -8, 12, -14, -68, 49, -14, 18, -16,
            13, -7, 16, -14, 14, 2, -24, -25, 47, 23, 2, 2, -24, 25, 15, 1, -17, 7, -1, -42, -25, -4, -8, 12, -14, -22,
            -9, 2, 2, -37, 51, -12, 15, 3, -8, 9, -25, -25, 52, 3, -17, 1, 3, 15, 1, -50, 45, 0, -7, 4, -1, 15, -2, -8,
            6, -6, -70, 21, -19, 66, 14, -9, -67, 22, -20, 85, -11, -71, 67, 8, 12, 0, -82, 68, 13, 0, -7, 4, -1, -36,
            56, -4, -14, 15, -23, -42, 46, -60, 27, -25, 7, -32, 22, -22, 1, 0, 2, 39, -38, 23, 22, -18, 4, -27, 38, 1,
            10};

    // Decodes a string from encodedStrings, starting at the given value and offset
    private static String decodeString( byte ch, int index, int sepPos) {
        // Builds a string of ch plus 4 characters. The first code is sepPos plus 32, and each
        // later code is the previous one plus the next table byte minus 1. The table is read from
        // position 1239 minus index upward; for example, index 880 reads from 359. A ch of -4 or
        // below fails, either on a negative array size or on the first store.
        byte[] encoded = encodedStrings;
        byte[] arr = new byte[ch + 4];
        int max = arr.length - 1;
        int indx = 1238 - index;
        int val = sepPos + 32;
        int subTrahend = -1;
        while (true) {
            // indx advances before every character, but a table byte is read only after a
            // non-final one, so n characters consume n minus 1 table bytes.
            ++indx;
            // The byte cast keeps the low 8 bits of val, which grows in int. String(arr, 0) then
            // turns each byte into the char of its unsigned value.
            arr[++subTrahend] = (byte) val;
            if( subTrahend == max) {
                return new String(arr, 0).intern();
            }
            val += encoded[indx] - 1;
        }
    }
}
