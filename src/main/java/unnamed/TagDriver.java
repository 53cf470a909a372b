package unnamed;

/**
 * Marker type that adds nothing to NfcTag.
 */
public interface TagDriver extends NfcTag {
}
