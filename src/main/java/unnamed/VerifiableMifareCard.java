/*
 * Adds an originality check that is true when the card's signature verifies.
 */
package unnamed;

public interface VerifiableMifareCard extends MifareCard {
    boolean checkOriginality() throws TransceiveException;
}
