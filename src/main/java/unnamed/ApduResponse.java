/*
 * Collects one DESFire reply that may span several frames. process hands this object to
 * DESFireCommunicator.transmit. addFrame folds each received frame into statusPrefix, statusCode
 * and responseData and updates complete. nextFrame builds the request for the following frame from
 * the transport mode and the last status. The mode is fixed at construction and selects the
 * framing for all three methods.
 */
package unnamed;

import java.util.Arrays;

final class ApduResponse {

    /**
     * Holds the last status word: the final two bytes of an ISO frame, or 0x91 plus the leading
     * byte of a native frame.
     */
    byte statusPrefix = 0;
    byte statusCode = 0;
    byte[] responseData = null;
    int totalLength = -1;

    boolean complete = true;

    /** Protection of the reply data, as set by the command it answers. */
    DESFireCommunicator.CommMode commMode = DESFireCommunicator.CommMode.Plain;

    /**
     * Combined with 0xA0 for the ISO next-frame request: 10 | 0xA0 gives 0xAA.
     */
    private byte commandCode = 10;

    final DESFireCommunicator.Channel channel;
    private DESFireCommunicator.TransportType mode;

    public ApduResponse(DESFireCommunicator.Channel ch, DESFireCommunicator.TransportType m) {
        this.channel = ch;
        this.mode = m;
    }

    public final byte[] nextFrame() {
        switch (mode) {
            case Native:
                return new byte[]{(byte) 0xAF};
            case ISO:
                // A 91 AF status gets the wrapped request 90 AF 00 00 00; any other status gets
                // command code | 0xA0 followed by 0x01.
                if (statusPrefix == (byte) 0x91 & statusCode == (byte) 0xAF) {
                    return new byte[]{(byte) 0x90, (byte) 0xAF, (byte) 0x00, (byte) 0x00, (byte) 0x00};
                } else {
                    return new byte[]{(byte) (commandCode | 0xA0), 0x01};
                }
            // Any other transport type yields null.
            default:
                return null;
        }
    }

    public final void addFrame(byte[] frame) {

        if (frame == null)
            throw new NullPointerException("DESFireResponse addFrame - frame == null");

        switch (mode) {
            case Native:
                this.statusPrefix = (byte) 0x91;
                // Native frames carry the status first and data after it, so an empty frame throws
                // ArrayIndexOutOfBoundsException here.
                this.statusCode = frame[0];
                this.responseData = CardContext.getUtils().concat(
                        new byte[][]{responseData, Arrays.copyOfRange(frame, 1, frame.length)});

                // complete becomes true exactly when this frame's status byte is 0xAF.
                this.complete = frame[0] == (byte) 0xAF;
                break;
            case ISO:
                // ISO frames end with two status bytes that both branches strip before appending.
                // For example, 01 02 91 00 appends 01 02 and leaves status 91 00. A frame shorter
                // than two bytes throws.
                if (frame[frame.length - 2] != (byte) 0x91) {
                    statusPrefix = frame[frame.length - 2];
                    statusCode = frame[frame.length - 1];
                    responseData = CardContext.getUtils().concat(
                            new byte[][]{responseData, Arrays.copyOfRange(frame, 0, frame.length - 2)});
                    complete = false;
                } else {
                    statusPrefix = frame[frame.length - 2];
                    statusCode = frame[frame.length - 1];
                    responseData = CardContext.getUtils().concat(
                            new byte[][]{responseData, Arrays.copyOfRange(frame, 0, frame.length - 2)});
                    // With prefix 0x91 and code 0xAF, complete keeps its previous value; every
                    // other status sets it to false.
                    if (statusCode == (byte) 0xAF) {
                        break;
                    }
                    complete = false;
                }
                break;
        }
    }

    /**
     * Both known modes defer to DESFireCommunicator.transmit; any other mode does nothing.
     */
    public final void process() throws ChannelException {
        switch (mode) {
            case Native:
                DESFireCommunicator.transmit(this);
                break;
            case ISO:
                DESFireCommunicator.transmit(this);
                break;
        }
    }
}
