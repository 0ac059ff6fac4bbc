/*
 * Application class that, at process start, installs a default CookieManager. java.net connections
 * that consult the default CookieHandler then keep cookies. It also holds a process-wide
 * JSONObject of settings. The object starts empty, and Companion.setSettings replaces it whole
 * after a successful login.
 */
package com.example.myapplication;

import android.app.Application;

import java.net.CookieHandler;
import java.net.CookieManager;

import org.json.JSONObject;

public final class Settings extends Application {
    public static final Companion Companion = new Companion();
    /**
     * Starts as an empty object, so reads before login find no keys rather than null.
     */
    private static JSONObject settings = new JSONObject();

    @Override
    public void onCreate() {
        super.onCreate();
        CookieHandler.setDefault(new CookieManager());
    }

    /** For Kotlin callers, which reach the nested Companion class rather than this field. */
    public static JSONObject getSettings() {
        return settings;
    }

    public static final class Companion {
        private Companion() {
        }

        public final JSONObject getSettings() {
            return Settings.settings;
        }

        public final void setSettings(JSONObject jSONObject) {
            // Replaces the reference. Callers that kept the earlier object keep seeing its old
            // contents.
            Settings.settings = jSONObject;
        }
    }
}
