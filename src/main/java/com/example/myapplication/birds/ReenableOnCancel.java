/*
 * Re-enables the view that opened a dialog when that dialog is cancelled, whether by the back key
 * or the No button.
 */
package com.example.myapplication.birds;

import android.content.DialogInterface;
import android.view.View;

final class ReenableOnCancel implements DialogInterface.OnCancelListener {
   final View view;

   ReenableOnCancel(View view) {
      this.view = view;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      this.view.setEnabled(true);
   }
}
