package unnamed;

/**
 * MIFARE DESFire protocol constants.
 */
public interface DesfireProtocol {

    /**
     * Card generation, from the hardware major version of GetVersion.
     */
    enum DesfireVersion {
        DESFIRE_EV0,
        DESFIRE_EV1,
        DESFIRE_EV2,
        UNKNOWN;

        static DesfireVersion fromMajorVersion(byte major) {
            switch (major) {
                case 0x00:
                    return DESFIRE_EV0;
                case 0x01:
                    return DESFIRE_EV1;
                case 0x12:
                    return DESFIRE_EV2;
                default:
                    return UNKNOWN;
            }
        }
    }

    /** GetVersion command. */
    byte GET_VERSION = 0x60;
    /** Status byte: more frames follow. */
    byte ADDITIONAL_FRAME = (byte) 0xAF;
}
