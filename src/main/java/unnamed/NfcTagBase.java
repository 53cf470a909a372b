package unnamed;

/**
 * Marker type that adds nothing to the NfcTag methods.
 */
public interface NfcTagBase extends NfcTag {
}
