/*
 * Exercises the payments screen's three tab pages, the income calculator and the HTML image getter
 * against the test backend. page() signs in, sets up a main screen and then the payments screen,
 * selects a tab and returns the view of the fragment of the given class. It also fills the shared
 * controller and transfer fields that tests use afterwards. Clicks are checked through the
 * requests the backend logged, started intents, snackbar text and field errors, while the image
 * tests read a drawable's level, 0 for the placeholder and 1 once downloaded.
 */
package com.example.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.lang.ref.WeakReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.html.HtmlImageGetter;
import com.example.myapplication.journal.FillupFragment;
import com.example.myapplication.journal.JournalFragment;
import com.example.myapplication.journal.PayoutFragment;
import com.many.hennery.R;

/** Jobs 18 to 21 and 23: the payments screen, the income calculator and the images. */
public class PaymentsTest extends AppTest {
    /**
     * Set by page(); kept so that a test can drive the lifecycle through destroy.
     */
    private ActivityController<ActivityTransfer> controller;
    private ActivityTransfer transfer;

    private View page(int position, Class<? extends Fragment> type) {
        signIn();
        // The main screen is set up first, so the payments screen starts after it, as when the
        // drawer opens it.
        Robolectric.buildActivity(ActivityMain.class).setup();
        controller = Robolectric.buildActivity(ActivityTransfer.class).setup();
        transfer = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = transfer.findViewById(R.id.transfer_pager);
        ((TabLayout) transfer.findViewById(R.id.transfer_tab_layout)).getTabAt(position).select();
        shadowOf(Looper.getMainLooper()).idle();
        // Checks that the tab press moved the pager before looking for the page.
        assertEquals(position, pager.getCurrentItem());
        // Matches the exact class, not a subclass, among the fragments the manager holds; a
        // missing page fails with an AssertionError.
        for (Fragment fragment : transfer.getSupportFragmentManager().getFragments()) {
            if (fragment.getClass() == type) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + position);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void transferHasThreeTabsAndFillUpOpensTheReturnedLink() {
        View fillup = page(0, FillupFragment.class);
        assertEquals("Платежи", title(transfer));
        TabLayout tabs = transfer.findViewById(R.id.transfer_tab_layout);
        assertEquals("Пополнить Вывести Журнал", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " " + tabs.getTabAt(2).getText());
        assertTrue(text(fillup, R.id.fillup_description).contains("Пополнение счёта."));
        // With the sum empty, the fill-up button sends nothing to /s22.
        fillup.findViewById(R.id.btn_fillup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, requests(backend, "/s22"));
        ((EditText) fillup.findViewById(R.id.edt_fillup)).setText("100");
        fillup.findViewById(R.id.btn_fillup_payeer).performClick();
        // The link comes from the /s22 reply, so the test waits for the started intent; it opens
        // as ACTION_VIEW with the sum 100 in its query.
        waitFor(() -> shadowOf(transfer).peekNextStartedActivity() != null);
        Intent link = shadowOf(transfer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://pay.example/payeer?sum=100", link.getDataString());
        // The other button uses the same sum and opens a different link.
        fillup.findViewById(R.id.btn_fillup).performClick();
        waitFor(() -> shadowOf(transfer).peekNextStartedActivity() != null);
        assertEquals("https://pay.example/freekassa?sum=100", shadowOf(transfer).getNextStartedActivity().getDataString());
    }

    @Test
    public void payoutTakesTheWalletFromTheSpinnerAndPostsTheSum() {
        View payout = page(1, PayoutFragment.class);
        Spinner wallets = payout.findViewById(R.id.input_wallet);
        // Two wallets fill the spinner; the transfer time text and the value field's hint follow
        // the selection.
        assertEquals(2, wallets.getAdapter().getCount());
        assertEquals("QIWI", wallets.getAdapter().getItem(0));
        assertTrue(text(payout, R.id.wallet_transfer_time).contains("QIWI: до суток."));
        assertEquals("+7", text(payout, R.id.input_transfer_value));
        wallets.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(payout, R.id.wallet_transfer_time).contains("Карта: до трёх дней."));
        assertEquals("Номер карты", ((EditText) payout.findViewById(R.id.input_transfer_value)).getHint().toString());

        // With the sum empty, the sum field gets an error, a snackbar asks to fill in all fields
        // and nothing is posted to /s25.
        payout.findViewById(R.id.btn_payout).performClick();
        assertEquals("Введите сумму", ((EditText) payout.findViewById(R.id.input_transfer_sum)).getError().toString());
        assertEquals("Заполните все поля", snackbar(transfer));
        assertEquals(0, requests(backend, "/s25"));
        ((EditText) payout.findViewById(R.id.input_transfer_value)).setText("4000");
        ((EditText) payout.findViewById(R.id.input_transfer_sum)).setText("500");
        // The POST body carries type, value and summa as JSON strings; after success the sum field
        // is emptied.
        payout.findViewById(R.id.btn_payout).performClick();
        waitFor(() -> "Заявка на вывод 500 ₽ принята".equals(snackbar(transfer)));
        assertEquals("", text(payout, R.id.input_transfer_sum));
        assertTrue(backend.requests.stream().anyMatch(r -> r.startsWith("POST /s25") && r.contains("\"type\":\"card\"")
                && r.contains("\"value\":\"4000\"") && r.contains("\"summa\":\"500\"")));

        // page() runs again, signing in and building fresh activities, to reach the journal, whose
        // first row is the 500 payout just posted.
        View journal = page(2, JournalFragment.class);
        ListView list = journal.findViewById(R.id.list_transfer_jurnal);
        waitFor(() -> list.getAdapter() != null);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("500", text(row, R.id.txt_journal_sum));
        // Tapping a row shows its status as a toast.
        row.performClick();
        assertEquals("В обработке", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingThePayoutBeforeItsReplyIsNoCrash() {
        View payout = page(1, PayoutFragment.class);
        ((EditText) payout.findViewById(R.id.input_transfer_sum)).setText("500");
        payout.findViewById(R.id.btn_payout).performClick();
        // The progress bar shows while the payout request is in flight.
        View progress = transfer.findViewById(R.id.top_progressbar);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Destroys the screen before the reply; the reply must still hide the progress bar without
        // a crash, and only one request is sent.
        controller.pause().stop().destroy();
        waitFor(() -> progress.getVisibility() == View.GONE);
        assertEquals(1, requests(backend, "/s25"));
    }

    @Test
    public void calculatorCountsIncomePerBirdAndInTotal() {
        // Set up without signIn.
        ActivityCalculator calculator = Robolectric.buildActivity(ActivityCalculator.class).setup().get();
        assertEquals("Калькулятор", title(calculator));
        ((EditText) calculator.findViewById(R.id.edt_kolvo_bird1)).setText("10");
        ((EditText) calculator.findViewById(R.id.edt_kolvo_bird3)).setText("2");
        // Worked figures: 10 of bird 1 give 0.66 a day, 0.66×30 = 19.8 a month and 0.66×365 =
        // 240.9 a year; 2 of bird 3 give 3.2 a day, so the daily total is 3.86, the monthly 115.8
        // and the yearly 1408.9.
        assertEquals("0.66", text(calculator.getWindow().getDecorView(), R.id.txt_bird1_dayly));
        assertEquals("19.8", text(calculator.getWindow().getDecorView(), R.id.txt_bird1_monthly));
        assertEquals("240.9", text(calculator.getWindow().getDecorView(), R.id.txt_bird1_yearly));
        assertEquals("3.2", text(calculator.getWindow().getDecorView(), R.id.txt_bird3_dayly));
        assertEquals("3.86 ₽", text(calculator.getWindow().getDecorView(), R.id.txt_birds_dayly_total));
        assertEquals("115.8 ₽", text(calculator.getWindow().getDecorView(), R.id.txt_birds_monthly_total));
        assertEquals("1408.9 ₽", text(calculator.getWindow().getDecorView(), R.id.txt_birds_yearly_total));
        assertEquals("500 ₽", text(calculator.getWindow().getDecorView(), R.id.txt_birds_total));
        ((EditText) calculator.findViewById(R.id.edt_kolvo_bird1)).setText("");
        // An emptied field counts as zero, so the daily total falls to bird 3's 3.2.
        assertEquals("0", text(calculator.getWindow().getDecorView(), R.id.txt_bird1_dayly));
        assertEquals("3.2 ₽", text(calculator.getWindow().getDecorView(), R.id.txt_birds_dayly_total));
        // The bird picture is fetched once, from /images/birds/5.png.
        waitFor(() -> ((ImageView) calculator.findViewById(R.id.img_bird5)).getDrawable() != null);
        assertEquals(1, requests(backend, "/images/birds/5.png"));
    }

    private static Drawable image(TextView view) {
        if (!(view.getText() instanceof Spanned)) {
            return null; // the page's HTML has not come yet
        }
        // Only the first ImageSpan counts; text without spans gives null.
        ImageSpan[] images = ((Spanned) view.getText()).getSpans(0, view.length(), ImageSpan.class);
        return images.length == 0 ? null : images[0].getDrawable();
    }

    @Test
    public void anImageInAPageIsDownloadedIntoTheText() {
        ActivityWebToTextView page = Robolectric.buildActivity(ActivityWebToTextView.class,
                new Intent().putExtra("page_name", "faq")).setup().get();
        TextView text = page.findViewById(R.id.web_to_text);
        // Waits until the page's first image is in the text and at level 1, meaning downloaded.
        waitFor(() -> image(text) != null && image(text).getLevel() == 1);
        assertEquals(1, requests(backend, "/images/faq.png"));
    }

    @Test
    public void anImageShowsThePlaceholderUntilItsDownloadAndKeepsItWhenUnreachable() throws Exception {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        // Two getters on the same view: one for a host the backend serves and one for a host it
        // does not.
        Drawable image = new HtmlImageGetter(view).getDrawable("https://farm.example/images/x.png");
        Drawable lost = new HtmlImageGetter(view).getDrawable("https://unknown.example/images/x.png");
        Drawable placeholder = view.getResources().getDrawable(R.drawable.loading, null);
        // Before the download, the drawable has the placeholder's width and level 0.
        assertEquals(placeholder.getIntrinsicWidth(), image.getBounds().width());
        assertEquals(0, image.getLevel());
        waitFor(() -> image.getLevel() == 1);
        // About a second of idling and sleeping gives the unreachable load time to fail;
        // afterwards it must still be at level 0 with the placeholder's size.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(0, lost.getLevel());
        assertEquals(placeholder.getIntrinsicWidth(), lost.getBounds().width());
    }

    @Test
    public void anImageThatArrivesAfterItsTextIsGoneIsDropped() {
        // Only the weak reference holds the view, so garbage collection may clear it.
        WeakReference<TextView> text = new WeakReference<>(new TextView(RuntimeEnvironment.getApplication()));
        Drawable image = new HtmlImageGetter(text.get()).getDrawable("https://farm.example/images/x.png");
        // Runs GC up to 100 times, stopping once the reference clears.
        for (int i = 0; i < 100 && text.get() != null; i++) {
            System.gc();
        }
        assertNull(text.get());
        // After finishImageLoads, the image must still be at level 0 because its view is gone.
        finishImageLoads();
        assertEquals(0, image.getLevel());
    }
}
