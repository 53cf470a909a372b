package unnamed;

/**
 * Hears how an AppDownloader download goes. The total size arrives at onStart, which passes it on
 * to onFileSize and that to onTotal, so a listener overrides whichever of the three it names.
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
    }

    /**
     * @param size   bytes, as action says
     * @param action ACTION_INCREMENT, ACTION_TOTAL or ACTION_FAILED
     */
    void onProgress(int size, int action);
}
