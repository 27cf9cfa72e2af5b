/*
 * Holds, statically, the application context and an in-memory map from profile uuid to profile.
 * OpenVpnService looks profiles up by the host of their uri.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** The VPN profiles of this run, by uuid. */
public class ProfileRegistry {
    public static Context context;
    public static final Map<String, ProfileStore> profiles = new HashMap<>();

    public static String makeName(String base, int index) {
        // Index 0 keeps the base name. For example, ("Server", 2) gives "Server 2".
        return index == 0 ? base : base + " " + index;
    }

    public static ProfileStore find(String name) {
        // Linear search by name that returns null when there is no match. With duplicate names,
        // the match returned depends on HashMap order.
        for (ProfileStore profile : profiles.values()) {
            if (profile.name.equals(name)) {
                return profile;
            }
        }
        return null;
    }
}
