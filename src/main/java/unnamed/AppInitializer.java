/*
 * Stores the application context in ProfileRegistry when the process starts, so static code can
 * start activities without a screen.
 */
package unnamed;

import android.app.Application;
import android.content.Context;

/** The app's Application: sets up what the screens use before the first one opens. */
public class AppInitializer extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        initialize(this);
    }

    public static void initialize(Context context) {
        // The application context lives as long as the process, so holding it statically keeps no
        // activity alive.
        ProfileRegistry.context = context.getApplicationContext();
    }
}
