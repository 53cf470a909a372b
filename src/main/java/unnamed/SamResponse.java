package unnamed;

import java.util.Arrays;

/**
 * Class for handling hardware SAM responses;
 * each response frame ends with a 2-byte status word.
 */
final class SamResponse {
	
	/**
	 * Collects a response made of several frames; the payloads are appended and only the last
	 * status word is kept.
	 */
	private SecureCipher.OutputMode statusType = null;
	/**
	 * data holds the payloads collected from the frames of this SamResponse instance.
	 */
	private byte[] data;
	byte sw1 = 0x00;
	byte sw2 = 0x00;
	private int expectedLength = -1;
	private boolean complete = true;
	private byte retries = 0x0a;
	
	/**
     *  creates an empty response
     */
	
	public SamResponse() {
	    
	}
	
	/***
	 * add frame to response
	 * @param frame response frame ending with the status word
	 */
	public final void addFrame(byte[] frame) {
		if(frame == null) {
			throw new NullPointerException("SAMResponse addFrame - frame == null");
		}
		// A frame shorter than two bytes gives a negative index and throws
		// ArrayIndexOutOfBoundsException.
		sw1 = frame[frame.length-2];
		sw2 = frame[frame.length-1];
		data = CardByteUtils.concat(data, Arrays.copyOfRange(frame, 0, frame.length-2));
	}
}
