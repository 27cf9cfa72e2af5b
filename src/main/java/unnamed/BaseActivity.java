/*
 * Base for the app's activities: wraps the base context, shows short toasts, and loads the config,
 * preferring the downloaded file in the files directory over the built-in JSON.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends Activity {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(SafeContextWrapper.wrapContext(base));
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /** The downloaded config when there is one, else the one the app ships with. */
    public JSONObject getConfig() throws JSONException {
        File file = new File(getFilesDir(), StringDecoder.decode(-43637284209375L));
        try {
            // A missing or unreadable file gives IOException, which falls back to the built-in
            // config. A file that exists but is not valid JSON throws JSONException to the caller
            // instead.
            return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            return new JSONObject(ConfigHolder.json);
        }
    }
}
