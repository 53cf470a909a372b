/*
 * Tag class for NTAG213F and NTAG216F as chosen by createTag. It adds no behaviour and passes
 * session and type to Ntag21xTag, which sets sizes and template per type.
 */
package unnamed;

public class Ntag21xFTag extends Ntag21xTag implements Ntag21xFCard {
    private static final byte[] tableData2 = {125, 81, -37, 15, 14, 10, 30, 4, -50, 69, 6, 33, 21, 10, 27, -7, -7, 70, 21, 1, 19,
            21, 33, 19, -32, 39, 29, 17, 24, 12, -52, 54, 49, 36, 5, -49, 69, 38, 15, 22, -49, 66, 50, 17, 32, -70, 45,
            25, 0, 25, 22, 7, 27, -8, 36, 25, 17, -50, 69, 6, 33, 21, 10, 27, 18, 21, 1, 19, 21, 33, 19};
    private byte[] buffer3 = null;

    Ntag21xFTag(CardContext session, NfcTag.TagType type) {
        super(session, type);
    }
}
