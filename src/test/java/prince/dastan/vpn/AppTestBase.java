package prince.dastan.vpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;

import prince.dastan.vpn.service.PrinceInjector;
import prince.openconnect.core.OpenVpnService;
import standins.TunnelServiceStandIn;

/**
 * Plays the host's part that Robolectric leaves out: the app's two services are created and handed
 * to whoever binds them; the stand-ins for tunnel-service.example run for the whole test run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;
    protected PrinceInjector injector;
    protected OpenVpnService vpn;
    protected static final Path TUNNEL_SERVICE = Paths.get("target/tunnel-service");
    /**
     * Static, so one child process serves every test class in this JVM and a second start is
     * skipped.
     */
    private static Process tunnelService;

    /** Starts the tunnel-service.example stand-ins in a process of their own, once, unless they run. */
    @BeforeClass
    public static void startStandIns() throws Exception {
        if (tunnelService != null || answers()) {
            return;
        }
        // The child runs this JVM's own java binary and classpath and gets the folder for
        // config.json and requests.log as its one argument; its output and errors go together to
        // target/tunnel-service.log.
        tunnelService = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
            "-cp", System.getProperty("java.class.path"), TunnelServiceStandIn.class.getName(), TUNNEL_SERVICE.toString())
            .redirectErrorStream(true).redirectOutput(new File("target/tunnel-service.log")).start();
        // The hook ends the child when this JVM exits, since no test stops it.
        Runtime.getRuntime().addShutdownHook(new Thread(tunnelService::destroy));
        // Polls every 100 ms up to 300 times, about 30 seconds; if the port never answers, the
        // method still returns without failing.
        for (int i = 0; i < 300 && !answers(); i++) {
            Thread.sleep(100);
        }
    }

    private static boolean answers() {
        // Only a successful connect counts; try-with-resources closes the probe socket at once.
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), 443)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The paths and queries the stand-ins were asked for since this test began. */
    protected static List<String> tunnelServiceRequests() throws IOException {
        Path log = TUNNEL_SERVICE.resolve("requests.log");
        return Files.exists(log) ? Files.readAllLines(log) : List.of();
    }

    @Before
    public void bindServices() throws IOException {
        // Deleting both files first keeps one test's served config and recorded requests out of
        // the next test.
        Files.deleteIfExists(TUNNEL_SERVICE.resolve("config.json"));
        Files.deleteIfExists(TUNNEL_SERVICE.resolve("requests.log"));
        app = RuntimeEnvironment.getApplication();
        // setupService creates each service and runs its onCreate; the binder that onBind returns
        // is then registered by bind.
        injector = Robolectric.setupService(PrinceInjector.class);
        vpn = Robolectric.setupService(OpenVpnService.class);
        bind(PrinceInjector.class, injector.onBind(new Intent()));
        bind(OpenVpnService.class, vpn.onBind(new Intent()));
    }

    private void bind(Class<?> service, android.os.IBinder binder) {
        ComponentName name = new ComponentName(app, service);
        // Robolectric hands this binder to any bindService whose intent equals new Intent(app,
        // service), an explicit intent naming that class.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service), name, binder);
    }

    protected Main launchMain() {
        return launchMainScreen().get();
    }

    /** Main as the launcher starts it, with its controller for later lifecycle steps. */
    protected ActivityController<Main> launchMainScreen() {
        // The intent comes from the package manager, as the launcher builds it, so Main gets the
        // launcher's action and category.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<Main> screen = Robolectric.buildActivity(Main.class, launcher).setup();
        // Runs what Main posted during setup, so a test sees its effects at once.
        idle();
        return screen;
    }

    protected static void idle() {
        // Runs everything queued and already due on the paused main looper; delayed work waits
        // until the looper's clock is moved.
        shadowOf(Looper.getMainLooper()).idle();
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Waits up to 15 seconds for what other threads or processes do. */
    protected static void waitFor(Condition condition) throws Exception {
        // 150 checks 100 ms apart give about 15 seconds; the condition is tested once more in the
        // assert, so a late success still passes.
        for (int i = 0; i < 150 && !condition.holds(); i++) {
            Thread.sleep(100);
        }
        org.junit.Assert.assertTrue(condition.holds());
    }

    protected void saveCredentials() {
        unnamed.AppPreferences.get(app).editor.putString("USERNAME", "user").putString("PASSWORD", "secret").commit();
    }
}
