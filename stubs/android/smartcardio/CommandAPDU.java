// Stand-in for android.smartcardio (a vendor port of javax.smartcardio for SAM readers), not served by a registry.
package android.smartcardio;

import java.util.Arrays;

/**
 * A command APDU held as its encoded bytes.
 */
public final class CommandAPDU {

    private final byte[] apdu;

    public CommandAPDU(byte[] apdu) {
        if (apdu == null || apdu.length < 4) {
            throw new IllegalArgumentException("APDU must be at least 4 bytes long");
        }
        this.apdu = Arrays.copyOf(apdu, apdu.length);
    }

    public byte[] getBytes() {
        return Arrays.copyOf(apdu, apdu.length);
    }
}
