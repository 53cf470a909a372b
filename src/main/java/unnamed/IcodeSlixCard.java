package unnamed;

/**
 * Callback type for ICODE SLIX tags.
 */
public interface IcodeSlixCard extends SlixTagType {
}
