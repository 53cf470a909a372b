package unnamed;

/**
 * A MIFARE Ultralight EV1 card, as the card callbacks hand it on (a MifareUltralightEv1Card).
 */
public interface CardListenerMarker extends MifareUltralightEv1Card {
}
