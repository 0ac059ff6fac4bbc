/*
 * Shows a top-up screen with an HTML description from settings, a remote picture, an amount field
 * and two buttons. Each button hides the keyboard. If the amount field is not empty, the button
 * sends the amount under the key "summa" to a server endpoint, adding a query string of its own.
 * The "link" in the JSON reply is then opened with an ACTION_VIEW intent. The context saved in
 * onAttach and the field found in onCreateView are both used later, when a button is clicked.
 */
package com.example.myapplication.journal;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;

import com.example.myapplication.KeyboardUtils;
import com.example.myapplication.Settings;
import com.many.hennery.R;

import app.html.HtmlImageGetter;

import coil.Coil;
import coil.ImageLoader;
import coil.request.LoadRequestBuilder;
import app.html.JsonResponseCallback;
import app.html.LoginRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class FillupFragment extends Fragment {

    /**
     * Set in onAttach and handed to the request in startPayment, so a click relies on the fragment
     * having been attached.
     */
    private Context mContext;
    /**
     * Assigned in onCreateView before the view is returned, so it is set before either click
     * listener can run.
     */
    private EditText editFillup;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Any Throwable, checked or not, goes through rethrow unchanged, so the caller gets the
        // original failure and not a wrapper.
        try {
            // The description is parsed as HTML with an image getter bound to the same TextView,
            // and LinkMovementMethod makes its links respond to taps.
            View inflate = layoutInflater.inflate(R.layout.fragment_transfer_fillup, viewGroup, false);
            ((TextView) inflate.findViewById(R.id.fillup_description)).setText(HtmlCompat.fromHtml(
                    Settings.Companion.getSettings().getString("fillup_description"),
                    319,
                    new HtmlImageGetter((TextView) inflate.findViewById(R.id.fillup_description)),
                    null));
            ((TextView) inflate.findViewById(R.id.fillup_description)).setMovementMethod(LinkMovementMethod.getInstance());
            // Both buttons share one handler, which tells them apart by view id.
            inflate.findViewById(R.id.btn_fillup).setOnClickListener(it -> onButtonClick(it));
            inflate.findViewById(R.id.btn_fillup_payeer).setOnClickListener(it -> onButtonClick(it));
            ImageView imageView = (ImageView) inflate.findViewById(R.id.img_fillup_methods);
            // The picture is loaded asynchronously into the ImageView through Coil's shared loader
            // for this context.
            ImageLoader imageLoader = Coil.imageLoader(imageView.getContext());
            LoadRequestBuilder request = new LoadRequestBuilder(imageView.getContext());
            request.data("https://app.example/images/fillup_methods.png");
            request.target(imageView);
            imageLoader.execute(request.build());
            editFillup = (EditText) inflate.findViewById(R.id.edt_fillup);
            return inflate;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    private void onButtonClick(View view) {
        KeyboardUtils.INSTANCE.hideKeyboardFragment(this);
        if (view.getId() == R.id.btn_fillup) {
            // An empty amount ends the click after the keyboard is already hidden, and no request
            // is built. Any other text, even a single space, is sent exactly as typed.
            if (editFillup.getText().toString().isEmpty()) return;
            startPayment("?by=freekassa");
        } else if (view.getId() == R.id.btn_fillup_payeer) {
            if (editFillup.getText().toString().isEmpty()) return;
            startPayment("?by=payeer");
        }
    }

    private void startPayment(String params) {
        // params is appended as is, so each button reaches the same endpoint with its own query
        // string.
        String url = "https://app.example/s22" + params;
        Map<String, String> map = new HashMap<>();
        map.put("summa", editFillup.getText().toString());
        // On reply the "link" string is opened in whichever app handles that URI. If the key is
        // missing, getString throws JSONException out of onResponse.
        JsonResponseCallback callback = new JsonResponseCallback() {
            @Override
            public void onResponse(JSONObject response) throws JSONException {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(response.getString("link"))));
            }
        };
        // Built with the amount map and with null for the two arguments before it; the object is
        // not stored anywhere.
        new LoginRequest(mContext, url, callback, null, null, map);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown unchanged. At
        // the call site T is inferred as RuntimeException, so no throws clause is needed, and the
        // return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
