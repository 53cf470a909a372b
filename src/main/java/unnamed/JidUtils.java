package unnamed;

/**
 * Builds XMPP addresses ("local@domain/resource") from text and checks them, the way the server
 * will: each part at most 1023 bytes, a domain, and no characters a local part may not hold.
 * Addresses are plain strings, as the XMPP library takes them.
 */
public class JidUtils {

    private static final int MAX_PART_BYTES = 1023;
    /** Characters RFC 6122 forbids in a local part. */
    private static final String LOCAL_FORBIDDEN = "\"&'/:<>@ \t\r\n";

    /** The service name of a server, e.g. "im.example.com". */
    public static DomainJid toDomainJid(String domain) throws MultiChatException {
        String d = checkDomain(domain, domain);
        return new DomainJid(d);
    }

    /**
     * An address to talk to; empty text means no address (null), as when a room is destroyed
     * without naming a successor.
     */
    public static String toJid(String jid) throws MultiChatException {
        if (jid == null || jid.length() == 0) {
            return null;
        }
        return createJid(jid);
    }

    /** A checked, normalised address; the domain is lower-cased. */
    public static String createJid(String jid) throws MultiChatException {
        if (jid == null || jid.trim().length() == 0) {
            throw new MultiChatException(String.valueOf(jid), "JID must not be empty");
        }
        String rest = jid.trim();
        String resource = null;
        int slash = rest.indexOf('/');
        if (slash >= 0) {
            resource = rest.substring(slash + 1);
            rest = rest.substring(0, slash);
            checkLength(resource, jid, "resource");
        }
        String local = null;
        int at = rest.indexOf('@');
        if (at >= 0) {
            local = rest.substring(0, at);
            rest = rest.substring(at + 1);
            if (local.length() == 0) {
                throw new MultiChatException(jid, "local part must not be empty");
            }
            checkLength(local, jid, "local part");
            for (int i = 0; i < local.length(); i++) {
                if (LOCAL_FORBIDDEN.indexOf(local.charAt(i)) >= 0) {
                    throw new MultiChatException(jid, "local part holds a forbidden character");
                }
            }
        }
        String domain = checkDomain(rest, jid);
        StringBuilder sb = new StringBuilder();
        if (local != null) {
            sb.append(local).append('@');
        }
        sb.append(domain);
        if (resource != null) {
            sb.append('/').append(resource);
        }
        return sb.toString();
    }

    private static String checkDomain(String domain, String whole) throws MultiChatException {
        if (domain == null || domain.trim().length() == 0) {
            throw new MultiChatException(String.valueOf(whole), "domain must not be empty");
        }
        String d = domain.trim().toLowerCase(java.util.Locale.ROOT);
        if (d.endsWith(".")) {
            d = d.substring(0, d.length() - 1);
        }
        checkLength(d, whole, "domain");
        for (int i = 0; i < d.length(); i++) {
            char c = d.charAt(i);
            if (c == '@' || c == '/' || Character.isWhitespace(c)) {
                throw new MultiChatException(whole, "domain holds a forbidden character");
            }
        }
        return d;
    }

    static void checkLength(String part, String whole, String what) throws MultiChatException {
        try {
            if (part.getBytes("UTF-8").length > MAX_PART_BYTES) {
                throw new MultiChatException(whole, what + " longer than " + MAX_PART_BYTES + " bytes");
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
