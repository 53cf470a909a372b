package unnamed;

/**
 * A MIFARE Ultralight card, as the card callbacks hand it on (a ReadEvent).
 */
public interface CardReaderMarker extends ReadEvent {
}
