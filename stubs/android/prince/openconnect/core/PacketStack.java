package prince.openconnect.core;

import android.os.ParcelFileDescriptor;

/**
 * Stand-in for the network stack that moves the VPN interface's packets into the SSH tunnel: no
 * served package gives one, and it would outgrow its callers. It only holds the interface the
 * host gave (none under Robolectric) until the VPN closes it.
 */
public class PacketStack {
    private final ParcelFileDescriptor tun;

    public PacketStack(ParcelFileDescriptor tun) {
        this.tun = tun;
    }

    public void close() {
        try {
            if (tun != null) {
                tun.close();
            }
        } catch (Exception ignored) {
        }
    }
}
