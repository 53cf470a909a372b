package unnamed;

/**
 * A MIFARE Ultralight C card, as the card callbacks hand it on (an AuthEvent).
 */
public interface CardSessionMarker extends AuthEvent {
}
