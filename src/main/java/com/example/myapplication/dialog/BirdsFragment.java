/*
 * Shows a list of birds fetched from the server above an HTML info text taken from the settings.
 * onAttach keeps the context. onCreateView inflates the layout into rootView, binds a BirdAdapter
 * to the birds list, starts loadBirds(true) and renders the short info text; a click on that text
 * switches it through setupBirdInfo. loadBirds shows the top progress bar and sends a request. Its
 * response is parsed into the same birds list by a callback parked in the shared AdManager.helper
 * slot, the finish listener hides the bar, and BirdsErrorHandler handles failures.
 */
package com.example.myapplication.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.myapplication.AdManager;
import com.example.myapplication.Settings;
import com.example.myapplication.birds.Bird;
import com.example.myapplication.birds.BirdAdapter;
import com.many.hennery.R;

import app.html.FinishListener;
import app.html.HttpRequest;
import app.html.HtmlImageGetter;
import app.html.JsonResponseCallback;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BirdsFragment extends Fragment {
   private HashMap _$_findViewCache;
   /**
    * BirdAdapter gets this list in onCreateView, so loadBirds refills this same instance in place
    * instead of replacing it.
    */
   private List<Bird> birds = new ArrayList<>();
   /**
    * Holds the view inflated in onCreateView. Every view lookup in this
    * class goes through it.
    */
   private View rootView;
   private Context mContext;

   // A low info view is collapsed: show the full text, else go back to the short one
   private final void setupBirdInfo() {
      try {
         TextView infoView = (TextView)this.rootView.findViewById(R.id.bird_info);
         String html;
         HtmlImageGetter imageGetter;
         // Heights are in pixels: a view 250 pixels tall gets the "birds_full" text, and one 300
         // or taller gets "birds_short".
         if (infoView.getHeight() < 300) {
            infoView = (TextView)this.rootView.findViewById(R.id.bird_info);
            html = Settings.Companion.getSettings().getString("birds_full");
            imageGetter = new HtmlImageGetter((TextView)this.rootView.findViewById(R.id.bird_info));
         } else {
            infoView = (TextView)this.rootView.findViewById(R.id.bird_info);
            html = Settings.Companion.getSettings().getString("birds_short");
            imageGetter = new HtmlImageGetter((TextView)this.rootView.findViewById(R.id.bird_info));
         }

         // Images in the HTML are loaded through an HtmlImageGetter bound to this same TextView.
         infoView.setText(HtmlCompat.fromHtml(html, 319, imageGetter, null));
         infoView = (TextView)this.rootView.findViewById(R.id.bird_info);
         // LinkMovementMethod makes links in the rendered HTML respond to taps.
         infoView.setMovementMethod(LinkMovementMethod.getInstance());
      } catch (JSONException e) {
         // A missing settings key surfaces as the original JSONException, thrown unchecked through
         // rethrow.
         throw rethrow(e);
      }
   }

   /**
    * showAd decides whether the response is handed to AdManager.helper.handleResponse or the
    * stored list update runs right away.
    */
   public final void loadBirds(final boolean showAd) {
      ((ProgressBar)this.rootView.findViewById(R.id.top_progressbar)).setVisibility(View.VISIBLE);

      Context context = this.mContext;
      JsonResponseCallback responseCallback = new JsonResponseCallback() {
         @Override
         public void onResponse(final JSONObject response) {
            // The list is filled once the response handling is done
            AdManager.helper.setDismissCallback(() -> {
               try {
                  // Clears the shared slot so this response's handler is not left behind for a
                  // later caller to invoke again.
                  AdManager.helper.setDismissCallback(null);
                  // Drops the previous load, so reloading does not duplicate entries.
                  birds.clear();
                  // A missing key here or in any item throws partway through, leaving only the
                  // birds added so far and the adapter not notified.
                  JSONArray items = response.getJSONArray("birds");
                  int length = items.length();
                  for (int i = 0; i < length; i++) {
                     Bird bird = new Bird();
                     JSONObject item = items.getJSONObject(i);
                     bird.setId(item.getString("id"));
                     bird.setName(item.getString("name"));
                     bird.setEgg(item.getString("egg"));
                     bird.setPrice(item.getString("price"));
                     bird.setProfit(item.getString("profit"));
                     bird.setQuantity(item.getString("quantity"));
                     bird.setEggQuantity(item.getString("eggQuantity"));
                     bird.setPercent(item.getString("percent"));
                     bird.setImg(item.getString("img"));
                     birds.add(bird);
                  }

                  RecyclerView recyclerView = (RecyclerView)BirdsFragment.this.rootView.findViewById(R.id.birds_recycler_view);
                  RecyclerView.Adapter adapter = recyclerView.getAdapter();
                  if (adapter != null) {
                     // The whole list is redrawn because items are cleared and re-added rather
                     // than changed one by one.
                     adapter.notifyDataSetChanged();
                  }
               } catch (JSONException e) {
                  throw rethrow(e);
               }
               return Unit.INSTANCE;
            });
            if (showAd) {
               AdManager.helper.handleResponse(response, BirdsFragment.this.getActivity());
            } else {
               // On the path without an ad, the callback just stored is read back and invoked at
               // once, so the list fills straight away.
               Function0<Unit> dismissCallback = AdManager.helper.getDismissCallback();
               if (dismissCallback != null) {
                  dismissCallback.invoke();
               }
            }
         }
      };
      // On failure the current activity goes back instead of showing an error.
      BirdsErrorHandler errorHandler = new BirdsErrorHandler();
      FinishListener finishListener = new FinishListener() {
         @Override
         public void onFinish() {
            ((ProgressBar)BirdsFragment.this.rootView.findViewById(R.id.top_progressbar)).setVisibility(View.GONE);
         }
      };
      // The request object is not kept; its outcome reaches the fragment only through the three
      // callbacks.
      new HttpRequest(context, "https://farm.example/s28", responseCallback, errorHandler, finishListener);
   }

   /**
    * Empties the cache used by _$_findCachedViewById; onDestroyView calls it so a later view is
    * not served views from the old one.
    */
   public void _$_clearFindViewByIdCache() {
      HashMap cache = this._$_findViewCache;
      if (cache != null) {
         cache.clear();
      }

   }

   /**
    * Looks the id up in a lazily created map and, on a miss, in getView(); returns null when there
    * is no view yet. A null result is stored, but get cannot tell it from a miss, so it is looked
    * up again next time.
    */
   public View _$_findCachedViewById(int id) {
      if (this._$_findViewCache == null) {
         this._$_findViewCache = new HashMap();
      }

      View cached = (View)this._$_findViewCache.get(id);
      View view = cached;
      if (cached == null) {
         cached = this.getView();
         if (cached == null) {
            return null;
         }

         view = cached.findViewById(id);
         this._$_findViewCache.put(id, view);
      }

      return view;
   }

   @Override
   public void onAttach(Context context) {
      super.onAttach(context);
      // Kept for the adapter and the request, which are created later in onCreateView and
      // loadBirds.
      this.mContext = context;
   }

   @Override
   public View onCreateView(LayoutInflater layoutInflater, ViewGroup group, Bundle bundle) {
      try {
         this.rootView = layoutInflater.inflate(R.layout.fragment_birds, group, false);
         ((RecyclerView)this.rootView.findViewById(R.id.birds_recycler_view)).setHasFixedSize(true);
         RecyclerView recyclerView = (RecyclerView)this.rootView.findViewById(R.id.birds_recycler_view);
         FragmentActivity activity = this.getActivity();
         recyclerView.setLayoutManager(new LinearLayoutManager(activity));
         recyclerView = (RecyclerView)this.rootView.findViewById(R.id.birds_recycler_view);
         List<Bird> birdList = this.birds;
         Context context = this.mContext;
         // The adapter holds the birds list that loadBirds mutates, plus this fragment.
         recyclerView.setAdapter(new BirdAdapter(birdList, context, this));
         // Called after this.rootView is set, because the request callbacks look up views through
         // it.
         this.loadBirds(true);
         TextView infoView = (TextView)this.rootView.findViewById(R.id.bird_info);
         // The info text starts in its short form; the first click calls setupBirdInfo to switch
         // it.
         String html = Settings.Companion.getSettings().getString("birds_short");
         TextView imageTarget = (TextView)this.rootView.findViewById(R.id.bird_info);
         infoView.setText(HtmlCompat.fromHtml(html, 319, new HtmlImageGetter(imageTarget), null));
         infoView = (TextView)this.rootView.findViewById(R.id.bird_info);
         infoView.setMovementMethod(LinkMovementMethod.getInstance());
         ((TextView)this.rootView.findViewById(R.id.bird_info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
               BirdsFragment.this.setupBirdInfo();
            }
         });
         return this.rootView;
      } catch (JSONException e) {
         throw rethrow(e);
      }
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // Clears cached lookups, which point into the view being destroyed.
      this._$_clearFindViewByIdCache();
   }

   // Throws a checked exception without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The cast to T is erased, so the original checked exception propagates unchanged. The
      // RuntimeException return type only lets callers write throw rethrow(e) to satisfy the
      // compiler.
      throw (T) thrown;
   }
}
