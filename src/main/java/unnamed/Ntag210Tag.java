/*
 * Models an NTAG210 tag. The constructor fills fixed size fields, builds a key name and a label
 * with decodeText, and stores the NTAG210 signature bytes in the static configTemplate. getConfig
 * copies the sizes, the template and the session's TagInfo into a TagConfig. authenticate reads
 * the tag's signature with a two-byte transceive, then its UID, and passes both with the key name
 * to the session's verifier. configTemplate is static, so each constructor call replaces the value
 * that every instance reports.
 */
package unnamed;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

public class Ntag210Tag extends AbstractNfcTag implements Ntag210Card {
    /**
     * Shared by all instances and read by getConfig, so a later constructor call changes what
     * earlier tags report.
     */
    static byte[] configTemplate;
    int readStart = 18;
    private String keyName;
    byte[] counterBuf = null;
    private int authLength = 2;
    int writeStart = 19;
    private int lockCount = 2;
    int authStart = 16;
    private int mode = 0;
    private boolean authenticated;
    static private int seed = 12;
    /**
     * Signed steps for decodeText; each entry adjusts the previous output byte rather than holding
     * one itself.
     */
    private static final byte[] tableData = {115, 119, 68, 124, -4, -8, 12, -14, -68, 51, -12, 15, 3, -8, 9, -25, -25, 52, 3,
            -17, 1, 3, 15, 1, -50, 21, 11, -1, 6, -6, -70, 36, 31, 18, -13, -67, 51, 20, -3, 4, -67, 48, 32, -1, 14,
            -88, 27, 7, -33, 27, -26, 0, 2, 1, 23, -22, 21, 18, 7, -20, -22, 22, 26, -2, 5, -3, 12, -83, 74, 11, -82,
            42, 46, -20, 12, -2, -4, -67, 13, -11, 66, 3, 1, 3, 12, 5, -18, 2, 11, -6, -68, 87, -20, 12, 10, -15, 15,
            -82, 66, 18, -12, -68, 71, 13, -2, -1, -76, 17, 1, 57, -71, 85, -4, -78, 17, 8, 50, 7, -18, 7, 56, -4, -14,
            -68, 49, 32, 5, -9, 12, -10, 7, 0, -77, 74, 6, -77, 66, -64, 78, -3, 10, 1, -2, 4, -81, 81, -14, 7, -1, -68,
            84, -10, 8, 7, -8, -7, -67, 67, 4, -68, 67, 4, 16, 4, -17, 1, 10, -77, 17, -15, 66, 14, -9, -67, 20, 32, -1,
            14, -88, 25, -23, 35, 56, -4, -14, -68, 9, -7, 19, -17, 49, 18, 7, -1, 15, -82, 10, -8, 68, 13, 0, -7, 4,
            -1, 15, -2, -16, 20, -10, 7, 0, -77, 67, 24, -4, -14, 15, -82, 66, 18, -12, -68, 66, 12, 1, 4, 9, -17, 0,
            -53, 28, -8, 12, -10, 6, -6, -70, 49, 18, 7, -1, -68, 29, 10, 1, -2, 4, -81, 49, 18, 7, -1, -68, 34, 36, 1,
            15, -12, 15, 1, -82, 74, 11, -82, 74, 6, 9, -20, 12, -2, -4, -67, 13, -11, 1, 66, 3, 1, 3, 12, 5, -14, 0,
            -67, 87, -20, 12, 10, -15, 15, -82, 66, 18, -12, -68, 71, 13, -2, -1, -76, 17, 5, 53, -71, 85, -4, -78, 17,
            20, 38, 51, 20, 13, 5, -11, 10, -12, 15, -82, 34, 53, 0, -11, -2, 10, 7, -10, -5, -1, 20, -10, 7, 0, -63,
            18, 19, 1, 5, -7, 4, -13, -67, 77, -6, 10, -6, 14, -11, -71, 74, 11, -82, 79, 2, 6, -83, 87, -20, 12, -2,
            -4, -67, 1, 55, 12, 12, -2, -4, -67, 87, -20, 12, 10, -15, 15, -82, 71, 10, 4, -81, 81, 8, -18, -67, 74, 11,
            -82, 20, 0, -17, 67, 8, 12, -69, -38, 45, -2, -1, -28, 18, 7, -1, -35, 36, 1, 15, -12, 15, 1, -82, 74, 11,
            -82, 42, 46, -20, 12, -2, -4, -67, 13, -11, 66, 3, 1, 3, 12, 5, -18, 2, 11, -6, -68, 87, -20, 12, 10, -15,
            15, -82, 66, 18, -12, -68, 71, 13, -2, -1, -76, 17, 1, 57, -71, 85, -4, -78, 39, 1, 35, 4, -11, 9, -26, 18,
            7, -1, -68, 51, -12, 15, 3, -8, 9, 0, 3, -17, 1, 3, 15, 1, 20, -3, 4, 6, 6, -6, -70, 49, 18, 7, -1, -68,
            -14, 3, 9, -42, 77, -6, 10, -6, 14, -11, -71, 38, 46, 1, -2, 4, -67, 5, 1, 6, -4, 18, -19, 17, -13, 6, -1,
            15, -16, 18, -16, 17, 4, 0, -17, 18, 0, -17, 0, 22, -15, 16, 2, -14, 3, 10, -12, 6, 1, 10, -16, 19, -16, -1,
            3, 19, -1, -12, 14, -16, 3, 0, 2, 7, -5, 19, -12, 2, 13, 0, -18, 9, 14, 0, -15, 14, 4, -12, 11, 2, -12, -4,
            37, 12, -11, -2, 14, -81, 49, 18, 19, 1, 5, -7, 4, -13, -67, 77, -6, 10, -6, 14, -11, -71, 80, 4, -81, 49,
            18, 19, 1, 5, -7, 4, -13, -67, 34, 35, 9, -74, 77, -6, 10, -6, 14, -11, -71, 74, 11, -82, 79, 2, 6, -83, 87,
            -20, 12, -2, -4, -67, 1, 55, 12, 12, -2, -4, -67, 87, -20, 12, 10, -15, 15, -82, 71, 10, 4, -81, 81, 8, -18,
            -67, 74, 11, -82, 20, 0, -17, 67, 8, 12, -83, 66, 14, -9, -67, 81, -14, 3, 9, -74, 74, 11, -82, 18, 6, -21,
            67, 8, 12, -69, 18, 19, 1, 5, -7, 4, -13, -67, 34, 35, 9, 4, 2, 9, -10, -6, 0, 4, -1, 9, -7, 10, 7, -83, 70,
            14, 1, -2, 4, -67};

