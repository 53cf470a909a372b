package unnamed;

/**
 * A block cipher of the card sessions: encryption with a key and IV, and MAC computation.
 */
public interface BlockCipher {

    byte[] encryptWithIv(byte[] key, byte[] iv, byte[] data);

    byte[] decrypt(byte[] key, byte[] iv, byte[] data);

    byte[] computeMac(byte[] sessionKey, byte[] data, byte[] iv);

    int getBlockSize();

    byte[] encrypt(byte[] key, byte[] data);

    byte[] verifyMac(byte[] key, byte[] data, byte[] vector);
}
