/*
 * Finish listener that hides the activity's top progress bar once a request ends. It finds the bar
 * through the current ActivityShowFragment's view cache, and does nothing when there is no
 * activity instance or the lookup returns null.
 */
package com.example.myapplication.dialog;

import android.view.View;
import android.widget.ProgressBar;

import com.example.myapplication.ActivityShowFragment;
import com.many.hennery.R;

import app.html.FinishListener;

public final class HideProgressCallback implements FinishListener {
    HideProgressCallback() {
    }	public void onFinish() {
        ProgressBar progressBar = null;
        ActivityShowFragment activity;
        if (null != (activity = ActivityShowFragment.Companion.getInstance())) {
            progressBar = (ProgressBar) activity.findCachedView(R.id.top_progressbar);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

    }
}
