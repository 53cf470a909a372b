package unnamed;

/**
 * Callback type for ICODE SLI tags.
 */
public interface CardQ extends SliTagType {
}
