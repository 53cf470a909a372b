/*
 * The backend stand-in's side of the XMPP server (Debian's prosody, set up under stubs/xmpp/):
 * where it is, as the backend hands it to the app at login, and what the backend asks of it
 * through the HTTP calls of stubs/xmpp/mod_oncon.lua: the accounts it makes there, the members
 * of its groups (prosody delivers a group's messages to them), its public accounts (prosody hands
 * on what clients send them), the notices from 900@ and 901@,
 * who read a group message, chat messages sent for a user, the archive of chat and group
 * messages, and when each user last read each peer's messages.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Xmpp {
    /** The live header of a notice of extended type (ManageThread → ExtMsgDealer): EXT + "|||type=N|||k=v". */
    public static final String EXT = "m1_extend_msg@@@ralreno-oncon@@@v1.0";
    /** The live header of a group management notice (ManageThread → GroupMNGMsgDealer). */
    public static final String CHATROOM = "m1_chatroom_msg@@@ralreno-oncon@@@v1.0";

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

    /** prosody's HTTP port on host(), where mod_oncon takes the backend's calls. */
    public static int httpPort() {
        return Integer.getInteger("backend.xmpp_http_port", 5280);
    }

    /** Makes (or resets) the account USER@domain() with the password on prosody. */
    public static void createAccount(String user, String password) {
        JsonObject body = new JsonObject();
        body.addProperty("user", user);
        body.addProperty("password", password);
        if (call("POST", "account", body) != null) {
            Backend.log("xmpp account " + user + "@" + domain());
        }
    }

    /**
     * The members (IM user names) of the group whose room is ROOM@conference.domain(); prosody
     * delivers the room's messages to them and takes them from them. No members: no group.
     */
    public static void setGroup(String room, Collection<String> members) {
        setNames("group", "room", room, "members", members);
    }

    /** POST PATH {KEY: VALUE, LISTKEY: [names]}: the users of a group or of the public accounts. */
    private static void setNames(String path, String key, String value, String listKey, Collection<String> names) {
        JsonObject body = new JsonObject();
        body.addProperty(key, value);
        JsonArray list = new JsonArray();
        for (String name : names) {
            list.add(name);
        }
        body.add(listKey, list);
        call("POST", path, body);
    }

    /**
     * Sends a notice from FROM ("900", "901" or "conf") @domain() to USER as a chat message with the
     * body, kept offline when the user is away; the body carries the live header (EXT or CHATROOM).
     * Returns the stanza id, or null when prosody can't be reached.
     */
    public static String notice(String from, String user, String body) {
        JsonObject notice = new JsonObject();
        notice.addProperty("from", from);
        notice.addProperty("to", user);
        notice.addProperty("body", body);
        JsonObject answer = call("POST", "notice", notice);
        return answer == null ? null : answer.get("id").getAsString();
    }

    /** The backend's public accounts (IM user names): what clients send them, prosody posts to URL as {from, to, id, body}. */
    public static void setPublicAccounts(String url, Collection<String> accounts) {
        setNames("public", "url", url, "accounts", accounts);
    }

    /** The members who sent the read feedback of the group message MSGID in ROOM. */
    public static List<String> groupReaders(String room, String msgId) {
        List<String> readers = new ArrayList<>();
        JsonObject answer = call("GET", "reads?room=" + encode(room) + "&id=" + encode(msgId), null);
        if (answer != null) {
            for (JsonElement reader : answer.getAsJsonArray("readers")) {
                readers.add(reader.getAsString());
            }
        }
        return readers;
    }

    /** Sends a chat message from FROM to TO (IM user names) as FROM's client would; false when prosody isn't reached. */
    public static boolean send(String from, String to, String id, String body) {
        JsonObject message = new JsonObject();
        message.addProperty("from", from);
        message.addProperty("to", to);
        message.addProperty("id", id);
        message.addProperty("body", body);
        return call("POST", "send", message) != null;
    }

    /**
     * The archived messages from START (seconds) on, oldest first: of USER (with WITH only, unless
     * null), or of the group ROOM when USER is null. Each is {id, from, to, body, time (seconds)}.
     */
    public static List<JsonObject> archive(String user, String with, String room, long start) {
        String query = (user != null ? "user=" + encode(user) + (with != null ? "&with=" + encode(with) : "")
                : "room=" + encode(room)) + "&start=" + start;
        List<JsonObject> messages = new ArrayList<>();
        JsonObject answer = call("GET", "archive?" + query, null);
        if (answer != null) {
            for (JsonElement m : answer.getAsJsonArray("messages")) {
                messages.add(m.getAsJsonObject());
            }
        }
        return messages;
    }

    /** For each peer, when USER last sent it a read receipt (ms); empty when none. */
    public static JsonObject viewed(String user) {
        JsonObject answer = call("GET", "viewed?user=" + encode(user), null);
        JsonElement viewed = answer == null ? null : answer.get("viewed");
        return viewed != null && viewed.isJsonObject() ? viewed.getAsJsonObject() : new JsonObject();
    }

    /** Whether USER has a client connected (a phone signed in); false when prosody doesn't answer. */
    public static boolean online(String user) {
        JsonObject answer = call("GET", "online?user=" + encode(user), null);
        return answer != null && answer.has("online") && answer.get("online").getAsBoolean();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A call to mod_oncon; null (and a line in the log) when prosody doesn't take it. */
    private static JsonObject call(String method, String path, JsonObject body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://" + host() + ":" + httpPort()
                    + "/oncon/" + path).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            if (status != 200) {
                Backend.log("xmpp " + path + ": HTTP " + status);
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                JsonObject answer = JsonParser.parseString(
                        new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                if (answer.has("status") && !"0".equals(answer.get("status").getAsString())) {
                    Backend.log("xmpp " + path + ": " + answer);
                    return null;
                }
                return answer;
            }
        } catch (IOException e) {
            Backend.log("xmpp " + path + ": prosody not reached at " + host() + ":" + httpPort() + " (" + e + ")");
            return null;
        }
    }

    public static void register(Backend backend) {
    }
}
