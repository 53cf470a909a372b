package unnamed;

/**
 * Frame exchange with a MIFARE DESFire card: a reply announced as longer than one frame is fetched
 * frame by frame until the card reports the end.
 */
public interface DESFireCommunicator {

    /**
     * Native DESFire frames, or the same commands wrapped in ISO 7816 APDUs (CLA 0x90).
     */
    enum TransportType {
        Native,
        ISO
    }

    /**
     * Authentication modes: native DES, ISO (3)DES and AES.
     */
    enum CipherMode {
        Native,
        ISO,
        AES
    }

    /**
     * Protection of the data of one command and its reply.
     */
    enum CommMode {
        Plain,
        MACed,
        Enciphered
    }

    /**
     * Sends one frame to the card and returns its reply.
     */
    interface Channel {
        byte[] transceive(byte[] frame) throws ChannelException;
    }

    /**
     * Fetches the remaining frames of the response while the card announces more.
     */
    static void transmit(ApduResponse response) throws ChannelException {
        while (response.complete) {
            byte[] frame = response.nextFrame();
            CardContext context = ChannelRegistry.context;
            if (context != null) {
                context.getLogger().log(CardLogger.LogLevel.DEBUG, "DESFire",
                        "next frame " + CardContext.getUtils().toHex(frame));
            }
            response.addFrame(response.channel.transceive(frame));
        }
    }
}
