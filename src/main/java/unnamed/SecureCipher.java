package unnamed;

import java.security.GeneralSecurityException;

/**
 * Secure channel to a hardware SAM through which key entries are written.
 */
public interface SecureCipher {

    /**
     * How a SAM command or response is protected.
     */
    enum OutputMode {
        PLAIN,
        MACED,
        ENCIPHERED
    }

    /**
     * The extended settings bytes (low byte first) made from the given flags.
     */
    byte[] generateKeyData(short... flags);

    /**
     * The settings byte that goes with a key entry command built from the given bytes.
     */
    byte buildSecureCommand(byte[] data);

    void changeKeyEntry(int newKeyNo, int newKeyVersion, int keyNoToAuth, byte keyType, byte[] aid,
                        byte keyNoDes, byte keyNoCek, byte keyVersionCek, byte refNoKuc, byte[] keySetting,
                        byte[] keyVersions, byte extSet) throws GeneralSecurityException, CryptoException;
}
