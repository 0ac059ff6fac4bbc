/*
 * Signs the user in from the login and password fields and, on success, opens ActivityMain.
 * onCreate first fills the fields from saved preferences when the autologin flag is set. If the
 * intent has any extras, their login and password replace those values and a login attempt is
 * scheduled two seconds later. The login button starts the same attemptLogin to performLogin path.
 * performLogin validates the fields and posts them through LoginRequest. Its response callback
 * stores the received settings, saves or clears the credentials based on the remember checkbox,
 * and finishes the activity.
 */
package com.example.myapplication;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.example.myapplication.dialog.ReferrerCodeDialogFragment;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.many.hennery.R;

import app.html.ErrorCallback;
import app.html.FinishListener;
import app.html.JsonResponseCallback;
import app.html.LoginRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ActivityLogin extends AppCompatActivity {
    /**
     * Map from view id to the view found for it, created on first use by findCachedView.
     */
    private HashMap viewCache;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_login);
        restoreCredentials();
        Intent intent = getIntent();
        // Any extras at all trigger both the prefill and the delayed attempt, not only login and
        // password.
        if (intent.getExtras() != null) {
            ((EditText) findCachedView(R.id.input_login)).setText(getIntent().getStringExtra("login"));
            ((EditText) findCachedView(R.id.input_password)).setText(getIntent().getStringExtra("password"));
            // The Handler belongs to the thread running onCreate and runs the attempt there after
            // 2000 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    ActivityLogin.attemptLogin(ActivityLogin.this);
                }
            }, 2000L);
        }
        Button button = (Button) findCachedView(R.id.btn_login);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ActivityLogin.attemptLogin(ActivityLogin.this);
            }
        });
    }

    public final void showSignUp(View view) {
        // Opens the referrer code dialog under the fragment tag "signUp".
        new ReferrerCodeDialogFragment().show(getSupportFragmentManager(), "signUp");
    }

    private final void restoreCredentials() {
        // Reads the same "shrd" file and keys that performLogin's response callback writes.
        // Nothing is filled in unless autologin was stored as true.
        SharedPreferences sharedPreferences = getSharedPreferences("shrd", 0);
        if (sharedPreferences.getBoolean("autologin", false)) {
            ((EditText) findCachedView(R.id.input_login)).setText(sharedPreferences.getString("login", ""));
            ((EditText) findCachedView(R.id.input_password)).setText(sharedPreferences.getString("password", ""));
        }
    }

    public static final void attemptLogin(ActivityLogin login) {
        // Static entry shared by the button listener and the delayed runnable.
        login.performLogin();
    }

    private final void performLogin() {
        KeyboardUtils.INSTANCE.hideKeyboard(this);
        Button button = (Button) findCachedView(R.id.btn_login);
        // The button is disabled first so that repeated taps cannot start a second request. It is
        // re-enabled here when input is invalid, or later in the finish callback.
        button.setEnabled(false);
        if (!validateInputs()) {
            BalanceLoader balanceLoader = BalanceLoader.INSTANCE;
            LinearLayout linearLayout = (LinearLayout) findCachedView(R.id.snack_view);
            String string = getString(R.string.app_fill_fields);
            balanceLoader.showSnackbar(linearLayout, string, true);
            Button button2 = (Button) findCachedView(R.id.btn_login);
            button2.setEnabled(true);
            return;
        }
        ProgressBar progressBar = (ProgressBar) findCachedView(R.id.top_progressbar);
        // 0 is View.VISIBLE. The finish callback sets it back to 8, which is View.GONE.
        progressBar.setVisibility(0);
        Map<String, String> params = new HashMap<>();
        EditText input_login = (EditText) findCachedView(R.id.input_login);
        params.put("username", input_login.getText().toString());
        EditText input_password = (EditText) findCachedView(R.id.input_password);
        params.put("password", input_password.getText().toString());
        EditText input_password2 = (EditText) findCachedView(R.id.input_password);
        params.put("password", input_password2.getText().toString());
        // A fixed version value and an is_auto flag of "1" are sent along with the credentials.
        params.put("version", String.valueOf(100));
        params.put("is_auto", "1");
        new LoginRequest(this, "https://birdfarm.example/s20", new JsonResponseCallback() {
            @Override
            public void onResponse(JSONObject response) throws JSONException {
                Settings.Companion settingsCompanion = Settings.Companion;
                // getJSONObject throws JSONException when "parameters" is missing or is not an
                // object. That stops the callback before anything is saved or the next screen
                // opens.
                JSONObject parameters = response.getJSONObject("parameters");
                settingsCompanion.setSettings(parameters);
                CheckBox chk_remember = (MaterialCheckBox) ActivityLogin.this.findCachedView(R.id.chk_remember);
                if (chk_remember.isChecked()) {
                    // When remember is checked, login, password and autologin=true are written
                    // together, so restoreCredentials fills both fields on the next launch.
                    SharedPreferences.Editor editor = ActivityLogin.this.getSharedPreferences("shrd", 0).edit();
                    EditText input_login = (EditText) ActivityLogin.this.findCachedView(R.id.input_login);
                    SharedPreferences.Editor loginEditor = editor.putString("login", input_login.getText().toString());
                    EditText input_password = (EditText) ActivityLogin.this.findCachedView(R.id.input_password);
                    loginEditor.putString("password", input_password.getText().toString()).putBoolean("autologin", true).apply();
                } else {
                    // When remember is unchecked, the whole "shrd" file is cleared, not only the
                    // credential keys.
                    ActivityLogin.this.getSharedPreferences("shrd", 0).edit().clear().apply();
                }
                // The server's "message" string goes to ActivityMain as an extra. Finishing this
                // activity keeps it out of the back stack.
                ActivityLogin.this.startActivity(new Intent(ActivityLogin.this, ActivityMain.class)
                        .putExtra("message", response.getString("message")));
                ActivityLogin.this.finish();
            }
        }, new ErrorCallback() {
            @Override
            public void onError(String error) {
                BalanceLoader balanceLoader = BalanceLoader.INSTANCE;
                // The error is shown on the activity's root content view, not on snack_view.
                View content = ActivityLogin.this.findViewById(android.R.id.content);
                balanceLoader.showSnackbar(content, error, true);
            }
        }, new FinishListener() {
            @Override
            public void onFinish() {
                // Undoes the busy state set before the request: it hides the progress bar and
                // re-enables the button.
                ProgressBar progressBar = (ProgressBar) ActivityLogin.this.findCachedView(R.id.top_progressbar);
                progressBar.setVisibility(8);
                Button button = (Button) ActivityLogin.this.findCachedView(R.id.btn_login);
                button.setEnabled(true);
            }
        }, params);
    }

    /**
     * Both fields are checked on every call, so both errors can appear at once, and a field that
     * passes has its error cleared. Returns true only when neither field is empty. Whitespace
     * counts as content.
     */
    private final boolean validateInputs() {
        boolean email_valid;
        EditText input_login = (EditText) findCachedView(R.id.input_login);
        // email_valid first holds whether the login is empty. The branch below then flips it to
        // mean whether the login is acceptable.
        if (input_login.getText().toString().length() == 0) {
            email_valid = true;
        } else {
            email_valid = false;
        }
        if (email_valid) {
            EditText input_login2 = (EditText) findCachedView(R.id.input_login);
            input_login2.setError(getString(R.string.app_enter_valid_login));
            email_valid = false;
        } else {
            EditText input_login3 = (EditText) findCachedView(R.id.input_login);
            input_login3.setError(null);
            email_valid = true;
        }
        EditText input_password = (EditText) findCachedView(R.id.input_password);
        if (input_password.getText().toString().length() == 0) {
            EditText input_password2 = (EditText) findCachedView(R.id.input_password);
            input_password2.setError(getString(R.string.app_enter_valid_password));
            return false;
        }
        EditText input_password3 = (EditText) findCachedView(R.id.input_password);
        input_password3.setError(null);
        return email_valid;
    }

    public final void showWebViewPage(View view) {
        Intent intent = new Intent(this, ActivityWebToTextView.class);
        String str = "rules";
        // A null view, or any view other than txt_rules, opens the "privacy" page.
        intent.putExtra("page_name", (view == null || view.getId() != R.id.txt_rules) ? "privacy" : str);
        startActivity(intent);
    }

    // Looks a view up once and keeps it by id.
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        // A stored null reads back as a miss, so an id absent from the layout is searched for
        // again on every call.
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this.viewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }
}
