/*
 * Shows a server-provided HTML page as styled text. The page name comes from the "page_name"
 * extra. The progress bar is shown while the request runs. A response's "html" field is rendered
 * into one TextView, with an image getter and clickable links. An error leaves the screen. The
 * toolbar title is chosen from the same page name.
 */
package com.example.myapplication;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;

import app.html.ErrorCallback;
import app.html.FinishListener;
import app.html.HtmlImageGetter;
import app.html.HttpRequest;
import app.html.JsonResponseCallback;

import com.many.hennery.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class ActivityWebToTextView extends AppCompatActivity {
    private HashMap viewCache;
    private String pageName;

    public ActivityWebToTextView() {
        // Overwritten in onCreate by the extra. A missing extra makes it null, so the URL ends in
        // "page=null" and the title falls back to the app name.
        this.pageName = "rules";
    }

    private final void loadPage() {
        ProgressBar _top_progressbar = (ProgressBar) findCachedViewById(R.id.top_progressbar);
        // 0 is View.VISIBLE. onFinish sets 8, View.GONE.
        _top_progressbar.setVisibility(0);

        // The page name is appended as-is, without URL encoding.
        String url = "https://backend.example/s1?page=" + this.pageName;
        new HttpRequest(this, url, new JsonResponseCallback() {
            @Override
            public void onResponse(JSONObject response) throws JSONException {
                TextView webToText = (TextView) ActivityWebToTextView.this.findCachedViewById(R.id.web_to_text);
                String html = response.getString("html");
                TextView imageTarget = (TextView) ActivityWebToTextView.this.findCachedViewById(R.id.web_to_text);
                // The image getter draws into the same TextView that receives the text, and no tag
                // handler is passed.
                webToText.setText(HtmlCompat.fromHtml(html, 256, new HtmlImageGetter(imageTarget), null));
                TextView linkView = (TextView) ActivityWebToTextView.this.findCachedViewById(R.id.web_to_text);
                // Without LinkMovementMethod, links in the rendered HTML are shown but can't be
                // tapped.
                linkView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }, new ErrorCallback() {
            @Override
            public void onError(String error) {
                // Any load error closes the page rather than leaving an empty view.
                ActivityWebToTextView.this.onBackPressed();
            }
        }, new FinishListener() {
            @Override
            public void onFinish() {
                ProgressBar progressBar = (ProgressBar) ActivityWebToTextView.this.findCachedViewById(R.id.top_progressbar);
                progressBar.setVisibility(8);
            }
        });
    }

    /**
     * "rules", "faq" and "privacy" get fixed titles. Any other name, null included, gets the app
     * name.
     */
    private final void setupToolbar() {
        String str = this.pageName;
        String title;
        if ("rules".equals(str)) {
            title = "Условия соглашения";
        } else if ("faq".equals(str)) {
            title = "Вопросы и ответы";
        } else if ("privacy".equals(str)) {
            title = "Политика конфиденциальности";
        } else {
            title = getString(R.string.app_name);
        }
        ActionBar y = getSupportActionBar();
        if (y != null) {
            y.setTitle(title);
        }
        ActionBar y6 = getSupportActionBar();
        if (y6 != null) {
            y6.setElevation(0.0f);
        }
        ActionBar y7 = getSupportActionBar();
        if (y7 != null) {
            y7.setDisplayHomeAsUpEnabled(true);
        }
        ActionBar y8 = getSupportActionBar();
        if (y8 != null) {
            y8.setHomeAsUpIndicator(R.drawable.ic_back);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return false;
    }

    // Looks a view up once and caches it by id
    public View findCachedViewById(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_to_text_view);
        // pageName must be set before loadPage and setupToolbar, since both read it.
        this.pageName = getIntent().getStringExtra("page_name");
        loadPage();
        setupToolbar();
    }
}
