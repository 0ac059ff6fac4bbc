/*
 * Computes per-bird and total amounts for five kinds of bird from the quantity fields, and loads a
 * picture for each bird. onCreate sets the layout and the action bar, then gives each quantity
 * field a text watcher and starts the image loads. Each text change calls refresh, which runs
 * calculateTotals. That method rereads all five fields and rewrites every daily, monthly, yearly
 * and total view. All view access goes through findCachedView, whose id-to-view map is shared by
 * every lookup. Touching the root layout hides the soft keyboard.
 */
package com.example.myapplication;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.many.hennery.R;

import coil.Coil;
import coil.ImageLoader;
import coil.request.LoadRequestBuilder;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;

public final class ActivityCalculator extends AppCompatActivity {
    /**
     * Map from view id to the view found for it. findCachedView creates it on first use and keeps
     * it for the activity's lifetime.
     */
    private HashMap viewCache;

    /**
     * Prints at most four fraction digits, with no trailing zeros and no grouping. Locale.US makes
     * the decimal separator a dot on any device locale, so 2.19 prints as "2.19" and 5.0 prints as
     * "5".
     */
    private DecimalFormat formatter = new DecimalFormat("#.####", new DecimalFormatSymbols(Locale.US));

    /**
     * Per-kind weights for the figure written to txt_birds_total. Each bird's count is multiplied
     * by its entry and the products are summed, so 3 birds of kind 2 add 30.
     */
    private final int[] thresholds = {0, 10, 100, 200, 500, 1000};

    /**
     * Daily rate per bird of each kind, indexed like thresholds. The monthly and yearly figures
     * use this rate times 30 and times 365.
     */
    private final double[] prices = {0.0d, 0.066d, 0.73d, 1.6d, 4.5d, 10.0d};

    /**
     * Static entry used by every text watcher in onCreate. It recomputes all figures from the
     * current inputs.
     */
    public static final void refresh(ActivityCalculator calculator) {
        calculator.calculateTotals();
    }

