/*
 * Base class for NFC tag objects. Subclasses fill in the page geometry, and this class sends raw
 * commands to the tag through the CardContext transport, logging each command and reply. readPage
 * checks the page with checkPageRange and then goes through transceive, which turns a null reply
 * into an IOException and a listed one-byte error reply into a CryptoException. readUid builds on
 * readPage(0), and isUidValid builds on readUid, so the UID flag is only set as a side effect of
 * reading page 0. Log tags, CryptoException texts and type names are rebuilt by decodeString from
 * the static delta table when they are needed or when the class loads.
 */
package unnamed;

import java.io.IOException;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;

public abstract class AbstractNfcTag implements NfcTag {

    /**
     * Delta-coded bytes read only by decodeString; each string is a run of consecutive deltas
     * starting at its offset plus 5, so the offsets and lengths passed by callers must stay
     * matched to this layout.
     */
    private static final byte[] stringTable = {28, 74, -2, -123, 7, -18, 7, -20, -1, 4, 32, 5, -9, 12, -10, 14, -16, -68, 34, 35,
            9, 4, 2, 9, -10, -6, 0, 4, -1, 9, -7, 10, 7, -69, 7, -18, 7, -20, 0, 6, 7, -18, 7, -20, 0, 5, 7, -18, 7,
            -20, 0, 3, 7, -18, 7, -20, 0, 2, 7, -18, 7, -20, 0, 0, 19, 10, -9, 6, 6, -6, -70, 85, -4, -78, 36, 31, 18,
            -13, -41, -25, 11, 4, -11, 9, -23, 34, -18, 20, -10, -5, -22, 36, -11, 9, -1, 6, -6, -70, 1, 74, 11, -82,
            47, 34, 6, -83, 81, 0, 5, 1, -9, -6, 11, -6, -68, 71, 10, 4, -81, 85, -11, -2, -68, 81, -14, 7, -1, -68, 66,
            4, 1, 15, -12, 15, 1, -82, 72, 12, -12, -3, 20, -14, 14, -81, 85, -11, -6, 14, -77, 18, 5, -20, 80, 4, -81,
            77, -6, 15, 1, -82, 85, -11, -6, 14, -77, 20, -6, -11, 86, -1, -13, -68, 67, 11, 4, -11, 9, -38, 54, -10,
            -12, 13, -3, -5, -22, 36, -11, 9, -1, 6, -6, -70, 66, 16, -6, -58, 37, 12, -11, -2, 14, -81, 51, 20, -3, 4,
            -67, 80, 4, -81, 56, 28, -8, 12, -14, -68, 66, 3, 1, 3, 15, 1, -82, 69, 2, 10, -4, -3, 0, -67, 74, 6, -77,
            36, 31, 16, -14, 2, 8, 4, -2, 12, 6, -88, 36, 45, 0, 7, -18, 9, 6, -8, 14, 11, 4, -11, 9, -23, 34, -18, 20,
            -10, -5, -22, 36, -11, 9, -1, 6, -6, -70, 1, 51, -12, 15, 3, -8, 9, 0, 3, -17, 1, 3, 15, 1, 18, 7, -1, -68,
            -4, -8, 12, -14, -68, 51, -12, 15, 3, -8, 9, -25, -25, 52, 3, -17, 1, 3, 15, 1, -50, 28, -8, 12, -14, -68,
            34, 35, 1, 3, 15, 1, -82, 74, 11, -82, 37, 34, 10, -4, -3, 0, -53, 20, -3, 4, -67, 34, 35, 1, 3, 15, 1, -82,
            74, 11, -82, 37, 34, 10, -4, -3, 0, -53, -12, 11, -42, 71, 10, 4, -81, 74, 6, 9, -20, 12, -2, -4, -67, 66,
            21, 0, -11, -2, 10, 7, -10, -5, -1, 20, -10, 7, 0, -77, 68, 13, 7, -6, 7, -14, 14, -81, 80, 8, -16, 14, -11,
            7, 4, 9, -72, 7, -18, 7, -38, 42, -22, 18, -34, 18, 27, -9, 2, 2, -37, 53, -7, 11, -53, 77, -6, 10, -6, 14,
            -11, -71, 84, -10, 8, 7, -8, -7, -67, 67, 4, -68, 77, -6, 15, 1, -82, 85, -11, -6, 14, -77, 6, 64, -67, 67,
            24, -4, -14, 15, -68, -12, 11, -42, 71, 10, 4, -81, 34, 50, -15, 8, 12, -14, 14, -81, 77, 4, -11, 9, -5, 0,
            -67, 85, -4, -78, 42, -22, 18, -20, 31, 18, -13, -67, 74, 11, -82, 47, 34, 6, -83, 47, 23, 2, 2, -69, 39,
            42, 4, -4, -11, 20, -14, 0, -53, 7, -18, 7, -12, -3, 4, -67, 49, -14, 18, -16, 13, -7, 16, -14, 14, 2, -24,
            -25, 66, 4, 1, 15, -12, 15, 1, -56, -25, 11, 4, -11, 9, -23, 34, -18, 20, -10, -5, -22, 36, -11, 9, -1, 6,
            -6, -70, 49, -14, 18, -16, 13, -7, 16, -14, 14, 2, -24, -25, 66, 4, 1, 15, -12, 15, 1, -56, -25, 11, -34,
            18, 7, -1, -24, 36, -11, 9, -5, 0, -67, 49, -14, 18, -16, 13, -7, 16, -14, 14, 2, -24, -25, 66, 4, 1, 15,
            -12, 15, 1, -56, -25, 30, 20, -18, -64, 77, -6, 10, -6, 14, -11, -71, 52, 22, 8, 7, -8, -7, -67, 67, 4, -68,
            21, -19, 67, 24, -4, -14, 15, 74, 11, -82, 45, 36, -11, 9, -5, 0, -67, 66, 14, -9, -67, 47, 34, 6, -83, 34,
            54, -20, 9, 4, -10, 9, -6, 4, 8, -75, 71, 10, 4, -81, 56, 28, -8, 12, -10, 6, -6, -56, 13, 0, -7, 4, -1,
            -15, 28, -8, 12, -14, -42, -25, 37, 30, 20, -18, -64, 85, -4, -78, 67, 4, -68, 85, -1, -16, 14, 6, -15, 7,
            14, -16, 0, -41, -25, -9, 2, 2, -37, 46, 25, 15, 1, -17, 7, -1, -68, 45, 26, 10, -6, 14, -11, -71, 85, -4,
            -78, 67, 4, -68, 51, 20, -3, 4, -67, 27, -25, 7, -18, 7, -20, 0, 0, 70, -84, -12, 11, -42, 71, 10, 4, -81,
            38, 1, 12, 3, -2, -1, -44, 56, 28, -8, 12, -14, -68, 38, 46, 1, -2, 4, -81, 42, -22, 18, -20, 32, 5, -9, 12,
            -10, 14, -16, -68, 34, 35, 9, 4, 2, 9, -10, -6, 0, 4, -1, 9, 2, 7, -83, 88, -21, 19, -82, 79, 2, 6, -83, 83,
            -12, -1, 3, 5, 14, -16, 0, -66, 28, -8, 12, -10, 6, -6, -70, 85, -11, -2, -68, 68, 13, 0, -7, 4, -1, 15, -2,
            -16, 20, -10, 7, 0, -77, 74, 11, -82, 71, -4, 9, 4, -6, 0, -53, 1, 1, -9, 2, 2, -37, 53, -7, 11, -53, 27,
            -25, 36, -11, 9, -1, 6, -6, -70, 52, 23, 6, -6, 6, -6, -68, 81, -14, 7, -1, -68, 74, 11, -82, 47, 34, 6,
            -83, 81, 0, 5, 1, -9, -6, 11, -6, -68, 71, 10, 4, -81, 85, -11, -2, -68, 81, -14, 7, -1, -68, 66, 4, 1, 15,
            -12, 15, 1, -82, 72, 12, -12, -3, 20, -14, 14, -81, 85, -11, -6, 14, -77, 18, 5, -20, 80, 4, -81, 77, -6,
            15, 1, -82, 85, -11, -6, 14, -77, 20, -6, -11, 86, -1, -13, -68, 77, 4, -11, 9, -8, 11, 4, -11, 9, -74, 66,
            16, -6, -58, 4, -11, 9, -26, 18, 7, -1, -68, 49, -14, 18, -16, 13, -7, 16, -14, 14, 2, -24, -25, 66, 4, 1,
            15, -12, 15, 1, -56, -25, -4, -8, 12, -14, -68, 49, -14, 18, -16, 13, -7, 16, -14, 14, 2, -24, -25, 66, 4,
            1, 15, -12, 15, 1, -56, -25, 34, -78, 47, 23, 2, 2, -69, 46, 25, 15, 1, -17, 7, -1, -68, 53, -7, 11, -53,
            74, 11, -82, 71, 10, 7, -6, -9, -67, 13, -11, 36, 31, 18, -13, -67, 74, 11, -82, 79, 2, 6, -83, 79, -9, 2,
            2, -69, 71, 10, 4, -4, -11, 20, -14, 1, 0, -53, 7, -18, 7, -38, 42, -22, 18, -34, 49, -3, 10, -1, -50, 18,
            27, 18, 7, -1, -68, 66, 4, 1, 15, -12, 15, 1, -82, 74, 11, -82, 79, 2, 6, -83, 87, -20, 12, -2, -4, -67, 13,
            -11, 55, 12, 12, -2, -4, -67, 81, -14, 7, -1, -68, 66, 4, 1, 15, -12, 15, 1, -82, 74, 11, -82, 71, 13, -2,
            -1, -76, 6, 64, -67, 85, -4, -78, 6, 64, -67, 66, 14, -9, -14, 31, -13, 14, -81, 81, -14, 7, -1, -68, 66, 4,
            1, 15, -12, 15, 1, -82, 74, 11, -82, 71, 13, -2, -1, -76, 6, 64, -67, 85, -4, -78, 6, 64, -2, 20, -18, -38,
            -25, 4, -11, 9, -26, 18, 7, -1, -68, 51, -12, 15, 3, -8, 9, 0, 3, -17, 1, 3, 15, 1, 7, -18, 7, -38, 42, -22,
            18, -34, 49, -3, 10, -1, -50, 19, 26, -12, 11, -42, 71, 10, 4, -81, 38, 1, 12, 3, -2, -1, -44, 88, -4, -8,
            12, -14, -68, 70, 14, 1, -2, 4, -67, 26, -2, 4, 2, 9, -8, -77, 38, 46, 1, -2, 4, -67, 30, 20, -18, -64, 77,
            -6, 10, -6, 14, -11, -71, 84, -10, 8, 7, -8, -7, -67, 67, 4, -68, 21, -19, 67, 24, -4, -14, 15, 13, 0, -7,
            4, -1, -15, 28, -8, 12, -14, -42, -25, 37, 30, 20, -18, -64, 85, -4, -78, 67, 4, -68, 83, -12, -3, 4, -34,
            39, -5, 9, 6, -51, -25, 7, -18, 7, -38, 42, -22, 18, -34, 19, 26, 7, -18, 7, -20, 0, 3, 20, 7, -18, 7, -20,
            -1, 4, 20, 7, -18, 7, -20, 0, 6, 17, -4, -8, 12, -14, -68, 49, -14, 18, -16, 13, -7, 16, -14, 14, 2, -24,
            -25, 47, 23, 2, 2, -24, 25, 15, 1, -17, 7, -1, -42, -25, 20, -1, 7, 14, -16, 0, -67, 71, 13, -2, -1, -76,
            36, 31, 18, -13, -41, -25, 18, 18, -8, 12, 6, -88, 80, 4, -81, 36, 16, -14, -34, 36, 38, -2, -1, 9, -74, 70,
            14, 1, -2, 4, -67, -4, -8, 12, -14, -22, -9, 2, 2, -37, 51, -12, 15, 3, -8, 9, -25, -25, 52, 3, -17, 1, 3,
            15, 1, -50};

