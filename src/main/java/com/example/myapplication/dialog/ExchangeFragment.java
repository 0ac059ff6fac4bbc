/*
 * Lets the user exchange an amount. As the user types a sum, the receive field shows it plus the
 * percent read from the settings; the exchange button validates the sum, asks for confirmation and
 * posts it to the server. onCreateView wires the text watcher and the button, renders the HTML
 * description and calls showExchangePercent, which sets the percent field that updateReceiveField
 * later reads. The button stays disabled from the confirm dialog until the dialog is cancelled or
 * the request finishes. On a response, a callback parked in the shared AdManager.helper slot
 * empties the sum and shows the server's message.
 */
package com.example.myapplication.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;

import com.example.myapplication.ActivityShowFragment;
import com.example.myapplication.AdManager;
import com.example.myapplication.BalanceLoader;
import com.example.myapplication.KeyboardUtils;
import com.example.myapplication.Settings;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.many.hennery.R;

import app.html.FinishListener;
import app.html.HtmlImageGetter;
import app.html.JsonResponseCallback;
import app.html.LoginRequest;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class ExchangeFragment extends Fragment {
   /**
    * Lookup cache keyed by view id, filled by _$_findCachedViewById and emptied when the view is
    * destroyed.
    */
   private HashMap _$_findViewCache;
   /**
    * Whole-number percent from the exchange_page settings; it stays 0 until showExchangePercent
    * runs.
    */
   private int percent;
   private Context mContext;

   /**
    * These static wrappers let the anonymous listeners below reach the private methods.
    */
   public static final boolean isAmountValid(ExchangeFragment fragment) {
      return fragment.validateAmount();
   }

   public static final void onAmountChanged(ExchangeFragment fragment, double amount) {
      fragment.updateReceiveField(amount);
   }

   public static final void openConfirmDialog(ExchangeFragment fragment) {
      fragment.showConfirmDialog();
   }

   public static final void submitExchange(ExchangeFragment fragment) {
      fragment.sendExchangeRequest();
   }

   private final void showConfirmDialog() {
      // Disabled here so the sum cannot be sent twice; the cancel listener below or the request's
      // finish listener turns it back on.
      Button exchangeButton = (Button)this._$_findCachedViewById(R.id.btn_exchange);
      exchangeButton.setEnabled(false);
      Context context = this.mContext;

      MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme);
      builder.setMessage(this.getString(R.string.app_exchange_info6));
      builder.setCancelable(true);
      // Choosing yes dismisses the dialog rather than cancelling it, so the button stays disabled
      // until sendExchangeRequest finishes.
      builder.setPositiveButton(this.getString(R.string.app_yes), new DialogInterface.OnClickListener() {
         @Override
         public final void onClick(DialogInterface dialogInterface, int which) {
            ExchangeFragment.submitExchange(ExchangeFragment.this);
         }
      });
      // No cancels the dialog through CancelClickListener, which reaches the cancel listener just
      // as a back press does.
      builder.setNegativeButton(this.getString(R.string.app_no), CancelClickListener.INSTANCE);
      builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
         @Override
         public final void onCancel(DialogInterface dialogInterface) {
            // Any cancel re-enables the button, because no request was sent.
            Button button = (Button)ExchangeFragment.this._$_findCachedViewById(R.id.btn_exchange);
            button.setEnabled(true);
         }
      });
      builder.create();
      builder.show();
   }

   private final void updateReceiveField(double amount) {
      EditText receiveInput = (EditText)this._$_findCachedViewById(R.id.input_get);
      EditText sumInput = (EditText)this._$_findCachedViewById(R.id.input_exchange_sum);
      Editable sumText = sumInput.getText();
      // The typed text is shown unchanged unless the percent is positive.
      receiveInput.setText(sumText.toString());
      if (this.percent > 0) {
         receiveInput = (EditText)this._$_findCachedViewById(R.id.input_get);
         double percentValue = (double)this.percent;
         if (!Double.isNaN(percentValue)) {
            // Adds the percent share: amount 200 with percent 5 gives 200 + 5 * 200 / 100, shown
            // as "210.0".
            receiveInput.setText(String.valueOf(amount + percentValue * amount / (double)100));
         }
      }

   }

   /**
    * Called from onDestroyView. Afterwards lookups fall back to getView(), which gives null once
    * the view is gone, so callbacks that arrive late find null instead of old views.
    */
   public void _$_clearFindViewByIdCache() {
      HashMap cache = this._$_findViewCache;
      if (cache != null) {
         cache.clear();
      }

   }

   /**
    * Returns the cached view for id, or finds it in getView() and caches it; returns null when
    * there is no view. A null result is cached, but it is looked up again next time.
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
      // Used to build the confirm dialog and the request.
      this.mContext = context;
   }

   @Override
   public View onCreateView(LayoutInflater layoutInflater, ViewGroup group, Bundle bundle) {
      try {
         // Declared final so the watcher and listeners below can reach this view directly.
         final View inflate = layoutInflater.inflate(R.layout.fragment_exchange, group, false);
         EditText sumInput = (EditText)inflate.findViewById(R.id.input_exchange_sum);
         sumInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
               boolean hasText;
               // String.valueOf turns a null Editable into "null", so only an empty field counts
               // as having no text.
               if (String.valueOf(editable).length() > 0) {
                  hasText = true;
               } else {
                  hasText = false;
               }

               if (hasText) {
                  // Text that is no number yet, such as a lone "." character, sets the receive
                  // field to "0" as empty text does.
                  try {
                     // For "12.5" the amount 12.5 goes to updateReceiveField.
                     ExchangeFragment.onAmountChanged(ExchangeFragment.this, Double.parseDouble(String.valueOf(editable)));
                  } catch (NumberFormatException notANumber) {
                     ((EditText)inflate.findViewById(R.id.input_get)).setText("0");
                  }
               } else {
                  // An emptied field, including the reset after a successful exchange, shows 0 to
                  // receive.
                  EditText receiveInput = (EditText)inflate.findViewById(R.id.input_get);
                  receiveInput.setText("0");
               }

            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }
         });
         ((Button)inflate.findViewById(R.id.btn_exchange)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
               KeyboardUtils.INSTANCE.hideKeyboardFragment(ExchangeFragment.this);
               // Only emptiness is checked; any non-empty text goes on to the dialog.
               if (!ExchangeFragment.isAmountValid(ExchangeFragment.this)) {
                  BalanceLoader balanceLoader = BalanceLoader.INSTANCE;
                  AppCompatActivity activity = ActivityShowFragment.Companion.getInstance();
                  View content = activity.findViewById(android.R.id.content);
                  Activity messageActivity = ActivityShowFragment.Companion.getInstance();
                  String message = messageActivity.getString(R.string.app_fill_fields);
                  // The message is looked up through the current activity and shown over its
                  // content view.
                  balanceLoader.showSnackbar(content, message, true);
               } else {
                  ExchangeFragment.openConfirmDialog(ExchangeFragment.this);
               }

            }
         });
         TextView descriptionView = (TextView)inflate.findViewById(R.id.txt_exchange_description);
         String html = Settings.Companion.getSettings().getString("exchanger");
         TextView imageTarget = (TextView)inflate.findViewById(R.id.txt_exchange_description);
         // The description comes from the "exchanger" settings string, with images loaded into the
         // same TextView.
         descriptionView.setText(HtmlCompat.fromHtml(html, 319, new HtmlImageGetter(imageTarget), null));
         descriptionView = (TextView)inflate.findViewById(R.id.txt_exchange_description);
         descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
         // Runs before the view is returned, so percent is set before any typing reaches
         // updateReceiveField.
         this.showExchangePercent(inflate);
         return inflate;
      } catch (JSONException e) {
         throw rethrow(e);
      }
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      this._$_clearFindViewByIdCache();
   }

   @SuppressLint({"SetTextI18n"})
   private final void showExchangePercent(View view) throws JSONException {
      JSONObject exchangePage = Settings.Companion.getSettings().getJSONObject("exchange_page");
      // getInt throws JSONException when the key is missing; onCreateView rethrows it unchecked.
      this.percent = exchangePage.getInt("percent");
      String sign;
      // Zero counts as positive: percent 0 shows "+", and -3 shows "-" followed by app_percent
      // formatted with "3".
      if (this.percent < 0) {
         sign = "-";
      } else {
         sign = "+";
      }

      TextView percentView = (TextView)view.findViewById(R.id.txtExchangePercent);
      StringBuilder text = new StringBuilder();
      text.append(sign);
      text.append(this.getString(R.string.app_percent, String.valueOf(Math.abs(this.percent))));
      percentView.setText(text.toString());
      AdManager.helper.handleResponse(exchangePage, this.getActivity());
   }

   private final void sendExchangeRequest() {
      ActivityShowFragment activity = ActivityShowFragment.Companion.getInstance();
      if (activity != null) {
         // 0 is View.VISIBLE and, in the finish listener, 8 is View.GONE; both steps are skipped
         // when there is no current activity or no bar.
         ProgressBar progressBar = (ProgressBar)activity.findCachedView(R.id.top_progressbar);
         if (progressBar != null) {
            progressBar.setVisibility(0);
         }
      }

      Context context = this.mContext;
      JsonResponseCallback responseCallback = new JsonResponseCallback() {
         @Override
         public void onResponse(final JSONObject response) {
            // Runs as the dismiss callback. It clears the shared slot, then empties the sum field,
            // which resets the receive field to 0 through the text watcher, and shows the server's
            // "message" in a snackbar.
            class SubmitSuccess implements Function0<Unit> {
               @Override
               public Unit invoke() {
                  this.execute();
                  return Unit.INSTANCE;
               }

               public final void execute() {
                  try {
                     AdManager.helper.setDismissCallback(null);
                     // A screen left before the reply has no sum field to empty.
                     EditText sumInput = (EditText)ExchangeFragment.this._$_findCachedViewById(R.id.input_exchange_sum);
                     if (sumInput != null) {
                        sumInput.setText("");
                     }
                     BalanceLoader balanceLoader = BalanceLoader.INSTANCE;
                     AppCompatActivity currentActivity = ActivityShowFragment.Companion.getInstance();
                     View content = currentActivity.findViewById(android.R.id.content);
                     // A response without "message" throws JSONException, rethrown unchecked after
                     // the field has already been emptied.
                     String message = response.getString("message");
                     balanceLoader.showSnackbar(content, message, true);
                  } catch (JSONException e) {
                     throw rethrow(e);
                  }
               }
            }

            // The callback is stored before handleResponse gets the response, so it is in place
            // whenever the helper invokes it. Unlike loadBirds, no path here skips the helper.
            AdManager.helper.setDismissCallback(new SubmitSuccess());
            AdManager.helper.handleResponse(response, ExchangeFragment.this.getActivity());
         }
      };
      // Failures show the error text instead of leaving the screen.
      ExchangeErrorHandler errorHandler = new ExchangeErrorHandler();
      FinishListener finishListener = new FinishListener() {
         @Override
         public void onFinish() {
            ActivityShowFragment currentActivity = ActivityShowFragment.Companion.getInstance();
            if (currentActivity != null) {
               ProgressBar progressBar = (ProgressBar)currentActivity.findCachedView(R.id.top_progressbar);
               if (progressBar != null) {
                  progressBar.setVisibility(8);
               }
            }

            // Re-enables the button that showConfirmDialog disabled, if the screen is still there.
            Button exchangeButton = (Button)ExchangeFragment.this._$_findCachedViewById(R.id.btn_exchange);
            if (exchangeButton != null) {
               exchangeButton.setEnabled(true);
            }
         }
      };
      Pair<String, String>[] params = new Pair[1];
      EditText sumInput = (EditText)this._$_findCachedViewById(R.id.input_exchange_sum);
      // The sum is read as the raw typed text at the moment the request is built and sent under
      // the name "summa".
      params[0] = TuplesKt.to("summa", sumInput.getText().toString());
      HashMap<String, String> paramMap = MapsKt.hashMapOf(params);
      // The request object is not kept; results arrive only through the three callbacks.
      new LoginRequest(context, "https://farm.example/s27", responseCallback, errorHandler, finishListener, paramMap);
   }

   private final boolean validateAmount() {
      EditText sumInput = (EditText)this._$_findCachedViewById(R.id.input_exchange_sum);
      // Only an empty field fails; an error set here is cleared again on the next passing check.
      boolean isEmpty = sumInput.getText().toString().length() == 0;
      boolean valid;
      if (isEmpty) {
         sumInput = (EditText)this._$_findCachedViewById(R.id.input_exchange_sum);
         sumInput.setError(this.getString(R.string.app_transfer_enter_phone_sum));
         valid = false;
      } else {
         sumInput = (EditText)this._$_findCachedViewById(R.id.input_exchange_sum);
         sumInput.setError(null);
         valid = true;
      }

      return valid;
   }

   // Throws a checked exception without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The erased cast lets the original checked exception escape unchanged; returning
      // RuntimeException lets callers write throw rethrow(e).
      throw (T) thrown;
   }
}
