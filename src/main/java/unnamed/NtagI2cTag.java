package unnamed;

/**
 * An NTAG I2C 1K/2K tag: the page access of NfcTag; the card callbacks tell it apart by this type.
 */
public interface NtagI2cTag extends NfcTag {
}
