package unnamed;

/**
 * Callback type for MIFARE Ultralight cards.
 */
public interface MifareUltralightCard {
}
