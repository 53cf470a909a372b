package unnamed;

/**
 * Marker type that adds nothing to NfcTagBase or NfcTag.
 */
public interface TagDriver extends NfcTagBase {
}
