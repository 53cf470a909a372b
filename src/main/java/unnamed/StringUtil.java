package unnamed;

/**
 * The string helpers of StringUtils under the name that the music screens and the app center
 * use.
 */
public class StringUtil extends StringUtils {
}
