package unnamed;

/**
 * The room nickname for a member name (see NicknameUtils).
 */
public class NameEncoder {

    public static String encode(String name) throws MultiChatException {
        return NicknameUtils.toNickname(name);
    }
}
