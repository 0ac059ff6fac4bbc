/*
 * Handles a failed splash-screen login. An error equal to the no-connection message shows a
 * non-cancelable dialog. Its neutral button resends the same credentials through
 * RetryClickListener. Any other error sends the user to the login screen after the splash delay.
 */
package com.example.myapplication;

import app.html.ErrorCallback;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public final class LoginErrorListener implements ErrorCallback {
    final ActivitySplashScreen activity;
    final MaterialAlertDialogBuilder builder;
    final String login;
    final String password;

    LoginErrorListener(ActivitySplashScreen activitySplashScreen, MaterialAlertDialogBuilder builder, String login, String password) {
        this.activity = activitySplashScreen;
        this.builder = builder;
        this.login = login;
        this.password = password;
    }

    @Override
    public void onError(String str) {
        // Without a connection offer a retry; any other error goes to the login screen
        if ("Нет подключения к Интернету… Пожалуйста, проверьте подключение".equals(str)) {
            this.builder.setMessage(str);
            this.builder.setCancelable(false);
            this.builder.setNeutralButton("Попробовать еще раз...", new RetryClickListener(this));
            this.builder.create();
            this.builder.show();
            return;
        }
        // true makes the splash open ActivityLogin after two seconds.
        this.activity.navigateAfterDelay(true);
    }
}
