package unnamed;

/**
 * Callback type for MIFARE Plus cards in security level 1.
 */
public interface MifarePlusSl1Card {
}
