package unnamed;

/**
 * Callback type for NTAG203 tags.
 */
public interface CommandA extends NtagMemory {
}
