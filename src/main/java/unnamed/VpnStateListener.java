/*
 * Keeps two lists, status listeners and plain watchers; stateChanged runs every watcher first,
 * then hands the connected flag to each listener's setStatsVisibility.
 */
package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import prince.dastan.vpn.VpnStatus;

/** Tells those who follow an OpenVpnService of each change of its state. */
public class VpnStateListener {
    /**
     * Copy-on-write lists let a callback register or unwatch while stateChanged loops, without a
     * ConcurrentModificationException; the running loop keeps the list as it was when it began.
     */
    private final List<VpnStatus.StatusListener> listeners = new CopyOnWriteArrayList<>();
    private final List<Runnable> watchers = new CopyOnWriteArrayList<>();

    public void register(VpnStatus.StatusListener listener) {
        // A listener already in the list is not added again, unlike watch, where the same Runnable
        // added twice runs twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** A watcher is run at each change; VpnMonitor uses one to refresh its screen. */
    public void watch(Runnable watcher) {
        watchers.add(watcher);
    }

    public void unwatch(Runnable watcher) {
        watchers.remove(watcher);
    }

    public void stateChanged(boolean connected) {
        for (Runnable watcher : watchers) {
            watcher.run();
        }
        for (VpnStatus.StatusListener listener : listeners) {
            listener.setStatsVisibility(connected);
        }
    }
}
