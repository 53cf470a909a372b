/*
 * Abstract tag that extends AbstractSliLTag with SliFamily; its constructor only delegates upward.
 */
package unnamed;

abstract class AbstractSliSTag extends AbstractSliLTag implements SliFamily {
    public AbstractSliSTag(CardContext cardContext, TagInfo tagInfo) {
        super(cardContext, tagInfo);
    }
}
