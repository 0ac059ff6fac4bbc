/*
 * Shows one article fetched by the id passed in the launching intent. onCreate sets the layout and
 * action bar, then requests the article JSON. On success, a fill routine is registered as
 * AdManager.helper's dismiss callback and the response is handed to that helper; when the routine
 * runs, it fills the title, date, HTML body and picture. Event articles also get a status line
 * from their start and end times, which can start a per-second countdown held in a field so
 * onDestroy can cancel it. Views are looked up through a per-activity cache keyed by id.
 */
package com.example.myapplication;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;

import com.many.hennery.R;

import coil.Coil;
import coil.ImageLoader;
import coil.request.LoadRequest;
import coil.request.LoadRequestBuilder;
import coil.request.RequestBuilder;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import app.html.ErrorCallback;
import app.html.HtmlImageGetter;
import app.html.HttpRequest;
import app.html.JsonResponseCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class ActivityArticle extends AppCompatActivity {
    /**
     * Created lazily by findViewCached on its first call; maps a view id to the View found for it.
     */
    private HashMap viewCache;
    // The event's countdown, stopped when the screen is destroyed.
    private CountDownTimer countdown;

    /**
     * Static accessor that reads the private locale field of the given activity.
     */
    public static final Locale getLocale(ActivityArticle article) {
        return article.locale;
    }

    /**
     * Static bridge to computeEventStatus that the local fill class calls with the outer activity;
     * both checked exceptions pass straight through.
     */
    public static final String getEventStatus(ActivityArticle article, JSONObject object) throws ParseException, JSONException {
        return article.computeEventStatus(object);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable error) throws T {
        // Erasure makes this cast unchecked, so the original throwable leaves unchanged. The
        // RuntimeException return type lets callers write throw sneakyThrow(e), so the compiler
        // treats the branch as ending.
        throw (T) error;
    }

    /**
     * A successful response defers filling the views to a callback, and any error closes the
     * screen; the trailing argument is passed as null.
     */
    private final void loadArticle(final String id) {
        new HttpRequest(
                this,
                "https://articles.example/s2?id=" + id,
                new JsonResponseCallback() {
                    @Override
                    public void onResponse(final JSONObject response) {
                        // Extends Kotlin's Lambda with arity 0 and implements Function0, so it can
                        // be passed wherever a no-argument Kotlin function returning Unit is
                        // expected; invoke simply runs fillViews.
                        class ArticleFill extends Lambda<Unit> implements Function0<Unit> {
                            ArticleFill() {
                                super(0);
                            }

                            public final void fillViews() {
                                try {
                                    // Clears the dismiss callback, which at this point holds this
                                    // same object, before any view work starts.
                                    AdManager.helper.setDismissCallback(null);
                                    // The article field holds JSON as text, so it is parsed a
                                    // second time; getString throws JSONException for any missing
                                    // key, and that exception is rethrown unchecked below.
                                    JSONObject article = new JSONObject(response.getString("article"));
                                    TextView article_title = (TextView) findViewCached(R.id.article_title);
                                    article_title.setText(article.getString("title"));
                                    TextView article_date = (TextView) findViewCached(R.id.article_date);
                                    article_date.setText(article.getString("date"));
                                    TextView article_text = (TextView) findViewCached(R.id.article_text);
                                    TextView article_text2 = (TextView) findViewCached(R.id.article_text);
                                    // The body HTML becomes spanned text, with its images resolved
                                    // by an HtmlImageGetter bound to the same text view; the link
                                    // movement method set next makes links in the body clickable.
                                    article_text.setText(HtmlCompat.fromHtml(article.getString("full_text"), 256, new HtmlImageGetter(article_text2), null));
                                    TextView article_text3 = (TextView) findViewCached(R.id.article_text);
                                    article_text3.setMovementMethod(LinkMovementMethod.getInstance());
                                    ImageView article_picture = (ImageView) findViewCached(R.id.article_picture);
                                    String picture = article.getString("picture");
                                    Context context = article_picture.getContext();
                                    ImageLoader imageLoader = Coil.imageLoader(context);
                                    LoadRequest.Companion requestDefaults = LoadRequest.Companion;
                                    Context context1 = article_picture.getContext();
                                    // Coil request that uses the picture URL string as data and
                                    // the image view as target, run on the shared image loader of
                                    // the view's context.
                                    RequestBuilder<LoadRequestBuilder> builder = new LoadRequestBuilder(context1);
                                    builder.data(picture);
                                    LoadRequestBuilder request = (LoadRequestBuilder) builder;
                                    request.target(article_picture);
                                    imageLoader.execute(request.build());
                                    // Only articles of type "event" get a status, and computing
                                    // that status can also start the countdown as a side effect.
                                    if ("event".equals(article.getString("type"))) {
                                        TextView article_status = (TextView) findViewCached(R.id.article_status);
                                        article_status.setText(getEventStatus(ActivityArticle.this, article));
                                    }
                                } catch (JSONException | ParseException error) {
                                    // A JSON or date-parse failure leaves fillViews as an
                                    // unchecked throw, out through invoke.
                                    throw sneakyThrow(error);
                                }
                            }

                            @Override
                            public Unit invoke() {
                                fillViews();
                                return Unit.INSTANCE;
                            }
                        }

                        // The fill is registered before the response is handed over; the views are
                        // not filled here, only when this callback is invoked.
                        AdManager.helper.setDismissCallback(new ArticleFill());
                        AdManager.helper.handleResponse(response, ActivityArticle.this);
                    }
                },
                new ErrorCallback() {
                    @Override
                    public void onError(String error) {
                        // Any request error closes the activity.
                        ActivityArticle.this.finish();
                    }
                },
                null
        );
    }

    /**
     * Each step re-fetches the action bar and checks it for null, so without one every step is
     * skipped: no shadow, the tab title, and an up arrow with a custom icon.
     */
    private final void setupActionBar() {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setElevation(0.0f);
        }
        ActionBar supportActionBar2 = getSupportActionBar();
        if (supportActionBar2 != null) {
            supportActionBar2.setTitle(R.string.app_tab2);
        }
        ActionBar supportActionBar3 = getSupportActionBar();
        if (supportActionBar3 != null) {
            supportActionBar3.setDisplayHomeAsUpEnabled(true);
        }
        ActionBar supportActionBar4 = getSupportActionBar();
        if (supportActionBar4 != null) {
            supportActionBar4.setHomeAsUpIndicator(R.drawable.ic_back);
        }
    }

    // Shows the countdown panels and updates days, hours, minutes and seconds until the given date.
    private final void startCountdown(final Date date) {
        // Time left until the target date, used as the timer's total length with a one-second
        // interval.
        long diffDate = date.getTime() - new Date().getTime();
        LinearLayout lnr_countdown = (LinearLayout) findViewCached(R.id.lnr_countdown);
        // 0 is View.VISIBLE; onFinish below uses 8, which is View.GONE.
        lnr_countdown.setVisibility(0);
        LinearLayout lnr_countdown2 = (LinearLayout) findViewCached(R.id.lnr_countdown2);
        lnr_countdown2.setVisibility(0);
        countdown = new CountDownTimer(diffDate, 1000) {
            @Override
            public void onFinish() {
                // On finish, both panels are hidden and the status reads as ended, whether the
                // timer was counting to the start or the end.
                LinearLayout lnr_countdown = (LinearLayout) findViewCached(R.id.lnr_countdown);
                lnr_countdown.setVisibility(8);
                LinearLayout lnr_countdown2 = (LinearLayout) findViewCached(R.id.lnr_countdown2);
                lnr_countdown2.setVisibility(8);
                TextView article_status = (TextView) findViewCached(R.id.article_status);
                article_status.setText(getString(R.string.app_event_ended));
            }

            @Override
            public void onTick(long millis) {
                // Recomputed from the clock rather than from millis, then split by division and
                // remainder. For example, 90061000 ms gives 1 day, leaves 3661000, which gives 1
                // hour, leaves 61000, which gives 1 minute and 1 second, so every field shows
                // "01".
                long differenceDate = date.getTime() - new Date().getTime();
                long secondsInMilli = 1000;
                long minutesInMilli = secondsInMilli * 60;
                long hoursInMilli = minutesInMilli * 60;
                long daysInMilli = hoursInMilli * 24;
                long elapsedDays = differenceDate / daysInMilli;
                differenceDate = differenceDate % daysInMilli;
                long elapsedHours = differenceDate / hoursInMilli;
                differenceDate = differenceDate % hoursInMilli;
                long elapsedMinutes = differenceDate / minutesInMilli;
                differenceDate = differenceDate % minutesInMilli;
                long elapsedSeconds = differenceDate / secondsInMilli;
                Object[] args = new Object[] { elapsedDays };
                TextView cnt_days = (TextView) findViewCached(R.id.cnt_days);
                // %02d pads to at least two digits with the activity's locale; 120 days shows as
                // "120".
                String format = String.format(locale, "%02d", Arrays.copyOf(args, args.length));
                cnt_days.setText(format);
                TextView cnt_hours = (TextView) findViewCached(R.id.cnt_hours);
                String format2 = String.format(locale, "%02d", Arrays.copyOf(new Object[] { Long.valueOf(elapsedHours) }, 1));
                cnt_hours.setText(format2);
                TextView cnt_minutes = (TextView) findViewCached(R.id.cnt_minutes);
                String format3 = String.format(locale, "%02d", Arrays.copyOf(new Object[] { Long.valueOf(elapsedMinutes) }, 1));
                cnt_minutes.setText(format3);
                TextView cnt_seconds = (TextView) findViewCached(R.id.cnt_seconds);
                String format4 = String.format(locale, "%02d", Arrays.copyOf(new Object[] { Long.valueOf(elapsedSeconds) }, 1));
                cnt_seconds.setText(format4);
            }
        }.start();
    }

    /**
     * The end is checked first, so an event already over never starts a timer. If the start is
     * still ahead, the timer counts to the start; if the start has passed but the end has not, it
     * counts to the end. An empty string comes back when now equals the end exactly.
     */
    private final String computeEventStatus(JSONObject article) throws ParseException, JSONException {
        String start_time = article.getString("start_time");
        String over_time = article.getString("over_time");
        // Missing or "null" times fall back to a fixed past date.
        if (start_time.length() == 0 || StringsKt.equals(start_time, getString(R.string.app_null), true)) {
            start_time = "2019-11-01 00:00:00";
        }
        if (over_time.length() == 0 || StringsKt.equals(over_time, getString(R.string.app_null), true)) {
            over_time = "2019-11-01 00:00:00";
        }
        Date current_date = new Date();
        // Both times must match this pattern; any other text throws ParseException, which reaches
        // the caller.
        Date start_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale).parse(start_time);
        Date over_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale).parse(over_time);
        if (current_date.after(over_date)) {
            String string = getString(R.string.app_event_ended);
            return string;
        }
        if (start_date != null && current_date.before(start_date)) {
            startCountdown(start_date);
            String string2 = getString(R.string.app_event_starts);
            return string2;
        }
        if (over_date != null && current_date.before(over_date)) {
            startCountdown(over_date);
            String string3 = getString(R.string.app_event_ends);
            return string3;
        }
        return "";
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        // Closes the activity directly instead of navigating to a parent.
        return false;
    }

    /**
     * A null result is stored too, but since get then returns null again, that id is looked up
     * afresh on every call.
     */
    public View findViewCached(int n) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View)viewCache.get(n);
        if (view == null) {
            view = findViewById(n);
            viewCache.put(n, view);
        }
        return view;
    }

    /**
     * The "ru" locale, set by the field initializer before onCreate runs; it is used both for
     * parsing dates and for formatting the countdown digits.
     */
    private final Locale locale = new Locale("ru");

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before the article loads, because the fill routine reads
        // these views.
        setContentView(R.layout.activity_article);
        setupActionBar();
        // A missing extra is concatenated into the request as the text "null".
        loadArticle(getIntent().getStringExtra("article_id"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further ticks from touching views after destroy; the field stays null when no
        // countdown was started.
        if (countdown != null) {
            countdown.cancel();
        }
    }
}
