package unnamed;

/**
 * A MIFARE Ultralight EV1 card, as the card callbacks hand it on (a WriteEvent).
 */
public interface CardListenerMarker extends WriteEvent {
}
