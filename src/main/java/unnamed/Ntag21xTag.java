/*
 * Extends the NTAG handling to NTAG213, 213F, 215, 216 and 216F. The constructor chooses memory
 * sizes, page positions and the static configTemplate from the requested type, and builds the
 * label with its own decodeText. Types that share a size layout share one case body through switch
 * fall-through. getConfig packs these fields, the template and the session's TagInfo into an
 * Ntag210Tag.TagConfig.
 */
package unnamed;

public class Ntag21xTag extends Ntag212Tag implements Ntag21xCard {
    /**
     * offsetSeed | 182 is 247, which puts the table start at decodeTable[251] for the NTAG216F
     * label.
     */
    private static int offsetSeed = 65;
    /**
     * Signed steps that decodeText subtracts from a running value.
     */
    private static final byte[] decodeTable = {101, 41, 65, -61, -7, 33, -23, 22, -6, 4, -1, -23, 22, -21, -24, 5, 14, 22, -39,
            16, 20, -19, 8, -38, -7, 33, -23, 22, -3, 1, -1, -23, 22, -21, -24, 5, 14, 22, -39, 16, 20, -19, 8, -38, 4,
            8, -12, 14, 68, -51, 12, -15, -3, 8, -9, 25, 25, -52, -3, 17, -1, -3, -15, -1, 50, -21, -11, 1, -6, 6, 70,
            -36, -31, -18, 13, 67, -51, -20, 3, -4, 67, -48, -32, 1, -14, 88, -27, -7, 18, -7, -7, 33, -23, 22, -5, 3,
            -1, -23, 22, -21, -24, 5, 14, 22, -39, 16, 20, -19, 8, -38, -56, 4, 14, 68, -49, -32, -5, 9, -12, 10, -7, 0,
            77, -74, -6, 77, -66, 64, -78, 3, -10, -1, 2, -4, 81, -81, 14, -7, 1, 68, -84, 10, -8, -7, 8, 7, 67, -67,
            -4, 68, -67, -4, -16, -4, 17, -1, -10, 77, -17, 15, -66, -14, 9, 67, -20, -29, -10, -1, 2, -4, 81, -49, -18,
            -7, 1, 68, -34, -36, -1, -15, 12, -15, -1, 82, -74, -11, 82, -74, -6, -9, 20, -12, 2, 4, 67, -13, 11, -1,
            -66, -3, -1, -3, -12, -5, 14, 0, 67, -87, 20, -12, -10, 15, -15, 82, -66, -18, 12, 68, -71, -13, 2, 1, 76,
            -17, -5, -53, 71, -85, 4, 78, -4, 11, -9, 26, -18, -7, 1, 68, -51, 12, -15, -3, 8, -9, 0, -3, 17, -1, -3,
            -15, -1, -7, 33, -23, 22, -6, 4, -1, -22, 21, -21, -17, 7, -7, 33, -23, 22, -3, 1, -1, -22, 21, -21, -17, 7};
    byte defaultIndex = -1;
    byte lastBlock = 15;
    private byte[] chunk = null;

