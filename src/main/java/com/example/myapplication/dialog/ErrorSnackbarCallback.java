/*
 * Shows a request error as a snackbar on the content view of the current ActivityShowFragment,
 * passing the error text unchanged and true as the third argument to BalanceLoader.showSnackbar.
 */
package com.example.myapplication.dialog;

import android.view.View;

import com.example.myapplication.ActivityShowFragment;
import com.example.myapplication.BalanceLoader;

import app.html.ErrorCallback;

public final class ErrorSnackbarCallback implements ErrorCallback {
    ErrorSnackbarCallback() {
    }	public void onError(String error) {
        BalanceLoader balanceLoader = BalanceLoader.INSTANCE;
        View view = ActivityShowFragment.Companion.getInstance().findViewById(android.R.id.content);

        balanceLoader.showSnackbar(view, error, true);
    }
}
