package unnamed;

/**
 * Callback type for NTAG I2C and NTAG I2C plus tags.
 */
public interface NtagI2cFamilyCard extends NfcTag {
}
