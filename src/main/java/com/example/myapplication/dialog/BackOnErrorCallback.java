/*
 * Handles a request error by pressing back on the current ActivityShowFragment, if one exists; the
 * error text itself is ignored.
 */
package com.example.myapplication.dialog;

import com.example.myapplication.ActivityShowFragment;

import app.html.ErrorCallback;

public final class BackOnErrorCallback implements ErrorCallback {
    BackOnErrorCallback() {
    }	public void onError(String error) {
        ActivityShowFragment activity;
        if (null != (activity = ActivityShowFragment.Companion.getInstance()))
            activity.onBackPressed();
    }
}
