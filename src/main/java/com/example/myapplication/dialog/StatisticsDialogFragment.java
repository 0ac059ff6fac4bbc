/*
 * Shows a statistics dialog whose rows come from a network request. onAttach stores the context,
 * and onCreateView inflates the layout and keeps the progress bar and stats container in fields.
 * onActivityCreated runs after both and sends an HttpRequest. Its response callback passes the
 * JSON, the main activity and those two views to BalanceLoader.buildRows. Only a response callback
 * is given; the error and finish arguments are null.
 */
package com.example.myapplication.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

import com.example.myapplication.ActivityMain;
import com.example.myapplication.BalanceLoader;
import com.many.hennery.R;
import app.html.HttpRequest;
import app.html.JsonResponseCallback;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class StatisticsDialogFragment extends DialogFragment {

  private HashMap viewCache;
  private ProgressBar progressBar;
  private LinearLayout statsLayout;

  /**
   * Set in onAttach, before onActivityCreated reads it.
   */
  private Context context;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    this.context = context;
  }

  @Override
  public void onActivityCreated(Bundle bundle) {
   super.onActivityCreated(bundle);
    Context context = this.context;
    // A null context throws Kotlin's UninitializedPropertyAccessException naming "mContext"; the
    // following throw null is never reached, because the intrinsic always throws.
    if (context == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mContext");
      throw null;
    }

    final JsonResponseCallback responseCallback = new JsonResponseCallback() {
      @Override
      public void onResponse(JSONObject response) throws JSONException {
        // The views are read through the static getters when the response arrives, so if
        // onCreateView has not set them, the getter throws instead of passing null.
        BalanceLoader.INSTANCE.buildRows(response, ActivityMain.Companion.getMain(), getStatsLayout(StatisticsDialogFragment.this), getProgressBar(StatisticsDialogFragment.this));
      }
    };
    new HttpRequest(context, "https://service.example/s21", responseCallback, null, null);
  }

  @Override
  public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
                                 Bundle bundle) {
    View inflate =
        layoutInflater.inflate(com.many.hennery.R.layout.dialog_fragment_statistics, viewGroup,
                               false);

    // The views are kept in fields rather than looked up later through getView(), and the response
    // callback reads them through the getters.
    View view = inflate.findViewById(R.id.progressBarBalance);
    progressBar = (ProgressBar) view;

    Dialog dialog = getDialog();
    if (dialog != null) {
      Window window = dialog.getWindow();
      if (window != null) {
        window.setBackgroundDrawableResource(com.many.hennery.R.color.bpTransparent);
      }
    }

    LinearLayout linearLayout = (LinearLayout) inflate.findViewById(R.id.stats_dialog);
    statsLayout = linearLayout;

    return inflate;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    clearCachedViews();
  }

  public void clearCachedViews() {
    if (viewCache != null) {
      viewCache.clear();
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle bundle) {
    Dialog onCreateDialog = super.onCreateDialog(bundle);
    Window window = onCreateDialog.getWindow();
    if (window != null) {
      WindowManager.LayoutParams attributes = window.getAttributes();
      if (attributes != null) {
        attributes.windowAnimations = com.many.hennery.R.style.StatisticsDialogAnimation;
      }
    }
    return onCreateDialog;
  }

  /**
   * Static accessor used by the anonymous callback; it returns the field, or throws an
   * uninitialized-property exception naming "prg" if onCreateView has not set it.
   */
  public static final ProgressBar getProgressBar(StatisticsDialogFragment statisticsDialogFragment) {
    ProgressBar progressBar = statisticsDialogFragment.progressBar;
    if (progressBar != null) {
      return progressBar;
    } else {
      Intrinsics.throwUninitializedPropertyAccessException("prg");
      throw null;
    }
  }

  /**
   * Same pattern as getProgressBar, for the stats container; an unset field throws with the name
   * "lLayoutStatsDialog".
   */
  public static final LinearLayout getStatsLayout(StatisticsDialogFragment statisticsDialogFragment) {
    LinearLayout linearLayout = statisticsDialogFragment.statsLayout;
    if (linearLayout != null) {
      return linearLayout;
    } else {
      Intrinsics.throwUninitializedPropertyAccessException("lLayoutStatsDialog");
      throw null;
    }
  }
}
