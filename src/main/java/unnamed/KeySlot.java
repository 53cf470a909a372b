/*
 * Describes one key store slot by number, type and version. Only size and key type are readable
 * from here.
 */
package unnamed;

public class KeySlot{

    public KeySlot(KeystoreConstants.KeyType keytype, int keyNo, int keyVersion)
    {
        // Every field is first reset to -1 or the invalid type. Number, version and type are then
        // overwritten from the arguments, so flags and size stay -1.
        keyNumber = -1;
        keyType = KeystoreConstants.KeyType.KEYSTORE_KEY_TYPE_INVALID;
        version = -1;
        flags = -1;
        size = -1;
        version = keyVersion;
        keyNumber = keyNo;
        keyType = keytype;
    }

    public int getSize()
    {
        return size;
    }
    public KeystoreConstants.KeyType getKeyType()
    {
        return keyType;
    }

    protected int keyNumber;
    protected KeystoreConstants.KeyType keyType;
    protected int version;
    protected int flags;
    protected int size;
}
