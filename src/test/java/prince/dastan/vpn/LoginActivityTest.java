/*
 * Drives LoginActivity by typing into its two fields and clicking login, then reads the result
 * back through AppPreferences.
 */
package prince.dastan.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import dastan.prince.myvpnksa.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppPreferences;

public class LoginActivityTest extends AppTestBase {
    /** What is typed is saved where Main and the tunnel read it; an empty field is refused. */
    @Test
    public void loginSavesCredentialsAndRefusesEmptyFields() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText username = login.findViewById(R.id.vpn_username);
        EditText password = login.findViewById(R.id.vpn_password);
        // Only the username is filled at first, so the click must take the empty-field path: a
        // toast, the activity still open and nothing saved.
        username.setText("alice");
        login.findViewById(R.id.login).performClick();
        assertTrue(ShadowToast.showedToast("Enter username and password"));
        assertFalse(login.isFinishing());
        // Before anything is saved, getUsername gives an empty string, not null.
        assertEquals("", AppPreferences.get(app).getUsername());

        password.setText("pa55");
        login.findViewById(R.id.login).performClick();
        // Once both fields hold text, the same click saves them and finishes the activity.
        assertTrue(login.isFinishing());
        assertEquals("alice", AppPreferences.get(app).getUsername());
        assertEquals("pa55", AppPreferences.get(app).getPassword());
    }
}
