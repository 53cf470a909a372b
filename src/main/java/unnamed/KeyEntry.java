package unnamed;

/**
 * Access to key store slots, addressed by position or by key number and version.
 */
public interface KeyEntry {
	public KeyEntry2 getKeyEntry(int nPosition) throws CryptoException;
	public void createKey(int nPosition, KeystoreConstants.KeyType keyType) throws CryptoException;
	public byte[] getKeyData(int keyNo, byte keyversion) throws CryptoException;
	public void setKey(int keyNo, byte keyVersion, KeystoreConstants.KeyType key, byte[] keyData) throws CryptoException;
}
