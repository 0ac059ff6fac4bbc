/*
 * Shows an FAQ page: HTML fetched from a JSON endpoint and rendered into a TextView. loadFaq shows
 * the top progress bar, requests the page, renders the "html" field with tappable links on
 * success, and hides the bar in the finish callback. It runs when the view is created. It runs
 * again from onHiddenChanged when the tab is shown after a failed load set "tab_support_reload".
 */
package com.example.myapplication.tabs;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.myapplication.Settings;
import com.many.hennery.R;

import app.html.FinishListener;
import app.html.HtmlImageGetter;
import app.html.HttpRequest;
import app.html.JsonResponseCallback;

import java.util.HashMap;

import org.json.JSONException;

public final class SupportFragment extends Fragment {

    private android.content.Context context;
    private View rootView;

    private HashMap savedViews;

    @Override
    public void onAttach(android.content.Context context){
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The layout must hold both top_progressbar and web_to_text, because loadFaq and its
        // callbacks look them up in rootView.
        View inflate = layoutInflater.inflate(R.layout.activity_web_to_text_view, viewGroup, false);
        this.rootView = inflate;
        loadFaq();
        View view = rootView;
        return view;
    }

    private final void loadFaq() {
        // Shown before the request starts; only the finish callback hides it again.
        rootView.findViewById(R.id.top_progressbar).setVisibility(View.VISIBLE);
        android.content.Context mContext = context;
        JsonResponseCallback mResponseListener = new JsonResponseCallback() {
            @Override
            public void onResponse(org.json.JSONObject response) throws JSONException {
                TextView textView = rootView.findViewById(R.id.web_to_text);
                String str = response.getString("html");
                TextView textView2 = rootView.findViewById(R.id.web_to_text);
                // The same flags as the main tab: 256 applies CSS colours, and the TextView is
                // passed to HtmlImageGetter for <img> tags.
                textView.setText(androidx.core.text.HtmlCompat.fromHtml(str, 256, new HtmlImageGetter(textView2), null));
                TextView textView3 = rootView.findViewById(R.id.web_to_text);
                textView3.setMovementMethod(LinkMovementMethod.getInstance());
            }
        };
        // On failure this sets "tab_support_reload", which onHiddenChanged reads to request the FAQ again.
        SupportErrorListener mErrorListener = new SupportErrorListener();
        FinishListener mFinishListener = new FinishListener() {
            @Override
            public void onFinish() {
                View progressBar = rootView.findViewById(R.id.top_progressbar);
                progressBar.setVisibility(View.GONE);
            }
        };
        new HttpRequest(mContext, "https://backend.example/s1?page=faq", mResponseListener, mErrorListener, mFinishListener);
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

    @Override
    public void onHiddenChanged(boolean z) {
        try {
            super.onHiddenChanged(z);
            // The flag is cleared before loadFaq, so a new failure sets it again and the next
            // showing retries.
            if (!z && isAdded() && Settings.Companion.getSettings().getBoolean("tab_support_reload")) {
                Settings.Companion.getSettings().put("tab_support_reload", false);
                loadFaq();
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
