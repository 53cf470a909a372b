package unnamed;

/**
 * An authenticated DESFire EV1 session, as the card callbacks hand it on.
 */
public interface AuthenticatedDesfireSession extends DesfireEv1Session {
}
