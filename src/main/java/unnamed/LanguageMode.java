package unnamed;

/**
 * How the app picks its display language: the user may change it (following the system until a
 * language is chosen), or the app shows English only.
 */
public class LanguageMode {

    public enum LanguageModeType {
        LANGUAGE_MODIFIABLE,
        ENGLISH_ONLY
    }

    /** The mode the application and services read. */
    public static LanguageModeType languageMode = LanguageModeType.LANGUAGE_MODIFIABLE;

    /** The same mode as read by the screens. */
    public static LanguageModeType currentMode = languageMode;
}
