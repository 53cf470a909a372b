/*
 * Builds a SAM command as bytes: a header plus optional data, cut or zero-padded to a fixed length
 * when turned into bytes.
 */
package unnamed;

import java.util.Arrays;

final class SamApduCommand{
	private byte[] commandBytes = null;
	private byte[] data = null;
	private int length = -1;
	private byte sequence;
	private boolean ready;
	private SecureCipher.OutputMode responseType = null;
	private boolean open = true;
	protected SamApduCommand(byte ins, byte p1)
	{
		// The header is 0x80, INS and P1, followed by two zero bytes.
		commandBytes = new byte[] { (byte) 0x80, ins, p1, 0x00, 0x00 };
		sequence = 0;
		ready = true;
	}

	protected SamApduCommand(byte[] apdu)
	{
		commandBytes = Arrays.copyOf(apdu, apdu.length);
		ready = true;
	}
	
	protected final byte[] toBytes()
	{
		byte[] ap = null;
		if(commandBytes != null) {
			ap = Arrays.copyOf(commandBytes, commandBytes.length);				
		}
		if(data != null) {
			ap = CardByteUtils.concat(ap, data);
		}
		// The first call fixes length to the full byte count, e.g. 5 header plus 3 data bytes
		// gives 8, and later calls reuse that length.
		if(this.length == -1) {
			this.length = ap.length;
		}

		// copyOf truncates when length is shorter and pads with zeros when it is longer.
		byte[] apout = Arrays.copyOf(ap, this.length);
		open = false;
		return apout;
	}
	
}
