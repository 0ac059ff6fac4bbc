/*
 * Drives the signed-in main screen under Robolectric and checks its drawer items, bottom tabs,
 * badges, toolbar dialogs and back handling against the test backend. Most tests call open(),
 * which signs in, builds the activity with a greeting extra, records the snackbar text into the
 * shared message field and waits for the first badge reply. Each test then works the returned
 * activity directly, idling the main looper after a tab switch so that queued fragment
 * transactions and posted work run before the asserts. Two tests build the activity themselves,
 * one to recreate it and one without signing in.
 */
package com.example.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import com.many.hennery.R;

/** Job 5: the main screen with its drawer, bottom tabs, badges, toolbar dialogs and back button. */
public class MainScreenTest extends AppTest {
    /**
     * Snackbar text read right after setup in open(), before any later snackbar could replace it.
     */
    private String message;

    private ActivityMain open() {
        // signIn comes before setup because setup without it throws, as
        // emptySettingsSendToTheSplashScreen shows.
        signIn();
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class,
                new Intent().putExtra("message", "Добро пожаловать")).setup().get();
        message = snackbar(main);
        // Waits both for at least one /s4 request and for the articles badge to exist, so the test
        // starts only after the reply has reached the tab bar; the request count alone could be
        // reached before the badge is set.
        waitFor(() -> requests(backend, "/s4") >= 1 && ((BottomNavigationView) main.findViewById(R.id.bottom_navigation))
                .getBadge(R.id.navigation_articles) != null);
        return main;
    }

    /**
     * Keeps drawer order and leaves out items whose identifier is zero or negative, so the
     * comparisons see only items with ids.
     */
    private static List<Long> identifiers(Drawer drawer) {
        List<Long> ids = new ArrayList<>();
        for (IDrawerItem<?, ?> item : drawer.getDrawerItems()) {
            if (item.getIdentifier() > 0) {
                ids.add(item.getIdentifier());
            }
        }
        return ids;
    }

    @Test
    public void showsTheMessageDrawerTabsAndBadges() {
        ActivityMain main = open();
        assertEquals("Добро пожаловать", message);
        // Reads the activity's private drawer through its accessor.
        Drawer drawer = ActivityMain.access$getDrawerResult$p(main);
        assertEquals(List.of(1L, 2L, 3L, 4L, 5L, 6L, 7L, 8L, 9L), identifiers(drawer));
        assertEquals("Птицы", ((PrimaryDrawerItem) drawer.getDrawerItem(1L)).getName().getText(main));
        assertEquals("new", ((PrimaryDrawerItem) drawer.getDrawerItem(1L)).getBadge().getText(main));
        // Item 5 has a badge holder but no badge text.
        assertNull(((PrimaryDrawerItem) drawer.getDrawerItem(5L)).getBadge().getText());
        String header = texts(drawer.getHeader());
        assertTrue(header, header.contains("ID: 1001") && header.contains("Петров Иван"));
        BottomNavigationView tabs = main.findViewById(R.id.bottom_navigation);
        // The articles tab shows the count 2 from the backend reply, while home has no badge at
        // all.
        assertEquals(2, tabs.getBadge(R.id.navigation_articles).getNumber());
        assertNull(tabs.getBadge(R.id.navigation_home));
        assertEquals("Главная", title(main));
        androidx.appcompat.widget.Toolbar bar = main.findViewById(R.id.action_bar);
        assertEquals("a drawer badge shows on the menu icon", R.drawable.ic_menu_notificated,
                shadowOf(bar.getNavigationIcon()).getCreatedFromResId());

        // Selecting articles must clear its badge, show the fragment tagged 2 and hide the one
        // tagged 1; tags 1, 2 and 4 belong to home, articles and support.
        tabs.setSelectedItemId(R.id.navigation_articles);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Новости", title(main));
        assertNull(tabs.getBadge(R.id.navigation_articles));
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("2").isVisible());
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("1").isVisible());
        tabs.setSelectedItemId(R.id.navigation_support);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Поддержка", title(main));
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("4").isVisible());
    }

    @Test
    public void aRecreatedMainScreenKeepsOnePageATabAndItsCurrentTab() {
        signIn();
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        ((BottomNavigationView) controller.get().findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_articles);
        shadowOf(Looper.getMainLooper()).idle();
        // Recreating rebuilds the activity from saved state; the list below must hold each tab
        // fragment once, with articles still the one shown, so restoring must not add a second set
        // of fragments.
        ActivityMain main = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> pages = new ArrayList<>();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            pages.add(fragment.getTag() + (fragment.isVisible() ? " shown" : ""));
        }
        // This is the order the fragment manager reports them in.
        assertEquals(List.of("4", "3", "2 shown", "1"), pages);
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_home);
        shadowOf(Looper.getMainLooper()).idle();
        // Switching back shows that the restored fragments still follow the tab bar.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("1").isVisible());
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("2").isVisible());
    }

    /**
     * Depth-first walk that joins the text of every TextView with a newline; other leaf views add
     * nothing. A header holding two text rows "a" and "b" yields "a\nb\n".
     */
    private static String texts(android.view.View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        ActivityMain main = open();
        Drawer drawer = ActivityMain.access$getDrawerResult$p(main);
        // Index 0 is null so that the index equals the drawer id; each entry is the started
        // activity's simple name plus its MENU_ID or page_name extra.
        String[] expected = {null, "ActivityShowFragment 1", "ActivityShowFragment 2", "ActivityTransfer", "ActivityShowFragment 4",
                "ActivityShowFragment 5", "ActivityCalculator", "ActivityShowFragment 7", "ActivityWebToTextView rules",
                "ActivityWebToTextView privacy"};
        for (int id = 1; id <= 9; id++) {
            // Passing true fires the item's click handling, which starts the screen.
            drawer.setSelection(id, true);
            Intent intent = shadowOf(main).getNextStartedActivity();
            // Strips everything up to the last dot, so ".ActivityTransfer" becomes
            // "ActivityTransfer".
            String started = intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
            // MENU_ID is checked before page_name; an intent with neither extra yields the bare
            // name, as for the transfer and calculator screens.
            if (intent.hasExtra("MENU_ID")) {
                started += " " + intent.getIntExtra("MENU_ID", 0);
            } else if (intent.hasExtra("page_name")) {
                started += " " + intent.getStringExtra("page_name");
            }
            assertEquals(expected[id], started);
        }
    }

    @Test
    public void withoutSpaThereIsNoPaymentsItem() throws Exception {
        // With spa set to false before the screen opens, item 3, the one that starts
        // ActivityTransfer in the test above, is left out of the drawer.
        backend.settings.put("spa", false);
        Drawer drawer = ActivityMain.access$getDrawerResult$p(open());
        assertEquals(List.of(1L, 2L, 4L, 5L, 6L, 7L, 8L, 9L), identifiers(drawer));
    }

    /** Draws frames for a second: the drawer slides as it is drawn. */
    private static void slide(Drawer drawer) {
        // 60 frames of 16 ms make about 0.96 s; computeScroll moves the drawer a step toward its
        // target on each frame.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.getDrawerLayout().computeScroll();
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void homeButtonTogglesTheDrawerAndBackClosesItThenExitsOnSecondPress() throws Exception {
        ActivityMain main = open();
        // Lets four seconds of delayed main-thread work from startup run before the drawer is
        // touched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Drawer drawer = ActivityMain.access$getDrawerResult$p(main);
        // android.R.id.home is the toolbar's navigation button.
        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        slide(drawer);
        assertTrue(drawer.isDrawerOpen());
        // The native graphics mode on this test lets the capture hold drawn pixels.
        StartApp.shoot(main.getWindow().getDecorView(), "target/screens/main-drawer.png");
        main.onBackPressed();
        slide(drawer);
        assertFalse(drawer.isDrawerOpen());
        // Two home presses in a row open and then close the drawer, so it ends closed.
        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        slide(drawer);
        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        slide(drawer);
        assertFalse(drawer.isDrawerOpen());

        // With the drawer closed, a back press arms exit; waiting 1100 ms lets that window lapse,
        // so the next press only arms it again and the third, inside the new window, finishes the
        // activity.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        main.onBackPressed();
        assertFalse("a second press after a second only arms exit again", main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void toolbarOpensTheStatisticsAndBalanceDialogs() {
        ActivityMain main = open();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_menu_stats));
        waitFor(() -> requests(backend, "/s21") >= 1);
        // The dialogs are found by their fragment tags "statistics" and "balance".
        DialogFragment stats = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("statistics");
        LinearLayout rows = stats.getView().findViewById(R.id.stats_dialog);
        // Rows are filled after the /s21 reply, so the test waits for all four; child 1 is the
        // title and child 2 a row holding a label and a value.
        waitFor(() -> rows.getChildCount() == 4);
        assertEquals("Статистика игры", ((TextView) rows.getChildAt(1)).getText().toString());
        assertEquals("Птиц", ((TextView) ((LinearLayout) rows.getChildAt(2)).getChildAt(0)).getText().toString());
        assertEquals("2", ((TextView) ((LinearLayout) rows.getChildAt(2)).getChildAt(1)).getText().toString());

        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_menu_balance));
        waitFor(() -> requests(backend, "/s29") >= 1);
        DialogFragment balance = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("balance");
        LinearLayout lines = balance.getView().findViewById(R.id.info_container);
        waitFor(() -> lines.getChildCount() == 4);
        assertEquals("Ваш баланс", ((TextView) lines.getChildAt(1)).getText().toString());
    }

    @Test
    public void emptySettingsSendToTheSplashScreen() {
        try {
            // There is no signIn here, so settings are empty; setup throws, and the splash screen
            // must already have been started before the throw.
            Robolectric.buildActivity(ActivityMain.class).setup();
            fail("a device ends the process here; the setup that follows needs settings");
        } catch (Exception expected) {
            // Read from the application because the activity instance is never returned.
            Intent splash = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(ActivitySplashScreen.class.getName(), splash.getComponent().getClassName());
        }
    }
}
