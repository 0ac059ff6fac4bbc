/*
 * Collects a referral code in a dialog that is not closed by touches outside it, and submits the
 * code. The next button goes through the static onNextClick to submitCode. submitCode requires the
 * rules checkbox, disables the button, hides the keyboard, shows a progress bar and sends the code
 * as the "ref" parameter of a LoginRequest. On a response the dialog is dismissed, the server
 * message is toasted, ActivityLogin is opened with the returned login and password, and the owner
 * activity is finished. The error callback shows a snackbar and enables the button again, and the
 * finish callback hides the progress bar. The login link opens ActivityLogin directly, without
 * submitting.
 */
package com.example.myapplication.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.example.myapplication.ActivityLogin;
import com.example.myapplication.BalanceLoader;
import com.example.myapplication.KeyboardUtils;
import com.many.hennery.R;
import app.html.ErrorCallback;
import app.html.FinishListener;
import app.html.JsonResponseCallback;
import app.html.LoginRequest;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class ReferrerCodeDialogFragment extends DialogFragment {
  /**
   * Map from view id to View, created on first use and emptied in onDestroyView.
   */
  private HashMap cachedViews;

  /**
   * Static bridge that the next button's listener calls; it only forwards to the private
   * submitCode.
   */
  public static final void onNextClick(ReferrerCodeDialogFragment referrerCodeDialogFragment, View view) {
    referrerCodeDialogFragment.submitCode(view);
  }

  @Override
  public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
    Object inflate = layoutInflater.inflate(com.many.hennery.R.layout.dialog_fragment_code_referrer, container, false);
    ((Button) ((View) inflate).findViewById(R.id.btn_next)).setOnClickListener(
        new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
          ReferrerCodeDialogFragment.onNextClick(ReferrerCodeDialogFragment.this, view);
        }
    });
    ((TextView) ((View) inflate).findViewById(R.id.link_login)).setOnClickListener(
        new View.OnClickListener() {
          @Override
          public final void onClick(View view) {
            Dialog dialog = getDialog();
            Activity ownerActivity;
            if (dialog != null) {
              ownerActivity = dialog.getOwnerActivity();
            } else {
              ownerActivity = null;
            }
            Context baseContext = ownerActivity.getBaseContext();
            Intent intent = new Intent(baseContext, ActivityLogin.class);
            // The owner activity is finished right after login starts, so pressing back on the
            // login screen does not return to the activity that hosts this dialog.
            startActivity(intent);
            Dialog dialog1 = getDialog();
            Activity ownerActivity2;
            if (dialog1 != null) {
              ownerActivity2 = dialog1.getOwnerActivity();
            } else {
              ownerActivity2 = null;
            }
            ownerActivity2.finish();
      }
    });
    Dialog dialog = getDialog();
    if (dialog != null) {
      Window window = dialog.getWindow();
      if (window != null) {
        window.setBackgroundDrawableResource(com.many.hennery.R.color.bpTransparent);
      }
    }
    Dialog dialog1 = getDialog();
    if (dialog1 != null) {
      // Only touches outside the dialog are blocked from closing it; this call leaves back-button
      // cancellation unchanged.
      dialog1.setCanceledOnTouchOutside(false);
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
    if (view == null) {
      View view2 = getView();
      if (view2 == null) {
        return null;
      } else {
        View layout = view2.findViewById(id);
        cachedViews.put(id, layout);
        return layout;
      }
    } else {
      return view;
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle bundle) {
    Dialog onCreateDialog = super.onCreateDialog(bundle);
    Window window = onCreateDialog.getWindow();
    if (window != null) {
      WindowManager.LayoutParams attributes = window.getAttributes();
      if (attributes != null) {
        // Uses the same animation style as StatisticsDialogFragment, not the balance dialog's
        // style.
        attributes.windowAnimations = com.many.hennery.R.style.StatisticsDialogAnimation;
      }
    }
    return onCreateDialog;
  }

  private final void submitCode(View view) {
    CheckBox chkRules = (CheckBox) findCachedView(R.id.chk_rules);
    // When the rules box is unchecked, a snackbar is shown in the code_dialog layout and the
    // method returns before any UI change or request, so the button stays enabled.
    if (!chkRules.isChecked()) {
      BalanceLoader loader = BalanceLoader.INSTANCE;
      LinearLayout codeDialog = (LinearLayout) findCachedView(R.id.code_dialog);
      String string = getString(com.many.hennery.R.string.app_signup_check_rules);
      loader.showSnackbar(codeDialog, string, true);
      return;
    }
    Button btnNext = (Button) findCachedView(R.id.btn_next);
    // The button stays disabled while the request is pending; only onError enables it again, and
    // on success the dialog is dismissed instead.
    btnNext.setEnabled(false);
    KeyboardUtils.INSTANCE.hideKeyboardFragment(this);
    ProgressBar topProgressbar = (ProgressBar) findCachedView(R.id.top_progressbar);
    topProgressbar.setVisibility(View.VISIBLE);
    Dialog dialog = getDialog();
    Activity ownerActivity;
    if (dialog != null) {
      ownerActivity = dialog.getOwnerActivity();
    } else {
      ownerActivity = null;
    }
    // This context is read once and captured by the callbacks below for the Toast and the Intent.
    Context context = ownerActivity.getBaseContext();
    JsonResponseCallback responseCallback = new JsonResponseCallback() {
      @Override
      public void onResponse(JSONObject response) throws JSONException {
        Dialog dialog = getDialog();
        if (dialog != null) {
          dialog.dismiss();
        }
        Toast.makeText(context, response.getString("message"), Toast.LENGTH_LONG).show();
        Intent intent = new Intent(context, ActivityLogin.class);
        // The server's "login" and "password" values become Intent extras of the same names; if
        // either key is missing, getString throws the JSONException that onResponse declares.
        intent.putExtra("login", response.getString("login"));
        intent.putExtra("password", response.getString("password"));
        startActivity(intent);
        Dialog dialog1 = getDialog();
        if (dialog1 != null) {
          Activity ownerActivity = dialog1.getOwnerActivity();
          if (ownerActivity != null) {
            ownerActivity.finish();
          }
        }
      }
    };
    ErrorCallback errorCallback = new ErrorCallback() {
      @Override
      public void onError(String error) {
        BalanceLoader loader = BalanceLoader.INSTANCE;
        // The snackbar goes into the same code_dialog layout as the rules warning, through the
        // view cache.
        LinearLayout codeDialog = (LinearLayout) findCachedView(R.id.code_dialog);
        loader.showSnackbar(codeDialog, error, true);
        Button btnNext = (Button) findCachedView(R.id.btn_next);
        btnNext.setEnabled(true);
      }
    };
    FinishListener finishListener = new FinishListener() {
      @Override
      public void onFinish() {
        ProgressBar topProgressbar = (ProgressBar) findCachedView(R.id.top_progressbar);
        topProgressbar.setVisibility(View.GONE);
      }
    };
    Pair[] pairs = new Pair[1];
    EditText inputCode = (EditText) findCachedView(R.id.input_code);
    // The body has a single pair; for example, input "ABC123" gives the map {ref=ABC123}, and the
    // text is sent untrimmed.
    pairs[0] = TuplesKt.to("ref", inputCode.getText().toString());
    HashMap map = MapsKt.hashMapOf(pairs);
    // The new LoginRequest is not kept in any field; the three callbacks are the only objects
    // handed to it from this fragment.
    new LoginRequest(context, "https://service.example/s11", responseCallback, errorCallback, finishListener, map);
  }
}
