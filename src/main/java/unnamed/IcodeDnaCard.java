package unnamed;

/**
 * Callback type for ICODE DNA tags.
 */
public interface IcodeDnaCard extends ExtendedTag {
}
