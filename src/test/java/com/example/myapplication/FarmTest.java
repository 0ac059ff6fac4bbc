/*
 * Drives the screens that ActivityShowFragment hosts, working against the test backend. open signs
 * in, builds the main screen, then builds the show screen for a MENU_ID, and returns the
 * fragment's root view. The helpers read and type text, lay out a bird card and fetch the latest
 * dialog. The tests click through each screen and check what it shows and which snackbar it
 * raises. They also check which requests reached the backend, counted per path by requests.
 * controller and screen hold the screen of the running test.
 */
package com.example.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import java.security.Permission;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.many.hennery.R;

/** Jobs 13 to 17, and 12 from this screen's toolbar: the screens that ActivityShowFragment shows by MENU_ID. */
public class FarmTest extends AppTest {
    /**
     * Kept so a test can take the screen through pause, stop and destroy itself.
     */
    private ActivityController<ActivityShowFragment> controller;
    private ActivityShowFragment screen;

    /**
     * Each call signs in afresh, so the session cookie and settings are in place before the screen
     * makes its own requests.
     */
    private View open(int menuId) {
        signIn();
        // The main screen is built first; the logout test later checks that
        // ActivityMain.getInstance() is finishing too.
        Robolectric.buildActivity(ActivityMain.class).setup();
        controller = Robolectric.buildActivity(ActivityShowFragment.class, new Intent().putExtra("MENU_ID", menuId)).setup();
        screen = controller.get();
        // Runs what setup posted to the main looper before the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return screen.getSupportFragmentManager().findFragmentById(R.id.fragment_show).getView();
    }

