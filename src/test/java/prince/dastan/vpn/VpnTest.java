/*
 * Follows the VPN path from Main to GrantPermissionsActivity to OpenVpnService, calling the
 * service's onStartCommand by hand and checking Main's screen against its state numbers: 4 after a
 * start, 6 during a second start, 5 after Disconnect.
 */
package prince.dastan.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import dastan.prince.myvpnksa.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVpnService;

import prince.dastan.vpn.service.PrinceInjector;
import prince.openconnect.api.GrantPermissionsActivity;
import prince.openconnect.core.OpenVpnService;

public class VpnTest extends AppTestBase {
    /** Main -> GrantPermissionsActivity -> OpenVpnService; the screen follows; Disconnect stops it. */
    @Test
    public void handOverStartsVpnAndScreenFollowsItUntilDisconnect() {
        // A null prepare result means the VPN permission is already granted, so the grant activity
        // can start the VPN and finish.
        ShadowVpnService.setPrepareResult(null);
        saveCredentials();
        Main main = launchMain();
        main.launchGrantPermissions();
        Intent grant = shadowOf(main).getNextStartedActivity();
        // The grant activity is built from the intent Main started, as Robolectric does not run it
        // by itself.
        Activity grantActivity = Robolectric.buildActivity(GrantPermissionsActivity.class, grant).setup().get();
        assertTrue(grantActivity.isFinishing());
        Intent start = startedVpn();

        // startId 1 marks the first start; the second start below uses 2.
        vpn.onStartCommand(start, 0, 1);
        idle();
        assertEquals(4, vpn.getState());
        // All three progress steps and the connected animation must have run by the time the state
        // reaches 4.
        assertTrue(main.progress30Shown && main.progress60Shown && main.progress90Shown && main.connectedAnimated);
        assertEquals("Connected", main.connectSwitchStateView.getText().toString());
        assertEquals(View.VISIBLE, main.disconnectButton.getVisibility());
        assertEquals(View.VISIBLE, main.networkStatsView.getVisibility());
        assertFalse(main.serverSpinner.isEnabled());
        // Moving startTime back five seconds and blanking the text lets the one-second tick prove
        // it rewrites the uptime.
        vpn.startTime.setTime(vpn.startTime.getTime() - 5000);
        main.durationStatsView.setText("");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(main.durationStatsView.getText().toString().startsWith("Uptime"));
        assertEquals(100f, main.progressBar.progress, 0.01f);

        View retries = main.findViewById(R.id.reconnect_retries_view);
        List<Integer> retriesWhileReconnecting = new ArrayList<>();
        // The watcher samples the retries view only while the state is 6, so the list shows what
        // the screen showed during the second start.
        vpn.stateListener.watch(() -> {
            if (vpn.getState() == 6) {
                retriesWhileReconnecting.add(retries.getVisibility());
            }
        });
        vpn.onStartCommand(start, 0, 2);
        idle();
        assertEquals(List.of(View.VISIBLE), retriesWhileReconnecting);
        // Once the second start is done, the retries view is hidden again.
        assertEquals(View.GONE, retries.getVisibility());

        // Setting isRunning shows that the Disconnect click also stops the tunnel.
        PrinceInjector.isRunning = true;
        main.disconnectButton.performClick();
        assertFalse(PrinceInjector.isRunning);
        idle();
        assertEquals(5, vpn.getState());
        assertEquals("Disconnected", main.connectSwitchStateView.getText().toString());
        assertEquals(View.VISIBLE, main.connectButton.getVisibility());
        assertFalse(main.connectedAnimated || main.progress30Shown || main.progress90Shown);
        // Two seconds of looper time let the bar run back to 0.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(0f, main.progressBar.progress, 0.01f);
    }

    /** Each return to the main screen replaces its VPN monitor, and the old one lets go of the service. */
    @Test
    public void resumingAgainKeepsOneMonitorBound() {
        ActivityController<Main> screen = launchMainScreen();
        // The count after the first resume is the baseline; two more pause and resume rounds must
        // leave it unchanged, so each old monitor unbinds.
        int bound = shadowOf(app).getBoundServiceConnections().size();
        screen.pause().resume().pause().resume();
        idle();
        assertEquals(bound, shadowOf(app).getBoundServiceConnections().size());
    }

    /** A refused VPN permission starts nothing. */
    @Test
    public void refusedPermissionStartsNoVpn() {
        Intent prepare = new Intent("prepare");
        // A non-null prepare result makes the grant activity start that intent to ask the user.
        ShadowVpnService.setPrepareResult(prepare);
        saveCredentials();
        Main main = launchMain();
        main.launchGrantPermissions();
        Activity grantActivity = Robolectric.buildActivity(GrantPermissionsActivity.class,
            shadowOf(main).getNextStartedActivity()).setup().get();
        // Answering RESULT_CANCELED to that request must finish the activity with no VPN start.
        shadowOf(grantActivity).receiveResult(shadowOf(grantActivity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(grantActivity.isFinishing());
        assertNull(startedVpn());
    }

    /** The VPN start that GrantPermissionsActivity asked for, told apart from the binds by its profile. */
    private Intent startedVpn() {
        // Bind intents name the class without extras, so the first OpenVpnService intent with
        // extras is the start; null comes back when there is none.
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (intent.getComponent().getClassName().equals(OpenVpnService.class.getName()) && intent.getExtras() != null) {
                return intent;
            }
        }
        return null;
    }
}
