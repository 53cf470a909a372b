package unnamed;

/**
 * The device's addresses as NetworkInfoHelper.getLocalIpInfo collects them: the IPv4/IPv6
 * address of the active interface with its mask or prefix length, the same for a VPN (tun)
 * interface, and the gateway and the two DNS servers from the system properties.
 */
public class LocalIpInfo {

    public String ipv4Address;
    public String netmask;
    public String ipv6Address;
    public String ipv6Prefix;
    public String tunIpv4Address;
    public String tunNetmask;
    public String tunIpv6Address;
    public String tunIpv6Prefix;
    public String gateway;
    public String dns1;
    public String dns2;
}
