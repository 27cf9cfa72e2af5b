/*
 * Sends the user to the home screen with a home intent started from the stored application
 * context.
 */
package prince.dastan.vpn;

import android.content.Intent;

import unnamed.ProfileRegistry;

public class Navigator {
    /** Back from the main screen: goes to the home screen and leaves the app and its VPN running. */
    public static void goBack() {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // FLAG_ACTIVITY_NEW_TASK is needed because this context is not an activity.
        // ProfileRegistry.context is set only by AppInitializer.
        ProfileRegistry.context.startActivity(home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
