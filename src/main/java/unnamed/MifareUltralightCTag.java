package unnamed;

/**
 * A MIFARE Ultralight C card, as the card callbacks hand it on (a MifareUltralightCCard).
 */
public interface MifareUltralightCTag extends MifareUltralightCCard {
}
