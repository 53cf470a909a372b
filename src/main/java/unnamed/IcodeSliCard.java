package unnamed;

/**
 * Callback type for ICODE SLI tags.
 */
public interface IcodeSliCard extends SliTagType {
}
