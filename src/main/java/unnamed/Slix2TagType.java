package unnamed;

import java.io.IOException;

/**
 * Adds verify to the SLIX family; implemented by Slix2Tag and Slix2Adapter.
 */
public interface Slix2TagType extends SlixFamily {

	/**
	 * Reads data from the tag and verifies it against the tag's UID
	 * 
	 * 
	 * @return true if the verification succeeded or else false
	 */
	public boolean verify() throws IOException, CryptoException;
}
