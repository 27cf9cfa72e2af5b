/*
 * Keeps a static slot for one shared holder, plus one empty ConnectLock object that serves as a
 * lock.
 */
package prince.dastan.vpn;

/** Holds the one lock that a connect attempt takes. */
public class LockHolder {
    public static LockHolder instance;
    public final ConnectLock lock = new ConnectLock();

    public static class ConnectLock {
    }
}
