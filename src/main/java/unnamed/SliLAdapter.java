/*
 * Adapter that marks itself and the wrapped tag as type SLI_L when constructed.
 */
package unnamed;

final class SliLAdapter extends TagAdapter implements SliLTagType {

	SliLAdapter(IcodeTag tag) {
		super(tag);
		this.tagType = IcodeTag.IcodeType.SLI_L;
		tag.setType(this.tagType );
	}

}
