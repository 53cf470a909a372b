package unnamed;

/**
 * An XMPP address that is only a domain, such as the IM server's service name.
 */
public class DomainJid {

    private final String domain;

    DomainJid(String domain) {
        this.domain = domain;
    }

    public String getDomain() {
        return domain;
    }

    @Override
    public String toString() {
        return domain;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DomainJid && domain.equals(((DomainJid) o).domain);
    }

    @Override
    public int hashCode() {
        return domain.hashCode();
    }
}
