package unnamed;

/**
 * The string helpers of StringUtils2 under the name that the music screens and the app center
 * use.
 */
public class StringUtil extends StringUtils2 {
}
