package unnamed;

/**
 * The card session that the DESFire protocol classes currently work in.
 */
final class ProtocolRegistry {

    static CardContext context = null;

    private ProtocolRegistry() {
    }
}