    Ntag21xTag(CardContext session, NfcTag.TagType type) {
        super(session);
        // A type without a case keeps whatever the superclass constructor set.
        switch (type) {
            case NTAG213:
                // Sets the NTAG213 template and label, then falls through, so NTAG213 gets the
                // NTAG213F sizes below.
                configTemplate = NtagConstants.sigNtag213;
                this.label = decodeText((byte) decodeTable[50], (short) decodeTable[20], (byte) decodeTable[59]);
            case NTAG213F:
                this.byteCapacity = 180;
                this.totalBytes = 144;
                this.userBytes = 45;
                this.configBytes = 36;
                this.pageSize = 4;
                this.lastPage = 39;
                this.maxPage = 44;
                this.tagType = type;
                this.pending = 2;
                this.flags = 2;
                this.lastBlock = 15;
                this.configCode = 40;
                this.readStart = 43;
                this.writeStart = 44;
                this.authStart = 41;
                // configTemplate is static, so this test sees the value from the NTAG213 case or
                // from whichever constructor assigned it last. When it is non-null, it is replaced
                // and the constructor returns at once.
                if (configTemplate != null) {
                    configTemplate = NtagConstants.sigNtag213F;
                    this.label = decodeText((byte) decodeTable[50], 259, (byte) decodeTable[117]);
                    return;
                }
                break;
            case NTAG215:
                // NTAG215 has no variant: this case always sets its own template and label and
                // then returns.
                this.byteCapacity = 540;
                this.totalBytes = 504;
                this.userBytes = 135;
                this.configBytes = 126;
                this.pageSize = 4;
                this.lastPage = 129;
                this.maxPage = 134;
                this.tagType = type;
                this.pending = 16;
                this.flags = 2;
                this.lastBlock = 0;
                this.configCode = 130;
                this.readStart = 133;
                this.writeStart = 134;
                this.authStart = 131;
                configTemplate = NtagConstants.sigNtag215;
                // Wrapper 86 starts the table walk at decodeTable[90].
                this.label = decodeText((byte) decodeTable[50], 86, (byte) decodeTable[59]);
                return;
            case NTAG216:
                // As with NTAG213, the NTAG216 template and label are set first, then the case
                // falls through into the NTAG216F sizes.
                configTemplate = NtagConstants.sigNtag216;
                this.label = decodeText((byte) decodeTable[50], (short) decodeTable[121], (byte) decodeTable[59]);
            case NTAG216F:
                this.byteCapacity = 924;
                this.totalBytes = 888;
                this.userBytes = 231;
                this.configBytes = 222;
                this.pageSize = 4;
                this.lastPage = 225;
                this.maxPage = 230;
                this.tagType = type;
                this.pending = 16;
                this.flags = 2;
                this.lastBlock = 63;
                this.configCode = 226;
                this.readStart = 229;
                this.writeStart = 230;
                this.authStart = 227;
                // The same static-template test as for NTAG213F. Here the case ends with break
                // instead of return, which has the same effect.
                if (configTemplate != null) {
                    configTemplate = NtagConstants.sigNtag216FAlt;
                    this.label = decodeText((byte) decodeTable[50], (short) (offsetSeed | 182), (byte) decodeTable[117]);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public Ntag210Tag.TagConfig getConfig() {
        // The enclosing instance of the inner TagConfig is this tag.
        Ntag210Tag.TagConfig ret = new Ntag210Tag.TagConfig();
        ret.pageSize = this.totalBytes;
        ret.capacity = this.byteCapacity;
        // Reads the static template, so the result reflects the last assignment made by any
        // constructor.
        ret.tagTypeBytes = configTemplate;
        ret.uid = getTypeName();
        ret.pack = getLabel();
        ret.version = 4;
        TagInfo info = getTagInfo().getInfo();
        if (info != null) {
            ret.counter = info.uid;
            ret.nonce = info.atqa;
            ret.flags = info.sak;
            ret.pageCount = info.maxTransceiveLength;
        }
        return ret;
    }

    // Builds a string from running differences over the encoded table
    private static String decodeText(short pivot, int wrapper, byte shift) {
        // shift + 4 is the output length. shift must be at least -3, or the first store fails.
        int overhead = shift + 4;
        byte[] table = decodeTable;
        byte[] arr = new byte[overhead];
        // Table reads begin at wrapper + 4 (90 for wrapper 86) and advance by one for each
        // character after the first.
        int tableIndex = wrapper + 4;
        // The first character is pivot + 66. Each next one is the previous value minus the table
        // entry minus 1, truncated to a byte when stored.
        int value = pivot + 66;
        int index = 0;
        while (true) {
            int i = index + 1;
            arr[index] = (byte) value;
            if (i == overhead) {
                return new String(arr, 0).intern();
            }
            int next = value - table[tableIndex];
            tableIndex++;
            value = next - 1;
            index = i;
        }
    }
}
