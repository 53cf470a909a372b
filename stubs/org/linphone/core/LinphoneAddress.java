// Stand-in for linphone's org.linphone.core.LinphoneAddress (SIP/VoIP engine, native code not served).
package org.linphone.core;

/** A SIP address: "Name" <sip:user@domain>. */
public class LinphoneAddress {

    private final String userName;
    private final String domain;
    private String displayName;

    public LinphoneAddress(String userName, String domain, String displayName) {
        this.userName = userName;
        this.domain = domain;
        this.displayName = displayName;
    }

    /**
     * Reads "sip:user@domain", "user@domain" or a bare number; a bare number takes the given
     * domain. An optional display name in quotes before "<...>" is kept.
     */
    public static LinphoneAddress parse(String text, String defaultDomain) {
        String s = text.trim();
        String name = null;
        int lt = s.indexOf('<');
        if (lt >= 0 && s.indexOf('>', lt) > lt) {
            name = s.substring(0, lt).trim().replace("\"", "");
            s = s.substring(lt + 1, s.indexOf('>', lt));
        }
        if (s.startsWith("sip:")) {
            s = s.substring(4);
        } else if (s.startsWith("sips:")) {
            s = s.substring(5);
        }
        int semi = s.indexOf(';');
        if (semi >= 0) {
            s = s.substring(0, semi);
        }
        int at = s.indexOf('@');
        String user = at >= 0 ? s.substring(0, at) : s;
        String domain = at >= 0 ? s.substring(at + 1) : defaultDomain;
        if (user.length() == 0) {
            throw new IllegalArgumentException("Bad SIP address: " + text);
        }
        return new LinphoneAddress(user, domain, name == null || name.length() == 0 ? null : name);
    }

    public String getUserName() {
        return userName;
    }

    public String getDomain() {
        return domain;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String asStringUriOnly() {
        return "sip:" + userName + (domain == null || domain.length() == 0 ? "" : "@" + domain);
    }

    @Override
    public String toString() {
        return displayName == null ? asStringUriOnly() : "\"" + displayName + "\" <" + asStringUriOnly() + ">";
    }
}
