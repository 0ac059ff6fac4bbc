/*
 * Reruns the login when the retry button is clicked. It reads the activity and credentials held by
 * the LoginErrorListener and calls requestLogin again, so each attempt gets a fresh dialog builder
 * and error listener.
 */
package com.example.myapplication;

import android.content.DialogInterface;

final class RetryClickListener implements DialogInterface.OnClickListener {
    final LoginErrorListener listener;

    RetryClickListener(LoginErrorListener loginErrorListener) {
        this.listener = loginErrorListener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.listener.activity.requestLogin(this.listener.login, this.listener.password);
    }
}
