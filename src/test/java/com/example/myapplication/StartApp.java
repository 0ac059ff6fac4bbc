package com.example.myapplication;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

/**
 * The README's start: runs the app as a device would, against the backend stand-in. Robolectric
 * creates the manifest's Application; this starts the launcher activity, then each activity that
 * the app starts in turn, drives the main looper a few seconds on each, and writes a PNG of each
 * screen (and of a dialog on it) under target/screens. -Dlogin and -Dpassword save a login as
 * "remember me" leaves it, so that the splash logs in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Backend backend = Backend.start();
        String login = System.getProperty("login");
        if (login != null) {
            backend.login = login;
            backend.password = System.getProperty("password", "");
            RuntimeEnvironment.getApplication().getSharedPreferences("shrd", 0).edit().putString("login", login)
                    .putString("password", backend.password).putBoolean("autologin", true).apply();
        }
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        for (int screen = 1; intent != null && screen <= 5; screen++) {
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            for (long end = System.currentTimeMillis() + 4000; System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            }
            String name = "target/screens/" + screen + "-" + activity.getClass().getSimpleName();
            shoot(activity.getWindow().getDecorView(), name + ".png");
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                shoot(dialog.getWindow().getDecorView(), name + "-dialog.png");
            }
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    static void shoot(View view, String path) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + path);
    }
}
