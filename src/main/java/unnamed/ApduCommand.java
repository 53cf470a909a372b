package unnamed;

import java.util.Arrays;

/**
 * One DESFire command: its header (the command code and its parameters, behind the four-byte
 * 90 cmd 00 00 APDU header when ISO-wrapped), its data and MAC. Long commands are sent in several
 * frames, each after the first carrying the 0xAF continuation code.
 */
final class ApduCommand {

    /** Payload bytes that fit in one frame. */
    private static final int MAX_FRAME_DATA = 52;

    byte[] header;
    byte[] data;
    byte[] mac = null;
    DESFireCommunicator.TransportType transportType;
    DESFireCommunicator.CommMode commMode;
    boolean skipMac = false;
    boolean hasMoreFrames = true;

    private byte[] payload = null;
    private int sent = 0;

    ApduCommand(byte[] header, byte[] data, DESFireCommunicator.CommMode commMode,
                DESFireCommunicator.TransportType transportType) {
        this.header = header;
        this.data = data;
        this.commMode = commMode;
        this.transportType = transportType;
    }

    private boolean isWrapped() {
        return transportType == DESFireCommunicator.TransportType.ISO && header.length >= 4 && header[0] == (byte) 0x90;
    }

    byte getCommandCode() {
        return isWrapped() ? header[1] : header[0];
    }

    /**
     * The next frame to send; hasMoreFrames turns false with the last one.
     */
    byte[] nextFrame() {
        if (payload == null) {
            byte[] params = isWrapped()
                    ? Arrays.copyOfRange(header, Math.min(5, header.length), header.length)
                    : Arrays.copyOfRange(header, 1, header.length);
            payload = CardContext.getUtils().concat(new byte[][]{params, data, mac});
        }
        byte code = sent == 0 ? getCommandCode() : DesfireProtocol.ADDITIONAL_FRAME;
        int len = Math.min(MAX_FRAME_DATA, payload.length - sent);
        byte[] chunk = Arrays.copyOfRange(payload, sent, sent + len);
        sent += len;
        hasMoreFrames = sent < payload.length;
        if (isWrapped()) {
            byte[] lc = chunk.length > 0 ? new byte[]{(byte) chunk.length} : new byte[0];
            return CardContext.getUtils().concat(new byte[][]{{(byte) 0x90, code, 0x00, 0x00}, lc, chunk, {0x00}});
        }
        return CardContext.getUtils().concatWithPrefix(code, new byte[][]{chunk});
    }
}