    /**
     * Each constant carries a flag byte from 0 to 3, in declaration order.
     */
    public enum MirrorMode {
        NO_ASCII_MIRROR((byte) 0),
        UID_ASCII_MIRROR((byte) 1),
        NFC_CNT_ASCII_MIRROR((byte) 2),
        UID_NFC_CNT_ASCII_MIRROR((byte) 3);

        private byte mirrorFlag = 0;

        MirrorMode(byte mirrorFlag) {
            this.mirrorFlag = mirrorFlag;
        }
    }

    Ntag210Tag(CardContext session) {
        super(session);
        // seed is 12, so b is 44. decodeText then yields 110 - 44 = 66 bytes, and the wrapper 44 |
        // 130 = 174 makes the table walk start at tableData[509].
        byte b = (byte) (seed | 32);
        this.keyName = decodeText(b, (short) (b | 130), (byte) tableData[162]);
        this.authenticated = false;
        // These are the NTAG210 layout values; Ntag21xTag assigns its own per type.
        this.byteCapacity = 80;
        this.totalBytes = 48;
        this.userBytes = 20;
        this.configBytes = 12;
        this.pageSize = 4;
        this.lastPage = 15;
        this.maxPage = 19;
        this.tagType = NfcTag.TagType.NTAG210;
        // 12 | 81 = 93 gives a 17-byte string, and 12 | 624 = 636 starts the table walk at
        // tableData[47].
        this.label = decodeText((byte) (seed | 81), (short) (seed | 624), (byte) tableData[72]);
        // This runs on every construction and replaces any template that another tag set before.
        configTemplate = NtagConstants.sigNtag210;
    }

    public TagConfig getConfig() {
        TagConfig ret = new TagConfig();
        ret.pageSize = this.totalBytes;
        ret.capacity = this.byteCapacity;
        ret.tagTypeBytes = configTemplate;
        ret.uid = getTypeName();
        ret.pack = getLabel();
        // version is always 4. The last four fields are filled only when getInfo returns non-null;
        // otherwise counter and nonce stay null, flags stays 0 and pageCount stays -1.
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

    public byte[] readSignature() throws CryptoException, IOException {
        // Sends {60, 0} through transceive and returns the reply unchanged; CryptoException and
        // IOException from the exchange reach the caller.
        byte[] cmd = {60, 0};
        return transceive(cmd);
    }

    @Override
    public boolean authenticate() throws NoSuchAlgorithmException, CryptoException, IOException {
        // Java evaluates arguments left to right, so the signature is read before the UID. The
        // result is whatever the session's verifier returns for the stored key name.
        return session.getVerifier().verify(this.keyName, readSignature(), readUid());
    }

    /**
     * An inner class, so each instance is bound through owner to the tag that created it. The -1,
     * empty and null defaults mark fields that getConfig did not fill.
     */
    public class TagConfig {
        private Ntag210Tag owner = Ntag210Tag.this;
        public int version = -1;
        public String uid = "";
        public String pack = "";
        public byte[] counter = null;
        public int pageCount = -1;
        public int capacity = -1;
        public byte[] tagTypeBytes = null;
        public int pageSize = 0;
        public byte[] nonce = null;
        public short flags = 0;
    }

    // Builds a string from running sums over the encoded table
    private static String decodeText(short pivot, short wrapper, short shift) {
        int value = shift + 32;
        byte[] table = tableData;
        // pivot must be below 110. A length of 0 makes the first store fail, and a pivot above 110
        // gives a negative array size.
        int length = 110 - pivot;
        byte[] arr = new byte[length];
        // index is raised before each table read, so the first step uses tableData[683 - wrapper].
        int index = 682 - wrapper;
        int bufferIndex = 0;
        while (true) {
            int next = bufferIndex + 1;
            // The first byte is shift + 32. Each later byte is the previous value plus the next
            // table entry minus 1, truncated to a byte.
            arr[bufferIndex] = (byte) value;
            index++;
            if (next == length) {
                // String(byte[], 0) maps each byte to a char with a zero high byte; intern returns
                // the pooled copy.
                return new String(arr, 0).intern();
            }
            value = value + table[index] - 1;
            bufferIndex = next;
        }
    }
}
