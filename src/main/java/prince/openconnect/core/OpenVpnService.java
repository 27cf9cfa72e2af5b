/*
 * A VpnService started with a profile uri whose host is looked up in ProfileRegistry. It builds an
 * interface with one address and a default route and hands the descriptor to PacketStack. Along
 * the way it steps through states, each posted to the main thread, where the state listener is
 * told whether the service is connected. A bind with the system VPN action goes to VpnService; any
 * other bind gets LocalBinder, which VpnMonitor uses. stopVpn closes the stack and posts the
 * disconnected state.
 */
package prince.openconnect.core;

import android.content.Intent;
import android.net.Uri;
import android.net.VpnService;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;

import prince.dastan.vpn.VpnStatus;
import prince.openconnect.api.GrantPermissionsActivity;
import unnamed.ProfileRegistry;
import unnamed.ProfileStore;
import unnamed.VpnStateListener;

/**
 * The VPN: takes the VPN interface for a profile and tells its state listener at each change.
 * States: 3 connecting, 1 authenticating, 2 assigning the address, 4 connected, 5 disconnected,
 * 6 reconnecting.
 */
public class OpenVpnService extends VpnService {
    public VpnStateListener stateListener = new VpnStateListener();
    public VpnStatus.StatusListener statusListener;
    /**
     * Indexed by state number. For example, state 6 gives "Reconnecting".
     */
    public final String[] localizedStates = {"Idle", "Authenticating", "Assigning IP address",
        "Connecting", "Connected", "Disconnected", "Reconnecting"};
    public Date startTime;
    /**
     * Starts at 5, disconnected, and changes only inside the runnables posted by setState.
     */
    private int state = 5;
    private PacketStack stack;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public class LocalBinder extends Binder {
        public final OpenVpnService service = OpenVpnService.this;
    }

    public int getState() {
        return state;
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (SERVICE_INTERFACE.equals(intent.getAction())) {
            return super.onBind(intent);
        }
        return new LocalBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String uri = intent == null ? null : intent.getStringExtra(GrantPermissionsActivity.profileKey(this));
        ProfileStore profile = uri == null ? null : ProfileRegistry.profiles.get(Uri.parse(uri).getHost());
        if (profile == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // A start while not disconnected reports reconnecting and closes the old stack first.
        if (state != 5) {
            setState(6);
            stack.close();
        }
        // These posts run in order after this method returns, so listeners see 3, 1, 2, 4 in turn.
        setState(3);
        Builder builder = new Builder().setSession(profile.name);
        setState(1);
        try {
            builder.addAddress(InetAddress.getByName("10.0.0.2"), 32).addRoute(InetAddress.getByName("0.0.0.0"), 0);
        } catch (UnknownHostException e) {
            // Literal addresses need no lookup, so this only turns the checked exception into an
            // unchecked one.
            throw new IllegalArgumentException(e);
        }
        setState(2);
        // establish() returns null when consent is missing or revoked.
        stack = new PacketStack(builder.establish());
        setState(4);
        // START_STICKY lets the system restart the service with a null intent, which the profile
        // check above then stops.
        return START_STICKY;
    }

    /** Closes the VPN interface and ends the service. */
    public void stopVpn() {
        // A second call finds the stack null and only posts state 5 again.
        if (stack != null) {
            stack.close();
            stack = null;
        }
        setState(5);
        stopSelf();
    }

    /** Each change is told on its own turn of the main thread, after the call that made it. */
    private void setState(final int newState) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                state = newState;
                if (newState == 4) {
                    // Reset at each connect, so it marks the latest connected moment.
                    startTime = new Date();
                }
                stateListener.stateChanged(newState == 4);
            }
        });
    }
}
