/*
 * Opens the purchase-history dialog for a bird card, passing the bird id and name read from the
 * card's text views. Nothing opens when the card's quantity tag reads "0".
 */
package com.example.myapplication.birds;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.example.myapplication.ActivityShowFragment;
import com.many.hennery.R;

final class BirdCardClickListener implements View.OnClickListener {
   final View itemView;

   BirdCardClickListener(View view) {
      this.itemView = view;
   }

   @Override
   public final void onClick(View view) {
      TextView idView = (TextView)this.itemView.findViewById(R.id.txtBirdId);
      // The tag holds the quantity set during binding, compared through its string form.
      if (!idView.getTag().toString().equals("0")) {
         BirdDetailDialog clickBirdDialog = new BirdDetailDialog();
         Bundle arguments = new Bundle();
         TextView textView = (TextView)this.itemView.findViewById(R.id.txtBirdId);
         arguments.putString("id", textView.getText().toString());
         textView = (TextView)this.itemView.findViewById(R.id.txtBirdTitle);
         arguments.putString("name", textView.getText().toString());
         clickBirdDialog.setArguments(arguments);
         FragmentActivity activity = ActivityShowFragment.Companion.getInstance();
         FragmentManager fragmentManager = activity.getSupportFragmentManager();
         // Shown on the current activity's fragment manager under the tag "dialog".
         clickBirdDialog.show(fragmentManager, "dialog");
      }

   }
}
