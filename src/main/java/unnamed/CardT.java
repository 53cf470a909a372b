package unnamed;

/**
 * Callback type for ICODE SLIX tags.
 */
public interface CardT extends SlixTagType {
}
