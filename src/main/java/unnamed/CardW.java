package unnamed;

/**
 * Callback type for ICODE SLIX-L tags.
 */
public interface CardW extends SlixLTagType {
}
