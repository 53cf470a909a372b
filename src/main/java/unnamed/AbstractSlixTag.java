/*
 * Abstract IcodeTag base whose constructor also stores the card context in the inherited session
 * field.
 */
package unnamed;

abstract class AbstractSlixTag extends IcodeTag implements SlixFamily {

	public AbstractSlixTag(CardContext cardContext, TagInfo tagInfo) {
		super(cardContext, tagInfo);
		this.session = cardContext;
	}
}
