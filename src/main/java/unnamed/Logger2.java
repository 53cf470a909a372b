package unnamed;

/**
 * Another name for Logger; its callers use error, logError and logDebug.
 */
public class Logger2 extends Logger {
}
