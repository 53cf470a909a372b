package unnamed;

/**
 * Makes the block ciphers of the key store.
 */
public class CipherFactory {

    /**
     * Block chaining modes; the names are the JCE mode names.
     */
    public enum BlockMode {
        ECB,
        CBC
    }

    private final CardByteHelper utils;

    public CipherFactory(CardByteHelper utils) {
        this.utils = utils;
    }

    public BlockCipher createCipher(BlockMode mode) {
        return new AesCipher(mode, utils);
    }

    /**
     * A cipher for the given mode whose IV is passed with each call.
     */
    public BlockCipher createCipherWithIv(BlockMode mode) {
        return createCipher(mode);
    }
}
