/*
 * Error handler for bird requests: it shows the error text as a snackbar on the current activity's
 * content view, with the same true flag the success path passes.
 */
package com.example.myapplication.birds;

import android.view.View;

import com.example.myapplication.ActivityShowFragment;

import app.html.ErrorCallback;

import androidx.appcompat.app.AppCompatActivity;

import com.example.myapplication.BalanceLoader;

public final class BirdErrorCallback implements ErrorCallback {

   BirdErrorCallback() {
   }

   @Override
   public void onError(String error) {
      BalanceLoader balanceLoader = BalanceLoader.INSTANCE;
      AppCompatActivity activity = ActivityShowFragment.Companion.getInstance();
      View contentView = activity.findViewById(android.R.id.content);
      balanceLoader.showSnackbar(contentView, error, true);
   }
}