    // Index 0 of every array is unused; birds are numbered 1 to 5.
    private final void calculateTotals() {
        // Holds the parsed counts, which the loop fills and uses for every amount and total.
        int[] birdCounts = {0, 0, 0, 0, 0, 0};
        // The views are gathered into arrays so that one loop can handle all five birds by index.
        EditText[] editTexts = {null, (EditText) findCachedView(R.id.edt_kolvo_bird1), (EditText) findCachedView(R.id.edt_kolvo_bird2), (EditText) findCachedView(R.id.edt_kolvo_bird3), (EditText) findCachedView(R.id.edt_kolvo_bird4), (EditText) findCachedView(R.id.edt_kolvo_bird5)};
        TextView[] txtDaylyValues = {null, (TextView) findCachedView(R.id.txt_bird1_dayly), (TextView) findCachedView(R.id.txt_bird2_dayly), (TextView) findCachedView(R.id.txt_bird3_dayly), (TextView) findCachedView(R.id.txt_bird4_dayly), (TextView) findCachedView(R.id.txt_bird5_dayly)};
        TextView[] txtMonthlyValues = {null, (TextView) findCachedView(R.id.txt_bird1_monthly), (TextView) findCachedView(R.id.txt_bird2_monthly), (TextView) findCachedView(R.id.txt_bird3_monthly), (TextView) findCachedView(R.id.txt_bird4_monthly), (TextView) findCachedView(R.id.txt_bird5_monthly)};
        TextView[] txtYearlyValues = {null, (TextView) findCachedView(R.id.txt_bird1_yearly), (TextView) findCachedView(R.id.txt_bird2_yearly), (TextView) findCachedView(R.id.txt_bird3_yearly), (TextView) findCachedView(R.id.txt_bird4_yearly), (TextView) findCachedView(R.id.txt_bird5_yearly)};
        // The running totals start at zero and gain one bird's share on each pass of the loop.
        double totalDaily = 0.0d;
        double totalYearly = 0.0d;
        double totalMonthly = 0.0d;
        int totalEnergy = 0;
        int i = 1;
        // Runs once for each bird, from 1 through 5. For each bird it parses the count, writes the
        // three row amounts and adds them to the totals.
        while (i <= 5) {
            EditText editText = editTexts[i];
            // Prefixing "0" makes an empty field parse as 0 and leaves digits unchanged: "12"
            // becomes "012", which is 12. Text that is not a plain non-negative integer within int
            // range makes parseInt throw NumberFormatException.
            birdCounts[i] = Integer.parseInt("0" + String.valueOf(editText != null ? editText.getText() : null));
            // Example: 3 birds of kind 2 give 0.73 × 3 = 2.19 per day.
            double daily = this.prices[i] * ((double) birdCounts[i]);
            TextView txt_bird_dayly = txtDaylyValues[i];
            // A missing row view is only skipped. Its amount still goes into the totals.
            if (txt_bird_dayly != null) {
                txt_bird_dayly.setText(this.formatter.format(daily).toString());
            }
            totalDaily += daily;
            // Same example: 0.73 × 30 × 3 = 65.7 per month.
            double monthly = (this.prices[i] * ((double) 30)) * ((double) birdCounts[i]);
            TextView txt_bird_monthly = txtMonthlyValues[i];
            if (txt_bird_monthly != null) {
                txt_bird_monthly.setText(this.formatter.format(monthly).toString());
            }
            totalMonthly += monthly;
            // Same example: 0.73 × 365 × 3 = 799.35 per year. Adding 0.0 does not change the
            // value.
            double yearly = ((this.prices[i] * ((double) 365)) * ((double) birdCounts[i])) + 0.0d;
            TextView txt_bird_yearly = txtYearlyValues[i];
            if (txt_bird_yearly != null) {
                txt_bird_yearly.setText(this.formatter.format(yearly).toString());
            }
            totalYearly += yearly;
            // Same example: 3 birds of kind 2 add 10 × 3 = 30 to this integer sum.
            totalEnergy += this.thresholds[i] * birdCounts[i];
            i++;
        }
        // The four total views are used without null checks, so the layout must contain each of
        // them.
        TextView txt_birds_dayly_total = (TextView) findCachedView(R.id.txt_birds_dayly_total);
        // Each total is formatted first and then passed as the argument of the sum_r string
        // resource.
        txt_birds_dayly_total.setText(getResources().getString(R.string.sum_r, this.formatter.format(totalDaily).toString()));
        TextView txt_birds_monthly_total = (TextView) findCachedView(R.id.txt_birds_monthly_total);
        txt_birds_monthly_total.setText(getResources().getString(R.string.sum_r, this.formatter.format(totalMonthly).toString()));
        TextView txt_birds_yearly_total = (TextView) findCachedView(R.id.txt_birds_yearly_total);
        txt_birds_yearly_total.setText(getResources().getString(R.string.sum_r, this.formatter.format(totalYearly).toString()));
        TextView txt_birds_total = (TextView) findCachedView(R.id.txt_birds_total);
        // totalEnergy is an int, so it is shown with String.valueOf rather than the decimal
        // formatter.
        txt_birds_total.setText(getResources().getString(R.string.sum_r, String.valueOf(totalEnergy)));
    }

