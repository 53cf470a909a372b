/*
 * Identifies NTAG tags and builds the objects that handle them. detectType sends a raw command
 * through AbstractNfcTag.transceiveRaw, logs the reply in hex, and compares it byte for byte with
 * fixed eight-byte signatures to pick a TagType. createTag maps that type to a tag class.
 * getInstance returns one lazily created shared object. Both getInstance and createTag throw a
 * RuntimeException carrying a decodeName message when their SecretWiper check fails.
 */
package unnamed;

import java.io.IOException;
import java.util.Arrays;

public class NtagConstants {
    /**
     * Created by the first getInstance call that passes the check, then reused.
     */
    private static NtagConstants instance;
    /**
     * Signed steps that decodeName adds to a running value.
     */
    private static final byte[] textTable = {103, -59, 61, 121, 36, 7, -22, 10, -4, -6, -69, 43, 28, -7, 1, 8, 4, -15, 5, 12, 5,
            -34, 26, 1, 16, -6, 2, 6, 5, 12, 5, -72, 76, 1, -12, 16, -10, -8, -70, 72, 9, -84, 77, 0, 4, -85, 64, 10,
            -1, 2, 7, -19, -2, -69, 86, -15, 10, -13, -73, 83, -13, 0, 9, -84, 75, -4, -7, 1, 8, 4, -15, -70, 69, 2, 2,
            -8, -56};
    /**
     * Each signature is compared whole. All fifteen arrays differ, so at most one can match a
     * reply and the order of the checks does not change the result.
     */
    static final byte[] sigNtag210 = {0, 4, 4, 1, 1, 0, 11, 3};
    static final byte[] sigNtag212 = {0, 4, 4, 1, 1, 0, 14, 3};
    static final byte[] sigNtag213 = {0, 4, 4, 2, 1, 0, 15, 3};
    static final byte[] sigNtag215 = {0, 4, 4, 2, 1, 0, 17, 3};
    static final byte[] sigNtag216 = {0, 4, 4, 2, 1, 0, 19, 3};
    static final byte[] sigNtag213F = {0, 4, 4, 1, 1, 0, 15, 3};
    private static byte[] sigNtag216F = {0, 4, 4, 4, 1, 0, 19, 3};
    static final byte[] sigNtag216FAlt = {0, 4, 4, 1, 1, 0, 18, 3};
    private static byte[] sigNtagI2C1K = {0, 4, 4, 5, 2, 0, 19, 3};
    static final byte[] sigNtagI2C1KAlt = {0, 4, 4, 5, 2, 1, 19, 3};
    private static byte[] sigNtagI2C2K = {0, 4, 4, 5, 2, 0, 21, 3};
    static final byte[] sigNtagI2C2KAlt = {0, 4, 4, 5, 2, 1, 21, 3};
    static final byte[] sigNtagPlus1K = {0, 4, 4, 5, 2, 2, 19, 3};
    static final byte[] sigNtagPlus2K = {0, 4, 4, 5, 2, 2, 21, 3};
    private static byte[] sigNtag210u = {0, 4, 4, 1, 2, 0, 11, 3};

    /**
     * Protected, so outside this package only subclasses can construct it.
     */
    protected NtagConstants() {
    }

    public static NtagConstants getInstance() {
        // The check runs on every call before the cached instance is returned, so a failing check
        // throws even after the instance exists.
        if (!SecretWiper.isEnabled()) {
            byte start = (byte) textTable[43];
            throw new RuntimeException(decodeName(start, (byte) (start | 35), (byte) textTable[19]).intern());
        }
        if (instance == null) {
            instance = new NtagConstants();
        }
        return instance;
    }

