package unnamed;

/**
 * A MIFARE Ultralight card, as the card callbacks hand it on (a MifareUltralightCard).
 */
public interface MifareUltralightTag extends MifareUltralightCard {
}