    /**
     * Maps a one-byte tag reply to its exception message; transceive and transceiveRaw treat any
     * listed byte except 10 as an error.
     */
    private static final HashMap<Byte, String> errorMessages = new HashMap<>();

    /**
     * Display names per tag type, looked up by getTypeName; a type with no entry yields null.
     */
    private static final EnumMap<TagType, String> tagNames = new EnumMap<>(TagType.class);

    /**
     * Mixed into the offset of the log tag string in every logging call, so changing it moves all
     * of those tags at once.
     */
    private static int tagSeed = 52;


    static {
        // Runs at class load, after stringTable has been initialized because it is declared
        // earlier in the file; moving this block above that declaration would make decodeString
        // read a null table.
        errorMessages.put((byte) 10, decodeString((byte) stringTable[369], (byte) stringTable[499], (short) stringTable[11]));
        errorMessages.put((byte) 1, decodeString((byte) stringTable[620], (byte) stringTable[499], (short) 1418));
        errorMessages.put((byte) 0, decodeString((byte) stringTable[31], (byte) stringTable[18], (short) 1264));
        errorMessages.put((byte) 5, decodeString((byte) stringTable[495], (byte) -stringTable[78], (short) 1238));
        errorMessages.put((byte) 3, decodeString((byte) stringTable[725], (byte) -stringTable[78], (short) 449));
        errorMessages.put((byte) 4, decodeString((byte) -stringTable[765], (byte) -stringTable[78], (short) 348));
        errorMessages.put((byte) 7, decodeString((byte) stringTable[409], (byte) -stringTable[78], (short) ((byte) -stringTable[78] | 0x2c2)));

        tagNames.put(TagType.NTAG203, decodeString((byte) stringTable[51], (byte) -stringTable[78], (short) stringTable[8]));
        tagNames.put(TagType.NTAG203F, decodeString((byte) stringTable[9], (byte) -stringTable[78], (short) 1356));
        tagNames.put(TagType.NTAG210, decodeString((byte) stringTable[51], (byte) -stringTable[78], (short) stringTable[414]));
        tagNames.put(TagType.NTAG212, decodeString((byte) stringTable[51], (byte) -stringTable[78], (short) stringTable[102]));
        tagNames.put(TagType.NTAG213, decodeString((byte) stringTable[51], (byte) -stringTable[78], (short) (byte) -stringTable[78]));
        tagNames.put(TagType.NTAG215, decodeString((byte) stringTable[51], (byte) -stringTable[78], (short) stringTable[19]));
        tagNames.put(TagType.NTAG216, decodeString((byte) stringTable[51], (byte) -stringTable[78], (short) (stringTable[608] - 1)));
        tagNames.put(TagType.NTAG213F, decodeString((byte) stringTable[9], (byte) -stringTable[78], (short) 1349));
        tagNames.put(TagType.NTAG216F, decodeString((byte) stringTable[9], (byte) -stringTable[78], (short) 1363));
        tagNames.put(TagType.NTAGI2C1K, decodeString((byte) stringTable[4], (byte) -stringTable[78], (short) 395));
        tagNames.put(TagType.NTAGI2C2K, decodeString((byte) stringTable[4], (byte) -stringTable[78], (short) ((byte) -stringTable[78] | 0x512)));
        tagNames.put(TagType.NTAGI2CPLUS_1K, decodeString((byte) stringTable[13], (byte) -stringTable[78], (short) 1082));
        tagNames.put(TagType.NTAGI2CPLUS_2K, decodeString((byte) stringTable[13], (byte) -stringTable[78], (short) 1223));
        tagNames.put(TagType.NTAG210u, decodeString((byte) stringTable[11], (byte) -stringTable[78], (short) 739));
    }


