package unnamed;

/**
 * The card session whose log the DESFire frame exchange writes to.
 */
final class ChannelRegistry {

    static CardContext context = null;

    private ChannelRegistry() {
    }
}
