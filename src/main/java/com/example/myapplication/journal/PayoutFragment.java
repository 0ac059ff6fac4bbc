/*
 * Builds the payout form of the transfer screen: a wallet spinner, HTML texts read from app
 * settings, an amount field and a submit button. onAttach keeps the context, onCreateView inflates
 * the layout and wires the listeners, and onActivityCreated then fills the spinner from the
 * settings' payout_page wallets, which needs both that context and the created view. Three
 * parallel arrays hold each wallet's name, prefilled value and hint by spinner position, and
 * choosing an item copies them into the form and into walletType. Submitting checks the sum, posts
 * type, value and summa, and reports progress and the server's message on the host activity.
 */
package com.example.myapplication.journal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.example.myapplication.ActivityTransfer;
import com.example.myapplication.AdManager;
import com.example.myapplication.BalanceLoader;
import com.example.myapplication.KeyboardUtils;
import com.example.myapplication.Settings;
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

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PayoutFragment extends Fragment {
    /**
     * Set in onAttach; loadWallets builds the spinner adapter with it, so the fragment must be
     * attached before wallets load.
     */
    private Context context;
    /**
     * Name of the selected wallet, sent as the "type" field; it stays empty until the spinner
     * reports a selection.
     */
    private String walletType = "";
    /**
     * Parallel to walletValues and walletPlaceholders: index i of all three describes the spinner
     * item at position i. They stay empty until loadWallets finds at least one wallet.
     */
    private String[] walletNames = new String[0];
    private String[] walletValues = new String[0];
    private String[] walletPlaceholders = new String[0];
    /**
     * Map from view id to view, created lazily by findCachedView and emptied in onDestroyView.
     */
    private HashMap _$_findViewCache;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so getView() is set and findCachedView can reach the
        // spinner.
        this.loadWallets();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
                             Bundle savedInstanceState) {
        try {
            View root =
                    layoutInflater.inflate(R.layout.fragment_transfer_wallet, viewGroup, false);
            View inflate = root;
            Spinner input_wallet= inflate.findViewById(R.id.input_wallet);
            input_wallet.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()  {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                    try {
                        // Position i indexes the arrays that loadWallets filled; walletType takes
                        // the wallet's name, not the label shown in the list.
                        PayoutFragment.this.walletType = PayoutFragment.this.walletNames[i];
                        TextView wallet_transfer_time= inflate.findViewById(R.id.wallet_transfer_time);
                        // Per-wallet text lives under a key built from the name: a wallet named
                        // "card" reads "payout_description_card".
                        String fromHtml= Settings.Companion.getSettings().getString("payout_description_" + PayoutFragment.this.walletType);
                        TextView wallet_transfer_time2= inflate.findViewById(R.id.wallet_transfer_time);
                        wallet_transfer_time.setText(HtmlCompat.fromHtml(fromHtml, 319, new HtmlImageGetter(wallet_transfer_time2), null));
                        TextView wallet_transfer_time3= inflate.findViewById(R.id.wallet_transfer_time);
                        // LinkMovementMethod makes the links in the rendered HTML respond to taps.
                        wallet_transfer_time3.setMovementMethod(LinkMovementMethod.getInstance());
                        EditText input_transfer_value= inflate.findViewById(R.id.input_transfer_value);
                        // Both the hint and the prefilled text come from the chosen wallet's
                        // entry, replacing whatever was typed for the previous wallet.
                        input_transfer_value.setHint(PayoutFragment.this.walletPlaceholders[i]);
                        ((EditText) inflate.findViewById(R.id.input_transfer_value)).setText(PayoutFragment.this.walletValues[i]);
                    } catch (JSONException e) {
                        throw sneakyThrow(e);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
            // The general payout text and the supported-phone notice don't depend on the wallet,
            // so they are set once here from settings, the same way as the per-wallet text.
            TextView payout_description= inflate.findViewById(R.id.payout_description);
            String fromHtml= Settings.Companion.getSettings().getString("payout_description");
            TextView payout_description2= inflate.findViewById(R.id.payout_description);
            payout_description.setText(HtmlCompat.fromHtml(fromHtml, 319, new HtmlImageGetter(payout_description2), null));
            TextView payout_description3= inflate.findViewById(R.id.payout_description);
            payout_description3.setMovementMethod(LinkMovementMethod.getInstance());
            TextView txtTransferPhoneSupport= inflate.findViewById(R.id.txtTransferPhoneSupport);
            String fromHtml2= Settings.Companion.getSettings().getString("phone_supported");
            TextView txtTransferPhoneSupport2= inflate.findViewById(R.id.txtTransferPhoneSupport);
            txtTransferPhoneSupport.setText(HtmlCompat.fromHtml(fromHtml2, 319, new HtmlImageGetter(txtTransferPhoneSupport2), null));
            TextView txtTransferPhoneSupport3= inflate.findViewById(R.id.txtTransferPhoneSupport);
            txtTransferPhoneSupport3.setMovementMethod(LinkMovementMethod.getInstance());
            Button btn_payout= inflate.findViewById(R.id.btn_payout);
            btn_payout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // submitTransfer disables this button until the request finishes or validation
                    // fails.
                    PayoutFragment.this.submitTransfer();
                }
            });
            return root;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the views of the destroyed hierarchy so that a recreated view is not served stale
        // references.
        clearViewCache();
    }

    public void clearViewCache() {
        HashMap hashMap = this._$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Looks up view i once in the current fragment view and caches it. It returns null while there
     * is no view, before onCreateView returns or after onDestroyView. A null lookup is stored but
     * counts as a miss, so it is searched again on the next call.
     */
    public View findCachedView(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    private void loadWallets() {
        try {
            // Expects payout_page.wallets to be an array of objects holding name, value,
            // placeholder and wallet strings; any missing key throws JSONException, which is
            // rethrown unchecked.
            JSONObject jSONObject = Settings.Companion.getSettings().getJSONObject("payout_page");
            ArrayList<String> arrayList = new ArrayList();
            JSONArray jSONArray = jSONObject.getJSONArray("wallets");
            // With no wallets the arrays stay empty and the spinner gets no adapter, but the page
            // object still goes to AdManager below.
            if (jSONArray.length() > 0) {
                // Each array is sized to the wallet count; the slots filled in these loops are
                // replaced in the last loop.
                this.walletNames = new String[jSONArray.length()];
                int jSONArrayLen = jSONArray.length();
                for (int n = 0; n < jSONArrayLen; ++n) {
                    this.walletNames[n] = (new StringBuilder()).append("n = ").append(n).toString();
                }
                this.walletValues = new String[jSONArray.length()];
                int jSONArrayLen2 = jSONArray.length();
                for (int n = 0; n < jSONArrayLen2; ++n) {
                    this.walletValues[n] = (new StringBuilder()).append("n = ").append(n).toString();
                }
                this.walletPlaceholders = new String[jSONArray.length()];
                int jSONArrayLen3 = jSONArray.length();
                for (int n = 0; n < jSONArrayLen3; ++n) {
                    this.walletPlaceholders[n] = (new StringBuilder()).append("n = ").append(n).toString();
                }
                int jSONArrayLen4 = jSONArray.length();
                // For wallet i, the name, value and hint go to index i of the three arrays and its
                // wallet label goes to list position i, so spinner positions line up with array
                // indexes. With two wallets, picking the second item reads walletNames[1].
                for (int i = 0; i < jSONArrayLen4; ++i) {
                    JSONObject wallet = jSONArray.getJSONObject(i);
                    this.walletNames[i] = wallet.getString("name");
                    this.walletValues[i] = wallet.getString("value");
                    this.walletPlaceholders[i] = wallet.getString("placeholder");
                    arrayList.add(wallet.getString("wallet"));
                    String obj = arrayList.get(i);
                }
                Context context = this.context;
                // Uses the context saved in onAttach; the list shows each wallet's label.
                ArrayAdapter<String> arrayAdapter2 = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, arrayList);
                arrayAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                Spinner input_wallet = (Spinner) findCachedView(R.id.input_wallet);
                input_wallet.setAdapter(arrayAdapter2);
            }
            AdManager.ResponseHandler responseHandler =  AdManager.helper;
            // The whole page object, not only its wallets, goes to AdManager's handler together
            // with the host activity.
            responseHandler.handleResponse(jSONObject, getActivity());
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    private void submitTransfer() {
        // The button is disabled first to block repeat submissions; each path below enables it
        // again, at once on invalid input or in onFinish after the request.
        KeyboardUtils.INSTANCE.hideKeyboardFragment(this);
        Button btn_payout= (Button) findCachedView(R.id.btn_payout);
        btn_payout.setEnabled(false);
        // Only the sum is checked; the wallet value field is sent exactly as typed.
        if (!validateSum()) {
            BalanceLoader balanceLoader = BalanceLoader.INSTANCE;
            ActivityTransfer activityTransfer= ActivityTransfer.Companion.getInstance();
            ViewPager transfer_pager= (ViewPager) activityTransfer.findCachedViewById(R.id.transfer_pager);
            String string= getString(R.string.app_fill_fields);
            balanceLoader.showSnackbar(transfer_pager, string, true);
            Button btn_payout2= (Button) findCachedView(R.id.btn_payout);
            btn_payout2.setEnabled(true);
        } else {
            ActivityTransfer activityTransfer2= ActivityTransfer.Companion.getInstance();
            if (activityTransfer2 != null) {
                ProgressBar top_progressbar= (ProgressBar) activityTransfer2.findCachedViewById(R.id.top_progressbar);
                if (top_progressbar != null) {
                    // The progress bar stays visible while the request runs, and onFinish hides
                    // it.
                    top_progressbar.setVisibility(View.VISIBLE);
                }
            }
            // The request body holds the selected wallet name and the raw field texts, for example
            // {type=card, value=1234, summa=100}.
            Pair[] pairs = new Pair[3];
            pairs[0] = TuplesKt.to("type", this.walletType);
            EditText input_transfer_value= (EditText) findCachedView(R.id.input_transfer_value);
            pairs[1] = TuplesKt.to("value", input_transfer_value.getText().toString());
            EditText input_transfer_sum= (EditText) findCachedView(R.id.input_transfer_sum);
            pairs[2] = TuplesKt.to("summa", input_transfer_sum.getText().toString());
            HashMap map = MapsKt.hashMapOf(pairs);
            Context context = this.context;
            // LoginRequest gets a response callback, PayoutErrorCallback for errors and a finish
            // listener that restores the progress bar and the button.
            new LoginRequest(context, "https://app.example/s25", new JsonResponseCallback() {
                @Override
                public void onResponse(JSONObject jSONObject) {
                    // Once the response has been handled, clear the sum field and show the server message
                    AdManager.helper.setDismissCallback(new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            try {
                                // The callback unregisters itself before doing its work, so it is
                                // not left set for a later dismissal.
                                AdManager.helper.setDismissCallback(null);
                                // A page left before the reply has no sum field to empty.
                                EditText input_transfer_sum = (EditText) findCachedView(R.id.input_transfer_sum);
                                if (input_transfer_sum != null) {
                                    input_transfer_sum.setText("");
                                }
                                BalanceLoader balanceLoader = BalanceLoader.INSTANCE;
                                ActivityTransfer activityTransfer = ActivityTransfer.Companion.getInstance();
                                ViewPager transfer_pager = (ViewPager) activityTransfer.findCachedViewById(R.id.transfer_pager);
                                // The reply must carry a "message" string; without it
                                // JSONException is rethrown unchecked.
                                String message = jSONObject.getString("message");
                                balanceLoader.showSnackbar(transfer_pager, message, true);
                            } catch (JSONException e) {
                                throw sneakyThrow(e);
                            }
                            return Unit.INSTANCE;
                        }
                    });
                    // The dismiss callback is registered before this call, so it is already in
                    // place when AdManager handles the reply.
                    AdManager.helper.handleResponse(jSONObject, PayoutFragment.this.getActivity());
                }


            }, new PayoutErrorCallback(), new FinishListener() {
                @Override
                public void onFinish() {
                    ActivityTransfer activityTransfer3= ActivityTransfer.Companion.getInstance();
                    if (activityTransfer3 != null) {
                        ProgressBar top_progressbar2= (ProgressBar) activityTransfer3.findCachedViewById(R.id.top_progressbar);
                        if (top_progressbar2 != null) {
                            top_progressbar2.setVisibility(View.GONE);
                        }
                    }
                    // findCachedView returns null once the fragment's view is gone, hence the
                    // check before the button is enabled again.
                    Button btn_payout3= (Button) findCachedView(R.id.btn_payout);
                    if (btn_payout3 != null) {
                        btn_payout3.setEnabled(true);
                    }
                }
            }, map);
        }
    }

    /**
     * Passes when the sum field holds any text at all: "" shows the error and returns false, while
     * " " or "abc" pass and clear an earlier error.
     */
    private boolean validateSum() {
        EditText input_transfer_sum= (EditText) findCachedView(R.id.input_transfer_sum);
        if (input_transfer_sum.getText().toString().length() == 0) {
            EditText input_transfer_sum2= (EditText) findCachedView(R.id.input_transfer_sum);
            input_transfer_sum2.setError(getString(R.string.app_transfer_enter_phone_sum));
            return false;
        }
        EditText input_transfer_sum3= (EditText) findCachedView(R.id.input_transfer_sum);
        input_transfer_sum3.setError(null);
        return true;
    }

    // Rethrows a checked exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast to T is erased, so the original checked exception is thrown unchanged. Callers
        // write throw sneakyThrow(e) only so the compiler sees the branch end, and nothing is ever
        // returned.
        throw (T) throwable;
    }
}
