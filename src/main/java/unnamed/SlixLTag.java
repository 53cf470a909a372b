/*
 * Concrete tag on the AbstractSliLTag base that sets its type to SLIX_L; it also holds a constant
 * byte table stored once per class.
 */
package unnamed;

public class SlixLTag extends AbstractSliLTag implements IcodeSlixLCard {

    private static final byte[] commandTemplate = new byte[]{113, -43, 126, -10, 1, 14, 1, -2, -3, 10, -89, 88, -9, 3, -34, 17, 18, 0, 4, -8, 3,
            -14, -42, -26, -6, 44, -11, 1, -18, -7, -3, 15, -12, 9, -13, 1, 10, -7, -21, 34, -9, 13, -21, 2, 22, -89,
            88, -9, 3, -34, 17, 18, 0, 4, -8, 3, -14, -42, -26};

    /**
     * The type is assigned after super returns, so SLIX_L replaces whatever the parent constructor
     * set.
     */
    public SlixLTag(CardContext cardContext, TagInfo tagInfo) {
        super(cardContext, tagInfo);
        type = IcodeTag.IcodeType.SLIX_L;
    }

}
