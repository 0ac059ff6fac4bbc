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

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;

public final class ActivityCalculator extends AppCompatActivity {
    private HashMap viewCache;

    private DecimalFormat formatter = new DecimalFormat("#.####", new DecimalFormatSymbols(Locale.US));

    private final int[] thresholds = {0, 10, 100, 200, 500, 1000};

    private final double[] prices = {0.0d, 0.066d, 0.73d, 1.6d, 4.5d, 10.0d};

    public static final void refresh(ActivityCalculator calculator) {
        calculator.calculateTotals();
    }

    // Index 0 of every array is unused; birds are numbered 1 to 5.
    private final void calculateTotals() {
        int[] birdCounts = {0, 0, 0, 0, 0, 0};
        EditText[] editTexts = {null, (EditText) findCachedView(ViewIds.edt_kolvo_bird1), (EditText) findCachedView(ViewIds.edt_kolvo_bird2), (EditText) findCachedView(ViewIds.edt_kolvo_bird3), (EditText) findCachedView(ViewIds.edt_kolvo_bird4), (EditText) findCachedView(ViewIds.edt_kolvo_bird5)};
        TextView[] txtDaylyValues = {null, (TextView) findCachedView(ViewIds.txt_bird1_dayly), (TextView) findCachedView(ViewIds.txt_bird2_dayly), (TextView) findCachedView(ViewIds.txt_bird3_dayly), (TextView) findCachedView(ViewIds.txt_bird4_dayly), (TextView) findCachedView(ViewIds.txt_bird5_dayly)};
        TextView[] txtMonthlyValues = {null, (TextView) findCachedView(ViewIds.txt_bird1_monthly), (TextView) findCachedView(ViewIds.txt_bird2_monthly), (TextView) findCachedView(ViewIds.txt_bird3_monthly), (TextView) findCachedView(ViewIds.txt_bird4_monthly), (TextView) findCachedView(ViewIds.txt_bird5_monthly)};
        TextView[] txtYearlyValues = {null, (TextView) findCachedView(ViewIds.txt_bird1_yearly), (TextView) findCachedView(ViewIds.txt_bird2_yearly), (TextView) findCachedView(ViewIds.txt_bird3_yearly), (TextView) findCachedView(ViewIds.txt_bird4_yearly), (TextView) findCachedView(ViewIds.txt_bird5_yearly)};
        double totalDaily = 0.0d;
        double totalYearly = 0.0d;
        double totalMonthly = 0.0d;
        int totalEnergy = 0;
        int i = 1;
        while (i <= 5) {
            EditText editText = editTexts[i];
            birdCounts[i] = Integer.parseInt("0" + String.valueOf(editText != null ? editText.getText() : null));
            double daily = this.prices[i] * ((double) birdCounts[i]);
            TextView txt_bird_dayly = txtDaylyValues[i];
            if (txt_bird_dayly != null) {
                txt_bird_dayly.setText(this.formatter.format(daily).toString());
            }
            totalDaily += daily;
            double monthly = (this.prices[i] * ((double) 30)) * ((double) birdCounts[i]);
            TextView txt_bird_monthly = txtMonthlyValues[i];
            if (txt_bird_monthly != null) {
                txt_bird_monthly.setText(this.formatter.format(monthly).toString());
            }
            totalMonthly += monthly;
            double yearly = ((this.prices[i] * ((double) 365)) * ((double) birdCounts[i])) + 0.0d;
            TextView txt_bird_yearly = txtYearlyValues[i];
            if (txt_bird_yearly != null) {
                txt_bird_yearly.setText(this.formatter.format(yearly).toString());
            }
            totalYearly += yearly;
            totalEnergy += this.thresholds[i] * birdCounts[i];
            i++;
        }
        TextView txt_birds_dayly_total = (TextView) findCachedView(ViewIds.txt_birds_dayly_total);
        txt_birds_dayly_total.setText(getResources().getString(R.string.sum_r, this.formatter.format(totalDaily).toString()));
        TextView txt_birds_monthly_total = (TextView) findCachedView(ViewIds.txt_birds_monthly_total);
        txt_birds_monthly_total.setText(getResources().getString(R.string.sum_r, this.formatter.format(totalMonthly).toString()));
        TextView txt_birds_yearly_total = (TextView) findCachedView(ViewIds.txt_birds_yearly_total);
        txt_birds_yearly_total.setText(getResources().getString(R.string.sum_r, this.formatter.format(totalYearly).toString()));
        TextView txt_birds_total = (TextView) findCachedView(ViewIds.txt_birds_total);
        txt_birds_total.setText(getResources().getString(R.string.sum_r, String.valueOf(totalEnergy)));
    }

