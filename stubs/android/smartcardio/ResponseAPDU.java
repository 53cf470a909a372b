// Stand-in for android.smartcardio (a vendor port of javax.smartcardio for SAM readers), not served by a registry.
package android.smartcardio;

import java.util.Arrays;

/**
 * A response APDU: optional data followed by the two status bytes SW1 SW2.
 */
public final class ResponseAPDU {

    private final byte[] apdu;

    public ResponseAPDU(byte[] apdu) {
        if (apdu == null || apdu.length < 2) {
            throw new IllegalArgumentException("response APDU must be at least 2 bytes long");
        }
        this.apdu = Arrays.copyOf(apdu, apdu.length);
    }

    /**
     * SW1 and SW2 as one value, for example 0x9000.
     */
    public int getSW() {
        return ((apdu[apdu.length - 2] & 0xff) << 8) | (apdu[apdu.length - 1] & 0xff);
    }

    public int getSW1() {
        return apdu[apdu.length - 2] & 0xff;
    }

    public int getSW2() {
        return apdu[apdu.length - 1] & 0xff;
    }

    public byte[] getBytes() {
        return Arrays.copyOf(apdu, apdu.length);
    }
}
