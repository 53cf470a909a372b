package unnamed;

/**
 * Callback type for ICODE SLIX-L tags.
 */
public interface IcodeSlixLCard extends SlixLTagType {
}
