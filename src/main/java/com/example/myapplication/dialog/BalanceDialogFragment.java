/*
 * Shows a dialog whose content BalanceLoader fills in. onCreateDialog sets the window animation,
 * and onCreateView inflates the layout and makes the window background transparent.
 * onActivityCreated runs after the view exists; it gets the info container and progress bar
 * through the view cache and passes them, with the main activity, to BalanceLoader.load.
 * onDestroyView empties the cache so that a recreated view does not get references to the old one.
 */
package com.example.myapplication.dialog;

import android.app.Dialog;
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

import java.util.HashMap;

public final class BalanceDialogFragment extends DialogFragment {
  /**
   * Map from view id to View, created on first use by findCachedView and emptied in onDestroyView;
   * the raw type stores the int ids as boxed Integer keys.
   */
  private HashMap cachedViews;

  @Override
  public void onActivityCreated(Bundle bundle) {
    super.onActivityCreated(bundle);
    BalanceLoader balanceLoader = BalanceLoader.INSTANCE;
    ActivityMain instance = ActivityMain.Companion.getMain();
    // The lookups happen here rather than in onCreateView, because findCachedView returns null
    // until getView() has a root view.
    LinearLayout linearLayout = (LinearLayout) findCachedView(R.id.info_container);
    ProgressBar progressBar = (ProgressBar) findCachedView(R.id.progressBarBalance);
    balanceLoader.load(instance, linearLayout, progressBar);
  }

  @Override
  public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
    // attachToRoot is false because the fragment attaches the returned view to the container
    // itself.
    Object inflate = layoutInflater.inflate(com.many.hennery.R.layout.dialog_fragment_balance, viewGroup, false);
    Dialog dialog = getDialog();
    if (dialog != null) {
      Window window = dialog.getWindow();
      if (window != null) {
        window.setBackgroundDrawableResource(com.many.hennery.R.color.bpTransparent);
      }
    }
    return (View) inflate;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    clearCachedViews();
  }

  public void clearCachedViews() {
    if (cachedViews != null) {
      cachedViews.clear();
    }
  }

  // Looks up a view in the fragment's root view and caches it by id.
  public View findCachedView(int id) {
    if (cachedViews == null) {
      cachedViews = new HashMap();
    }
    View view = (View) cachedViews.get(id);
    // A missing key and a stored null both lead to a new findViewById call, so an id that is not
    // in the layout is searched for again on every call.
    if (view == null) {
      View rootView = getView();
      // Nothing is cached in this case, so a call made after the view exists still finds the real
      // view.
      if (rootView == null) {
        return null;
      }
      view = rootView.findViewById(id);
      cachedViews.put(id, view);
    }
    return view;
  }

  @Override
  public Dialog onCreateDialog(Bundle bundle) {
    Dialog onCreateDialog = super.onCreateDialog(bundle);
    Window window = onCreateDialog.getWindow();
    if (window != null) {
      WindowManager.LayoutParams attributes = window.getAttributes();
      if (attributes != null) {
        attributes.windowAnimations = com.many.hennery.R.style.BalanceDialogAnimation;
      }
    }
    return onCreateDialog;
  }
}
