package unnamed;

/**
 * Callback type for ICODE SLI-S tags.
 */
public interface CardR extends SliSTagType {
}
