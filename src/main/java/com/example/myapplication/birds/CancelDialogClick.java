/*
 * Shared No-button handler that cancels the dialog rather than dismissing it, so the dialog's
 * OnCancelListener runs and re-enables the buy button.
 */
package com.example.myapplication.birds;

import android.content.DialogInterface;

final class CancelDialogClick implements DialogInterface.OnClickListener {
   public static final CancelDialogClick INSTANCE;

   static {
      CancelDialogClick instance = new CancelDialogClick();
      INSTANCE = instance;
   }

   @Override
   public final void onClick(DialogInterface dialogInterface, int i) {
      dialogInterface.cancel();
   }
}
