package unnamed;

/**
 * Records an error of a module: the module, what failed, and the exception, in the app log.
 */
public class ErrorRecorder {

    public static void record(String module, String name, Throwable t) {
        Logger.error(AppConfig2.logTag, module + " " + name + ": " + (t == null ? "" : t.getMessage()), t);
    }
}