    TagType tagType = TagType.NTAG203;

    int byteCapacity = 0;

    int totalBytes = 0;

    int userBytes = 0;

    int configBytes = 0;

    int pageSize = 0;

    int lastPage = 0;

    /**
     * Upper bound accepted by checkPageRange; with minPage 0 the valid pages run from 0 through
     * maxPage inclusive.
     */
    int maxPage = 0;

    int minPage = 0;

    int blockSize = 2;

    private int maxRetries = 3;

    String label = "";

    private int readRetries = 2;

    /**
     * Set to true by readUid when page 0 starts with byte 4; no shown code resets it, so once set
     * it stays true for this instance.
     */
    private boolean uidValid = false;

    byte[] serialNumber = null;

    private byte[] cachedBytes = null;


    /**
     * Shared context that supplies both the logger and the transport used by every command.
     */
    protected CardContext session;

    byte[] tagConfig = null;

    byte[] pageBuffer = null;

    /**
     * Only stores the context; subclass constructors set the geometry fields after this call
     * returns.
     */
    AbstractNfcTag(CardContext old)
    {
        session = old;
    }

    // Decodes a string from the table: first char is 119 - key, each next adds (table byte - 1)
    private static String decodeString (byte len, short key, short offset)
    {
        // Starting at offset+4 and incrementing before each use means the first delta is read from
        // offset+5.
        int idx = offset + 4;
        // The output is always four characters longer than len, so len 0 gives 4 characters and
        // reads the three deltas at offset+5 to offset+7.
        int encLen = len + 4;
        byte[] table = stringTable;
        byte[] buf = new byte[encLen];
        int lastIdx = encLen - 1;
        int value = 119 - key;
        int destIdx = 0;
        while (true) {
            idx++;
            // The running int is cast to a byte, so only its low 8 bits are kept, and
            // String(byte[], 0) turns each byte into a char with a zero high byte; negative bytes
            // become chars 128 to 255.
            buf[destIdx] = (byte) value;
            int nextIdx = destIdx + 1;
            // The check comes after the store and before the next delta is read, so the last
            // character never consumes a table entry.
            if (destIdx == lastIdx) {
                return new String(buf, 0).intern();
            }
            value = value + table[idx] - 1;
            destIdx = nextIdx;
        }
    }

