package unnamed;

/**
 * The kinds of analytics log; each is written to and uploaded from the log folder of its code.
 */
public enum LogModule {
    EVENT(1),
    EXCEPTION(2),
    ERROR(3),
    IMPORTANT(4),
    DEVICE(5),
    /** Location reports: recorded with the device records, so they share code 5. */
    ONLOC(5);

    private final int code;

    LogModule(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public int a() {
        return code;
    }
}
