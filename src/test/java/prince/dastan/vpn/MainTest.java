/*
 * Launches Main through AppTestBase and checks its screen, click handlers, menus, Back, crash
 * handler and context wrapping, mostly through Robolectric shadows of activities, toasts, dialogs
 * and connectivity. A text the app hides behind an id is compared with StringDecoder.decode of the
 * same id, since the token is fixed for each id.
 */
package prince.dastan.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import dastan.prince.myvpnksa.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import prince.dastan.vpn.service.PrinceInjector;
import unnamed.AppPreferences;
import unnamed.FlipMenuView;
import unnamed.ResourcesWrapper;
import unnamed.SafeContextWrapper;
import unnamed.StringDecoder;

public class MainTest extends AppTestBase {
    /** The README's start command: the launcher intent opens Main; prints what it shows. */
    @Test
    public void launcherOpensMainScreen() throws Exception {
        Main main = launchMain();
        // Checks the manifest's launcher entry itself, not only that some activity opened.
        assertEquals(Main.class.getName(), app.getPackageManager()
            .getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName());
        Spinner modes = main.findViewById(R.id.mode);
        assertEquals(2, modes.getCount());
        // The Direct mode is read from the item's JSON Name, not from the text the spinner shows.
        assertEquals("Direct", ((JSONObject) modes.getItemAtPosition(0)).getString("Name"));
        // Only the last character is checked, so any label before it passes.
        assertTrue(((TextView) main.findViewById(R.id.buildVersion)).getText().toString().endsWith("1"));
        // No credentials are saved in this test, so the launch goes on to LoginActivity.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Prints each view that has an app resource id, indented by depth, to the test output.
        print(main.getWindow().getDecorView(), "");
    }

    /** Picking another mode reloads the servers and networks (hidden mode names end in the catch path). */
    @Test
    public void modeSelectionReloadsServersAndNetworks() {
        saveCredentials();
        Main main = launchMain();
        // An extra entry in each list shows whether the mode change rebuilds them: afterwards
        // servers hold exactly one item and networks none.
        main.serverItems.add(new JSONObject());
        main.networkItems.add(new JSONObject());
        main.modeSpinner.setSelection(1);
        // Runs what the selection queued on the main looper before the lists are read.
        idle();
        assertEquals(1, main.serverItems.size());
        assertEquals(0, main.networkItems.size());
    }

    /** Connect without credentials opens login; offline says so; else stops a running tunnel and saves the selection. */
    @Test
    public void connectChecksCredentialsAndNetworkThenSavesSelection() {
        Main main = launchMain();
        // Drains the LoginActivity start from launch, so the next read sees only the start this
        // click causes.
        shadowOf(main).getNextStartedActivity();
        main.connectButton.performClick();
        // With no credentials, the click shows a hidden-text toast and starts LoginActivity again.
        assertEquals(StringDecoder.decode(-39475460899551L), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        saveCredentials();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is the offline case.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        main.connectButton.performClick();
        assertEquals(StringDecoder.decode(-39333726978783L), ShadowToast.getTextOfLatestToast());

        // A connected Wi-Fi network passes the network check.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Marking the tunnel as running makes the click take the stop path, which clears the flag.
        PrinceInjector.isRunning = true;
        main.connectButton.performClick();
        assertFalse(PrinceInjector.isRunning);
        // The same click saves the network spinner's position under NETWORK_SELECTED_POSITION.
        assertTrue(AppPreferences.get(app).prefs.contains("NETWORK_SELECTED_POSITION"));
    }

    /** The options menu's clear-data and exit dialogs, and the update check. */
    @Test
    public void optionsMenuOpensDialogs() {
        saveCredentials();
        Main main = launchMain();
        // The clear item is handled, so true comes back, and a dialog is showing.
        assertTrue(main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_clear)));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_exit));
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        // The exit dialog's neutral button starts an activity whose category is a hidden string,
        // matched by its token.
        exit.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(StringDecoder.decode(-50749750051551L)));
        assertTrue(main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_update)));
        // The update item answers with a toast carrying another hidden text.
        assertEquals(StringDecoder.decode(-51875031483103L), ShadowToast.getTextOfLatestToast());
    }

    /** The menu icon shows one row per item over the window; they flip in one after another; a tap closes it. */
    @Test
    public void menuIconShowsFlipMenu() {
        saveCredentials();
        Main main = launchMain();
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        main.menuButton.performClick();
        // The menu is added last to the decor view, so it is the final child.
        FlipMenuView menu = (FlipMenuView) decor.getChildAt(decor.getChildCount() - 1);
        assertEquals(5, menu.itemViews.size());
        // Right after opening, the last row still stands at -90 degrees, so the flip has not
        // reached it yet.
        assertEquals(-90f, menu.itemViews.get(4).getRotationX(), 0.01f);
        // Moving the paused looper's clock two seconds lets every row's animation finish at 0
        // degrees.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        for (View row : menu.itemViews) {
            assertEquals(0f, row.getRotationX(), 0.01f);
        }
        // A tap on the menu removes it from the window, leaving it with no parent.
        menu.performClick();
        assertNull(menu.getParent());
    }

    /** Back goes to the home screen and leaves Main running. */
    @Test
    public void backGoesHome() {
        saveCredentials();
        Main main = launchMain();
        // Back starts an intent with the home category, read from the application's shadow,
        // instead of finishing Main.
        main.onBackPressed();
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(main.isFinishing());
    }

    /** An uncaught exception is recorded, then handed to the handler that was there before. */
    @Test
    public void crashHandlerRecordsAndPassesOn() throws Exception {
        List<Throwable> passedOn = new ArrayList<>();
        // The recording handler is installed before launch, so Main's handler finds it as the
        // previous one and passes the throwable on.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> passedOn.add(error));
        saveCredentials();
        Main main = launchMain();
        RuntimeException crash = new RuntimeException("boom");
        // Called directly instead of throwing, so the test thread survives; the default handler
        // here is the one Main installed over the recorder.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertEquals(List.of(crash), passedOn);
        // The record is read from crash.log in the app's files folder and must hold the
        // exception's message.
        String log = new String(Files.readAllBytes(new File(main.getFilesDir(), "crash.log").toPath()));
        assertTrue(log.contains("boom"));
    }

    /** The activity's context is wrapped through SafeContextWrapper, which hands it back unchanged. */
    @Test
    public void contextWrappingKeepsTheContext() {
        Context base = app.getBaseContext();
        // A plain context comes back as the very same object.
        assertSame(base, SafeContextWrapper.wrapContext(base));
        // A context whose getResources returns a ResourcesWrapper must also come back as the same
        // object.
        Context wrapped = new ContextWrapper(base) {
            @Override
            public Resources getResources() {
                return new ResourcesWrapper(base.getResources());
            }
        };
        assertSame(wrapped, SafeContextWrapper.wrapContext(wrapped));
    }

    private static void print(View view, String indent) {
        // Only ids whose top byte is 0x7f, the app's own package space, are named; NO_ID and
        // framework ids give an empty name.
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
            ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Views without an app id are not printed, and their children keep the same indent, so
        // only named views appear, nested by depth.
        if (!id.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), id.isEmpty() ? indent : indent + "  ");
            }
        }
    }
}
