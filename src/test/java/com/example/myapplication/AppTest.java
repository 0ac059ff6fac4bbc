package com.example.myapplication;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.html.LoginRequest;
import backend.Backend;

/** Starts the backend stand-in afresh for each test and drives the main looper while replies come. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Backend backend;

    @Before
    public void freshState() throws Exception {
        backend = Backend.start();
        Settings.Companion.setSettings(new JSONObject());
        // Statics outlive a test: put back what a new process has, the snackbar queue and AdManager's state.
        org.robolectric.util.ReflectionHelpers.setStaticField(
                Class.forName("com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null);
        for (Field field : AdManager.class.getDeclaredFields()) {
            if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && !field.getName().equals("helper")) {
                field.setAccessible(true);
                field.set(null, field.getType() == boolean.class ? (Object) true : field.getType() == int.class ? (Object) 0 : null);
            }
        }
    }

    /** Images that a page began to load arrive in the test that showed it, while its views stand, not in the next one. */
    @After
    public void finishImageLoads() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
    }

    /** Runs the main looper, its clock keeping pace, until done holds, for ten seconds at the most. */
    protected static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in as ActivityLogin does, so that the settings and the session cookie are there. */
    protected void signIn() {
        Map<String, String> params = new HashMap<>();
        params.put("username", backend.login);
        params.put("password", backend.password);
        new LoginRequest(RuntimeEnvironment.getApplication(), "https://backend.example/s20",
                response -> Settings.Companion.setSettings(response.getJSONObject("parameters")), null, null, params);
        waitFor(() -> Settings.Companion.getSettings().length() > 0);
    }

    /** Starts the activity that the given one asked for last. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            fail("started " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static int requests(Backend backend, String path) {
        return (int) backend.requests.stream().filter(r -> r.contains(path + " ") || r.contains(path + "?")).count();
    }

    /** The text of the snackbar showing in the activity or in the dialog last shown, or null. */
    protected static String snackbar(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = dialog == null || !dialog.isShowing() ? null : find(dialog.getWindow().getDecorView());
        return text != null ? text : find(activity.getWindow().getDecorView());
    }

    private static String find(View view) {
        if (view.getId() == com.many.hennery.R.id.snackbar_text) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = find(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    protected static CharSequence title(AppCompatActivity activity) {
        return activity.getSupportActionBar().getTitle();
    }
}
