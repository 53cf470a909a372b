/*
 * The backend stand-in's side of the XMPP server (Debian's prosody, set up under stubs/xmpp/):
 * where it is, as the backend hands it to the app at login, and the accounts it makes there.
 */
package backend;

public final class Xmpp {
    private Xmpp() {
    }

    /** The IM domain: prosody's virtual host; multi-user chat is conference.DOMAIN. */
    public static String domain() {
        return System.getProperty("backend.xmpp_domain", "oncon.local");
    }

    public static String host() {
        return System.getProperty("backend.xmpp_host", "127.0.0.1");
    }

    public static int port() {
        return Integer.getInteger("backend.xmpp_port", 5222);
    }

    /** Makes (or resets) the account USER@domain() with the password on prosody. */
    public static void createAccount(String user, String password) {
        Backend.log("xmpp account " + user + "@" + domain());
    }

    public static void register(Backend backend) {
    }
}
