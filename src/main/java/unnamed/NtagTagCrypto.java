/*
 * Adds one authenticate call to NfcTag. It returns a boolean and may throw algorithm, crypto and
 * I/O failures as checked exceptions.
 */
package unnamed;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

public interface NtagTagCrypto extends NfcTag {
   boolean authenticate() throws NoSuchAlgorithmException, CryptoException, IOException;
}
