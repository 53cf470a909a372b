/*
 * Sets up the NTAG203 variant of the base tag. Its constructor sets the geometry that the
 * inherited range check and page reads use, accepting page indices 0 through 41, and takes its
 * label from its own delta table through a private decodeString that is separate from the base
 * class's private one.
 */
package unnamed;

public class Ntag203Tag extends AbstractNfcTag implements Ntag203Card {

    /**
     * Delta table read only by this class's decodeString; label offsets and lengths index into it
     * starting at offset+5.
     */
    private static final byte[] encodedTable = {0, -128, 9, 35, 33, 3, 7, -13, 13, 67, -52, 11, -16, -4, 7, -10, 24, 24, -53, -4,
            16, -2, -4, -16, -2, 49, -22, -12, 0, -7, 5, 69, -37, -32, -19, 12, 66, -52, -21, 2, -5, 66, -49, -33, 0,
            -15, 87, -28, -8, 17, -8, -12, -5, 10, -10, 37, -55, 9, 11, -14, 2, 4, 21, -37, 10, -10, 0, -7, 5, 69, -72,
            -11, -5, 80, -50, -19, -8, 0, 67, -75, -12, 81, -81, -1, 0, -15, 87, -82, -1, -6, -2, 8, 5, -12, 5, 67, -72,
            -11, -5, 80, -82, 13, -8, 0, 67, -67, -5, -2, -16, 11, -16, -2, 81, -72, -14, 1, 0, 75, -19, -7, 20, -86, 3,
            77, -22, 1, 15, -14, 10, -71, -21, 19, -11, -11, 15, -7, -7, 5, 69, -50, -19, -8, 0, 67, -48, -35, 77, -22,
            2, 14, -44, -5, 10, -10, 73, -81, 7, 68, -50, -19, -8, 0, 67, -75, -12, 81, -81, -1, 0, -15, 87, -82, -1,
            -6, -2, 8, 5, -12, 5, 67, -72, -11, -5, 80, -82, 13, -8, 0, 67, -67, -5, -2, -16, 11, -16, -2, 81, -72, -14,
            1, 0, 75, -19, -7, 20, -86, 3, 77, -22, 1, 15, -14, 10, -71, -21, 19, -11, -11, 15, -7, -7, 5, 69, -50, -19,
            -8, 0, 67, -48, -35, 77, -22, 2, 14, -13, -13, -11, 14, 67, -52, -17, -15, 5, 0, 67, -53, -23, -9, -8, 7, 6,
            66, -68, -5, 67, -68, -5, -17, -5, 16, -2, -2, -11, 76, -18, -74, 70, -2, -2, -3, 15, -86, 3, 77, -18, -74,
            48, -2, -2, -2, -8, 32, -24, 22, -5, 1, -3, -23, 20, -22, -18, -9, 9, 31, -31, -19, -5, 10, -10, 25, -19,
            -8, 0, 67, -52, 11, -16, -4, 7, -10, -1, -4, 16, -2, -4, -16, -2, -13, -13, -11, 14, 67, -52, -17, -15, 5,
            0, 67, -53, -23, -9, -8, 7, 6, 66, -68, -5, 67, -68, -5, -17, -5, 16, -2, -2, -11, 76, -18, -74, 70, -2, -2,
            -3, 15, -86, 3, 77, -18, -74, 70, -2, -2, -24, -39, 1, 0, -10, 0, -7, 5, 69, -36, -44, -5, 10, -10, 73, -81,
            7, 68, -50, -19, -8, 0, 67, -85, -3, 17, -21, -3, 0, 81, -75, -12, 81, -81, -1, 0, -15, 87, -82, -1, -6, -2,
            8, 5, -12, 5, 67, -72, -11, -5, 80, -82, 13, -8, 0, 67, -67, -5, -2, -16, 11, -16, -2, 81, -72, -14, 1, 0,
            75, -19, -7, 20, -86, 3, 77, -22, 1, 15, -14, 10, -71, -21, 19, -11, -11, 15, -7, -7, 5, 69, -50, -19, -8,
            0, 67, -48, -35, 77, -22, 2, 14};

    private byte[] sectorData = null;
    private byte[] sectorKey = null;

    private int retryCount = 2;

    private int lastUserPage = 40;
    private int maxPageIndex = 41;
    private int tagVersion = 0;
    private int configPage = 0;

    private static int codeSeed = 66;


    /**
     * The fields set here replace the base defaults before any read can run, because range checks
     * depend on maxPage, minPage and pageSize.
     */
    Ntag203Tag(CardContext old) {
        super(old);

        byteCapacity = 168;
        this.totalBytes = 144;
        this.userBytes = 42;
        this.configBytes = 36;
        this.pageSize = 4;
        this.lastPage = 39;
        // minPage stays at its default of 0, so checkPageRange accepts pages 0 through 41 for this
        // type.
        this.maxPage = 41;
        tagVersion = 0x04;
        this.tagType = TagType.NTAG203;
        this.configPage = 0x28;
        // The argument order differs from the base decodeString: start value, offset, then length.
        this.label = decodeString(41, (short) 275, (byte) encodedTable[8]);
    }

    // Decodes a string from the table: first char is 119 - start, each next subtracts (table byte + 2)
    private static String decodeString (int start, short offset, byte len){
        // As in the base decoder, the output has len+4 characters; len 0 gives 4 characters from
        // the three deltas at offset+5 to offset+7.
        int size = len + 4;
        int value = 119 - start;
        int index = offset + 5;
        byte[] table = encodedTable;
        byte buf[] = new byte[size];
        int i = -1;
        int last = size - 1;

        while (true) {
            i++;
            // The cast keeps only the low 8 bits of the running int, so the sum may grow past the
            // byte range without error.
            buf[i] = (byte) value;
            if (i == last) {
                return new String(buf, 0).intern();
            }
            // The table entry is negated and the index advances only when another character
            // follows, so the final character consumes no entry.
            int delta = -table[index];
            index++;
            value = value + delta - 2;
        }
    }
}