    /**
     *  Send transceive command directly to NFC session
     * @param command Command to sending
     * @return Response from tag
     * @throws CryptoException
     * @throws IOException
     */
    final byte[] transceive(byte[] command) throws CryptoException, IOException {

        // The log tag and the outgoing prefix are decoded again on every call; nothing is cached.
        String tag = decodeString((byte) stringTable[26], (byte) -stringTable[78], (short) (tagSeed | 0x1c3));
        String reasonTAG = decodeString((byte) stringTable[181], (byte) stringTable[74], (short) 59);
        session.getLogger().log(
                CardLogger.LogLevel.DEBUG,
                tag,
                reasonTAG + CardContext.getUtils().toHex(command)
        );

        // A null reply is turned into an IOException before logging or the length test touch it.
        byte[] response = session.getTransport().transceive(command);
        if (response == null)
            throw new IOException();

        // The reply is logged before the error check, so error replies also appear in the DEBUG
        // log.
        reasonTAG = decodeString((byte) stringTable[131], (byte) stringTable[196], (short) 1400);
        session.getLogger().log(
                CardLogger.LogLevel.DEBUG,
                tag,
                reasonTAG + CardContext.getUtils().toHex(response)
        );

        // Only a one-byte reply can be an error. For example, {4} is a listed key and throws, {2}
        // is not listed and is returned, and {10} is listed but excluded, so it is returned to the
        // caller as normal data.
        if (response.length == 1 && errorMessages.containsKey(response[0]) && response[0] != 10) {
            String msg = decodeString((byte) stringTable[196], (byte) stringTable[499], (short) 777);
            session.getLogger().log(
                CardLogger.LogLevel.INFO,
                tag,
                msg
            );

            // The CryptoException code is always 0 here, unlike transceiveRaw, which passes the
            // reply byte as the code.
            throw new CryptoException(errorMessages.get(response[0]), 0);

        }
        return response;
    }

