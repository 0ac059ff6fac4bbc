/*
 * Runs the launch screen. On start it reads stored credentials from shared preferences. If the
 * auto-login flag is set, it posts a login request. On success it stores the returned "parameters"
 * object in Settings and opens ActivityMain with the server's message. On error,
 * LoginErrorListener either offers a retry or comes back through navigateAfterDelay(true). Without
 * auto-login, a referrer-code dialog is added after two seconds. The one Handler holds every
 * delayed step, and onDestroy clears it.
 */
package com.example.myapplication;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.html.JsonResponseCallback;
import app.html.LoginRequest;

import com.example.myapplication.dialog.ReferrerCodeDialogFragment;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.many.hennery.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ActivitySplashScreen extends AppCompatActivity {
    /**
     * A single Handler owns every delayed runnable, so onDestroy can drop them all at once.
     */
    private final Handler handler = new Handler();

    /**
     * Does nothing when either value is null. A fresh dialog builder is made for each call and
     * handed to the error listener, so each retry gets its own dialog.
     */
    final void requestLogin(String login, String password) {
        if (login != null && password != null) {
            MaterialAlertDialogBuilder _builder = new MaterialAlertDialogBuilder(this, R.style.AlertDialogTheme);
            Map<String, String> map = new HashMap<>();
            map.put("username", login);
            map.put("password", password);
            map.put("version", String.valueOf(100));
            map.put("is_auto", "2");
            new LoginRequest(this, "https://backend.example/s20", new JsonResponseCallback() {
                @Override
                public void onResponse(JSONObject response) throws JSONException {
                    // getJSONObject and getString throw if "parameters" or "message" is missing,
                    // so no navigation happens for such a response.
                    JSONObject parameters = response.getJSONObject("parameters");
                    Settings.Companion.setSettings(parameters);
                    ActivitySplashScreen.this.startActivity(new Intent(ActivitySplashScreen.this, ActivityMain.class)
                            .putExtra("message", response.getString("message")));
                    // Finishing removes the splash from the back stack, so Back from ActivityMain
                    // doesn't return here.
                    ActivitySplashScreen.this.finish();
                }
            }, new LoginErrorListener(this, _builder, login, password), null, map);
        }
    }

    /**
     * true opens ActivityLogin after 2000 ms. false adds the referrer-code dialog after the same
     * delay.
     */
    final void navigateAfterDelay(boolean toLogin) {
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                if (toLogin) {
                    ActivitySplashScreen.this.startActivity(new Intent(ActivitySplashScreen.this, ActivityLogin.class));
                    ActivitySplashScreen.this.finish();
                } else {
                    // A splash in the background gets the dialog when it comes back.
                    ActivitySplashScreen.this.getSupportFragmentManager().beginTransaction()
                            .add(new ReferrerCodeDialogFragment(), "signUp").commitAllowingStateLoss();
                }
            }
        }, 2000L);
    }

    private final void tryAutoLogin() {
        // Mode 0 is private mode. The "" defaults mean requestLogin's null check passes even when
        // no credentials are stored.
        SharedPreferences sp = getSharedPreferences("shrd", 0);
        if (sp.getBoolean("autologin", false)) {
            requestLogin(sp.getString("login", ""), sp.getString("password", ""));
        } else {
            navigateAfterDelay(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);
        tryAutoLogin();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, a pending runnable could start an activity or add a fragment after the
        // splash is gone.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Only the view with id txt_rules opens "rules". Any other view, or null, opens "privacy".
     */
    public final void showWebViewPage(View view) {
        Intent intent = new Intent(this, ActivityWebToTextView.class);
        intent.putExtra("page_name", view != null && view.getId() == R.id.txt_rules ? "rules" : "privacy");
        startActivity(intent);
    }
}
