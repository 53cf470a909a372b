package unnamed;

/**
 * The app-info request that AppInfoTask.execute(appId) sends to the app center: its callback type.
 * A result with code "0" carries as data the ArrayList of PersonAppData listed for that id.
 */
public class AppInfoRequest {

    /**
     * Receives the result of AppInfoTask.execute(appId), on the worker thread that ran it.
     */
    public interface AppInfoCallback extends AccountFetchContract.AccountFetchCallback {
    }
}