    /**
     * Works for EditText too, since it is a TextView; the text is read as it stands, with no
     * waiting.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * setText fires the field's text watchers at once, which the exchange test relies on to see
     * input_get change.
     */
    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * findViewHolderForAdapterPosition gives null for a position not laid out, so the card is
     * scrolled into view and the looper idled first. The holder can differ between calls, so tests
     * fetch the card again after the list changes.
     */
    private View card(RecyclerView birds, int position) {
        birds.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return birds.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The cast fails if the latest dialog is not an AppCompat AlertDialog, such as the date
     * picker.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void birdsShowTheirCardsAndBuyingAsksFirst() {
        View birds = open(1);
        assertEquals("Птицы", title(screen));
        RecyclerView list = birds.findViewById(R.id.birds_recycler_view);
        // Waits for the reply's five birds and for at least one laid-out card before reading card
        // 0.
        waitFor(() -> list.getAdapter().getItemCount() == 5 && list.getChildCount() > 0);
        View card = card(list, 0);
        assertEquals("Птица 1", text(card, R.id.txtBirdTitle));
        assertEquals("Яиц в час: 2", text(card, R.id.txtBirdEgg));
        assertEquals("Цена: 100", text(card, R.id.txtBirdPrice));
        assertEquals("Доход: 10", text(card, R.id.txtBirdProfit));
        // The owned count of 2 matches the two purchase rows that the purchase dialog test finds
        // for this bird.
        assertEquals("У вас 2: Птица 1", text(card, R.id.txtBirdQuantity));
        assertEquals("Яйца: Яйцо 1", text(card, R.id.txtBirdInfo));
        assertEquals("3.0%", text(card, R.id.txtBirdWarehouse));
        // The bar holds 3 for the 3.0% label above.
        assertEquals(3, ((ProgressBar) card.findViewById(R.id.progressSklad)).getProgress());

        View buy = card.findViewById(R.id.btn_bird_buy);
        buy.performClick();
        assertEquals("Купить Птица 1?", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        // Cancelling must leave the button usable and send nothing: no /s9 request reaches the
        // backend.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(buy.isEnabled());
        assertEquals(0, requests(backend, "/s9"));

        buy.performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Куплена птица 1".equals(snackbar(screen)));
        // The request body carries the bird's id as the JSON field type.
        assertTrue(backend.requests.stream().anyMatch(r -> r.startsWith("POST /s9 {\"type\":\"1\"}")));
        // The card is fetched anew on each try until its count reads 3, one more than before the
        // purchase.
        waitFor(() -> text(card(list, 0), R.id.txtBirdQuantity).equals("У вас 3: Птица 1"));

        card(list, 0).findViewById(R.id.btn_bird_to_warehouse).performClick();
        // The warehouse button sends this bird's eggs and confirms it with a snackbar.
        waitFor(() -> "Яйца птицы 1 отправлены на склад".equals(snackbar(screen)));
    }

    @Test
    public void aBirdCardBoundToAnotherBirdLoadsItsImage() {
        RecyclerView list = open(1).findViewById(R.id.birds_recycler_view);
        // Waits until card 0 has drawn its own image, so a later change of drawable can only come
        // from the new binding.
        waitFor(() -> list.getChildCount() > 0 && ((ImageView) card(list, 0).findViewById(R.id.bird_image)).getDrawable() != null);
        RecyclerView.ViewHolder card = list.findViewHolderForAdapterPosition(0);
        ImageView image = card.itemView.findViewById(R.id.bird_image);
        Drawable firstBird = image.getDrawable();
        // The list lays out nothing more, so the card stays as the adapter binds it, as when it is recycled.
        list.suppressLayout(true);
        // Binds bird 5's data into the holder laid out for bird 1, as recycling would.
        list.getAdapter().bindViewHolder(card, 4);
        // A different drawable object shows that the rebinding started a new image load rather
        // than keeping the first one.
        waitFor(() -> image.getDrawable() != null && image.getDrawable() != firstBird);
        assertEquals("Птица 5", text(card.itemView, R.id.txtBirdTitle));
    }

    @Test
    public void aCardWithBirdsOpensItsPurchasesAndOneWithoutOpensNothing() {
        View birds = open(1);
        RecyclerView list = birds.findViewById(R.id.birds_recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 5 && list.getChildCount() > 0);
        // Clicking card 1 must add no fragment tagged dialog, while card 0, whose bird is owned,
        // opens one.
        card(list, 1).findViewById(R.id.card_bird_info).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("dialog"));
        card(list, 0).findViewById(R.id.card_bird_info).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment purchases = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog");
        ListView rows = purchases.getView().findViewById(R.id.list_birds);
        // The dialog's list adapter is set only once the purchases reply has arrived.
        waitFor(() -> rows.getAdapter() != null);
        assertEquals("Птица 1", text(purchases.getView(), R.id.txtBirdName));
        assertEquals(2, rows.getAdapter().getCount());
        // getView with a null convertView inflates a fresh row, so it can be read without the list
        // laying it out.
        assertEquals("30", text(rows.getAdapter().getView(0, null, rows), R.id.txt_purchase_dayleft));
    }

    @Test
    public void birdInfoSwitchesBetweenShortAndFullText() throws Exception {
        // Forty copies of one paragraph make a text long enough to be cut; the short form shows
        // only the first paragraph.
        backend.settings.put("birds_full", "<p>Птицы несут яйца.</p>".repeat(40));
        View birds = open(1);
        TextView info = birds.findViewById(R.id.bird_info);
        assertEquals("Птицы несут яйца.", info.getText().toString().trim());
        info.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The full text of 40 paragraphs is well over 300 characters, while the short form is one
        // sentence.
        assertTrue(info.getText().length() > 300);
        info.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A second click goes back to the short form.
        assertEquals("Птицы несут яйца.", info.getText().toString().trim());
    }

    @Test
    public void warehouseShowsItsEggsAndSellsThem() {
        View warehouse = open(2);
        ListView eggs = warehouse.findViewById(R.id.list_warehouse_eggs);
        waitFor(() -> eggs.getAdapter() != null);
        ProgressBar filled = warehouse.findViewById(R.id.progress_filled_warehouse);
        assertEquals("3.0%", text(warehouse, R.id.txt_warehouse_percent));
        // The bar's percentage is computed from progress and max, so it holds whatever max the bar
        // uses; a delta of 0 asks for exactly 3.0.
        assertEquals("the bar shows what the label says", 3.0, 100.0 * filled.getProgress() / filled.getMax(), 0);
        // The first egg row shows 30, the same count that the sale's snackbar reports.
        assertEquals("30", text(eggs.getAdapter().getView(0, null, eggs), R.id.txt_egg_quantity));
        warehouse.findViewById(R.id.btn_warehouse_sell).performClick();
        waitFor(() -> "Продано яиц: 30".equals(snackbar(screen)));
        // After the sale the reloaded list is empty.
        waitFor(() -> eggs.getAdapter().getCount() == 0);
    }

    @Test
    public void exchangeAddsThePercentAndPostsTheConfirmedSum() {
        View exchange = open(4);
        // The percent shown here is the one applied below: 200 becomes 220.0.
        assertEquals("+10%", text(exchange, R.id.txtExchangePercent));
        exchange.findViewById(R.id.btn_exchange).performClick();
        // An empty sum is caught before any request: the field shows an error and a snackbar
        // appears.
        assertEquals("Введите сумму", ((EditText) exchange.findViewById(R.id.input_exchange_sum)).getError().toString());
        assertEquals("Заполните все поля", snackbar(screen));

        type(exchange, R.id.input_exchange_sum, ".");
        // A lone dot, which is no number, gives 0 rather than an error.
        assertEquals("0", text(exchange, R.id.input_get));
        type(exchange, R.id.input_exchange_sum, "200");
        // 200 plus 10% is 220, written as a double, hence 220.0.
        assertEquals("220.0", text(exchange, R.id.input_get));
        exchange.findViewById(R.id.btn_exchange).performClick();
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(exchange.findViewById(R.id.btn_exchange).isEnabled());
        // Neither the empty click nor the cancelled dialog sent /s27.
        assertEquals(0, requests(backend, "/s27"));
        exchange.findViewById(R.id.btn_exchange).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Обменено 200 ₽".equals(snackbar(screen)));
        // A successful exchange clears the sum field.
        assertEquals("", text(exchange, R.id.input_exchange_sum));
    }

    @Test
    public void leavingTheExchangeBeforeItsReplyIsNoCrash() {
        View exchange = open(4);
        type(exchange, R.id.input_exchange_sum, "200");
        exchange.findViewById(R.id.btn_exchange).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        View progress = screen.findViewById(R.id.top_progressbar);
        // Only the dialog's answer runs, which sends the request; its reply comes after the screen is gone.
        while (progress.getVisibility() != View.VISIBLE) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The screen goes through pause, stop and destroy while its request is still out.
        controller.pause().stop().destroy();
        // The reply still arrives and hides the progress bar of the destroyed screen without a
        // crash; exactly one request was sent.
        waitFor(() -> progress.getVisibility() == View.GONE);
        assertEquals(1, requests(backend, "/s27"));
    }

    @Test
    public void referralsListThreeLevelsAndShareTheInvite() {
        View referrals = open(5);
        assertTrue(text(referrals, R.id.txtInfo).contains("Приглашайте друзей."));
        ListView rows = referrals.findViewById(R.id.list_referals);
        waitFor(() -> rows.getAdapter() != null);
        // One row per referral level, 1 to 3; row index 2 is the third level.
        assertEquals(3, rows.getAdapter().getCount());
        View third = rows.getAdapter().getView(2, null, rows);
        assertEquals("3", text(third, R.id.txtReferalLevel));
        assertEquals("300", text(third, R.id.txtReferalFillup));
        // The click listener sits on the row view itself, so performClick on a row built by
        // getView raises the toast.
        rows.getAdapter().getView(0, null, rows).performClick();
        assertEquals("Последняя активность: Друг 1 2026-12-01", ShadowToast.getTextOfLatestToast());
        referrals.findViewById(R.id.fab_ref_share).performClick();
        // Sharing starts a chooser that wraps a send intent carrying the invite text with the
        // user's code.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Играй со мной, код 1001", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void balanceOpensFromThisScreensToolbar() {
        open(5);
        // Calls the menu handler directly with a fake item, as a toolbar tap would.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_menu_balance));
        waitFor(() -> requests(backend, "/s29") >= 1);
        DialogFragment balance = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("balance");
        // The balance dialog fills info_container with four rows once the /s29 reply arrives.
        waitFor(() -> ((android.view.ViewGroup) balance.getView().findViewById(R.id.info_container)).getChildCount() == 4);
    }

    private View profile() {
        View profile = open(7);
        // A non-empty login field shows that the profile reply has arrived and the form is filled.
        waitFor(() -> text(profile, R.id.input_login).length() > 0);
        return profile;
    }

    @Test
    public void profileIsFilledAndSavedWithTheNewLogin() throws Exception {
        View profile = profile();
        assertEquals("Профиль", title(screen));
        assertEquals("Петров", text(profile, R.id.input_fio));
        assertTrue(profile.findViewById(R.id.input_login).isEnabled());
        type(profile, R.id.input_login, "farmer2");
        type(profile, R.id.input_fio, "Сидоров");
        profile.findViewById(R.id.btn_profile_edit).performClick();
        waitFor(() -> "Профиль сохранён".equals(snackbar(screen)));
        // The saved full name is the new surname followed by the unchanged first name.
        assertEquals("Сидоров Иван", Settings.Companion.getSettings().getString("fullname"));
        // The new login is stored in the shrd preferences, replacing the one used to sign in.
        assertEquals("farmer2", screen.getSharedPreferences("shrd", 0).getString("login", null));
        assertTrue(backend.requests.stream().anyMatch(r -> r.startsWith("POST /s30") && r.contains("\"surname\":\"Сидоров\"")));
    }

    @Test
    public void profileFollowsWhatTheServerAllows() {
        // Both flags are set on the backend before the profile loads, and the form follows them.
        backend.canChangeLogin = false;
        backend.hideOldPassword = true;
        View profile = profile();
        assertFalse(profile.findViewById(R.id.input_login).isEnabled());
        assertEquals(View.GONE, profile.findViewById(R.id.input_password_old).getVisibility());
        profile.findViewById(R.id.btn_profile_exit).performClick();
        // With the old password field hidden, the exit button only warns and sends no /s15
        // request.
        assertTrue(snackbar(screen).startsWith("Рекомендуем поставить пароль"));
        assertEquals(0, requests(backend, "/s15"));
    }

    @Test
    public void passwordNeedsBothNewFieldsThenIsSaved() {
        View profile = profile();
        profile.findViewById(R.id.btn_password_save).performClick();
        // Both new fields are checked at once, each with its own error, before any request.
        assertEquals("Введите пароль", ((EditText) profile.findViewById(R.id.input_password_new)).getError().toString());
        assertEquals("Введите пароль", ((EditText) profile.findViewById(R.id.input_password_new_retype)).getError().toString());
        assertEquals(0, requests(backend, "/s16"));
        type(profile, R.id.input_password_old, "secret1");
        type(profile, R.id.input_password_new, "secret2");
        type(profile, R.id.input_password_new_retype, "secret2");
        profile.findViewById(R.id.btn_password_save).performClick();
        waitFor(() -> "Пароль изменён".equals(snackbar(screen)));
        // The new password is stored in the preferences, and the backend now holds it too.
        assertEquals("secret2", screen.getSharedPreferences("shrd", 0).getString("password", null));
        assertEquals("secret2", backend.password);
    }

    @Test
    public void birthdatePickerWritesTheDate() {
        View profile = profile();
        profile.findViewById(R.id.input_birthdate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months count from 0, so 0 is January: 5 January 2000 gives 05.01.2000.
        picker.updateDate(2000, 0, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("05.01.2000", text(profile, R.id.input_birthdate));
    }

    @Test
    @SuppressWarnings("removal")
    public void logoutForgetsTheLoginAndExits() {
        View profile = profile();
        // A login is stored first, so its absence afterwards proves that logout removed it.
        screen.getSharedPreferences("shrd", 0).edit().putString("login", "farmer").apply();
        SecurityManager none = System.getSecurityManager();
        // checkPermission allows everything so the old manager can be put back; checkExit throws
        // instead, so System.exit does not end the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            profile.findViewById(R.id.btn_profile_exit).performClick();
            // The exit can come during the click or during this wait, and either way the catch
            // expects status 0; if no exit comes, the wait ends once /s15 is seen.
            waitFor(() -> requests(backend, "/s15") >= 1);
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Restores the earlier manager, null when none was set, whether or not exit was
            // called.
            System.setSecurityManager(none);
        }
        assertNull(screen.getSharedPreferences("shrd", 0).getString("login", null));
        // After logout both this screen and the main screen are finishing.
        assertTrue(screen.isFinishing());
        assertNotNull(ActivityMain.getInstance());
        assertTrue(ActivityMain.getInstance().isFinishing());
    }
}
