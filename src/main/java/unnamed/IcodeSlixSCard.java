package unnamed;

/**
 * Callback type for ICODE SLIX-S tags.
 */
public interface IcodeSlixSCard extends SlixSTagType {
}
