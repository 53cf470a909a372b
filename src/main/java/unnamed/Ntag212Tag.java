/*
 * Defines one tag model as a subclass of Ntag210Tag. The constructor sets its memory geometry,
 * page range, command start values and config template, and builds a label from a private byte
 * table. getConfig copies these values into a TagConfig, adding live tag info when it is
 * available.
 */
package unnamed;

class Ntag212Tag extends Ntag210Tag implements TagAccess
{
    private static int seed = 0x57;
    /**
     * Source table for decodeString, which reads its entries as successive differences rather than
     * as characters.
     */
    private static final byte[] encodedStrings = {82, 66, -2, 34, 3, 7, -13, 13, 67, -52, 11, -16, -4, 7, -10, 24, 24, -53, -4, 16,
            -2, -4, -16, -2, 49, -22, -12, 0, -7, 5, 69, -37, -32, -19, 12, 66, -52, -21, 2, -5, 66, -49, -33, 0, -15,
            87, -28, -8, 17, -8, -44, -5, 10, -10, 73, -81, 7, 68, -50, -19, -8, 0, 67, -75, -12, 81, -81, -1, 0, -15,
            87, -82, -1, -6, -2, 8, 5, -12, 5, 67, -72, -11, -5, 80, -82, 13, -8, 0, 67, -67, -5, -2, -16, 11, -16, -2,
            81, -72, -14, 1, 0, 75, -19, -7, 20, -86, 3, 77, -14, 10, -71, -21, 19, -11, -11, 15, -7, -7, 5, -50, -19,
            -8, 0, 67, -48, -35, 77, -2, -5, 10, -10, 25, -19, -8, 0, 67, -52, 11, -16, -4, 7, -10, -1, -4, 16, -2, -4,
            -16, -2, -8, 32, -28, 25, -3, -1, -2, -24, 21, -22, -19, -8, 19, 21, -23, -27, -39, 1, 0, -10, 0, -7, 5, 69,
            -36, -44, -5, 10, -10, 73, -81, 7, 68, -50, -19, -8, 0, 67, -53, -35, 17, -21, -3, 0, 81, -75, -12, 81, -81,
            -1, 0, -15, 87, -82, -1, -6, -2, 8, 5, -12, 5, 67, -72, -11, -5, 80, -82, 13, -8, 0, 67, -67, -5, -2, -16,
            11, -16, -2, 81, -72, -14, 1, 0, 75, -19, -7, 20, -86, 3, 77};
    private byte[] buffer = null;
    private int version = 2;
    int pending = 0;
    int flags = 0;
    int configCode = 0;

    /**
     * Overrides the geometry inherited from Ntag210Tag and builds the label once, at construction.
     */
    Ntag212Tag( CardContext context)
    {
        super( context);
        byteCapacity = 0xa4;
        totalBytes = 128;
        userBytes = 41;
        configBytes = 32;
        pageSize = 4;
        lastPage = 35;
        maxPage = 40;
        tagType = NfcTag.TagType.NTAG210;
        pending = 2;
        flags = 2;
        configCode = 0x24;
        readStart = 0x27;
        writeStart = 0x28;
        authStart = 0x25;
        // Code 58 gives a 75 - 58 = 17-byte label, read from entries 149 to 164 of encodedStrings.
        this.label = decodeString( 58, 144, (byte) 41);
        configTemplate = NtagConstants.sigNtag212;
    }

    @Override
    public TagConfig getConfig()
    {
        TagConfig config = new TagConfig();
        config.pageSize = totalBytes;
        config.capacity = byteCapacity;
        config.tagTypeBytes = configTemplate;
        config.uid = getTypeName();
        config.pack = getLabel();
        config.version = 4;
        TagInfo tagInfo = getTagInfo().getInfo();
        // counter, nonce, flags and pageCount are set only when getInfo returns non-null;
        // otherwise they keep TagConfig's defaults.
        if (tagInfo != null) {
            config.counter = tagInfo.uid;
            config.nonce = tagInfo.atqa;
            config.flags = tagInfo.sak;
            config.pageCount = tagInfo.maxTransceiveLength;
        }
        return config;
    }

    // Decodes a string from encodedStrings, starting at the given value and offset
    private static String decodeString( int code, int offset, byte parity) {
        byte[] encoded = encodedStrings;
        byte[] arr = new byte[75 - code];
        int max = arr.length - 1;
        // The first byte is 0x77 minus parity, and each later byte is the previous one minus
        // (table entry + 2), cut to a byte; reading starts at offset + 5 because indx is
        // incremented before use.
        int val = 0x77 - parity;
        int indx = offset + 4;
        int index = -1;
        while (true) {
            ++indx;
            arr[++index] = (byte) val;
            if( index == max) {
                // new String(byte[], int) takes each byte as the low 8 bits of a char with a zero
                // high byte, and intern returns the pooled instance.
                return new String(arr, 0).intern();
            }
            val -= encoded[indx] + 2;
        }
    }
}
