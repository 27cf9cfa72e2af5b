/*
 * Binds to OpenVpnService when constructed. Once bound, it registers its update runnable with the
 * service's state listener and runs it. The runnable calls onRetry while reconnecting, then
 * onServiceBound. When keepUpdating is set, it reschedules itself every second while connected.
 * Subclasses override the two callbacks. stop removes pending updates, unregisters, and unbinds to
 * balance the bind.
 */
package prince.openconnect.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;

import java.util.Locale;

/**
 * Follows OpenVpnService: calls onServiceBound when bound and at each change of its state and,
 * when asked to keep updating, every second while connected; onRetry while it reconnects.
 */
public class VpnMonitor {
    public final Control vpnControl = new Control();
    private final Context context;
    private final boolean keepUpdating;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OpenVpnService service;
    private final Runnable update = new Runnable() {
        @Override
        public void run() {
            // Removing first keeps at most one repeat pending when a state change and the timer
            // both trigger a run.
            handler.removeCallbacks(this);
            if (service.getState() == 6) {
                onRetry(service.localizedStates[6]);
            }
            onServiceBound(service);
            // Leaving the connected state stops the repeat, and the next state change restarts it.
            if (keepUpdating && service.getState() == 4) {
                handler.postDelayed(this, 1000);
            }
        }
    };
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // This cast works because the bind intent has no action, so the service returns
            // LocalBinder.
            service = ((OpenVpnService.LocalBinder) binder).service;
            service.stateListener.watch(update);
            update.run();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    public VpnMonitor(Context context, boolean keepUpdating) {
        this.context = context;
        this.keepUpdating = keepUpdating;
        context.bindService(new Intent(context, OpenVpnService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public void onServiceBound(OpenVpnService service) {
    }

    public void onRetry(String message) {
    }

    /** The app's bytes in and out. */
    public String getNetworkStats() {
        // TrafficStats returns -1 when unsupported, and max clamps that to 0. Example: 2,560,000
        // bytes shows as 2500 KB.
        long in = Math.max(0, TrafficStats.getUidRxBytes(Process.myUid()));
        long out = Math.max(0, TrafficStats.getUidTxBytes(Process.myUid()));
        return String.format(Locale.US, "In %d KB / Out %d KB", in / 1024, out / 1024);
    }

    public void stop() {
        handler.removeCallbacks(update);
        if (service != null) {
            service.stateListener.unwatch(update);
            service = null;
        }
        // Unbinding a second time throws IllegalArgumentException, so stop is called once.
        context.unbindService(connection);
    }

    public class Control {
        /** Stops the VPN. */
        public void disconnect() {
            // Does nothing before binding or after stop.
            if (service != null) {
                service.stopVpn();
            }
        }
    }
}
