package unnamed;

/**
 * Adds an Ntag210Tag.TagConfig getter to TagAccess.
 */
public interface NtagTagConfig extends TagAccess {
    Ntag210Tag.TagConfig getConfig();

    /**
     * True for a tag whose UID starts with NXP's manufacturer code 0x04.
     */
    default boolean isNxpTag() {
        return isUidValid();
    }
}
