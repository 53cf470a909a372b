/*
 * Concrete tag on the AbstractSliLTag base that sets its type to SLI_L after the parent
 * constructor runs.
 */
package unnamed;

public class SliLTag extends AbstractSliLTag implements IcodeSliLCard {
    public SliLTag(CardContext cardContext, TagInfo tagInfo) {
        super(cardContext, tagInfo);
        this.type = IcodeType.SLI_L;
    }
}
