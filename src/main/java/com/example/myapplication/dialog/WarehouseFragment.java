/*
 * Shows the egg warehouse: an HTML info text from Settings, a fill bar with its percentage, a list
 * of stored eggs, and a button to sell them. onAttach stores the Context; onCreateView inflates
 * the layout, renders the text, wires the sell button and calls loadWarehouse(true). Each JSON
 * reply is wrapped in a parsing action registered with AdManager.helper, which is then either
 * passed on through handleResponse or run at once. sellEggs posts a sale, shows the server message
 * and reloads with loadWarehouse(false); both requests show and later hide the top progress bar
 * from this fragment's own layout.
 */
package com.example.myapplication.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;

import com.example.myapplication.ActivityShowFragment;
import com.example.myapplication.BalanceLoader;
import com.example.myapplication.Settings;
import com.example.myapplication.AdManager;
import com.example.myapplication.warehouse.EggAdapter;
import com.example.myapplication.warehouse.EggItem;
import com.many.hennery.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.html.FinishListener;
import app.html.HtmlImageGetter;
import app.html.HttpRequest;
import app.html.JsonResponseCallback;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class WarehouseFragment extends Fragment {
    private HashMap findViewCache;
    /**
     * Set in onCreateView before the first load; every view lookup in the load and sell paths goes
     * through it.
     */
    private View rootView;
    /**
     * Set in onAttach; both requests throw if it is still null.
     */
    private Context context;

    /**
     * When refreshHeader is true, the response goes through AdManager.helper.handleResponse. When false,
     * the registered action runs directly. rootView must already be set.
     */
    private void loadWarehouse(final boolean refreshHeader) {
        // Unlike ReferralsFragment, the progress bar is taken from this fragment's layout, so it
        // is shown even without an activity instance.
        final ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.top_progressbar);
        progressBar.setVisibility(View.VISIBLE);

        // Final local so the anonymous callbacks can capture it; a null Context throws
        // UninitializedPropertyAccessException through the Kotlin runtime helper.
        final Context context = this.context;
        if (context != null) {
            new HttpRequest(context, "https://farm.example/s19",

                    new JsonResponseCallback() {
                        @Override
                        public void onResponse(final JSONObject jSONObject) {
                            Function0<Unit> pendingAction = new Function0<Unit>() {
                                @Override
                                public Unit invoke() {
                                    try {
                                        // Clears the registration first, so the helper no longer
                                        // holds this action once it has started.
                                        AdManager.helper.setDismissCallback(null);
                                        // Built fresh for each reply, so every adapter gets its
                                        // own list.
                                        ArrayList<EggItem> arrayList = new ArrayList<>();
                                        JSONArray jSONArray = jSONObject.getJSONArray("eggs");
                                        final ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.progress_filled_warehouse);
                                        String percent = jSONObject.getString("percent");
                                        // The percent string is scaled by 100 and truncated:
                                        // "0.42" gives 42, and "0.425" gives 42.5, then 42. A
                                        // value that is not a number throws NumberFormatException,
                                        // which is not caught here.
                                        progressBar.setProgress((int) (Double.parseDouble(percent) * 100.0d));
                                        final TextView textView = (TextView) rootView.findViewById(R.id.txt_warehouse_percent);
                                        WarehouseFragment fragment = WarehouseFragment.this;
                                        int i = R.string.app_percent;
                                        Object[] formatArgs = new Object[1];
                                        // The label shows the raw percent string through the
                                        // app_percent format, not the scaled progress value.
                                        formatArgs[0] = jSONObject.getString("percent");
                                        textView.setText(fragment.getString(i, formatArgs));
                                        int length = jSONArray.length();
                                        for (int i2 = 0; i2 < length; i2++) {
                                            JSONObject jSONObject2 = jSONArray.getJSONObject(i2);
                                            // Each egg needs quantity, cost and eggImg strings; a
                                            // missing field throws JSONException and stops the
                                            // whole parse.
                                            arrayList.add(new EggItem(jSONObject2.getString("quantity"), jSONObject2.getString("cost")
                                                    , jSONObject2.getString("eggImg")));
                                        }
                                        final ListView listView = (ListView) rootView.findViewById(R.id.list_warehouse_eggs);
                                        listView.setAdapter(new EggAdapter(context, arrayList));
                                    } catch (JSONException e) {
                                        // Function0.invoke cannot declare JSONException, so it
                                        // leaves unchecked through sneakyThrow.
                                        throw sneakyThrow(e);
                                    }
                                    return Unit.INSTANCE;
                                }
                            };

                            AdManager.helper.setDismissCallback(pendingAction);

                            // Only onCreateView passes true; sellEggs passes false because its own
                            // reply has already gone through handleResponse.
                            if (refreshHeader) {
                                AdManager.helper.handleResponse(jSONObject, getActivity());
                            } else {
                                // Reads back the action registered just above and runs it; the
                                // null check covers a helper that holds no action.
                                Function0<Unit> res = AdManager.helper.getDismissCallback();
                                if (res != null) res.invoke();
                            }

                        }
                    },
                    new BackOnErrorCallback(),
                    new FinishListener() {
                        // Hides the top progress bar when the load ends; a failed load also goes
                        // back through BackOnErrorCallback.
                        @Override
                        public void onFinish() {
                            final ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.top_progressbar);
                            progressBar.setVisibility(View.GONE);
                        }
                    }


            );
        } else Intrinsics.throwUninitializedPropertyAccessException("mContext");
    }

    /**
     * v is the sell button; it stays disabled until the finish listener runs, so taps while a sale
     * is pending send no further request.
     */
    private void sellEggs(final View v) {
        v.setEnabled(false);
        final ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.top_progressbar);
        progressBar.setVisibility(View.VISIBLE);

        final Context context = this.context;
        if (context != null) {
            new HttpRequest(context, "https://farm.example/s3",

                    new JsonResponseCallback() {
                        @Override
                        public void onResponse(final JSONObject jSONObject) {
                            Function0<Unit> pendingAction = new Function0<Unit>() {
                                @Override
                                public Unit invoke() {
                                    try {
                                        AdManager.helper.setDismissCallback(null);
                                        // The server's message is shown on the content view of the
                                        // current ActivityShowFragment.
                                        BalanceLoader.INSTANCE.showSnackbar(ActivityShowFragment.Companion.getInstance().findViewById(android.R.id.content), jSONObject.getString(
                                                "message"), true);

                                        // Refreshes the fill bar and egg list after the sale;
                                        // false makes the new parsing action run directly, without
                                        // a second handleResponse call.
                                        loadWarehouse(false);
                                    } catch (JSONException e) {
                                        throw sneakyThrow(e);
                                    }
                                    return Unit.INSTANCE;
                                }

                            };

                            // As on the first load, the action is registered before the sale reply
                            // goes to handleResponse.
                            AdManager.helper.setDismissCallback(pendingAction);
                            AdManager.helper.handleResponse(jSONObject, getActivity());

                        }
                    },

                    new ErrorSnackbarCallback(),
                    new FinishListener() {

                        @Override
                        public void onFinish() {
                            // Re-enables the sell button whatever the outcome, then hides the
                            // progress bar.
                            v.setEnabled(true);
                            ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.top_progressbar);
                            progressBar.setVisibility(View.GONE);
                        }
                    }


            );
        }
        else Intrinsics.throwUninitializedPropertyAccessException("mContext");
    }

    @Override
    public void onAttach(Context context2) {
        super.onAttach(context2);
        // Kept for both requests and for the adapter built in the parsing action.
        this.context = context2;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        try {
            View inflate = layoutInflater.inflate(R.layout.fragment_warehouse, viewGroup, false);
            // Must be set before loadWarehouse(true), which reads rootView at once.
            this.rootView = inflate;
            TextView textView = (TextView) rootView.findViewById(R.id.txt_warehouse_info);
            String string = Settings.Companion.getSettings().getString("warehouse");
            TextView textView2 = (TextView) rootView.findViewById(R.id.txt_warehouse_info);
            // The HTML from Settings key "warehouse" is rendered with an HtmlImageGetter tied to
            // the same info view.
            textView.setText(HtmlCompat.fromHtml(string, 319, new HtmlImageGetter(textView2), null));
            TextView textView3 = (TextView) rootView.findViewById(R.id.txt_warehouse_info);
            // LinkMovementMethod lets links in the rendered HTML respond to taps.
            textView3.setMovementMethod(LinkMovementMethod.getInstance());
            ((Button) rootView.findViewById(R.id.btn_warehouse_sell)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    sellEggs(v);
                }
            });
            // Starts the first load, whose reply goes through handleResponse.
            loadWarehouse(true);
            return rootView;
        } catch (Exception e) {
            // Exceptions from inflation, Settings or the request setup are rethrown unchanged.
            throw sneakyThrow(e);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    /**
     * Empties the view lookup map when it exists; a null map is left alone.
     */
    public void clearViewCache() {
        HashMap hashMap = this.findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown as is; the RuntimeException
        // return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }


}
