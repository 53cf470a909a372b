package unnamed;

/**
 * Keys of a skin's work data entries (SkinConfig.workData).
 */
public class ConfigTags {

    /** The app's short name shown in the settings. */
    public static final String APP_SHORT_NAME_KEY = "app_short_name";

    /** The IM account that answers feedback, and its display name. */
    public static final String SUPPORT_JID_KEY = "support_jid";
    public static final String SUPPORT_NAME_KEY = "support_name";
}
