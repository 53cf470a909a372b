package unnamed;

/**
 * A MIFARE Ultralight EV1 card, as the card callbacks hand it on (a MifareUltralightEv1Card).
 */
public interface MifareUltralightEv1Tag extends MifareUltralightEv1Card {
}
