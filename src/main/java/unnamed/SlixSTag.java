/*
 * Concrete tag on the AbstractSliSTag base that sets its type to SLIX_S after construction; it
 * also keeps a constant byte table stored once per class.
 */
package unnamed;

public class SlixSTag extends AbstractSliSTag implements IcodeSlixSCard {


    private static final byte[] commandTemplate = new byte[]{124, 11, -113, 22, -3, -53, 2, -10, 9, -2, -6, -24, -4, 6, -27, -9, -13, -1, -12,
            5, 11, -43, -6, -14, 6, -7, -26, 42, -46, -12, -18, 4, -10, -19, -2, 12, -43, 0, -22, 12, -11, -31, 54, 17,
            -10, -23, -10, -7, -6, -19, 54, 17};

    public SlixSTag(CardContext cardContext, TagInfo tagInfo) {
        super(cardContext, tagInfo);
        this.type = IcodeTag.IcodeType.SLIX_S;
    }
}
