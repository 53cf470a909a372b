package unnamed;

/**
 * Another name for the string helpers of StringUtils; its callers use isEmpty and isBlank.
 */
public class StringUtils3 extends StringUtils {
}
