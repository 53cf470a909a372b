/*
 * Concrete SLIX tag on the AbstractSlixTag base. Construction stores the card context as the
 * session and sets the type to SLIX. The class also holds a static timeout and a constant byte
 * table.
 */
package unnamed;

public class SlixTag extends AbstractSlixTag implements IcodeSlixCard {

    /**
     * Static and mutable, so a change affects every SlixTag instance; it starts at 27.
     */
    private static int defaultTimeout = 27;
    /**
     * Constant byte table stored once per class rather than once per instance.
     */
    private static final byte[] commandTemplate = new byte[]{104, 31, 70, 25, 7, 11, -9, 17, 23, -15, -16, 2, -2, 10, -1, 16, 33, -26, -16, 52,
            -35, -1, 75, -78, 17, -16, 2, -2, 10, -1, 16, 44, 28, -1, -7, 1, 1, 20, -8, -1, 14, -6, -1, -5, 10, 13, -1,
            -11, 84, 15, 6, -1, 25, -38, 11, -6, 13, -5, 6, 9, 37, -40, -1, 14, -6, -6, 85, -68, -4, 13, -4, -10, 59,
            28, 16, -13, 38, -15, -16, 2, -2, 10, -1, 16, 33, -26, -16, 52, -35, -1, 75, -86, 11, -1, 36, -15, -16, 2,
            -2, 10, -1, 16, 44, 28, -3, -6, 19, -7, -4, 7, -1, -5, 41, -17, 6, -1, 70, -46, 17, -15, 19, -10, 10, -13,
            17, -11, 1, 27, 28, -68, -4, 13, -4, -10, 85, -24, -1, -7, 1, 1, 52, -40, -1, 14, -6, -1, -5, 10, 53, 28, 8,
            -42, 13, 1, 20, 9, 5, -13, -76, -5, 10, 45, -40, -1, 14, -6, -6, 59, 28, 14, -16, 10, 51, 28, -5, 10, 13,
            -1, -11, 5, 11, 6, -8, -1, 14, -6, -6, 59, 28, 4, -13, 41, -38, 11, -6, 13, -5, 6, 9, 37, -40, -1, 14, -6,
            26, -16, 4, -16, 5, 11, -9, -3, 40, -31, 21, -17, 1, 4, 85, -68, -4, 13, -4, -10, 59, 28};


    public SlixTag(CardContext cardContext, TagInfo tagInfo) {
        super(cardContext, tagInfo);
        this.session = cardContext;
        // Assigned after super, so SLIX replaces any type the parent constructor set.
        this.type = IcodeTag.IcodeType.SLIX;
    }

}