    /**
     * Get info about RF tag
     * @return Information abount RF tag
     */
    @Override
    public CardConnection getTagInfo() {
        // Delegates directly to the transport; nothing about the connection is stored on this
        // object.
        return this.session.getTransport().connect();
    }

    /**
     * Static form of transceive that needs only a context, for use before a tag object exists. It
     * always sends the single byte 0x60, skips the INFO log, and on a listed error byte throws
     * with that byte as the CryptoException code.
     */
    static byte[] transceiveRaw(CardContext session) throws CryptoException, IOException {
        // GET_VERSION command
        byte[] command = new byte[]{(byte) 0x60};

        String tag = decodeString((byte) stringTable[26], (byte) -stringTable[78], (short) (tagSeed | 0x1c3));
        String reasonTAG = decodeString((byte) stringTable[181], (byte) stringTable[74], (short) 59);
        session.getLogger().log(
                CardLogger.LogLevel.DEBUG,
                tag,
                reasonTAG + CardContext.getUtils().toHex(command)
        );

        byte[] response = session.getTransport().transceive(command);

        if (response == null)
            throw new IOException();

        reasonTAG = decodeString((byte) stringTable[131], (byte) stringTable[196], (short) 1400);
        session.getLogger().log(
                CardLogger.LogLevel.DEBUG,
                tag,
                reasonTAG + CardContext.getUtils().toHex(response)
        );

        if (response.length == 1 && errorMessages.containsKey(response[0]) && response[0] != 10) {
            throw new CryptoException(errorMessages.get(response[0]), response[0]);
        }
        return response;
    }

