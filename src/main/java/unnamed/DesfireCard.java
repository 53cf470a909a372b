package unnamed;

/**
 * A MIFARE DESFire card reached over ISO-DEP, in native command mode.
 */
public class DesfireCard {

    private final CardConnection reader;

    public DesfireCard(CardConnection reader) {
        this.reader = reader;
    }

    public CardConnection getReader() {
        return reader;
    }

    public boolean isConnected() {
        return reader.isConnected();
    }

    /**
     * Reads the card generation with GetVersion; the first frame holds the hardware version after
     * the status byte, and the two further frames are read so that the card is ready again.
     */
    public DesfireProtocol.DesfireVersion getVersion() {
        try {
            byte[] frame = reader.transceive(new byte[]{DesfireProtocol.GET_VERSION});
            if (frame == null || frame.length < 5 || frame[0] != DesfireProtocol.ADDITIONAL_FRAME) {
                return DesfireProtocol.DesfireVersion.UNKNOWN;
            }
            byte major = frame[4];
            byte[] next = frame;
            for (int i = 0; i < 2 && next != null && next.length > 0
                    && next[0] == DesfireProtocol.ADDITIONAL_FRAME; i++) {
                next = reader.transceive(new byte[]{DesfireProtocol.ADDITIONAL_FRAME});
            }
            return DesfireProtocol.DesfireVersion.fromMajorVersion(major);
        } catch (CardConnectionException e) {
            NfcLog.error("DESFire", e.getMessage(), e);
            return DesfireProtocol.DesfireVersion.UNKNOWN;
        }
    }
}
