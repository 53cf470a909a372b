package unnamed;

/**
 * Callback type for NTAG203 tags.
 */
public interface Ntag203Card extends NtagMemory {
}
