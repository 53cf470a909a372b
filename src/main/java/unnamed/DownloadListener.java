package unnamed;

/**
 * Hears how an AppDownloader download goes. The total size arrives at onStart, which passes it on
 * to onFileSize, onTotal and onDownloadStart, so a listener overrides whichever it names; progress
 * arrives at onProgress or, by its other name, onDownloadProgress.
 */
public interface DownloadListener {

    /** Progress actions: size is the bytes just received. */
    int ACTION_INCREMENT = 0;
    /** Progress actions: size is the bytes received so far. */
    int ACTION_TOTAL = 1;
    /** Progress actions: the download failed. */
    int ACTION_FAILED = 2;

    default void onStart(int size) {
        onFileSize(size);
    }

    default void onFileSize(int size) {
        onTotal(size);
    }

    default void onTotal(int size) {
        onDownloadStart(size);
    }

    /** The last name of the chain; a listener that needs no size leaves it as it is. */
    default void onDownloadStart(int size) {
    }

    /**
     * @param size   bytes, as action says
     * @param action ACTION_INCREMENT, ACTION_TOTAL or ACTION_FAILED
     */
    default void onProgress(int size, int action) {
        onDownloadProgress(size, action);
    }

    /** onProgress under the other name listeners use; a listener overrides one of the two. */
    default void onDownloadProgress(int size, int action) {
    }
}
