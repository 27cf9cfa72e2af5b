/*
 * Shows the login layout. When the login button is tapped, it saves the trimmed username and the
 * password as typed to the default shared preferences, then closes the screen. If either field is
 * empty, it only shows a short message and stays open.
 */
package prince.dastan.vpn;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import dastan.prince.myvpnksa.R;

import unnamed.AppPreferences;
import unnamed.BaseActivity;

/** Asks for the account's username and password and saves them where Main and the tunnel read them. */
public class LoginActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        final EditText usernameField = findViewById(R.id.vpn_username);
        final EditText passwordField = findViewById(R.id.vpn_password);
        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the username is trimmed. The password keeps its spaces, so a password made
                // only of spaces still counts as non-empty.
                String username = usernameField.getText().toString().trim();
                String password = passwordField.getText().toString();
                if (username.isEmpty() || password.isEmpty()) {
                    showMessage("Enter username and password");
                    return;
                }
                // apply() updates the in-memory values at once and writes to disk in the
                // background. AppPreferences.getUsername and getPassword read these same USERNAME
                // and PASSWORD keys.
                AppPreferences.get(LoginActivity.this).editor
                    .putString("USERNAME", username).putString("PASSWORD", password).apply();
                finish();
            }
        });
    }
}
