package unnamed;

/**
 * A MIFARE Ultralight card, as the card callbacks hand it on (a MifareUltralightCard).
 */
public interface CardReaderMarker extends MifareUltralightCard {
}
