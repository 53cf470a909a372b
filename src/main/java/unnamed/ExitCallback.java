package unnamed;

/**
 * Run once the signed-in session has been cleared.
 */
public interface ExitCallback {

    void onExit();
}
