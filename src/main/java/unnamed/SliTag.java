/*
 * Concrete IcodeTag whose constructor sets its type to SLI; it also holds a static timeout value
 * and a constant byte table.
 */
package unnamed;

public class SliTag extends IcodeTag implements IcodeSliCard {

    /**
     * Static and mutable, so a change affects every SliTag instance; it starts at 254.
     */
    private static int defaultTimeout = 254;
    /**
     * Constant byte table stored once per class rather than once per instance.
     */
    private static final byte[] commandTemplate = new byte[]{2, -124, 82, -5, -5, -11, -3, -3, 16, -12, -5, 10, -10, -5, -9, 6, 9, -5, -15, 80,
            11, 2, -5, 21, -42, 7, -10, 9, -9, 2, 5, 33, -44, -5, 10, -10, -10, 81, -72, -8, 9, -8, -14, 55, 24, -7,
            -10, 15, -11, -8, 3, -5, -9, 37, -21, 2, -5, 66, -50, 13, -19, 15, -14, 6, -17, 13, -15, -3, 23, 24, -72,
            -8, 9, -8, -14, 81, -28, -5, -11, -3, -3, 48, -44, -5, 10, -10, -5, -9, 6, 49, 24, 4, -46, 9, -3, 16, 5, 1,
            -80, -9, 6, 41, -44, -5, 10, -10, -10, 55, 24, 10, -20, 6, 47, 24, -9, 6, 9, -5, -15, 1, 7, 2, -12, -5, 10,
            -10, -10, 55, 24, 0, -17, 37, -42, 7, -10, 9, -9, 2, 5, 33, -44, -5, 10, -10, 22, -20, 0, -20, 1, 7, -13,
            -7, 36, -35, 17, -21, -3, 0, 81, -72, -8, 9, -8, -14, 55, 24};

    /**
     * The type is assigned after super returns, so it replaces any type the parent constructor
     * set.
     */
    public SliTag(CardContext cardContext, TagInfo tagInfo) {
        super(cardContext, tagInfo);
        this.type = IcodeType.SLI;
    }

}
