/*
 * Shows the referral screen: an HTML info text from Settings, a list of referrals fetched from a
 * server, and a share button for an invite message. onAttach stores the Context, then onCreateView
 * inflates the layout, renders the text, starts loadReferrals and wires the button. loadReferrals
 * shows the top progress bar and sends the request; on a JSON reply it registers a parsing action
 * with AdManager.helper and then hands the reply to handleResponse, and the action rebuilds the
 * list and its adapter. Errors appear as a snackbar, and HideProgressCallback hides the bar when
 * the request finishes.
 */
package com.example.myapplication.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;

import com.example.myapplication.ActivityShowFragment;
import com.example.myapplication.BalanceLoader;
import com.example.myapplication.Settings;
import com.example.myapplication.AdManager;
import com.example.myapplication.referral.Referral;
import com.example.myapplication.referral.ReferralAdapter;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.many.hennery.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.html.ErrorCallback;
import app.html.HtmlImageGetter;
import app.html.HttpRequest;
import app.html.JsonResponseCallback;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class ReferralsFragment extends Fragment {
    private HashMap findViewCache;
    /**
     * Filled only by the response action in loadReferrals, afresh for each reply. Entries are
     * appended in level order, level 1 first.
     */
    private ArrayList<Referral> referrals = new ArrayList<>();
    /**
     * Inflated layout, set in onCreateView before loadReferrals runs; the parsing action and the
     * error callback both read it.
     */
    private View rootView;
    /**
     * Set in onAttach; loadReferrals throws if it is still null.
     */
    private Context context;


    /**
     * Shares the text stored under Settings key "referral_invite_message" as plain text through a
     * system chooser titled with R.string.app_share; any exception is rethrown unchanged through
     * sneakyThrow.
     */
    private final void shareReferralInvite() {
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, Settings.Companion.getSettings().getString("referral_invite_message"));
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.app_share)));
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Called once from onCreateView. The progress bar shown here belongs to the activity and is
     * found through its view cache; with no activity instance the bar is skipped, and
     * HideProgressCallback hides it when the request ends.
     */
    private final void loadReferrals() {
        ProgressBar progressBar = null;
        ActivityShowFragment activity;
        if (null != (activity = ActivityShowFragment.Companion.getInstance())) {
            progressBar = (ProgressBar) activity.findCachedView(R.id.top_progressbar);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // Copied into a final local so the anonymous callbacks can capture it; the null branch
        // throws UninitializedPropertyAccessException through the Kotlin runtime helper.
        final Context context = this.context;
        if (context != null) {
            new HttpRequest(context, "https://farm.example/s8",

                    new JsonResponseCallback() {
                        @Override
                        public void onResponse(final JSONObject jSONObject) {
                            // The parsing work is wrapped in an action rather than run directly.
                            // It is registered with AdManager.helper before handleResponse receives the
                            // response.
                            Function0<Unit> pendingAction = new Function0<Unit>() {
                                @Override
                                public Unit invoke() {
                                    try {
                                        // Clears the registration first, so the helper no longer
                                        // holds this action once it has started.
                                        AdManager.helper.setDismissCallback(null);
                                        JSONObject referralsJson = jSONObject.getJSONObject("referrals");
                                        // Emptied before filling, so a second reply replaces the
                                        // list instead of adding to it.
                                        referrals.clear();
                                        // Reads keys "level1" to "level3" in turn, and a missing
                                        // key or field throws JSONException. Example: level1 with
                                        // two entries, level2 empty and level3 with one entry
                                        // gives three Referral objects tagged "1", "1" and "3".
                                        for (int levelNum = 1; levelNum <= 3; levelNum++) {
                                            JSONArray jSONArray = referralsJson.getJSONArray("level" + levelNum);
                                            int length = jSONArray.length();
                                            for (int i = 0; i < length; i++) {
                                                JSONObject jSONObject2 = jSONArray.getJSONObject(i);
                                                referrals.add(new Referral(
                                                        jSONObject2.getString("name")
                                                        ,
                                                        jSONObject2.getString("surname")
                                                        ,
                                                        jSONObject2.getString("last_active")
                                                        ,
                                                        jSONObject2.getString("fillups_sum")
                                                        , String.valueOf(levelNum)));
                                            }
                                        }
                                        final ListView listView = (ListView) rootView.findViewById(R.id.list_referals);
                                        // A new adapter is built on every reply, over the same
                                        // referrals list.
                                        listView.setAdapter(new ReferralAdapter(context, referrals));
                                    } catch (JSONException e) {
                                        // Function0.invoke cannot declare JSONException, so it
                                        // leaves unchecked through sneakyThrow.
                                        throw sneakyThrow(e);
                                    }
                                    return Unit.INSTANCE;
                                }
                            };

                            AdManager.helper.setDismissCallback(pendingAction);
                            AdManager.helper.handleResponse(jSONObject, getActivity());
                        }


                    }
                    ,
                    new ErrorCallback() {
                        @Override
                        public void onError(final String error) {
                            // The snackbar is anchored on the top view of the hierarchy holding
                            // this fragment's layout, not on the layout itself.
                            BalanceLoader.INSTANCE.showSnackbar(rootView.getRootView(), error, true);
                        }
                    },
                    new HideProgressCallback()

            );
        } else Intrinsics.throwUninitializedPropertyAccessException("mContext");
    }


    @Override
    public void onAttach(Context context2) {
        super.onAttach(context2);

        // Kept for the HttpRequest and for the adapter built in the parsing action.
        context = context2;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        try {
            // Inflated without attaching; the fragment framework adds the returned view to the
            // container.
            View inflate = layoutInflater.inflate(R.layout.fragment_referals, viewGroup, false);
            this.rootView = inflate;
            final TextView textView = (TextView) rootView.findViewById(R.id.txtInfo);
            String infoText = Settings.Companion.getSettings().getString("referrals");
            TextView textView2 = (TextView) rootView.findViewById(R.id.txtInfo);
            // The HTML from Settings key "referrals" is rendered with an HtmlImageGetter tied to
            // the same txtInfo view.
            textView.setText(HtmlCompat.fromHtml(infoText, 319, new HtmlImageGetter(textView2), null));
            TextView textView3 = (TextView) rootView.findViewById(R.id.txtInfo);
            // LinkMovementMethod lets links in the rendered HTML respond to taps.
            textView3.setMovementMethod(LinkMovementMethod.getInstance());

            // Called only after rootView is set, since the reply handlers read it.
            loadReferrals();
            ((FloatingActionButton) rootView.findViewById(R.id.fab_ref_share)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    shareReferralInvite();
                }
            });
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
        // return type is never produced and only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }

}
