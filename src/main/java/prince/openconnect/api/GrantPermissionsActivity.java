/*
 * Checks the intent's action and profile extra. It asks for VPN consent through VpnService.prepare
 * when needed, and on consent starts OpenVpnService with the same profile extra. The activity
 * always finishes.
 */
package prince.openconnect.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

import prince.openconnect.core.OpenVpnService;
import unnamed.StringDecoder;
import unnamed.UrlBuilder;

/** Asks Android for the VPN permission, then starts OpenVpnService for the profile it was given. */
public class GrantPermissionsActivity extends Activity {
    private String profileUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        profileUri = intent.getStringExtra(profileKey(this));
        // A wrong action or a missing profile finishes at once, with nothing started.
        if (!StringDecoder.decode(-36108206539487L).equals(intent.getAction()) || profileUri == null) {
            finish();
            return;
        }
        Intent prepare = VpnService.prepare(this);
        // prepare returns null when consent is already given, so the result path is called
        // directly as if approved.
        if (prepare != null) {
            startActivityForResult(prepare, 0);
        } else {
            onActivityResult(0, RESULT_OK, null);
        }
    }

    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        // A refused consent dialog only finishes the activity.
        if (result == RESULT_OK) {
            startService(new Intent(this, OpenVpnService.class).putExtra(profileKey(this), profileUri));
        }
        finish();
    }

    /** The extra under which Main hands over the profile's uri, and this activity hands it on. */
    public static String profileKey(Context context) {
        // Built from the package name plus a fixed suffix, so sender and receiver in this app get
        // the same key.
        return UrlBuilder.of(context.getPackageName()).append(StringDecoder.decode(-36082436735711L)).toString();
    }
}
