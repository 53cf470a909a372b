package unnamed;

/**
 * Callback type for ICODE SLI-L tags.
 */
public interface IcodeSliLCard extends SliLTagType {
}
