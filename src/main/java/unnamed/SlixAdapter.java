/*
 * Adapter that marks itself and the wrapped tag as type SLIX when constructed.
 */
package unnamed;

final class SlixAdapter extends TagAdapter
implements SlixTagType{

	 SlixAdapter(IcodeTag tag) {
		super(tag);
		this.tagType = IcodeTag.IcodeType.SLIX;
		tag.setType(this.tagType );
	}

}
