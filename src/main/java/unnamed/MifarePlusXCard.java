package unnamed;

/**
 * Callback type for MIFARE Plus X cards.
 */
public interface MifarePlusXCard {
}
