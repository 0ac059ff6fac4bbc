/*
 * Binds a list of slides to a RecyclerView, where null entries stand for loading rows.
 * getItemViewType maps null to type 0 and any slide to type 1. onCreateViewHolder inflates a
 * progress row or a slide card from that type, and onBindViewHolder fills whichever holder it
 * receives. A card loads its image through Coil, writes the title into the slider_id view and
 * renders the text as HTML. Tapping a card starts ActivityArticle and passes that view's text as
 * the article id.
 */
package com.example.myapplication.slider;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.example.myapplication.ActivityArticle;
import com.many.hennery.R;

import app.html.HtmlImageGetter;

import coil.Coil;
import coil.ImageLoader;
import coil.request.LoadRequestBuilder;

import java.util.List;

public final class SlideAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * May contain nulls: for [slide, slide, null] the count is 3, the types are 1, 1, 0, and the
     * last row shows a spinner.
     */
    private final List<Slide> slides;
    /**
     * Also used by SlideHolder's click listener to start the article screen.
     */
    private final Context context;

    public SlideAdapter(List<Slide> slides, Context context) {
        this.slides = slides;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is shown as a loading row
        return slides.get(position) == null ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return slides.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Dispatches on the holder's class, which onCreateViewHolder chose from the view type of
        // this position.
        if (viewHolder instanceof ProgressHolder) {
            ProgressBar progressBar = ((ProgressHolder) viewHolder).getProgressBar();
            // Null when the inflated layout has no progress_bar view.
            if (progressBar != null) {
                progressBar.setIndeterminate(true);
            }
        } else if (viewHolder instanceof SlideHolder) {
            Slide slide = slides.get(position);
            // A null slide leaves this card showing whatever it was last bound with.
            if (slide != null) {
                String imageUrl = slide.getImageUrl();
                ImageView imageView = (ImageView) viewHolder.itemView.findViewById(R.id.slider_image);
                ImageLoader imageLoader = Coil.imageLoader(imageView.getContext());
                LoadRequestBuilder request = new LoadRequestBuilder(imageView.getContext());
                request.data(imageUrl);
                request.target(imageView);
                imageLoader.execute(request.build());

                ((TextView) viewHolder.itemView.findViewById(R.id.slider_id)).setText(slide.getTitle());
                // The title goes into slider_id, whose text the click listener reads back as the
                // article id. The body is parsed as HTML with an image getter bound to
                // slider_text.
                CharSequence source = HtmlCompat.fromHtml(
                        slide.getText(),
                        319,
                        new HtmlImageGetter((TextView) viewHolder.itemView.findViewById(R.id.slider_text)),
                        null
                );
                ((TextView) viewHolder.itemView.findViewById(R.id.slider_text)).setText(source);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Any type other than 1 gets a progress row.
        if (viewType == 1) {
            View view =
                    LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_slide, viewGroup, false);
            viewHolder = new SlideHolder(view);
        } else {
            View view = LayoutInflater
                    .from(viewGroup.getContext())
                    .inflate(R.layout.progressbar_item, viewGroup, false);
            viewHolder = new ProgressHolder(view);
        }
        return viewHolder;
    }

    /**
     * Static because it needs nothing from the adapter.
     */
    public static final class ProgressHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        public ProgressHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        }

        public final ProgressBar getProgressBar() {
            return progressBar;
        }
    }

    /**
     * An inner class, so the click listener can use the adapter's context.
     */
    public final class SlideHolder extends RecyclerView.ViewHolder {

        public SlideHolder(final View view) {
            super(view);
            view.setOnClickListener(clicked -> {
                Intent intent = new Intent(context, ActivityArticle.class);
                // The id is whatever slider_id shows at click time, so a recycled card sends the
                // title of the slide it was bound to last.
                intent.putExtra("article_id", ((TextView) view.findViewById(R.id.slider_id)).getText().toString());
                context.startActivity(intent);
            });
        }
    }
}
