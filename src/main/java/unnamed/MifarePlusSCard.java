package unnamed;

/**
 * Callback type for MIFARE Plus S cards.
 */
public interface MifarePlusSCard {
}
