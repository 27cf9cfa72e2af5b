package unnamed;

import android.content.SharedPreferences;
import android.net.Uri;

/** One VPN profile: its settings, uuid, name, and the uri that names it to the VPN screens. */
public class ProfileStore {
    public final SharedPreferences prefs;
    public final String uuid;
    public final String name;
    public final Uri uri;

    public ProfileStore(SharedPreferences prefs, String uuid, String name) {
        this.prefs = prefs;
        this.uuid = uuid;
        this.name = name;
        this.uri = Uri.parse("profile://" + uuid);
    }
}
