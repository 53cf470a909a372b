/*
 * Concrete tag on the AbstractSliSTag base that sets its type to SLI_S after the parent
 * constructor runs.
 */
package unnamed;

public class SliSTag extends AbstractSliSTag implements IcodeSliSCard {
    public SliSTag(CardContext cardContext, TagInfo tagInfo) {
        super(cardContext, tagInfo);
        this.type = IcodeTag.IcodeType.SLI_S;
    }

}
