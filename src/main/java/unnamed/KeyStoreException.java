/*
 * Package-private checked exception with no message, code or cause.
 */
package unnamed;

final class KeyStoreException extends Exception {

	KeyStoreException()
	{
	}
}
