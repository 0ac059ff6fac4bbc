/*
 * Binds a list of birds into RecyclerView cards and turns the card buttons into server requests.
 * Each ViewHolder sets its buy, warehouse and card listeners once, when the card is created. At
 * click time they read the bird's title and id back from the card's text views, so they act on
 * whichever bird was bound last. Buying goes through a confirmation dialog before sendPurchase,
 * while the warehouse button calls sendPurchase directly. A successful response installs an
 * ad-dismiss callback that reloads the owning BirdsFragment's list and shows the server message.
 */
package com.example.myapplication.birds;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.example.myapplication.ActivityShowFragment;
import com.example.myapplication.AdManager;
import com.example.myapplication.BalanceLoader;
import com.example.myapplication.dialog.BirdsFragment;
import com.many.hennery.R;

import coil.Coil;
import coil.ImageLoader;
import coil.request.LoadRequest;
import coil.request.LoadRequestBuilder;
import coil.request.RequestBuilder;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import app.html.FinishListener;
import app.html.JsonResponseCallback;
import app.html.LoginRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class BirdAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

   /**
    * Backing list; entries may be null, which get view type 0 and are left unbound by
    * onBindViewHolder.
    */
   private final List<Bird> birds;
   private final Context context;
   /**
    * Owning fragment, used for its top progress bar and to reload the list after a purchase.
    */
   private final BirdsFragment birdsFragment;

   public BirdAdapter(List<Bird> birds, Context context, BirdsFragment birdsFragment) {
      super();
      this.birds = birds;
      this.context = context;
      this.birdsFragment = birdsFragment;
   }

   /**
    * Sends the bird id as the "type" parameter, to one URL for mode 0 (the confirmed buy path) and
    * another for any other mode (the warehouse button passes 1). The top progress bar stays shown
    * and the button disabled until the FinishListener reverses both.
    */
   private final void sendPurchase(final int mode, final String type, final View button) {
      ProgressBar topProgressBar = (ProgressBar)this.birdsFragment._$_findCachedViewById(R.id.top_progressbar);
      // 0 is View.VISIBLE; the FinishListener later sets 8, View.GONE.
      topProgressBar.setVisibility(0);
      button.setEnabled(false);
      String url = mode == 0 ? "https://farm-game.example/s9" : "https://farm-game.example/s36";
      Map<String, String> params = new HashMap<>();
      params.put("type", type);
      new LoginRequest(this.context, url, new JsonResponseCallback() {
         @Override
         public void onResponse(final JSONObject response) {
            // The callback is registered before handleResponse receives the response, so it is
            // already in place when the ad helper dismisses.
            AdManager.helper.setDismissCallback(new Function0() {
               @Override
               public Object invoke() {
                  try {
                     // Clears itself first so that a later dismissal does not reload the list or
                     // show the message a second time.
                     AdManager.helper.setDismissCallback(null);
                     // Reloads the bird list, then shows the response's "message" as a snackbar on
                     // the current activity's content view; a missing "message" key throws
                     // JSONException, which rethrow passes on unwrapped.
                     BirdAdapter.access$getBirdsFragment$p(BirdAdapter.this).loadBirds(false);
                     BalanceLoader balanceLoader = BalanceLoader.INSTANCE;
                     AppCompatActivity activity = ActivityShowFragment.Companion.getInstance();
                     View contentView = activity.findViewById(android.R.id.content);
                     String message = response.getString("message");
                     balanceLoader.showSnackbar(contentView, message, true);
                  } catch (Throwable thrown) {
                     throw rethrow(thrown);
                  }
                  return Unit.INSTANCE;
               }

               // Rethrows a checked exception unchanged, without wrapping it
               @SuppressWarnings("unchecked")
               private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                  throw (T) thrown;
               }
            });
            AdManager.helper.handleResponse(response, ActivityShowFragment.Companion.getInstance());
         }
      }, new BirdErrorCallback(), new FinishListener() {
         @Override
         public void onFinish() {
            // Restores the progress bar and the button once the request ends, so the same card can
            // be used again.
            ProgressBar progressBar = (ProgressBar)BirdAdapter.access$getBirdsFragment$p(BirdAdapter.this)._$_findCachedViewById(R.id.top_progressbar);
            progressBar.setVisibility(8);
            button.setEnabled(true);
         }
      }, params);
   }

   /**
    * Asks the user to confirm buying the bird named title, keeping the button disabled while the
    * dialog is open. Yes hands the button to sendPurchase with mode 0, which re-enables it on
    * finish. No or the back key cancel the dialog, and ReenableOnCancel turns the button back on.
    */
   private final void confirmPurchase(String title, final String id, final View button) {
      button.setEnabled(false);
      (new MaterialAlertDialogBuilder(this.context, R.style.AlertDialogTheme))
              .setMessage(this.context.getString(R.string.app_buy_really) + " " + title + "?")
              .setPositiveButton(this.context.getString(R.string.app_yes), new DialogInterface.OnClickListener() {
                 @Override
                 public final void onClick(DialogInterface dialog, int which) {
                    BirdAdapter.access$purchase(BirdAdapter.this, 0, id, button);
                 }
              })
              .setNegativeButton(this.context.getString(R.string.app_no), CancelDialogClick.INSTANCE)
              .setCancelable(true)
              .setOnCancelListener(new ReenableOnCancel(button))
              .create()
              .show();
   }

   // Static accessors used by the view holder and the request callbacks
   public static final void access$confirmPurchase(BirdAdapter adapter, String title, String id, View button) {
      adapter.confirmPurchase(title, id, button);
   }

   public static final BirdsFragment access$getBirdsFragment$p(BirdAdapter adapter) {
      return adapter.birdsFragment;
   }

   public static final void access$purchase(BirdAdapter adapter, int mode, String type, View button) {
      adapter.sendPurchase(mode, type, button);
   }

   @Override
   public int getItemCount() {
      return this.birds.size();
   }

   @Override
   public int getItemViewType(int position) {
      // Type 1 marks a present bird and 0 a null entry; onCreateViewHolder ignores the type and
      // inflates the same card for both.
      return this.birds.get(position) != null ? 1 : 0;
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
      if (viewHolder instanceof BirdAdapter.ViewHolder) {
         Bird bird = this.birds.get(position);
         if (bird != null) {
            View itemView = viewHolder.itemView;
            ImageView imgBird = (ImageView)itemView.findViewById(R.id.bird_image);
            Drawable drawable = imgBird.getDrawable();
            // The image is requested while the view has no drawable, or another bird's. Rebinding a
            // card that already shows this bird's starts no new load.
            if (drawable == null || !bird.getImageUrl().equals(imgBird.getTag())) {
               itemView = viewHolder.itemView;
               ImageView imageView = (ImageView)itemView.findViewById(R.id.bird_image);
               String imageUrl = bird.getImageUrl();
               Context context = imageView.getContext();
               ImageLoader imageLoader = Coil.imageLoader(context);
               LoadRequest.Companion requestCompanion = LoadRequest.Companion;
               Context builderContext = imageView.getContext();
               RequestBuilder<LoadRequestBuilder> builder = new LoadRequestBuilder(builderContext);
               builder.data(imageUrl);
               LoadRequestBuilder request = (LoadRequestBuilder)builder;
               request.target(imageView);
               imageLoader.execute(request.build());
               // This URL tag is what the check above compares against on the next bind.
               imageView.setTag(imageUrl);
            }

            itemView = viewHolder.itemView;
            TextView textView = (TextView)itemView.findViewById(R.id.txtBirdTitle);
            textView.setText(bird.getTitle());
            itemView = viewHolder.itemView;
            textView = (TextView)itemView.findViewById(R.id.txtBirdEgg);
            // Each count, price and profit is substituted into its localized format string rather
            // than shown raw.
            textView.setText(this.context.getString(R.string.app_bird_in_hour, bird.getHoursToHatch()));
            itemView = viewHolder.itemView;
            textView = (TextView)itemView.findViewById(R.id.txtBirdPrice);
            textView.setText(this.context.getString(R.string.app_bird_price, bird.getPrice()));
            itemView = viewHolder.itemView;
            textView = (TextView)itemView.findViewById(R.id.txtBirdProfit);
            textView.setText(this.context.getString(R.string.app_bird_profit, bird.getProfit()));
            itemView = viewHolder.itemView;
            textView = (TextView)itemView.findViewById(R.id.txtBirdQuantity);
            textView.setText(this.context.getString(R.string.app_bird_quantity, bird.getQuantity(), bird.getTitle()));
            itemView = viewHolder.itemView;
            textView = (TextView)itemView.findViewById(R.id.txtBirdId);
            // The id text is what both buttons and the card listener read back to identify the
            // bird.
            textView.setText(bird.getId());
            itemView = viewHolder.itemView;
            textView = (TextView)itemView.findViewById(R.id.txtBirdId);
            // Quantity is kept as the id view's tag; BirdCardClickListener opens the detail dialog
            // only when its string form is not "0".
            textView.setTag(bird.getQuantity());
            itemView = viewHolder.itemView;
            textView = (TextView)itemView.findViewById(R.id.txtBirdInfo);
            textView.setText(this.context.getString(R.string.app_warehouse_egg_item, bird.getEggName()));
            itemView = viewHolder.itemView;
            textView = (TextView)itemView.findViewById(R.id.txtBirdWarehouse);
            textView.setText(this.context.getString(R.string.app_percent, bird.getWarehousePercent()));
            itemView = viewHolder.itemView;
            ProgressBar progressSklad = (ProgressBar)itemView.findViewById(R.id.progressSklad);
            // The percent is turned into text, parsed as a double and truncated, so 37.9 shows as
            // 37; text that is not a number throws NumberFormatException.
            progressSklad.setProgress((int)Double.valueOf(String.valueOf(bird.getWarehousePercent())).doubleValue());
         }
      }

   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
      LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
      // attachToRoot is false because the RecyclerView attaches the card itself.
      View view = layoutInflater.inflate(R.layout.card_bird, viewGroup, false);
      return new BirdAdapter.ViewHolder(view);
   }

   /**
    * A holder's listeners are reused across rebinds, which is why they read the bird from the
    * card's views instead of capturing it.
    */
   public final class ViewHolder extends RecyclerView.ViewHolder {

      public ViewHolder(final View viewParent) {
         super(viewParent);
         ((Button)viewParent.findViewById(R.id.btn_bird_buy)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
               BirdAdapter adapter = BirdAdapter.this;
               TextView textView = (TextView)viewParent.findViewById(R.id.txtBirdTitle);
               // Title and id are taken from the views at click time, matching whatever
               // onBindViewHolder last wrote.
               String title = textView.getText().toString();
               textView = (TextView)viewParent.findViewById(R.id.txtBirdId);
               String id = textView.getText().toString();
               BirdAdapter.access$confirmPurchase(adapter, title, id, view);
            }
         });
         ((Button)viewParent.findViewById(R.id.btn_bird_to_warehouse)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
               BirdAdapter adapter = BirdAdapter.this;
               TextView textView = (TextView)viewParent.findViewById(R.id.txtBirdId);
               String id = textView.getText().toString();
               // Mode 1 goes straight to the request, with no confirmation dialog.
               BirdAdapter.access$purchase(adapter, 1, id, view);
            }
         });
         ((CardView)viewParent.findViewById(R.id.card_bird_info)).setOnClickListener(new BirdCardClickListener(viewParent));
      }
   }
}
