package unnamed;

/**
 * Callback type for ICODE DNA tags.
 */
public interface CardDw extends ExtendedTag {
}
