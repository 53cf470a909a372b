package unnamed;

/**
 * Access to key store slots, addressed by position or by key number and version.
 */
public interface KeySlotStore {
	public KeySlot getKeyEntry(int nPosition) throws CryptoException;
	public void createKey(int nPosition, KeystoreConstants.KeyType keyType) throws CryptoException;
	public byte[] getKeyData(int keyNo, byte keyversion) throws CryptoException;
	public void setKey(int keyNo, byte keyVersion, KeystoreConstants.KeyType key, byte[] keyData) throws CryptoException;

	/** Prepares slot idx for keys of type kt. */
	default void loadKey(int idx, KeystoreConstants.KeyType kt) throws CryptoException {
		createKey(idx, kt);
	}

	/** Prepares slot idx and stores the key data under version kdiv. */
	default void loadKeyWithData(int idx, byte kdiv, KeystoreConstants.KeyType kt, byte[] kd) throws CryptoException {
		createKey(idx, kt);
		setKey(idx, kdiv, kt, kd);
	}

	/** The key storage of slot idx. */
	default KeyStorage getKey(int idx) throws CryptoException {
		return (KeyStorage) getKeyEntry(idx);
	}
}
