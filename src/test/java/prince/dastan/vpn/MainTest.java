package prince.dastan.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import dastan.prince.myvpnksa.R;

import org.json.JSONObject;
import org.junit.Test;

public class MainTest extends AppTestBase {
    /** J1, and the README's start command: the launcher intent opens Main; prints what it shows. */
    @Test
    public void launcherOpensMainScreen() throws Exception {
        Main main = launchMain();
        assertEquals(Main.class.getName(), app.getPackageManager()
            .getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName());
        Spinner modes = main.findViewById(R.id.mode);
        assertEquals(2, modes.getCount());
        assertEquals("Direct", ((JSONObject) modes.getItemAtPosition(0)).getString("Name"));
        assertTrue(((TextView) main.findViewById(R.id.buildVersion)).getText().toString().endsWith("1"));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        print(main.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
            ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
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
