package unnamed;

/**
 * Callback type for ICODE SLI-S tags.
 */
public interface IcodeSliSCard extends SliSTagType {
}
