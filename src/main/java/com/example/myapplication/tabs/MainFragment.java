/*
 * Builds the main tab: a horizontal slider of slides and an HTML text block, both filled from one
 * JSON request. onCreateView sets up the slider's RecyclerView with an adapter over the shared
 * slides list, then calls loadMain. The response callback replaces the slides and renders the
 * "html" string into a TextView with tappable links. If the request fails, MainErrorListener sets
 * "tab_main_reload"; onHiddenChanged clears it and calls loadMain once the tab is shown again.
 */
package com.example.myapplication.tabs;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.myapplication.Settings;
import com.example.myapplication.slider.Slide;
import com.example.myapplication.slider.SlideAdapter;
import com.many.hennery.R;

import app.html.HtmlImageGetter;
import app.html.HttpRequest;
import app.html.JsonResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public final class MainFragment extends Fragment {

    private android.content.Context context;
    private android.view.View rootView;
    private HashMap savedViews;
    private List<Slide> slides = new ArrayList<>();

    @Override
    public void onAttach(android.content.Context context){
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.tab_fragment_main, viewGroup, false);
        this.rootView = inflate;
        androidx.recyclerview.widget.RecyclerView recyclerView1 = rootView.findViewById(R.id.slider_recycler);
        androidx.fragment.app.FragmentActivity activity = getActivity();
        // Orientation 0 is LinearLayoutManager.HORIZONTAL and false turns off reverse layout, so
        // the slides scroll sideways in their given order.
        recyclerView1.setLayoutManager(new LinearLayoutManager(activity, 0, false));
        androidx.recyclerview.widget.RecyclerView recyclerView = rootView.findViewById(R.id.slider_recycler);
        List<Slide> adapter = slides;
        android.content.Context context = this.context;
        // The slides list instance is shared with SlideAdapter and is only ever changed in place.
        recyclerView.setAdapter(new SlideAdapter(adapter, context));
        loadMain();
        View view = rootView;
        return view;
    }

    /**
     * Requests the main page and fills both the slider and the text on success. No finish listener
     * is passed and no progress bar is shown; a failure only sets the reload flag.
     */
    private final void loadMain() {
        android.content.Context mContext = context;
        JsonResponseCallback mResponseListener = new JsonResponseCallback() {
            @Override
            public void onResponse(org.json.JSONObject response) throws JSONException {
                // Slides are parsed first, so if "slides" is missing the JSONException ends the
                // callback before the HTML is set.
                parseSlides(response.getJSONArray("slides"));
                TextView mainView = rootView.findViewById(R.id.web_main);
                String str = response.getString("html");
                TextView textView = rootView.findViewById(R.id.web_main);
                // 256 is the FROM_HTML_OPTION_USE_CSS_COLORS flag, so CSS colour styles in the
                // HTML are applied. HtmlImageGetter gets the same TextView to serve the <img>
                // tags, and no tag handler is used.
                mainView.setText(androidx.core.text.HtmlCompat.fromHtml(str, 256, new HtmlImageGetter(textView), null));
                TextView mainView2 = rootView.findViewById(R.id.web_main);
                // LinkMovementMethod makes links in the rendered HTML respond to taps.
                mainView2.setMovementMethod(LinkMovementMethod.getInstance());
            }
        };
        MainErrorListener mErrorListener = new MainErrorListener();
        new HttpRequest(mContext, "https://backend.example/s1?page=main", mResponseListener, mErrorListener, null);
    }

    /**
     * Replaces the slides with the response's, so a reload shows the page afresh.
     */
    private final void parseSlides(org.json.JSONArray response) {
        try {
            slides.clear();
            int count = response.length();
            // The slide title comes from the "id" field, the image URL from "image" and the text
            // from "text". A missing key throws midway and leaves the list holding only the slides
            // added so far.
            for (int i = 0; i < count; i++) {
                org.json.JSONObject article = response.getJSONObject(i);
                Slide slido = new Slide();
                String string = article.getString("id");
                slido.setTitle(string);
                String string2 = article.getString("image");
                slido.setImageUrl(string2);
                String string3 = article.getString("text");
                slido.setText(string3);
                slides.add(slido);
            }
            androidx.recyclerview.widget.RecyclerView.Adapter adapter = ((RecyclerView) rootView.findViewById(R.id.slider_recycler)).getAdapter();
            if (adapter != null) {
                // notifyDataSetChanged is used because the whole list was replaced, and the old
                // and new sizes can differ.
                adapter.notifyDataSetChanged();
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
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
            // Runs only when the tab turns visible while attached. The flag is cleared first, so a
            // new failure of loadMain sets it again for the next showing.
            if (!z && isAdded() && Settings.Companion.getSettings().getBoolean("tab_main_reload")) {
                Settings.Companion.getSettings().put("tab_main_reload", false);
                loadMain();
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
