/*
 * Holds the five network settings as Value objects, each with a default that the detailed
 * constructor overwrites. The Values are final and are changed only through setValue, so the
 * getters hand out the same live objects to their callers. Subclasses supply saveChanges. create
 * picks a file-backed configuration when running embedded and a stub otherwise.
 */
package britevan.measurement;

import britevan.gui.valueobject.Value;
import britevan.util.RuntimeConfiguration;
import britevan.util.StubNetworkConfiguration;
import britevan.util.Text;

import java.io.IOException;

public abstract class NetworkConfiguration {

    private final Value dhcpEnabled = Value.createValue(Text.DHCP, true);
    private final Value hostname = Value.createValue(Text.Sys_Name, "localhost");
    private final Value ipAddress = Value.createIpAddressValue(Text.IP_Address, "127.0.0.1");
    private final Value gateway = Value.createIpAddressValue(Text.Gateway, "0.0.0.0");
    private final Value netmask = Value.createIpAddressValue(Text.Net_Mask, "255.255.255.0");

    protected NetworkConfiguration() {
    }

    /**
     * The null checks run before any value is set, so a null argument throws
     * IllegalArgumentException and changes nothing. Only this constructor assigns the host-name
     * palette.
     */
    protected NetworkConfiguration(boolean dhcpEnabled, String hostname, String ipAddress, String gateway,
        String netmask) {
        checkForNullParameters(hostname, ipAddress, gateway, netmask);
        initValues(dhcpEnabled, hostname, ipAddress, gateway, netmask);

        this.hostname.setPalette(Palette.createHostName());
    }

    /**
     * The DHCP flag goes through setDhcpEnabled, so it is stored as 1 or 0 like any later change
     * to it.
     */
    protected void initValues(boolean dhcpEnabled, String hostname, String ipAddress, String gateway, String netmask) {
        setDhcpEnabled(dhcpEnabled);
        this.hostname.setValue(hostname);
        this.ipAddress.setValue(ipAddress);
        this.gateway.setValue(gateway);
        this.netmask.setValue(netmask);
    }

    public Value getHostname() {
        return hostname;
    }

    public Value getIpAddress() {
        return ipAddress;
    }

    public Value getSubnetMask() {
        return netmask;
    }

    public Value getGateway() {
        return gateway;
    }

    public Value getDhcpEnabled() {
        return dhcpEnabled;
    }

    public void setDhcpEnabled(boolean dhcpEnabled) {
        this.dhcpEnabled.setValue(dhcpEnabled ? 1 : 0);
    }

    public abstract void saveChanges() throws IOException;

    /**
     * The DHCP flag is not included in this text.
     */
    public String toString() {
        return "NETWORKCONFIG: HOST=" + getHostname() + ", IP=" + getIpAddress() + ", NETMASK=" + getSubnetMask() +
        ", GW=" + getGateway();
    }

    private void checkForNullParameters(String hostname, String ipAddress, String gateway, String netmask) {
        if (hostname == null) {
            throw new IllegalArgumentException("precondition failed: hostName was null");
        }
        if (ipAddress == null) {
            throw new IllegalArgumentException("precondition failed: ipAddress was null");
        }
        if (gateway == null) {
            throw new IllegalArgumentException("precondition failed: gateway was null");
        }
        if (netmask == null) {
            throw new IllegalArgumentException("precondition failed: netmask was null");
        }
    }

    public static NetworkConfiguration create() {
        if (RuntimeConfiguration.isEmbedded()) {
            return new FileNetworkConfiguration();
        }
        return new StubNetworkConfiguration();
    }
}
