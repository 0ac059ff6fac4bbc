/*
 * Error callback for the exchange request: rather than leaving the screen as the bird list does,
 * it shows the error text in a snackbar over the content view of the current activity.
 */
package com.example.myapplication.dialog;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.example.myapplication.ActivityShowFragment;
import com.example.myapplication.BalanceLoader;
import com.many.hennery.R;

import app.html.ErrorCallback;

public final class ExchangeErrorHandler implements ErrorCallback {
   ExchangeErrorHandler() {
   }

   @Override
   public void onError(String error) {
      BalanceLoader balanceLoader = BalanceLoader.INSTANCE;
      AppCompatActivity activity = ActivityShowFragment.Companion.getInstance();
      View content = activity.findViewById(android.R.id.content);
      balanceLoader.showSnackbar(content, error, true);
   }
}
