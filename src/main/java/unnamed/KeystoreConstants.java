/*
 * Lists the key types a key store slot can hold.
 */
package unnamed;

public interface KeystoreConstants {

	/**
	 * Key types of the key store
	 */
	public enum KeyType {
		KEYSTORE_KEY_TYPE_INVALID(-1),
		KEYSTORE_KEY_TYPE_AES128(0),
		KEYSTORE_KEY_TYPE_AES192(1),
		KEYSTORE_KEY_TYPE_AES256(2),
		KEYSTORE_KEY_TYPE_DES(3),
		KEYSTORE_KEY_TYPE_2K3DES(4),
		KEYSTORE_KEY_TYPE_3K3DES(5),
		KEYSTORE_KEY_TYPE_MIFARE(6),;

		/**
		 * Integer given by each constant's constructor: -1 for invalid, then 0 to 6 in declaration
		 * order.
		 */
		private int value = -1;

		private KeyType(final int value) {
			this.value = value;
		}
	}
}
