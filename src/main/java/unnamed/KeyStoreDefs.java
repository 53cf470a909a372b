package unnamed;

/**
 * The key store definitions as the SAM classes name them; KeyStoreDefs.KeyType is
 * KeystoreConstants.KeyType.
 */
public interface KeyStoreDefs extends KeystoreConstants {
}
