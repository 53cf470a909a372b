package unnamed;

/**
 * A screen showing web pages, registered under "LISTENER_WEBVIEW": when the connection is rebuilt
 * its pages are cleared and then loaded again, and on logout it is destroyed. A screen names the
 * reload either onRefresh or onLogOut; each hands on to the other unless overridden.
 */
public interface WebViewListener {

	/** Loads the pages again. */
	default void onRefresh() {
		onLogOut();
	}

	/** Drops the pages' cached data before they are loaded again. */
	default void onClearCache() {
		onRefresh();
	}

	/** The account changed: loads the pages again. */
	default void onLogOut() {
		onRefresh();
	}

	void onLogoutAndExit();
}
