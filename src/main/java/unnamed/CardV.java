package unnamed;

/**
 * Callback type for ICODE SLIX-S tags.
 */
public interface CardV extends SlixSTagType {
}
