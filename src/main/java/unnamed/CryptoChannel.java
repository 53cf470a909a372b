/*
 * Contract for a channel that encrypts, decrypts and MACs command data, and replaces keys by id.
 */
package unnamed;

public interface CryptoChannel {

    byte[] encrypt(byte cmd, byte[] data) throws SamException;

    byte[] decrypt(byte cmd, byte[] data) throws SamException;

    byte[] calculateMac(byte[] data, int cmd) throws SamException;

    void updateKey(byte keyId, byte[] key) throws SamException;

}
