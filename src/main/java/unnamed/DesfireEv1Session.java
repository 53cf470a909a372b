package unnamed;

/**
 * Session on a MIFARE DESFire EV1 card whose keys are set up in the key store.
 */
public interface DesfireEv1Session {
}
