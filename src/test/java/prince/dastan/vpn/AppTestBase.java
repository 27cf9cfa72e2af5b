package prince.dastan.vpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
    protected static TunnelServiceStandIn tunnelService;

    @BeforeClass
    public static void startStandIns() throws Exception {
        tunnelService = TunnelServiceStandIn.shared();
    }

    @Before
    public void bindServices() {
        app = RuntimeEnvironment.getApplication();
        injector = Robolectric.setupService(PrinceInjector.class);
        vpn = Robolectric.setupService(OpenVpnService.class);
        bind(PrinceInjector.class, injector.onBind(new Intent()));
        bind(OpenVpnService.class, vpn.onBind(new Intent()));
    }

    private void bind(Class<?> service, android.os.IBinder binder) {
        ComponentName name = new ComponentName(app, service);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service), name, binder);
    }

    protected Main launchMain() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Main main = Robolectric.buildActivity(Main.class, launcher).setup().get();
        idle();
        return main;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void saveCredentials() {
        unnamed.AppPreferences.get(app).editor.putString("USERNAME", "user").putString("PASSWORD", "secret").commit();
    }
}
