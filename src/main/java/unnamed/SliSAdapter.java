/*
 * Adapter that marks itself and the wrapped tag as type SLI_S when constructed.
 */
package unnamed;

final class SliSAdapter extends TagAdapter implements SliSTagType {

	SliSAdapter(IcodeTag tag) {
		super(tag);
		this.tagType = IcodeTag.IcodeType.SLI_S;
		tag.setType(this.tagType );
	}

}
