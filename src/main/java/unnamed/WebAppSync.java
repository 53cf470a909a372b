package unnamed;

/**
 * The sync of the user's web apps (CacheMap.sync), as the screens that show them hear it.
 */
public class WebAppSync {

    /** Registered under "LISTENER_SYNC_WEB_APP"; a finished sync arrives as onSyncStop. */
    public interface Listener extends CacheMap.SyncListener {
        void onSyncStart();

        void onSyncStop();

        @Override
        default void onSynced() {
            onSyncStop();
        }
    }
}
