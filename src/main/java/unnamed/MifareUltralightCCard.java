package unnamed;

/**
 * Callback type for MIFARE Ultralight C cards.
 */
public interface MifareUltralightCCard {
}