    /**
     * Check, is parameter inside TAG's page range
     * @param page Page's index to verify
     * @throws CryptoException
     */
    final void checkPageRange(int page) throws CryptoException{
        // Both bounds are inclusive; a page equal to maxPage or minPage passes.
        if (page > this.maxPage || page < this.minPage) {
            String errFmt = decodeString((byte) 97, (byte) stringTable[499], (short) 1097);
            // The format string receives maxPage, minPage, pageSize and lastPage in that order, so
            // its placeholders must follow the same order.
            String errMsg = String.format(errFmt, maxPage, minPage, pageSize, lastPage);
            // Code 2 marks an out-of-range page, separate from the reply-byte codes thrown by
            // transceiveRaw.
            throw new CryptoException(errMsg, 2);
        }
    }

    /**
     * Get page size
     *
     * @return Tag page size
     */
    @Override
    public int getPageSize(){
        return this.pageSize;
    }

    /**
     * Get page count
     *
     * @return Tag last page size
     */
    @Override
    public int getLastPage(){
        return this.lastPage;
    }

    public String getTypeName() {
        // Returns null when the current type has no entry in tagNames.
        return tagNames.get(getTagType());
    }

    @Override
    public TagType getTagType() {
        return this.tagType;
    }

    @Override
    public byte[] readPage(int page) throws CryptoException, IOException {
        String tag = decodeString((byte) stringTable[26], (byte) -stringTable[78], (short) (tagSeed | 0x1c3));
        String msg = decodeString((byte) stringTable[620], (byte) stringTable[11], (short) 506);
        session.getLogger().log(
                CardLogger.LogLevel.DEBUG,
                tag,
                msg + page
        );

        // The range check runs after the debug log, so rejected pages are still logged.
        this.checkPageRange(page);
        // READ command
        byte[] command = new byte[]{(byte) 0x30, (byte) page};
        // The raw reply is returned without any length check; callers such as readUid check the
        // length themselves.
        return this.transceive(command);
    }

    public byte[] readUid() throws CryptoException, IOException {

        // Page 0 is expected to return at least 8 bytes. Replies of 4 to 7 bytes make copyOfRange
        // pad with zeros; shorter replies are rejected.
        byte uidPart[] = this.readPage(0);
        if (uidPart.length < 4)
            throw new IOException();
        // Only the first byte of the page 0 reply decides the flag; a reply starting with any
        // other value leaves the flag unchanged.
        if (uidPart[0] == 4)
        {
            this.uidValid = true;
        }
        byte res[] = null;
        // Merge UID parts and return it
        if (this.getTagType() != TagType.NTAGI2C2K && this.getTagType() != TagType.NTAGI2CPLUS_2K)
            res = CardContext.getUtils().concat(new byte[][]{Arrays.copyOfRange(uidPart, 0, 3),
                    Arrays.copyOfRange(uidPart, 4, 8)});
        else
            res = CardContext.getUtils().concat(new byte[][]{Arrays.copyOfRange(uidPart, 0, 4),
                    Arrays.copyOfRange(uidPart, 4, 7)}
            );
        return res;
    }

    @Override
    public boolean isUidValid() {
        // Failures are logged at ERROR and swallowed, so the method never throws and returns
        // whatever the flag already holds, which can be true from an earlier successful read.
        try {
            readUid();
        } catch (IOException e) {
            String tag = decodeString((byte) stringTable[26], (byte) -stringTable[78], (short) (tagSeed | 0x1c3));
            session.getLogger().logWithThrowable(CardLogger.LogLevel.ERROR, tag, e.getMessage(), e);
        } catch (CryptoException ex) {
            String tag = decodeString((byte) stringTable[26], (byte) -stringTable[78], (short) (tagSeed | 0x1c3));
            session.getLogger().logWithThrowable(CardLogger.LogLevel.ERROR, tag, ex.getMessage(), ex);
        }

        return this.uidValid;
    }

    public String getLabel() {
        return label;
    }
}
