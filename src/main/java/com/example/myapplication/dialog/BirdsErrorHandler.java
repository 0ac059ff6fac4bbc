/*
 * Error callback for the bird list request: it ignores the error text and presses back on the
 * current activity, when there is one.
 */
package com.example.myapplication.dialog;

import androidx.activity.ComponentActivity;

import com.example.myapplication.ActivityShowFragment;

import app.html.ErrorCallback;

public final class BirdsErrorHandler implements ErrorCallback {
   BirdsErrorHandler() {
   }

   @Override
   public void onError(String error) {
      ComponentActivity activity = ActivityShowFragment.Companion.getInstance();
      if (activity != null) {
         activity.onBackPressed();
      }

   }
}
