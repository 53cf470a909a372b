/*
 * Adapter that marks the wrapped Slix2Tag as SLIX2 and forwards verify to it.
 */
package unnamed;

import java.io.IOException;

final class Slix2Adapter extends TagAdapter implements Slix2TagType {

	/**
	 * Keeps the concrete Slix2Tag type so that verify can be called; the parent stores only an
	 * IcodeTag.
	 */
	private Slix2Tag tag = null;

	 Slix2Adapter(Slix2Tag tag) {
		super(tag);
		this.tag = tag;
		this.tagType = IcodeTag.IcodeType.SLIX2;
		tag.setType(this.tagType );
	}

	@Override
	public final boolean verify() throws IOException, CryptoException
	{
		return this.tag.verify();
	}
}
