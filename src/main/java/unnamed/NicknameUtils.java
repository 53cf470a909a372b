package unnamed;

/**
 * Nicknames in multi-user chat rooms: the resource part of "room@conference/nick", so not empty
 * and at most 1023 bytes.
 */
public class NicknameUtils {

    public static String toNickname(String name) throws MultiChatException {
        if (name == null || name.trim().length() == 0) {
            throw new MultiChatException(String.valueOf(name), "nickname must not be empty");
        }
        String nick = name.trim();
        JidUtils.checkLength(nick, name, "nickname");
        return nick;
    }
}
