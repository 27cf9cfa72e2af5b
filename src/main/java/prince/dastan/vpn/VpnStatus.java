/*
 * Holds only the callback interface through which the connected state is reported to a screen.
 */
package prince.dastan.vpn;

public class VpnStatus {
    /** Told by VpnStateListener whether the VPN is connected each time its state changes. */
    public interface StatusListener {
        void setStatsVisibility(boolean isConnected);
    }
}
