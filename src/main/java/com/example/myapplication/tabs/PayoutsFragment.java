/*
 * Shows a title and a list of payouts, loaded from a JSON endpoint each time the view is created.
 * The response callback sets the title, rebuilds the payouts list from the "payouts" array and
 * attaches a new JournalAdapter to the ListView. No error or finish listener is passed, so nothing
 * in this fragment reacts to a failed request.
 */
package com.example.myapplication.tabs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.myapplication.journal.JournalAdapter;
import com.example.myapplication.journal.Payout;
import com.many.hennery.R;

import app.html.HttpRequest;
import app.html.JsonResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class PayoutsFragment extends Fragment {

    private ListView journalList;
    private TextView titleView;
    private Context context;

    /**
     * One list is reused across responses: it is cleared and refilled on each response before a
     * new adapter is built over it.
     */
    private final ArrayList<Payout> payouts = new ArrayList<>();

    private HashMap savedViews;

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {

        View inflate = layoutInflater.inflate(R.layout.tab_fragment_payouts, viewGroup, false);

        View viewById = inflate.findViewById(R.id.list_payouts);
        journalList = (ListView) viewById;
        View viewById2 = inflate.findViewById(R.id.list_payouts_title);
        titleView = (TextView) viewById2;
        android.content.Context context = this.context;
        JsonResponseCallback mResponseListener = new JsonResponseCallback() {
            @Override
            public void onResponse(JSONObject response) throws JSONException {

                org.json.JSONArray payoutsJson = response.getJSONArray("payouts");
                // The title is set before the rows are parsed, so it still shows if a payout entry
                // lacks a key and the loop throws.
                titleView.setText(response.getString("title"));
                payouts.clear();
                int count = payoutsJson.length();
                for (int i = 0; i < count; i++) {
                    org.json.JSONObject _payout = payoutsJson.getJSONObject(i);
                    // Each Payout is built from "summa", "uid", "type" and "date" in that order,
                    // all read as strings.
                    payouts.add(new Payout(_payout.getString("summa"), _payout.getString("uid"), _payout.getString("type"), _payout.getString("date")));
                }
                // The adapter is built only after every row is added, and holds this response's
                // rows alone.
                JournalAdapter adapter = new JournalAdapter(PayoutsFragment.this.context, PayoutsFragment.this.payouts);
                journalList.setAdapter(adapter);

            }
        };

        // Runs on every onCreateView, so recreating the view fetches the list again and replaces
        // its rows.
        new HttpRequest(context, "https://backend.example/s17", mResponseListener, null, null);
        return inflate;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearSavedViews();
    }

    public void clearSavedViews() {
        HashMap hashMap = savedViews;
        if (hashMap != null) {
            hashMap.clear();
        }
    }
}
