package unnamed;

/**
 * Adds an Ntag210Tag.TagConfig getter to TagAccess.
 */
public interface NtagTagConfig extends TagAccess {
    Ntag210Tag.TagConfig getConfig();
}
