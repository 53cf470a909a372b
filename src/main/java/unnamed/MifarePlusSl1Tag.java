package unnamed;

/**
 * A MIFARE Plus card in security level 1, as the card callbacks hand it on (a MifarePlusSl1Card).
 */
public interface MifarePlusSl1Tag extends MifarePlusSl1Card {
}
