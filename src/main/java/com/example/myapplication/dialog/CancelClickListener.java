/*
 * Shared button listener that cancels its dialog, so the dialog's cancel listener runs as it does
 * on back.
 */
package com.example.myapplication.dialog;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
   public static final CancelClickListener INSTANCE = new CancelClickListener();

   @Override
   public final void onClick(DialogInterface dialogInterface, int which) {
      dialogInterface.cancel();
   }
}
