/*
 * Wraps the default shared preferences along with one editor. Each setter applies its own change,
 * and edits made directly on editor take effect only when that editor's apply is called.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** The app's saved settings: credentials, the selection and what the tunnel service reads. */
public class AppPreferences {
    public final SharedPreferences prefs;
    public final SharedPreferences.Editor editor;

    private AppPreferences(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs.edit();
    }

    /**
     * No caching: each call builds a fresh wrapper over the same shared preferences.
     */
    public static AppPreferences get(Context context) {
        return new AppPreferences(context);
    }

    public String getUsername() {
        // Returns an empty string when nothing was saved. LoginActivity writes this key.
        return prefs.getString("USERNAME", "");
    }

    public String getPassword() {
        return prefs.getString("PASSWORD", "");
    }

    public void setServerHost(String host) {
        // apply writes to disk in the background, but readers see the value at once.
        editor.putString("SERVER_HOST", host).apply();
    }

    public String getServerHost() {
        return prefs.getString("SERVER_HOST", "");
    }
}
