/*
 * Shows a paged list of articles in a RecyclerView and fetches more pages from a JSON endpoint as
 * the user scrolls to the end. onCreateView sets up the list, a scroll listener and a
 * swipe-to-refresh listener, then asks for page 1 through loadNextPage. parseArticles handles each
 * accepted response: it appends to the articles list that the adapter shares and advances
 * currentPage. reset empties the list and starts again from page 1. It runs on pull-to-refresh,
 * and when the tab is shown again after a failed first page set the "tab_articles_reload" setting.
 */
package com.example.myapplication.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.example.myapplication.Settings;
import com.example.myapplication.article.Article;
import com.example.myapplication.article.ArticleAdapter;
import com.many.hennery.R;

import app.html.ErrorCallback;
import app.html.FinishListener;
import app.html.HttpRequest;
import app.html.JsonResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ArticlesFragment extends Fragment{

    private android.content.Context context;
    private android.view.View rootView;
    private androidx.recyclerview.widget.RecyclerView recyclerView;
    private androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipeRefresh;
    private androidx.recyclerview.widget.LinearLayoutManager layoutManager;
    /**
     * Next page number to request. It starts at 1 and parseArticles raises it by one after each
     * accepted response. A failed request leaves it unchanged, so a later call asks for the same
     * page.
     */
    private int currentPage = 1;
    /**
     * True while a request is in flight, so repeated scroll events do not start parallel requests.
     * The finish callback sets it back to false, and so does reset, which starts page 1 at once.
     */
    private boolean loading;
    /**
     * Counts the resets, so that a page asked for before the last one is not added to the list.
     */
    private int resets;
    /**
     * Page count taken from the last response; loadNextPage makes no request once currentPage
     * passes it. Before any response it is 10, and reset restores that value.
     */
    private int totalPages = 10;
    private HashMap savedViews;
    /**
     * The same list instance is handed to ArticleAdapter, so it is only changed in place (add,
     * clear) and the adapter is told of each change.
     */
    private List<Article> articles = new ArrayList<>();

    @Override
    public void onAttach(android.content.Context context){
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.tab_fragment_articles, viewGroup, false);
        this.rootView = inflate;
        androidx.fragment.app.FragmentActivity activity = this.getActivity();
        // This layout manager is also read by the scroll listener below to find the last visible
        // position.
        this.layoutManager = new androidx.recyclerview.widget.LinearLayoutManager(activity);
        View view = this.rootView;
        androidx.recyclerview.widget.RecyclerView recyclerView1 = view.findViewById(R.id.recyclerView);
        this.recyclerView = recyclerView1;
        recyclerView1.setHasFixedSize(true);
        androidx.recyclerview.widget.RecyclerView recyclerView = this.recyclerView;
        androidx.recyclerview.widget.LinearLayoutManager layoutManager = this.layoutManager;
        recyclerView.setLayoutManager(layoutManager);
        androidx.recyclerview.widget.RecyclerView recyclerView2 = this.recyclerView;
        List<Article> adapter = this.articles;
        android.content.Context context = this.context;
        recyclerView2.setAdapter(new ArticleAdapter(adapter, context));
        androidx.recyclerview.widget.RecyclerView recyclerView3 = this.recyclerView;
        recyclerView3.addOnScrollListener(new androidx.recyclerview.widget.RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(androidx.recyclerview.widget.RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // getItemCount counts every item in the adapter, not only those on screen. For
                // example, with 20 articles a load starts once position 19 is visible. With 0
                // items the check is skipped, so scrolling an empty list never triggers a load.
                int visibleItemCount = layoutManager.getItemCount();
                // Load the next page once the last item has been reached
                if (visibleItemCount > 0 && (visibleItemCount - 1) == layoutManager.findLastVisibleItemPosition()) {
                    ArticlesFragment.this.loadNextPage();
                }
            }
        });
        View view2 = this.rootView;
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipeRefreshLayout = view2.findViewById(R.id.swipeRefresh);
        this.swipeRefresh = swipeRefreshLayout;
        swipeRefreshLayout.setOnRefreshListener(new androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                ArticlesFragment.this.reset();
            }
        });
        // The first page is requested as soon as the view exists; later pages come from scrolling.
        loadNextPage();
        View view3 = this.rootView;
        return view3;
    }

    private final void parseArticles(org.json.JSONObject response) {
        try {
            totalPages = response.getInt("totalPages");
            currentPage = currentPage + 1;
            org.json.JSONArray jsonArticles = response.getJSONArray("articles");
            int count = jsonArticles.length();
            for (int i = 0; i < count; i++) {
                org.json.JSONObject jsonArticle = jsonArticles.getJSONObject(i);
                Article article = new Article();
                article.setId(jsonArticle.getString("id"));
                article.setType(jsonArticle.getString("type"));
                article.setTitle(jsonArticle.getString("title"));
                article.setImageUrl(jsonArticle.getString("picture"));
                article.setDate(jsonArticle.getString("date"));
                article.setShortText(jsonArticle.getString("short_text"));
                article.setStartDate(jsonArticle.getString("start_time"));
                article.setEndDate(jsonArticle.getString("over_time"));
                articles.add(article);
            }
            androidx.recyclerview.widget.RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                // The new items sit at the end of the list. For example, with 20 old and 10 new
                // articles the size is 30, so the inserted range starts at 30 - 10 = 20 with
                // length 10.
                int count2 = articles.size() - jsonArticles.length();
                int length = jsonArticles.length();
                adapter.notifyItemRangeInserted(count2, length);
            }
        } catch (Throwable throwable) {
            // A JSONException from any missing or mistyped key is rethrown unchecked. totalPages,
            // currentPage and any articles added before it keep their new values.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Starts the request for currentPage unless one is in flight or every page is loaded. It shows
     * the top progress bar, marks loading and records the reset count for the response check.
     */
    private final void loadNextPage() {
        if (loading) {
            return;
        }
        String url = "https://backend.example/s23?page=" + currentPage;
        // For example, with totalPages 3, pages 1 to 3 are fetched; once currentPage becomes 4,
        // further calls do nothing.
        if ((currentPage <= totalPages)) {
            View progressBar = rootView.findViewById(R.id.top_progressbar);
            progressBar.setVisibility(View.VISIBLE);
            loading = true;
            // Snapshot of resets taken now and compared with the field when the response arrives.
            final int requestResets = resets;
            android.content.Context mContext = context;
            JsonResponseCallback mResponseListener = new JsonResponseCallback() {
                @Override
                public void onResponse(org.json.JSONObject response) {
                    if (requestResets == resets) {
                        parseArticles(response);
                    }
                }
            };
            ErrorCallback mErrorListener = new ErrorCallback() {
                @Override
                public void onError(String errorMessage) {
                    try {
                        // Only a failure on the first page flags the tab for reload, and
                        // onHiddenChanged then calls reset. A failure on a later page sets
                        // nothing, but currentPage was not advanced, so the next scroll asks for
                        // that page again.
                        if ((currentPage == 1)) {
                            Settings.Companion.getSettings().put("tab_articles_reload", true);
                        }
                    } catch (Throwable throwable) {
                        throw sneakyThrow(throwable);
                    }
                }
            };
            FinishListener mFinishListener = new FinishListener() {
                @Override
                public void onFinish() {
                    // Clearing loading here lets the next scroll or refresh start a request; the
                    // refresh spinner and the progress bar are hidden too.
                    loading = false;
                    swipeRefresh.setRefreshing(false);
                    View progressBar = rootView.findViewById(R.id.top_progressbar);
                    progressBar.setVisibility(View.GONE);
                }
            };
            // No reference to the request is kept; its callbacks carry every result back into this
            // fragment.
            new HttpRequest(mContext, url, mResponseListener, mErrorListener, mFinishListener);
        }
    }

    /**
     * Empties the list and tells the adapter which range was removed before starting again from
     * page 1. Clearing loading lets the new page-1 request go out without waiting for the old one
     * to finish.
     */
    private final void reset() {
        // The size is read before clear so notifyItemRangeRemoved gets the real count, e.g. 30
        // items removed as positions 0 to 29.
        int count = articles.size();
        articles.clear();
        androidx.recyclerview.widget.RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
            adapter.notifyItemRangeRemoved(0, count);
        }
        currentPage = 1;
        // Restoring 10 lets the page-1 check in loadNextPage pass even if the last response
        // reported 0 pages.
        totalPages = 10;
        resets++;
        loading = false;
        loadNextPage();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearSavedViews();
    }

    /**
     * Clears savedViews when it exists; when it is null this does nothing.
     */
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
            // Reloads only when the fragment becomes visible while attached. The flag is cleared
            // before reset, so if page 1 fails again onError sets it for the next showing.
            if (!z && isAdded() && Settings.Companion.getSettings().getBoolean("tab_articles_reload")) {
                Settings.Companion.getSettings().put("tab_articles_reload", false);
                reset();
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
