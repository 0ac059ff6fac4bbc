/*
 * Checks the main screen's four bottom tabs and the article screen against the test backend:
 * slides and page HTML on home, paged and refreshable articles, the payouts list, the support page
 * and an article's countdown. open() stores the activity in the shared main field, which tab() and
 * select() read, so it must run before them. Tabs are found by the fragment tags 1 to 4 and
 * switched through the bottom bar, with the main looper idled after each switch. Several tests set
 * backend.down to fail requests and then check the reload flags kept in Settings.
 */
package com.example.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.many.hennery.R;

/** Jobs 6 to 10: the home, articles, payouts and support tabs, and the article screen. */
public class NewsTest extends AppTest {
    /**
     * Set by open() or directly by a test; tab() and select() read it.
     */
    private ActivityMain main;

    private ActivityMain open() {
        signIn();
        main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        return main;
    }

    private View tab(String tag) {
        // Tags 1 to 4 are home, articles, payouts and support; a tag whose fragment was never
        // added gives a null fragment and a NullPointerException here.
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private void select(int id) {
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(id);
        // Idling applies the fragment transaction, so the tab is shown before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void homeTabShowsSlidesAndHtmlAndASlideOpensItsArticle() {
        open();
        RecyclerView slides = tab("1").findViewById(R.id.slider_recycler);
        // Waits for both slides to be bound and laid out, so getChildAt(0) is a real card.
        waitFor(() -> slides.getAdapter().getItemCount() == 2 && slides.getChildCount() > 0);
        assertTrue(text(tab("1"), R.id.web_main).contains("Текст страницы main."));
        assertEquals("Новость 1", text(slides.getChildAt(0), R.id.slider_text));
        // A slide's click starts ActivityArticle with that slide's article_id, here 1.
        slides.getChildAt(0).performClick();
        Intent article = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityArticle.class.getName(), article.getComponent().getClassName());
        assertEquals("1", article.getStringExtra("article_id"));
    }

    @Test
    public void homeTabShownAgainAfterItsBadgeShowsTheReplysSlidesOnce() throws Exception {
        // An extra tab_main of 1 in the reply makes the home tab set tab_main_reload.
        backend.extra.put("tab_main", 1);
        open();
        RecyclerView slides = tab("1").findViewById(R.id.slider_recycler);
        waitFor(() -> slides.getAdapter().getItemCount() == 2 && Settings.Companion.getSettings().optBoolean("tab_main_reload"));
        TextView html = tab("1").findViewById(R.id.web_main);
        // Kept for a reference comparison: a new text object means the page was loaded again.
        CharSequence firstPage = html.getText();
        select(R.id.navigation_articles);
        select(R.id.navigation_home);
        waitFor(() -> html.getText() != firstPage);
        // Two page requests, one at open and one when the tab is shown again, while the slides
        // stay at two rather than being added twice.
        assertEquals(2, requests(backend, "/s1?page=main"));
        assertEquals(2, slides.getAdapter().getItemCount());
    }

    @Test
    public void aFailedHomeOrSupportTabReloadsOnceWhenShownAgain() throws Exception {
        signIn();
        // With the backend down both tabs fail, which sets their reload flags.
        backend.down = true;
        main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        waitFor(() -> Settings.Companion.getSettings().optBoolean("tab_main_reload")
                && Settings.Companion.getSettings().optBoolean("tab_support_reload"));
        backend.down = false;
        // Clears the log so the counts below include only requests made after recovery.
        backend.requests.clear();
        select(R.id.navigation_support);
        waitFor(() -> text(tab("4"), R.id.web_to_text).contains("Текст страницы faq."));
        // A successful reload clears the flag, so later shows do not fetch again.
        assertFalse(Settings.Companion.getSettings().getBoolean("tab_support_reload"));
        select(R.id.navigation_home);
        waitFor(() -> text(tab("1"), R.id.web_main).contains("Текст страницы main."));
        assertFalse(Settings.Companion.getSettings().getBoolean("tab_main_reload"));
        select(R.id.navigation_support);
        select(R.id.navigation_home);
        // Showing both tabs again must not fetch: each page was requested once since the log was
        // cleared.
        assertEquals(1, requests(backend, "/s1?page=faq"));
        assertEquals(1, requests(backend, "/s1?page=main"));
    }

    /** The articles tab's list, once it shows the first page. */
    private RecyclerView articles() {
        open();
        select(R.id.navigation_articles);
        RecyclerView list = tab("2").findViewById(R.id.recyclerView);
        // The first page holds 5 articles.
        waitFor(() -> list.getAdapter().getItemCount() == 5 && list.getChildCount() > 0);
        return list;
    }

