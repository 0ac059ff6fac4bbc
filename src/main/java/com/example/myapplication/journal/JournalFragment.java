/*
 * Shows the payout journal. The view is inflated and returned at once while a request to the
 * server is in flight. When the JSON reply arrives, each element of its "payouts" array becomes a
 * Payout built from its summa, value, request_date and pay_date strings. The finished list is then
 * bound to the ListView through a JournalAdapter. The context saved in onAttach serves both the
 * request and the adapter.
 */
package com.example.myapplication.journal;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.many.hennery.R;

import app.html.HttpRequest;
import app.html.JsonResponseCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JournalFragment extends Fragment {

    private Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Final so the callback can still reach the list after onCreateView has returned.
        final View root = layoutInflater.inflate(R.layout.fragment_transfer_jurnal, viewGroup, false);
        new HttpRequest(mContext, "https://app.example/s31", new JsonResponseCallback() {
            @Override
            public void onResponse(JSONObject response) throws JSONException {
                ArrayList<Payout> payouts = new ArrayList<>();

                // A missing array, element or field throws JSONException before the adapter is
                // set, so the list is left unchanged. An empty array yields an adapter with no
                // rows.
                JSONArray jsonArray = response.getJSONArray("payouts");
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    payouts.add(new Payout(item.getString("summa"), item.getString("value"), item.getString("request_date"), item.getString("pay_date")));
                }

                ((ListView) root.findViewById(R.id.list_transfer_jurnal)).setAdapter(new JournalAdapter(mContext, payouts));
            }
        }, null, null);
        return root;
    }
}