    public static NfcTag.TagType detectType(CardContext session) {
        byte[] infoSig;
        try {
            infoSig = AbstractNfcTag.transceiveRaw(session);
            CardLogger cardLogger = session.getLogger();
            CardLogger.LogLevel logLevel = CardLogger.LogLevel.DEBUG;
            byte start = (byte) textTable[14];
            cardLogger.log(logLevel, decodeName(start, (byte) (start | 38), (byte) textTable[18]).intern(), CardContext.getHexFormatter().toHex(infoSig));
        } catch (CryptoException ex) {
            return NfcTag.TagType.NTAG203;
        } catch (IOException e) {
            return NfcTag.TagType.NTAG203;
        }
        // NTAG216F, NTAGI2C1K and NTAGI2C2K each have two accepted signatures. A reply that
        // matches none of them gives null.
        if (Arrays.equals(infoSig, sigNtag210)) {
            return NfcTag.TagType.NTAG210;
        }
        if (Arrays.equals(infoSig, sigNtag212)) {
            return NfcTag.TagType.NTAG212;
        }
        if (Arrays.equals(infoSig, sigNtag213)) {
            return NfcTag.TagType.NTAG213;
        }
        if (Arrays.equals(infoSig, sigNtag215)) {
            return NfcTag.TagType.NTAG215;
        }
        if (Arrays.equals(infoSig, sigNtag216)) {
            return NfcTag.TagType.NTAG216;
        }
        if (Arrays.equals(infoSig, sigNtag213F)) {
            return NfcTag.TagType.NTAG213F;
        }
        if (Arrays.equals(infoSig, sigNtag216F)) {
            return NfcTag.TagType.NTAG216F;
        }
        if (Arrays.equals(infoSig, sigNtag216FAlt)) {
            return NfcTag.TagType.NTAG216F;
        }
        if (Arrays.equals(infoSig, sigNtagI2C1K)) {
            return NfcTag.TagType.NTAGI2C1K;
        }
        if (Arrays.equals(infoSig, sigNtagI2C1KAlt)) {
            return NfcTag.TagType.NTAGI2C1K;
        }
        if (Arrays.equals(infoSig, sigNtagI2C2KAlt)) {
            return NfcTag.TagType.NTAGI2C2K;
        }
        if (Arrays.equals(infoSig, sigNtagI2C2K)) {
            return NfcTag.TagType.NTAGI2C2K;
        }
        if (Arrays.equals(infoSig, sigNtagPlus1K)) {
            return NfcTag.TagType.NTAGI2CPLUS_1K;
        }
        if (Arrays.equals(infoSig, sigNtagPlus2K)) {
            return NfcTag.TagType.NTAGI2CPLUS_2K;
        }
        if (Arrays.equals(infoSig, sigNtag210u)) {
            return NfcTag.TagType.NTAG210u;
        }
        return null;
    }

    public NfcTag createTag(CardContext session, NfcTag.TagType type) {
        // createTag checks SecretWiper.isPresent(), which is a different check from the
        // isEnabled() used by getInstance.
        if (!SecretWiper.isPresent()) {
            byte start = (byte) textTable[43];
            throw new RuntimeException(decodeName((byte) textTable[14], start, (byte) start).intern());
        }
        switch (type) {
            case NTAG203:
            case NTAG203F:
                return new Ntag203Tag(session);
            case NTAG210:
                return new Ntag210Tag(session);
            case NTAG212:
                return new Ntag212Tag(session);
            // NTAG213, NTAG215 and NTAG216 all use Ntag21xTag, which chooses sizes from the type.
            case NTAG213:
            case NTAG215:
                return new Ntag21xTag(session, type);
            case NTAG216:
                return new Ntag21xTag(session, type);
            case NTAG213F:
            case NTAG216F:
                return new Ntag21xFTag(session, type);
            case NTAGI2C1K:
            case NTAGI2C2K:
                return new NfcTagBase(session, type);
            case NTAGI2CPLUS_1K:
            case NTAGI2CPLUS_2K:
                return new NtagI2cPlusTag(session, type);
            // Any type without a case, such as NTAG210u, which detectType can return, gives null,
            // so callers must check the result.
            default:
                return null;
        }
    }

    // Builds a string from running sums over the encoded table
    private static String decodeName(int wrapper, short pivot, short shift) {
        byte[] table = textTable;
        // pivot must be below 50 for the first store to succeed.
        int length = 50 - pivot;
        byte[] arr = new byte[length];
        int last = length - 1;
        // index is raised before use, so the second character reads textTable[28 - 2 * shift]; a
        // shift of 3 starts at 22.
        int index = 27 - shift * 2;
        // The first character is wrapper * 5 + 73, truncated to a byte. Each later one adds the
        // next table entry plus 1.
        int state = wrapper * 5 + 73;
        int bufferIndex = 0;
        while (true) {
            index++;
            arr[bufferIndex] = (byte) state;
            int next = bufferIndex + 1;
            if (bufferIndex == last) {
                // The string is not interned here; every caller in this class calls intern on it.
                return new String(arr, 0);
            }
            state = state + table[index] + 1;
            bufferIndex = next;
        }
    }
}
