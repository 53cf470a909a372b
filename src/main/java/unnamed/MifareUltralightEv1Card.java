package unnamed;

/**
 * Callback type for MIFARE Ultralight EV1 cards.
 */
public interface MifareUltralightEv1Card {
}
