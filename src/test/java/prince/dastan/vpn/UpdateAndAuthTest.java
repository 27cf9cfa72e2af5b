/*
 * Checks the config update and the account check against TunnelServiceStandIn, which the tests
 * steer through config.json and read through requests.log. Each test launches Main, which starts a
 * fetch on its own, and polls with waitFor because the answer comes on another thread.
 */
package prince.dastan.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import unnamed.ConfigHolder;
import unnamed.StringDecoder;

public class UpdateAndAuthTest extends AppTestBase {
    /**
     * Its v of 2 is the value the first test reads back through getConfig.
     */
    private static final String NEWER = "{\"Modes\":[{\"Name\":\"Direct\"}],\"Servers\":[],\"Networks\":[],\"v\":2}";

    /** A served config that differs is stored where getConfig reads it and reaches applyUpdate. */
    @Test
    public void newerConfigIsStoredAndApplied() throws Exception {
        Files.write(TUNNEL_SERVICE.resolve("config.json"), NEWER.getBytes());
        saveCredentials();
        Main main = launchMain();
        // idle runs inside the poll, so the toast the update posts to the main thread can show
        // while the fetch finishes elsewhere.
        waitFor(() -> {
            idle();
            return ShadowToast.showedToast(StringDecoder.decode(-35262097982175L));
        });
        assertEquals(2, main.getConfig().getInt("v"));
    }

    /** The same config, or a failed fetch, changes nothing. */
    @Test
    public void sameConfigOrFailedFetchChangesNothing() throws Exception {
        saveCredentials();
        Main main = launchMain();
        // The stored file's name is hidden, so it is built from its token.
        File stored = new File(main.getFilesDir(), StringDecoder.decode(-43637284209375L));
        // Waits for the fetch Main starts on launch; then the built-in config is served unchanged
        // and the log cleared, so the next fetch can be seen.
        waitFor(() -> updaterAsked());
        Files.write(TUNNEL_SERVICE.resolve("config.json"), ConfigHolder.json.getBytes());
        Files.delete(TUNNEL_SERVICE.resolve("requests.log"));
        // A second fetch is started by hand, answered this time with ConfigHolder.json itself.
        main.checkForUpdates(true);
        waitFor(() -> updaterAsked());
        // The half-second sleep and idle give the answer time to be handled before checking that
        // no file and no toast appeared.
        Thread.sleep(500);
        idle();
        assertFalse(stored.exists());
        assertFalse(ShadowToast.showedToast(StringDecoder.decode(-35262097982175L)));
    }

    /** The account check's GET reaches the sign-in stand-in (its hidden query keys make the rest a fragment). */
    @Test
    public void authenticateReachesSignInService() throws Exception {
        saveCredentials();
        Main main = launchMain();
        // Clearing the log first means the entry found later came from this authenticate call.
        Files.delete(TUNNEL_SERVICE.resolve("requests.log"));
        main.authenticate("check");
        waitFor(() -> tunnelServiceRequests().contains("/api/auth.php"));
        idle();
    }

    private static boolean updaterAsked() throws Exception {
        return tunnelServiceRequests().stream().anyMatch(r -> r.startsWith("/updater/"));
    }
}
