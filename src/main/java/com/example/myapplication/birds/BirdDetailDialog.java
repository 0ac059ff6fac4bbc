/*
 * Dialog listing the purchases of one bird type. onAttach keeps the context, and onCreateView
 * reads the "id" and "name" arguments and inflates the list layout before starting loadPurchases.
 * The response fills purchases, sets a PurchaseAdapter on the list and hides the progress bar.
 * onCreateDialog sets the window animation, and onDestroyView empties the view cache.
 */
package com.example.myapplication.birds;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.many.hennery.R;

import java.util.ArrayList;
import java.util.HashMap;

import app.html.HttpRequest;
import app.html.JsonResponseCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BirdDetailDialog extends DialogFragment {

   private HashMap cache;
   private Context mContext;
   /**
    * Bird id sent as the type query parameter; onCreateView sets it before the request starts.
    */
   private String birdType = "";
   /**
    * Created once per instance; each response appends its rows here, and the same list is handed
    * to the PurchaseAdapter.
    */
   private ArrayList<PurchaseRow> purchases;

   public BirdDetailDialog() {
      this.purchases = new ArrayList<>();
   }

   public static final ArrayList access$getPurchases$p(BirdDetailDialog dialog) {
      return dialog.purchases;
   }

   public static final Context access$getMContext$p(BirdDetailDialog dialog) {
      return dialog.mContext;
   }

   /**
    * No error or finish callback is passed, so the progress bar is hidden only by a successful
    * response.
    */
   private final void loadPurchases(final ListView listView, final ProgressBar progressBar) {
      String url = "https://farm-game.example/s35?type=" + this.birdType;
      Context context = this.mContext;

      new HttpRequest(context, url, new JsonResponseCallback() {
         @Override
         public void onResponse(JSONObject response) throws JSONException {
            // Each entry of "birds" needs "purchase_date" and "dayleft"; a missing key throws
            // JSONException out of onResponse before the adapter is set.
            JSONArray birds = response.getJSONArray("birds");
            int i = 0;

            for(int count = birds.length(); i < count; ++i) {
               JSONObject bird = birds.getJSONObject(i);
               BirdDetailDialog.access$getPurchases$p(BirdDetailDialog.this).add(new PurchaseRow(bird.getString("purchase_date"), bird.getString("dayleft")));
            }

            // The adapter is set only after every row has been added.
            listView.setAdapter(new PurchaseAdapter(BirdDetailDialog.access$getMContext$p(BirdDetailDialog.this), BirdDetailDialog.access$getPurchases$p(BirdDetailDialog.this)));
            progressBar.setVisibility(8);
         }
      }, null, null);
   }

   /**
    * Does nothing when the cache was never created.
    */
   public void clearCache() {
      HashMap viewCache = this.cache;
      if (viewCache != null) {
         viewCache.clear();
      }

   }

   @Override
   public void onAttach(Context context) {
      super.onAttach(context);
      this.mContext = context;
   }

   @Override
   public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
      View viewParent = layoutInflater.inflate(R.layout.dialog_fragment_birds_list, viewGroup, false);
      Bundle arguments = this.getArguments();
      // A missing bundle or key becomes the text "null" rather than null, and that text is what
      // goes into the request URL.
      this.birdType = String.valueOf(arguments != null ? arguments.getString("id") : null);
      TextView birdName = (TextView)viewParent.findViewById(R.id.txtBirdName);
      Bundle nameArguments = this.getArguments();
      birdName.setText(String.valueOf(nameArguments != null ? nameArguments.getString("name") : null));
      Dialog dialog = this.getDialog();
      if (dialog != null) {
         Window window = dialog.getWindow();
         if (window != null) {
            // Runs here, while the view is being created and before the dialog's content is
            // attached.
            window.requestFeature(1);
         }
      }

      ListView birdList = (ListView)viewParent.findViewById(R.id.list_birds);
      ProgressBar progressBar = (ProgressBar)viewParent.findViewById(R.id.progress_bar);
      this.loadPurchases(birdList, progressBar);
      return viewParent;
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      this.clearCache();
   }

   @Override
   public Dialog onCreateDialog(Bundle bundle) {
      Dialog dialog = super.onCreateDialog(bundle);
      Window window = dialog.getWindow();
      WindowManager.LayoutParams attributes;
      if (window != null) {
         attributes = window.getAttributes();
         if (attributes != null) {
            // Runs in onCreateDialog so the dialog window has its animation style before it is
            // shown.
            attributes.windowAnimations = R.style.BirdDialogAnimation;
         }
      }

      return dialog;
   }
}