    private final void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(0.0f);
        }
        ActionBar actionBar2 = getSupportActionBar();
        if (actionBar2 != null) {
            actionBar2.x(R.string.app_mainmenu6);
        }
        ActionBar actionBar3 = getSupportActionBar();
        if (actionBar3 != null) {
            actionBar3.r(true);
        }
        ActionBar actionBar4 = getSupportActionBar();
        if (actionBar4 != null) {
            actionBar4.u(R.drawable.ic_back);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return false;
    }

    // Looks a view up once and keeps it by id.
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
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
        setContentView(R.layout.activity_calculator);
        setupActionBar();
        ((LinearLayout) findCachedView(ViewIds.lnr_calculator)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent event) {
                KeyboardUtils.INSTANCE.hideKeyboard(ActivityCalculator.this);
                return false;
            }
        });
        TextView edt_kolvo_bird1 = (EditText) findCachedView(ViewIds.edt_kolvo_bird1);
        edt_kolvo_bird1.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {}

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                ActivityCalculator.refresh(ActivityCalculator.this);
            }
        });
        TextView edt_kolvo_bird1_again = (EditText) findCachedView(ViewIds.edt_kolvo_bird1);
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
        TextView edt_kolvo_bird2 = (EditText) findCachedView(ViewIds.edt_kolvo_bird2);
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
        TextView edt_kolvo_bird3 = (EditText) findCachedView(ViewIds.edt_kolvo_bird3);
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
        TextView edt_kolvo_bird4 = (EditText) findCachedView(ViewIds.edt_kolvo_bird4);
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
        TextView edt_kolvo_bird5 = (EditText) findCachedView(ViewIds.edt_kolvo_bird5);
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
        ImageView img_bird1 = (ImageView) findCachedView(ViewIds.img_bird1);
        e.e_2 imageLoader1 = e.a.a(img_bird1.getContext());
        e.q.e_2 builder = new e.q.e_2(img_bird1.getContext());
        builder.a("https://birdfarm.example/images/birds/1.png");
        builder.c(img_bird1);
        imageLoader1.a(builder.b());
        ImageView img_bird2 = (ImageView) findCachedView(ViewIds.img_bird2);
        e.e_2 imageLoader2 = e.a.a(img_bird2.getContext());
        e.q.e_2 builder2 = new e.q.e_2(img_bird2.getContext());
        builder2.a("https://birdfarm.example/images/birds/2.png");
        builder2.c(img_bird2);
        imageLoader2.a(builder2.b());
        ImageView img_bird3 = (ImageView) findCachedView(ViewIds.img_bird3);
        e.e_2 imageLoader3 = e.a.a(img_bird3.getContext());
        e.q.e_2 builder3 = new e.q.e_2(img_bird3.getContext());
        builder3.a("https://birdfarm.example/images/birds/3.png");
        builder3.c(img_bird3);
        imageLoader3.a(builder3.b());
        ImageView img_bird4 = (ImageView) findCachedView(ViewIds.img_bird4);
        e.e_2 imageLoader4 = e.a.a(img_bird4.getContext());
        e.q.e_2 builder4 = new e.q.e_2(img_bird4.getContext());
        builder4.a("https://birdfarm.example/images/birds/4.png");
        builder4.c(img_bird4);
        imageLoader4.a(builder4.b());
        ImageView img_bird5 = (ImageView) findCachedView(ViewIds.img_bird5);
        e.e_2 imageLoader5 = e.a.a(img_bird5.getContext());
        e.q.e_2 builder5 = new e.q.e_2(img_bird5.getContext());
        builder5.a("https://birdfarm.example/images/birds/5.png");
        builder5.c(img_bird5);
        imageLoader5.a(builder5.b());
    }
}
