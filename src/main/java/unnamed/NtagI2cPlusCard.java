package unnamed;

/**
 * Marker type that adds nothing to NfcTag.
 */
public interface NtagI2cPlusCard extends NfcTag {
}
