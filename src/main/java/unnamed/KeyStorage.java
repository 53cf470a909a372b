package unnamed;

/**
 * One key entry of a key store holding a few key values of one type, each stored under its key
 * version. Subclasses decide how many values fit and where they are kept.
 */
public abstract class KeyStorage extends KeySlot {

    protected int keyCount = 0;
    protected int keyLength = 0;

    public KeyStorage(KeystoreConstants.KeyType keyType, int extendedId, int keyContainer) {
        super(keyType, keyContainer, extendedId);
    }

    /**
     * Stores a key value under an id; id 0 marks a free place.
     */
    public abstract void storeKey(int keyId, byte[] keyValue);

    public abstract byte[] findKey(int keyId);

    /**
     * Key length in bytes of this entry's type.
     */
    @Override
    public int getSize() {
        return keyLength;
    }

    /**
     * Stores the key value of a version; versions are kept as id version + 1, so version 0 does
     * not read as a free place.
     */
    public void setKey(byte version, byte[] key) {
        storeKey((version & 0xff) + 1, key);
    }

    /**
     * The key value stored for a version, or null.
     */
    public byte[] getKeyData(byte version) {
        return findKey((version & 0xff) + 1);
    }
}
