package prince.dastan.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import prince.dastan.vpn.service.PrinceInjector;
import prince.openconnect.api.GrantPermissionsActivity;
import standins.HttpProxyStandIn;
import standins.SshStandIn;
import unnamed.AppPreferences;
import unnamed.StringDecoder;

public class TunnelTest extends AppTestBase {
    /** The saved selection opens an SSH session through the proxy, Main hands over, stopTunnel ends it. */
    @Test
    public void tunnelOpensSshSessionThroughProxyAndHandsOver() throws Exception {
        try (SshStandIn ssh = new SshStandIn(0, Map.of("user", "secret"));
             HttpProxyStandIn proxy = new HttpProxyStandIn(0)) {
            Main main = launchWithSelection(ssh, proxy, "secret");
            waitFor(() -> PrinceInjector.isRunning);
            assertEquals(List.of("user"), ssh.loggedIn());
            // The proxy's first request is the configured payload, so the SSH connection went
            // through the proxy.
            assertTrue(proxy.requests.get(0).startsWith("CONNECT 127.0.0.1:" + ssh.port()));
            idle();
            // The start of GrantPermissionsActivity only appears after idle has run Main's queued
            // work.
            Intent handOver = shadowOf(main).getNextStartedActivity();
            assertEquals(GrantPermissionsActivity.class.getName(), handOver.getComponent().getClassName());

            // stopTunnel clears isRunning at once, but the SSH session ends on another thread, so
            // its logout is polled.
            injector.stopTunnel();
            assertFalse(PrinceInjector.isRunning);
            waitFor(() -> ssh.loggedIn().isEmpty());
        }
    }

    /** A refused login ends the attempt and stops the service. */
    @Test
    public void wrongPasswordLeavesTunnelDown() throws Exception {
        try (SshStandIn ssh = new SshStandIn(0, Map.of("user", "secret"));
             HttpProxyStandIn proxy = new HttpProxyStandIn(0)) {
            launchWithSelection(ssh, proxy, "wrong");
            // isStoppedBySelf turns true once the service stops itself after the refused login.
            waitFor(() -> shadowOf(injector).isStoppedBySelf());
            assertFalse(PrinceInjector.isRunning);
            assertTrue(ssh.loggedIn().isEmpty());
        }
    }

    private Main launchWithSelection(SshStandIn ssh, HttpProxyStandIn proxy, String password) {
        AppPreferences prefs = AppPreferences.get(app);
        prefs.editor.putString("USERNAME", "user").putString("PASSWORD", password)
            .putString("SSH_HOST", "127.0.0.1").putString("SSH_PORT", String.valueOf(ssh.port()))
            .putString("PROXY_PORT", String.valueOf(proxy.port())).putString("SNI", "")
            .putString("HTTP_PAYLOAD", "CONNECT 127.0.0.1:" + ssh.port() + " HTTP/1.1\r\n\r\n").commit();
        prefs.setServerHost("127.0.0.1");
        Main main = launchMain();
        // The start action is a hidden string, given here as its token; onStartCommand is called
        // directly with startId 1.
        injector.onStartCommand(new Intent(app, PrinceInjector.class).setAction(StringDecoder.decode(-36215580721887L)), 0, 1);
        return main;
    }
}
