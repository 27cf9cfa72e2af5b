/*
 * Downloads a JSON config on a background thread and compares it with the config the activity uses
 * now. When they differ, it writes the raw bytes to the files-directory file that
 * BaseActivity.getConfig reads first. It then posts a hex CRC32 of those bytes to the listener on
 * the main thread. execute fetches the url passed to it, not the url field. Any failure ends the
 * thread with nothing changed.
 */
package prince.dastan.vpn;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.CRC32;

import org.json.JSONObject;

import unnamed.BaseActivity;
import unnamed.StringDecoder;

/** Fetches the served config; one that differs from the current config is stored and offered to the listener. */
public class UpdateTask {
    public interface Listener {
        void applyUpdate(String crc);
    }

    public String url;
    public String version;
    public Listener listener;
    private final BaseActivity activity;

    public UpdateTask(Context context) {
        // The context must be a BaseActivity, or this cast throws ClassCastException.
        activity = (BaseActivity) context;
    }

    public void execute(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    try (InputStream in = connection.getInputStream()) {
                        byte[] buffer = new byte[8192];
                        // read returns -1 at end of stream, so the loop stops on any count that is
                        // not above zero.
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            body.write(buffer, 0, n);
                        }
                    }
                    byte[] bytes = body.toByteArray();
                    // Parsing first means a body that is not a JSON object throws before anything
                    // is written.
                    JSONObject served = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
                    // Both sides are re-serialized, so whitespace in the body does not count as a
                    // difference.
                    if (served.toString().equals(activity.getConfig().toString())) {
                        return;
                    }
                    // The raw bytes are stored, not the parsed form, and the checksum below is
                    // taken over those same bytes.
                    Files.write(new File(activity.getFilesDir(), StringDecoder.decode(-43637284209375L)).toPath(), bytes);
                    CRC32 crc = new CRC32();
                    crc.update(bytes);
                    // Example: a CRC value of 0x0ABC1234 gives "abc1234", because toHexString
                    // drops leading zeros.
                    final String checksum = Long.toHexString(crc.getValue());
                    // The listener is read on the main thread when the post runs, so it must be
                    // set by then.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.applyUpdate(checksum);
                        }
                    });
                } catch (Exception ignored) {
                    // A failed fetch or a body that is no config changes nothing.
                }
            }
        }).start();
    }
}
