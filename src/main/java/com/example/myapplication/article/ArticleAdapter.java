/*
 * Shows a list of Article entries in a RecyclerView, where a null entry is drawn as a loading
 * spinner and a non-null one as an article card. Tapping a card opens ActivityArticle with the id
 * that was last bound into the card. For cards of type "event", getStatusText compares the start
 * and end dates with the current time and picks a status string. It may then call showCountdown,
 * which starts a one-second CountDownTimer that fills the day, hour, minute and second fields.
 * That timer is kept on the holder so the next bind of the same holder can cancel it.
 */
package com.example.myapplication.article;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.myapplication.ActivityArticle;
import com.many.hennery.R;

import coil.Coil;
import coil.ImageLoader;
import coil.request.LoadRequestBuilder;
import coil.request.RequestBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class ArticleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Stored as passed in. Null entries act as spinner placeholders, and getItemViewType and
     * getItemCount read it directly.
     */
    private final List<Article> articles;
    private final Context context;
    /**
     * Used both to parse event dates and to format the countdown digits.
     */
    private final Locale locale;

    /**
     * Holder for the spinner row that stands in for a null list entry.
     */
    public static final class ProgressViewHolder extends RecyclerView.ViewHolder {

        public final ProgressBar getProgressBar() {
            return this.progressBar;
        }

        private ProgressBar progressBar;

        /**
         * findViewById returns null if the layout lacks progress_bar, which is why
         * onBindViewHolder checks the bar before using it.
         */
        public ProgressViewHolder(View view) {
            super(view);
            this.progressBar = (ProgressBar)view.findViewById(R.id.progress_bar);
        }
    }

    /**
     * An inner class rather than static, so the click listener can reach the adapter's context to
     * start the activity.
     */
    public final class ArticleViewHolder extends RecyclerView.ViewHolder {
        // The countdown of the event that this card shows, if any.
        CountDownTimer countdown;

        public ArticleViewHolder(final View view) {
            super(view);
            // The listener is set once per holder and reads the id from the article_id text at
            // click time. After the holder is recycled, a tap therefore opens whichever article
            // was bound last.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clickedView) {
                    Intent intent = new Intent(ArticleAdapter.this.context, ActivityArticle.class);
                    TextView articleIdView = (TextView)view.findViewById(R.id.article_id);
                    intent.putExtra("article_id", articleIdView.getText().toString());
                    ArticleAdapter.this.context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Null maps to 0 (spinner) and anything else to 1 (card). onCreateViewHolder relies on
        // exactly these two values.
        return this.articles.get(position) != null?1:0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof ArticleViewHolder) {
            final Article article = this.articles.get(position);
            if(article != null) {
                final ArticleViewHolder articleViewHolder = (ArticleViewHolder)holder;
                ImageView articlePicture = (ImageView)articleViewHolder.itemView.findViewById(R.id.article_picture);
                // The picture is loaded while the view has none, or another article's.
                if(articlePicture.getDrawable() == null || !article.getImageUrl().equals(articlePicture.getTag())) {
                    ImageView pictureView = (ImageView)articleViewHolder.itemView.findViewById(R.id.article_picture);
                    String url = article.getImageUrl();
                    // Coil loads the URL into the view asynchronously, so the picture may appear
                    // after bind returns.
                    ImageLoader imageLoader = Coil.imageLoader(pictureView.getContext());
                    RequestBuilder<LoadRequestBuilder> requestBuilder = new LoadRequestBuilder(pictureView.getContext());
                    requestBuilder.data(url);
                    LoadRequestBuilder loadRequestBuilder = (LoadRequestBuilder)requestBuilder;
                    loadRequestBuilder.target(pictureView);
                    imageLoader.execute(loadRequestBuilder.build());
                    // Tagging the view with its URL lets a later bind of the same article skip
                    // reloading the picture.
                    pictureView.setTag(url);
                }
                // A recycled holder may still have a timer running for its previous article.
                // Without this cancel, the old timer would keep overwriting the counters and
                // status.
                if(articleViewHolder.countdown != null) {
                    articleViewHolder.countdown.cancel();
                }

                ((LinearLayout)articleViewHolder.itemView.findViewById(R.id.lnr_countdown)).setVisibility(8);
                ((LinearLayout)articleViewHolder.itemView.findViewById(R.id.lnr_countdown2)).setVisibility(8);
                ((TextView)articleViewHolder.itemView.findViewById(R.id.article_id)).setText(article.getId());
                ((TextView)articleViewHolder.itemView.findViewById(R.id.article_date)).setText(article.getDate());
                ((TextView)articleViewHolder.itemView.findViewById(R.id.article_title)).setText(article.getTitle());
                ((TextView)articleViewHolder.itemView.findViewById(R.id.article_short_text)).setText(article.getShortText());
                // For an event, getStatusText may make the countdown rows visible again after they
                // were hidden just above.
                if("event".equals(article.getType())) {
                    ((TextView)articleViewHolder.itemView.findViewById(R.id.article_status)).setText(this.getStatusText(article, articleViewHolder));
                } else {
                    ((TextView)articleViewHolder.itemView.findViewById(R.id.article_status)).setText("");
                }
            }
            return;
        }

        // The cast holds because onCreateViewHolder creates only ProgressViewHolder for any view
        // type other than 1.
        ProgressBar progressBar = ((ProgressViewHolder)holder).getProgressBar();
        if(progressBar != null) {
            progressBar.setIndeterminate(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Must agree with getItemViewType: 1 inflates the card layout, and any other value
        // inflates the spinner row.
        if(viewType == 1) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_article, viewGroup, false);
            viewHolder = new ArticleViewHolder(view);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.progressbar_item, viewGroup, false);
            viewHolder = new ProgressViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return this.articles.size();
    }

    /**
     * Picks the event status and, while the event is pending or running, starts a countdown. For
     * example, with start 10:00, end 12:00 and now 11:00, now is neither after the end nor before
     * the start but is before the end. The result is a one-hour countdown to the end and the
     * app_event_ends text. A missing date is written back into the Article as a past timestamp, so
     * an event with neither date shows as ended.
     */
    private final String getStatusText(Article article, ArticleViewHolder holder) {
        try {
            if(article.getStartDate() == null || article.getStartDate().equalsIgnoreCase(this.context.getString(R.string.app_null))) {
                article.setStartDate("2019-11-01 00:00:00");
            }

            if(article.getEndDate() == null || article.getEndDate().equalsIgnoreCase(this.context.getString(R.string.app_null))) {
                article.setEndDate("2019-11-01 00:00:00");
            }

            Date nowDate = new Date();

            // A new SimpleDateFormat is made on each call instead of sharing one, because the
            // class keeps mutable parsing state.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", this.locale);
            Date strToDateStart = simpleDateFormat.parse(article.getStartDate());
            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", this.locale);
            Date strToDateEnd = simpleDateFormat2.parse(article.getEndDate());
            // The end date is checked first, so any time after the end gives "ended" whatever the
            // start is. If now equals the end exactly, no branch matches and the status is empty.
            if(!nowDate.after(strToDateEnd)) {
                if(nowDate.before(strToDateStart)) {
                    this.showCountdown(strToDateStart, holder);
                    return this.context.getString(R.string.app_event_starts);
                } else {
                    if(nowDate.before(strToDateEnd)) {
                        this.showCountdown(strToDateEnd, holder);
                        return this.context.getString(R.string.app_event_ends);
                    } else {
                        return "";
                    }
                }
            } else {
                return this.context.getString(R.string.app_event_ended);
            }
        } catch (ParseException exception) {
            // A malformed date string surfaces as the ParseException itself and propagates out of
            // onBindViewHolder.
            throw sneakyThrow(exception);
        }
    }

    // Rethrows a checked exception without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the checked exception is thrown unchanged. The
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }

    private final void showCountdown(final Date countDown, final ArticleViewHolder holder) {
        // Both callers reach this only while now is before the target date, so the timer length is
        // positive at that moment.
        long diff = countDown.getTime() - (new Date()).getTime();
        LinearLayout lnr_countdown = (LinearLayout)holder.itemView.findViewById(R.id.lnr_countdown);
        lnr_countdown.setVisibility(0);
        LinearLayout lnr_countdown2 = (LinearLayout)holder.itemView.findViewById(R.id.lnr_countdown2);
        lnr_countdown2.setVisibility(0);
        // Ticks every 1000 ms. onTick recomputes the remaining time from the clock and the target
        // date instead of using millisUntilFinished.
        holder.countdown = (new CountDownTimer(diff, 1000L) {
            @Override
            public void onFinish() {
                // When the timer runs out, both countdown rows are hidden and the status is set to
                // the app_event_ended text.
                LinearLayout countdownLayout = (LinearLayout)holder.itemView.findViewById(R.id.lnr_countdown);
                int gone = 8;
                countdownLayout.setVisibility(gone);
                countdownLayout = (LinearLayout)holder.itemView.findViewById(R.id.lnr_countdown2);
                countdownLayout.setVisibility(gone);
                TextView statusView = (TextView)holder.itemView.findViewById(R.id.article_status);
                statusView.setText(ArticleAdapter.this.context.getString(R.string.app_event_ended));
            }

            @Override
            public void onTick(long millisUntilFinished) {
                long diff = countDown.getTime() - (new Date()).getTime();
                // The remaining milliseconds are split into whole days, hours, minutes and
                // seconds, each taken from the previous remainder. For example, 90061000 ms gives
                // 1 day with 3661000 left, then 1 hour with 61000 left, then 1 minute with 1000
                // left, then 1 second.
                long unitMillis = 1000 * 60 * 60 * 24L;
                long days = diff / unitMillis;
                long offsetDays = diff - unitMillis * days;
                unitMillis = (long)1000 * 60 * 60L;
                long hours = offsetDays / unitMillis;
                long offsetHours = offsetDays - unitMillis * hours;
                unitMillis = (long)1000 * 60L;
                long minutes = offsetHours / unitMillis;
                long offsetMinutes = offsetHours - unitMillis * minutes;
                long seconds = offsetMinutes / (long)1000;
                Object[] dayArgs = new Object[]{days};
                TextView daysView = (TextView)holder.itemView.findViewById(R.id.cnt_days);
                Locale formatLocale = ArticleAdapter.this.locale;
                // %02d pads to at least two digits, so 5 shows as 05 and a day count above 99
                // shows all its digits.
                String format = "%02d";
                String text = String.format(formatLocale, format, Arrays.copyOf(dayArgs, dayArgs.length));
                daysView.setText(text);
                TextView hoursView = (TextView)holder.itemView.findViewById(R.id.cnt_hours);
                Object[] args = new Object[]{hours};
                formatLocale = ArticleAdapter.this.locale;
                format = "%02d";
                text = String.format(formatLocale, format, Arrays.copyOf(args, args.length));
                hoursView.setText(text);
                TextView minutesView = (TextView)holder.itemView.findViewById(R.id.cnt_minutes);
                args = new Object[]{minutes};
                formatLocale = ArticleAdapter.this.locale;
                format = "%02d";
                text = String.format(formatLocale, format, Arrays.copyOf(args, args.length));
                minutesView.setText(text);
                TextView secondsView = (TextView)holder.itemView.findViewById(R.id.cnt_seconds);
                args = new Object[]{seconds};
                formatLocale = ArticleAdapter.this.locale;
                format = "%02d";
                text = String.format(formatLocale, format, Arrays.copyOf(args, args.length));
                secondsView.setText(text);
            }
        }).start();
    }

    public ArticleAdapter(List<Article> articles, Context context) {
        super();
        this.articles = articles;
        this.context = context;
        // Fixed to Russian whatever the device setting is, so every bind parses and formats the
        // same way.
        this.locale = new Locale("ru");
    }
}