    @Test
    public void articlesTabPagesOnScrollUpToTotalPagesAndRefreshRestarts() {
        RecyclerView list = articles();
        // The first card is an event that has not started, so it shows the waiting status and its
        // countdown.
        assertEquals("Начнётся через:", text(list.getChildAt(0), R.id.article_status));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.lnr_countdown).getVisibility());
        // Reaching the last item of page 1 loads page 2, giving 10 items; reaching item 9 must not
        // request page 3, because the reply's totalPages stops paging after 2.
        list.scrollToPosition(4);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        list.scrollToPosition(9);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("no page past totalPages", 0, requests(backend, "/s23?page=3"));

        SwipeRefreshLayout refresh = tab("2").findViewById(R.id.swipeRefresh);
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Counted just before the pull, so the refresh must add exactly one page 1 request.
        int firstPages = requests(backend, "/s23?page=1");
        pull(refresh);
        waitFor(() -> requests(backend, "/s23?page=1") == firstPages + 1 && !refresh.isRefreshing());
        // A refresh starts over, so the list holds page 1's 5 items again.
        assertEquals(5, list.getAdapter().getItemCount());

        list.getChildAt(0).performClick();
        assertEquals("1", shadowOf(main).getNextStartedActivity().getStringExtra("article_id"));
    }

    /** SwipeRefreshLayout calls its listener when the user pulls; this stands in for the pull. */
    private static void pull(SwipeRefreshLayout refresh) {
        // Set first so that a later wait for !isRefreshing shows that the listener ended the
        // refresh.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) org.robolectric.util.ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
    }

    @Test
    public void refreshWhileALaterPageLoadsStartsAgainFromPageOne() {
        RecyclerView list = articles();
        int firstPages = requests(backend, "/s23?page=1");
        // A far scroll reaches the end and starts loading page 2, and the pull follows while that
        // load may still be running.
        list.scrollBy(0, 100000);
        SwipeRefreshLayout refresh = tab("2").findViewById(R.id.swipeRefresh);
        pull(refresh);
        // Page 2 is asked once and page 1 once more, and the list ends with page 1's 5 items and
        // article 1 first, so the page 2 reply is not appended after the restart.
        waitFor(() -> requests(backend, "/s23?page=2") == 1 && requests(backend, "/s23?page=1") == firstPages + 1
                && list.getAdapter().getItemCount() == 5 && !refresh.isRefreshing());
        assertEquals("1", text(list.getChildAt(0), R.id.article_id));
    }

    @Test
    public void aCardBoundToAnotherArticleLoadsItsPictureAndDropsTheOldCountdown() {
        RecyclerView list = articles();
        // Position 0 is the event card with a running countdown.
        RecyclerView.ViewHolder card = list.findViewHolderForAdapterPosition(0);
        ImageView picture = card.itemView.findViewById(R.id.article_picture);
        waitFor(() -> picture.getDrawable() != null);
        Drawable eventPicture = picture.getDrawable();
        // The list lays out nothing more, so the card stays as the adapter binds it, as when it is recycled.
        list.suppressLayout(true);
        // Binding position 4's data into the same holder acts like recycling; the picture must
        // change to the new article's.
        list.getAdapter().bindViewHolder(card, 4);
        TextView seconds = card.itemView.findViewById(R.id.cnt_seconds);
        // Cleared so that a countdown still running for the old article would visibly write the
        // seconds again within the 2 s below.
        seconds.setText("");
        waitFor(() -> picture.getDrawable() != null && picture.getDrawable() != eventPicture);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("", seconds.getText().toString());
    }

    @Test
    public void payoutsTabListsThePayouts() {
        open();
        select(R.id.navigation_payouts);
        ListView payouts = tab("3").findViewById(R.id.list_payouts);
        waitFor(() -> payouts.getAdapter() != null);
        assertEquals("Последние выплаты", text(tab("3"), R.id.list_payouts_title));
        assertEquals(2, payouts.getAdapter().getCount());
        View row = payouts.getAdapter().getView(0, null, payouts);
        assertEquals("150 ₽", text(row, R.id.txt_journal_sum));
        assertEquals("1002", text(row, R.id.txt_journal_type));
    }

    /**
     * Signs in before setup and opens the article with the given id.
     */
    private ActivityArticle article(String id) {
        signIn();
        return Robolectric.buildActivity(ActivityArticle.class, new Intent().putExtra("article_id", id)).setup().get();
    }

    @Test
    public void articleScreenShowsTheEventWithItsCountdown() {
        ActivityArticle article = article("1");
        waitFor(() -> text(article.getWindow().getDecorView(), R.id.article_title).length() > 0);
        View screen = article.getWindow().getDecorView();
        assertEquals("Статья 1", text(screen, R.id.article_title));
        assertEquals("2026-12-16", text(screen, R.id.article_date));
        assertTrue(text(screen, R.id.article_text).contains("Текст статьи 1."));
        assertEquals("Начнётся через:", text(screen, R.id.article_status));
        // One second lets the countdown tick and show its days field as 00.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lnr_countdown).getVisibility());
        assertEquals("00", text(screen, R.id.cnt_days));
        waitFor(() -> ((ImageView) screen.findViewById(R.id.article_picture)).getDrawable() != null);
    }

    @Test
    public void leavingAnEventArticleStopsItsCountdown() {
        signIn();
        ActivityController<ActivityArticle> controller = Robolectric.buildActivity(ActivityArticle.class,
                new Intent().putExtra("article_id", "1")).setup();
        View screen = controller.get().getWindow().getDecorView();
        waitFor(() -> text(screen, R.id.article_status).length() > 0);
        // After the activity is torn down, the seconds field, once cleared, must stay empty for 2
        // s, so no timer writes after destroy.
        controller.pause().stop().destroy();
        TextView seconds = screen.findViewById(R.id.cnt_seconds);
        seconds.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("", seconds.getText().toString());
    }

    @Test
    public void anEventWithoutTimesHasEnded() {
        // Article 2 from the backend has no event times, which the screen shows as finished.
        ActivityArticle article = article("2");
        waitFor(() -> text(article.getWindow().getDecorView(), R.id.article_status).length() > 0);
        assertEquals("Завершено", text(article.getWindow().getDecorView(), R.id.article_status));
    }

    @Test
    public void aFailedArticleClosesTheScreen() {
        signIn();
        backend.down = true;
        ActivityArticle article = Robolectric.buildActivity(ActivityArticle.class,
                new Intent().putExtra("article_id", "1")).setup().get();
        // A failed load must finish the activity.
        waitFor(article::isFinishing);
    }
}