    /**
     * Removes the action bar's shadow, sets its title and shows a back arrow with a custom icon.
     * Each step is skipped when the activity has no support action bar.
     */
    private final void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(0.0f);
        }
        ActionBar actionBar2 = getSupportActionBar();
        if (actionBar2 != null) {
            actionBar2.setTitle(R.string.app_mainmenu6);
        }
        ActionBar actionBar3 = getSupportActionBar();
        if (actionBar3 != null) {
            actionBar3.setDisplayHomeAsUpEnabled(true);
        }
        ActionBar actionBar4 = getSupportActionBar();
        if (actionBar4 != null) {
            actionBar4.setHomeAsUpIndicator(R.drawable.ic_back);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Closes this screen when the back arrow in the action bar is tapped.
        finish();
        return false;
    }

    // Looks a view up once and keeps it by id.
    public View findCachedView(int i) {
        // The map is created lazily, on the first lookup.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        // A null result from findViewById is stored but reads back as a miss, so an id missing
        // from the layout is searched for again on every call.
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this.viewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout must be set before any findCachedView call, because a lookup made earlier
        // finds nothing.
        setContentView(R.layout.activity_calculator);
        setupActionBar();
        ((LinearLayout) findCachedView(R.id.lnr_calculator)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent event) {
                // Hides the keyboard on any touch that reaches the root layout.
                KeyboardUtils.INSTANCE.hideKeyboard(ActivityCalculator.this);
                // Returning false leaves the touch unconsumed, so normal touch handling continues
                // after the keyboard is hidden.
                return false;
            }
        });
        // Each quantity field's watcher recomputes every row and total, not just its own row.
        TextView edt_kolvo_bird1 = (EditText) findCachedView(R.id.edt_kolvo_bird1);
        edt_kolvo_bird1.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {}

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                // Runs on every character typed or deleted. calculateTotals then rereads all five
                // fields.
                ActivityCalculator.refresh(ActivityCalculator.this);
            }
        });
        TextView edt_kolvo_bird1_again = (EditText) findCachedView(R.id.edt_kolvo_bird1);
        edt_kolvo_bird1_again.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {}

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                ActivityCalculator.refresh(ActivityCalculator.this);
            }
        });
        TextView edt_kolvo_bird2 = (EditText) findCachedView(R.id.edt_kolvo_bird2);
        edt_kolvo_bird2.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {}

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                ActivityCalculator.refresh(ActivityCalculator.this);
            }
        });
        TextView edt_kolvo_bird3 = (EditText) findCachedView(R.id.edt_kolvo_bird3);
        edt_kolvo_bird3.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {}

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                ActivityCalculator.refresh(ActivityCalculator.this);
            }
        });
        TextView edt_kolvo_bird4 = (EditText) findCachedView(R.id.edt_kolvo_bird4);
        edt_kolvo_bird4.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {}

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                ActivityCalculator.refresh(ActivityCalculator.this);
            }
        });
        TextView edt_kolvo_bird5 = (EditText) findCachedView(R.id.edt_kolvo_bird5);
        edt_kolvo_bird5.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {}

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                ActivityCalculator.refresh(ActivityCalculator.this);
            }
        });
        // For each bird, a Coil request is built with the view's context, given the picture
        // address as its data and its ImageView as the target, then handed to the loader with
        // execute.
        ImageView img_bird1 = (ImageView) findCachedView(R.id.img_bird1);
        ImageLoader imageLoader1 = Coil.imageLoader(img_bird1.getContext());
        LoadRequestBuilder builder = new LoadRequestBuilder(img_bird1.getContext());
        builder.data("https://birdfarm.example/images/birds/1.png");
        builder.target(img_bird1);
        imageLoader1.execute(builder.build());
        ImageView img_bird2 = (ImageView) findCachedView(R.id.img_bird2);
        ImageLoader imageLoader2 = Coil.imageLoader(img_bird2.getContext());
        LoadRequestBuilder builder2 = new LoadRequestBuilder(img_bird2.getContext());
        builder2.data("https://birdfarm.example/images/birds/2.png");
        builder2.target(img_bird2);
        imageLoader2.execute(builder2.build());
        ImageView img_bird3 = (ImageView) findCachedView(R.id.img_bird3);
        ImageLoader imageLoader3 = Coil.imageLoader(img_bird3.getContext());
        LoadRequestBuilder builder3 = new LoadRequestBuilder(img_bird3.getContext());
        builder3.data("https://birdfarm.example/images/birds/3.png");
        builder3.target(img_bird3);
        imageLoader3.execute(builder3.build());
        ImageView img_bird4 = (ImageView) findCachedView(R.id.img_bird4);
        ImageLoader imageLoader4 = Coil.imageLoader(img_bird4.getContext());
        LoadRequestBuilder builder4 = new LoadRequestBuilder(img_bird4.getContext());
        builder4.data("https://birdfarm.example/images/birds/4.png");
        builder4.target(img_bird4);
        imageLoader4.execute(builder4.build());
        ImageView img_bird5 = (ImageView) findCachedView(R.id.img_bird5);
        ImageLoader imageLoader5 = Coil.imageLoader(img_bird5.getContext());
        LoadRequestBuilder builder5 = new LoadRequestBuilder(img_bird5.getContext());
        builder5.data("https://birdfarm.example/images/birds/5.png");
        builder5.target(img_bird5);
        imageLoader5.execute(builder5.build());
    }
}
