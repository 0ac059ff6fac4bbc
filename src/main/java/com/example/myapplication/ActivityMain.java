/*
 * Hosts the main screen: a navigation drawer, an action bar whose home button toggles that drawer,
 * and a bottom bar that switches among four tab fragments by hiding and showing them in one
 * container rather than replacing them. onCreate runs setup in a fixed order: it shows any
 * "message" extra as a snackbar, stores itself in the static currentInstance, leaves for the
 * splash screen when settings have no entries, then builds the drawer, the action bar, optional
 * ads and the tabs. On each resume a request returns counts that become tab badges and reload
 * flags, plus drawer badges keyed by identifiers 1 to 9. currentFragment is the state every tab
 * switch reads and then replaces.
 */
package com.example.myapplication;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.example.myapplication.dialog.BalanceDialogFragment;
import com.example.myapplication.dialog.StatisticsDialogFragment;
import com.example.myapplication.tabs.ArticlesFragment;
import com.example.myapplication.tabs.MainFragment;
import com.example.myapplication.tabs.PayoutsFragment;
import com.example.myapplication.tabs.SupportFragment;

import com.many.hennery.R;

import app.html.HttpRequest;
import app.html.JsonResponseCallback;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.holder.StringHolder;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import co.zsmb.materialdrawerkt.builders.AccountHeaderBuilderKtKt;
import co.zsmb.materialdrawerkt.builders.DrawerBuilderKt;
import co.zsmb.materialdrawerkt.builders.DrawerBuilderKtKt;
import co.zsmb.materialdrawerkt.draweritems.DividerDrawerItemKtKt;
import co.zsmb.materialdrawerkt.draweritems.badgeable.PrimaryDrawerItemKtKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class ActivityMain extends AppCompatActivity {
    /**
     * Single holder of getMain(), which returns currentInstance or throws when none has been
     * stored.
     */
    public static final ActivityMain.Companion Companion = new ActivityMain.Companion(null);
    /**
     * Set in onCreate to the newest activity and read through getInstance() and
     * Companion.getMain(); nothing in this class clears it.
     */
    public static ActivityMain currentInstance;
    /**
     * Built by setupDrawer during onCreate; every read checks for null and throws the
     * uninitialized-property exception, so nothing may touch the drawer before setupDrawer has
     * run.
     */
    private Drawer drawerResult;
    /**
     * True during the 1000 ms after a first back press; onBackPressed exits when it sees true, and
     * the posted Runnable resets it to false.
     */
    private boolean exitPending;
    /**
     * These four default instances serve a fresh start; setupBottomNavigation swaps them for the
     * fragment manager's restored ones, tagged "1" to "4", when the activity is recreated, so read
     * them only after that call.
     */
    private Fragment homeFragment = new MainFragment();
    private Fragment articlesFragment = new ArticlesFragment();
    private Fragment payoutsFragment = new PayoutsFragment();
    private Fragment supportFragment = new SupportFragment();
    /**
     * Starts as home because setupBottomNavigation adds home last, and home is the only tab added
     * without a following hide() call.
     */
    private Fragment currentFragment = homeFragment;
    /**
     * Created on first use by _$_findCachedViewById and maps a view id to the view found for it.
     */
    private HashMap _$_findViewCache;

    /**
     * The static accessors and setters below let the anonymous listeners and callbacks in this
     * class reach its private fields and methods; each takes the activity as an explicit argument.
     */
    public static final Fragment access$getCurrentFragment$p(ActivityMain $this) {
        return $this.currentFragment;
    }

    /**
     * Throws rather than returning null when setupDrawer has not run; the onResume callback
     * reaches the drawer through this accessor.
     */
    public static final Drawer access$getDrawerResult$p(ActivityMain $this) {
        Drawer drawer = $this.drawerResult;
        if (drawer == null) {
            Intrinsics.throwUninitializedPropertyAccessException("drawerResult");
        }

        return drawer;
    }

    public static final Fragment access$getHomeFragment$p(ActivityMain $this) {
        return $this.homeFragment;
    }

    public static final Fragment access$getArticlesFragment$p(ActivityMain $this) {
        return $this.articlesFragment;
    }

    public static final Fragment access$getPayoutsFragment$p(ActivityMain $this) {
        return $this.payoutsFragment;
    }

    public static final Fragment access$getSupportFragment$p(ActivityMain $this) {
        return $this.supportFragment;
    }

    /**
     * Returns null until some ActivityMain has run onCreate; Companion.getMain() turns that case
     * into an exception.
     */
    public static final ActivityMain getInstance() {
        return currentInstance;
    }

    public static final void setCurrentFragment(ActivityMain $this, Fragment fragment) {
        $this.currentFragment = fragment;
    }

    public static final void setExitPending(ActivityMain $this, boolean pending) {
        $this.exitPending = pending;
    }

    public static final void launchMenuActivity(ActivityMain $this, int menuId) {
        $this.startMenuActivity(menuId);
    }

    public static final void openWebPage(ActivityMain $this, String pageName) {
        $this.startWebActivity(pageName);
    }

    /**
     * Items appear in the order they are added here. Each item's configure passes a number from 1
     * to 9 to setIdentifier(). The same numbers appear as the case labels in onItemClick and in the onResume
     * badge loop.
     */
    private final void setupDrawer() {
        // drawer() builds and attaches the drawer from the configure block below and returns it;
        // the result is kept so back handling, the home button and the onResume badges can reach
        // it.
        this.drawerResult = DrawerBuilderKtKt.drawer(this, new Function1() {
            @Override
            public Object invoke(Object builder) {
                this.configure((DrawerBuilderKt) builder);
                return Unit.INSTANCE;
            }

            public final void configure(DrawerBuilderKt builder) {
                try {
                    // The drawer is rooted in the layout's drawer_container, so setContentView
                    // must have run before setupDrawer is called.
                    CoordinatorLayout drawerContainer = (CoordinatorLayout) ActivityMain.this._$_findCachedViewById(R.id.drawer_container);
                    builder.setRootView(drawerContainer);
                    // The account header is added before any item, so it sits at the top of the
                    // drawer.
                    AccountHeaderBuilderKtKt.accountHeader(builder, AccountHeader.instance);
                    PrimaryDrawerItemKtKt.primaryItem(builder, R.string.app_mainmenu1, null, BirdsMenuItem.instance);
                    PrimaryDrawerItemKtKt.primaryItem(builder, R.string.app_mainmenu2, null, WarehouseMenuItem.instance);
                    // When "spa" is false, item 3 is never added, so case 3 below can't be
                    // clicked, while the onResume loop still calls updateBadge with identifier 3.
                    if (Settings.Companion.getSettings().getBoolean("spa")) {
                        PrimaryDrawerItemKtKt.primaryItem(builder, R.string.app_mainmenu3, null, PaymentsMenuItem.instance);
                    }

                    PrimaryDrawerItemKtKt.primaryItem(builder, R.string.app_mainmenu4, null, ExchangeMenuItem.instance);
                    PrimaryDrawerItemKtKt.primaryItem(builder, R.string.app_mainmenu5, null, GroupMenuItem.instance);
                    PrimaryDrawerItemKtKt.primaryItem(builder, R.string.app_mainmenu6, null, CalcMenuItem.instance);
                    // The divider separates the six feature items above from the profile, rules
                    // and privacy items below.
                    DividerDrawerItemKtKt.divider(builder, DrawerDivider.instance);
                    PrimaryDrawerItemKtKt.primaryItem(builder, R.string.app_mainmenu7, null, ProfileMenuItem.instance);
                    PrimaryDrawerItemKtKt.primaryItem(builder, R.string.app_mainmenu8, null, RulesMenuItem.instance);
                    PrimaryDrawerItemKtKt.primaryItem(builder, R.string.app_mainmenu9, null, PrivacyMenuItem.instance);
                    // Makes the drawer close itself after an item click.
                    builder.setCloseOnClick(true);
                    builder.onItemClick(new Function3() {
                        @Override
                        public Object invoke(Object view, Object position, Object drawerItem) {
                            return this.onItemClick((View) view, ((Number) position).intValue(), (IDrawerItem<?, ?>) drawerItem);
                        }

                        // Every case returns false, leaving the event unconsumed so the
                        // close-on-click setting above applies.
                        public final boolean onItemClick(View view, int position, IDrawerItem<?, ?> drawerItem) {
                            // getIdentifier() returns a long; the cast keeps its low 32 bits,
                            // which hold the values 1 to 9 set by the item classes unchanged.
                            switch ((int) drawerItem.getIdentifier()) {
                                case 1:
                                    // Identifiers 1, 2, 4, 5 and 7 open ActivityShowFragment with
                                    // the identifier as MENU_ID, 3 and 6 start their own
                                    // activities, and 8 and 9 open a text page by name.
                                    ActivityMain.launchMenuActivity(ActivityMain.this, 1);
                                    return false;
                                case 2:
                                    ActivityMain.launchMenuActivity(ActivityMain.this, 2);
                                    return false;
                                case 3:
                                    ActivityMain.this.startActivity(new Intent(ActivityMain.this, ActivityTransfer.class));
                                    return false;
                                case 4:
                                    ActivityMain.launchMenuActivity(ActivityMain.this, 4);
                                    return false;
                                case 5:
                                    ActivityMain.launchMenuActivity(ActivityMain.this, 5);
                                    return false;
                                case 6:
                                    ActivityMain.this.startActivity(new Intent(ActivityMain.this, ActivityCalculator.class));
                                    return false;
                                case 7:
                                    ActivityMain.launchMenuActivity(ActivityMain.this, 7);
                                    return false;
                                case 8:
                                    ActivityMain.openWebPage(ActivityMain.this, "rules");
                                    return false;
                                case 9:
                                    ActivityMain.openWebPage(ActivityMain.this, "privacy");
                                    return false;
                                default:
                                    return false;
                            }
                        }
                    });
                } catch (Throwable thrown) {
                    // invoke declares no checked exceptions, so any failure goes out unchanged
                    // through the unchecked rethrow and then through onCreate's own catch.
                    throw ActivityMain.rethrow(thrown);
                }
            }
        });
    }

    /**
     * Resets the three reload flags, installs the tab listener, then adds all four tab fragments, or
     * takes back those that a recreated activity's fragment manager restored.
     * The payouts tab has no reload flag.
     */
    private final void setupBottomNavigation() throws JSONException {
        // Each flag starts at false; updateBadge sets the matching one to true when its tab gets a
        // badge.
        Settings.Companion.getSettings().put("tab_main_reload", false);
        Settings.Companion.getSettings().put("tab_articles_reload", false);
        Settings.Companion.getSettings().put("tab_support_reload", false);
        ((BottomNavigationView) this._$_findCachedViewById(R.id.bottom_navigation)).setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public final boolean onNavigationItemSelected(MenuItem item) {
                // Selecting a tab removes that tab's badge before the switch.
                if (((BottomNavigationView) ActivityMain.this._$_findCachedViewById(R.id.bottom_navigation)).getBadge(item.getItemId()) != null) {
                    ((BottomNavigationView) ActivityMain.this._$_findCachedViewById(R.id.bottom_navigation)).removeBadge(item.getItemId());
                }
                // currentFragment is passed to hide() before it is replaced, so these steps must stay
                // in this order. Reselecting the current tab passes the same fragment to both hide()
                // and show().
                switch (item.getItemId()) {
                    case R.id.navigation_articles: {
                        // commit() schedules the transaction, and currentFragment is updated right
                        // after it, so currentFragment already names the new tab before the
                        // transaction has executed.
                        FragmentTransaction transaction = ActivityMain.this.getSupportFragmentManager().beginTransaction();
                        transaction.hide(ActivityMain.access$getCurrentFragment$p(ActivityMain.this));
                        transaction.show(ActivityMain.access$getArticlesFragment$p(ActivityMain.this));
                        transaction.commit();
                        ActivityMain.setCurrentFragment(ActivityMain.this, ActivityMain.access$getArticlesFragment$p(ActivityMain.this));
                        // Each tab sets its own title: home uses app_tab1, articles app_tab2,
                        // payouts app_tab3 and support app_tab4.
                        ActionBar actionBar = ActivityMain.this.getSupportActionBar();
                        if (actionBar != null) {
                            actionBar.setTitle(R.string.app_tab2);
                        }

                        return true;
                    }
                    case R.id.navigation_home: {
                        FragmentTransaction transaction = ActivityMain.this.getSupportFragmentManager().beginTransaction();
                        transaction.hide(ActivityMain.access$getCurrentFragment$p(ActivityMain.this));
                        transaction.show(ActivityMain.access$getHomeFragment$p(ActivityMain.this));
                        transaction.commit();
                        ActivityMain.setCurrentFragment(ActivityMain.this, ActivityMain.access$getHomeFragment$p(ActivityMain.this));
                        ActionBar actionBar = ActivityMain.this.getSupportActionBar();
                        if (actionBar != null) {
                            actionBar.setTitle(R.string.app_tab1);
                        }

                        return true;
                    }
                    case R.id.navigation_payouts: {
                        FragmentTransaction transaction = ActivityMain.this.getSupportFragmentManager().beginTransaction();
                        transaction.hide(ActivityMain.access$getCurrentFragment$p(ActivityMain.this));
                        transaction.show(ActivityMain.access$getPayoutsFragment$p(ActivityMain.this));
                        transaction.commit();
                        ActivityMain.setCurrentFragment(ActivityMain.this, ActivityMain.access$getPayoutsFragment$p(ActivityMain.this));
                        ActionBar actionBar = ActivityMain.this.getSupportActionBar();
                        if (actionBar != null) {
                            actionBar.setTitle(R.string.app_tab3);
                        }

                        return true;
                    }
                    case R.id.navigation_support: {
                        FragmentTransaction transaction = ActivityMain.this.getSupportFragmentManager().beginTransaction();
                        transaction.hide(ActivityMain.access$getCurrentFragment$p(ActivityMain.this));
                        transaction.show(ActivityMain.access$getSupportFragment$p(ActivityMain.this));
                        transaction.commit();
                        ActivityMain.setCurrentFragment(ActivityMain.this, ActivityMain.access$getSupportFragment$p(ActivityMain.this));
                        ActionBar actionBar = ActivityMain.this.getSupportActionBar();
                        if (actionBar != null) {
                            actionBar.setTitle(R.string.app_tab4);
                        }

                        return true;
                    }
                    default:
                        // Returning false for an unknown item leaves the bottom bar's selection
                        // where it was.
                        return false;
                }
            }
        });
        // A recreated activity gets its tab fragments back from the fragment manager, and the one
        // not hidden is the current tab.
        FragmentManager manager = this.getSupportFragmentManager();
        // Tag "1" is the marker that the tabs were restored; the other three are read without null
        // checks, so tags "2" to "4" must exist whenever "1" does.
        if (manager.findFragmentByTag("1") != null) {
            this.homeFragment = manager.findFragmentByTag("1");
            this.articlesFragment = manager.findFragmentByTag("2");
            this.payoutsFragment = manager.findFragmentByTag("3");
            this.supportFragment = manager.findFragmentByTag("4");
            // When several are visible the last visible one in this order wins; when none is
            // visible, currentFragment keeps the new home instance it got at construction, not the
            // restored one.
            for (Fragment fragment : new Fragment[] {this.homeFragment, this.articlesFragment, this.payoutsFragment, this.supportFragment}) {
                if (!fragment.isHidden()) {
                    this.currentFragment = fragment;
                }
            }
            // Returning here stops the restored fragments from being added a second time.
            return;
        }
        // Each fragment is added in its own committed transaction with a tag counting down from
        // "4" to "1". Support, payouts and articles each get hide() right after being added.
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.main_container, this.supportFragment, "4");
        transaction.hide(this.supportFragment);
        transaction.commit();
        transaction = this.getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.main_container, this.payoutsFragment, "3");
        transaction.hide(this.payoutsFragment);
        transaction.commit();
        transaction = this.getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.main_container, this.articlesFragment, "2");
        transaction.hide(this.articlesFragment);
        transaction.commit();
        transaction = this.getSupportFragmentManager().beginTransaction();
        // Home is added last and without hide(). This matches the initial currentFragment and the
        // tab1 title set in setupActionBar.
        transaction.add(R.id.main_container, this.homeFragment, "1");
        transaction.commit();
    }

    /**
     * Each step fetches the action bar again and skips when there is none; the title matches the
     * home tab that is shown first.
     */
    private final void setupActionBar() {
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(0.0F);
        }

        actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.app_tab1);
        }

        actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            // ic_menu is the icon for the case with no drawer badge; onResume switches to
            // ic_menu_notificated when any drawer badge text arrives.
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
        }

    }

    /**
     * Used for drawer items 1, 2, 4, 5 and 7, passing the drawer identifier as the MENU_ID extra.
     */
    private final void startMenuActivity(int menu_id) {
        Intent intent = new Intent(this, ActivityShowFragment.class);
        intent.putExtra("MENU_ID", menu_id);
        this.startActivity(intent);
    }

    /**
     * Receives "rules" or "privacy" from the drawer and passes it as the page_name extra.
     */
    private final void startWebActivity(String page_name) {
        Intent intent = new Intent(this, ActivityWebToTextView.class);
        intent.putExtra("page_name", page_name);
        this.startActivity(intent);
    }

    /**
     * Checks the cache first and calls findViewById only on a miss, storing the result under the
     * boxed id; a stored null reads as a miss, so that id is looked up again next time.
     */
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View) this._$_findViewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this._$_findViewCache.put(id, view);
        }

        return view;
    }

    /**
     * Accepts any tab id: articles, home and support also get their reload flag set, while payouts
     * gets only the badge. A non-null counter replaces the shown number; a null counter adds one
     * to the current number, so a badge showing 3 becomes 4.
     */
    public final void updateBadge(int nav_id, Integer counter) throws JSONException {
        switch (nav_id) {
            case R.id.navigation_articles:
                Settings.Companion.getSettings().put("tab_articles_reload", true);
                break;
            case R.id.navigation_home:
                Settings.Companion.getSettings().put("tab_main_reload", true);
                break;
            case R.id.navigation_support:
                Settings.Companion.getSettings().put("tab_support_reload", true);
                break;
            default:
                break;
        }

        // The badge is created if the tab has none, so the number, color and visibility below
        // always land on a badge.
        BadgeDrawable badge = ((BottomNavigationView) this._$_findCachedViewById(R.id.bottom_navigation)).getOrCreateBadge(nav_id);
        int count;
        if (counter != null) {
            count = counter;
        } else {
            BadgeDrawable existingBadge = ((BottomNavigationView) this._$_findCachedViewById(R.id.bottom_navigation)).getBadge(nav_id);
            Integer existingCount;
            if (existingBadge != null) {
                existingCount = existingBadge.getNumber();
            } else {
                existingCount = null;
            }

            // Throws NullPointerException when counter is null and getBadge() returns no badge for this
            // tab.
            Intrinsics.checkNotNull(existingCount);
            count = existingCount + 1;
        }

        badge.setNumber(count);
        // Color and visibility are set on every call, so a recreated badge looks the same as
        // before.
        badge.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
        badge.setVisible(true);
    }

    /**
     * Back calls closeDrawer() when isDrawerOpen() is true. Otherwise the first press arms exit for 1000 ms, and a
     * second press within that window finishes the activity and kills the process.
     */
    @Override
    public void onBackPressed() {
        Drawer drawer = this.drawerResult;
        if (drawer == null) {
            Intrinsics.throwUninitializedPropertyAccessException("drawerResult");
        }

        if (drawer.isDrawerOpen()) {
            drawer = this.drawerResult;
            if (drawer == null) {
                Intrinsics.throwUninitializedPropertyAccessException("drawerResult");
            }

            drawer.closeDrawer();
        } else if (this.exitPending) {
            // super.onBackPressed() and finish() close this activity, and killProcess then ends
            // the whole app process.
            super.onBackPressed();
            this.finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            this.exitPending = true;
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public final void run() {
                    ActivityMain.setExitPending(ActivityMain.this, false);
                }
            }, 1000L);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            this.setContentView(R.layout.activity_main);
            // A "message" extra that is null or empty shows nothing; any other text is shown as a
            // snackbar over the content view.
            CharSequence message = this.getIntent().getStringExtra("message");
            boolean messageEmpty;
            if (message != null && message.length() != 0) {
                messageEmpty = false;
            } else {
                messageEmpty = true;
            }

            if (!messageEmpty) {
                BalanceLoader loader = BalanceLoader.INSTANCE;
                View content = this.findViewById(android.R.id.content);
                String messageText = this.getIntent().getStringExtra("message");
                // The extra is read a second time; this check holds because the first read was
                // already non-empty.
                Intrinsics.checkNotNull(messageText);
                loader.showSnackbar(content, messageText, false);
            }

            // Stored before the settings check, so Companion.getMain() finds this activity even on
            // the splash-screen path.
            currentInstance = this;
            // The setup below reads settings keys such as "spa" and "initialize_ads", so with no
            // entries the splash screen starts instead and this activity and its process end.
            if (Settings.Companion.getSettings().length() == 0) {
                this.startActivity(new Intent(this, ActivitySplashScreen.class));
                this.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }

            // The drawer must exist before the home button can toggle it and before onResume sets
            // its badges; the tabs come last, after the layout's views exist.
            this.setupDrawer();
            this.setupActionBar();
            if (Settings.Companion.getSettings().getBoolean("initialize_ads")) {
                // Built only for what its constructor does; no reference is kept.
                new AdManager();
            }

            this.setupBottomNavigation();
        } catch (Throwable thrown) {
            // Any Throwable, the checked JSONException from the settings writes included, leaves
            // onCreate unchanged.
            throw rethrow(thrown);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated toolbar menu visible.
        this.getMenuInflater().inflate(R.menu.activity_main_toolbar_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        DialogFragment dialog;
        FragmentManager fragmentManager;
        String tag;
        // Stats and balance open dialog fragments under the tags "statistics" and "balance"; every
        // item, handled here or not, is then passed to super, whose result is returned.
        switch (menuItem.getItemId()) {
            case R.id.action_menu_stats:
                dialog = new StatisticsDialogFragment();
                fragmentManager = this.getSupportFragmentManager();
                tag = "statistics";
                dialog.show(fragmentManager, tag);
                break;
            // The toolbar home button calls closeDrawer() when isDrawerOpen() is true and openDrawer() otherwise.
            case android.R.id.home:
                Drawer drawer = this.drawerResult;
                if (drawer == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("drawerResult");
                }

                if (drawer.isDrawerOpen()) {
                    drawer = this.drawerResult;
                    if (drawer == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("drawerResult");
                    }

                    drawer.closeDrawer();
                } else {
                    drawer = this.drawerResult;
                    if (drawer == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("drawerResult");
                    }

                    drawer.openDrawer();
                }
                break;
            case R.id.action_menu_balance:
                dialog = new BalanceDialogFragment();
                fragmentManager = this.getSupportFragmentManager();
                tag = "balance";
                dialog.show(fragmentManager, tag);
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume sends a new request; tab counts above zero go to updateBadge, and zero or
        // less leaves that tab's badge alone. A missing "tab_main", "tab_articles" or
        // "tab_support" key makes getInt throw, so the callback ends before the drawer badges are
        // touched.
        new HttpRequest(this, "https://app.example/s4", new JsonResponseCallback() {
            @Override
            public void onResponse(JSONObject response) throws JSONException {
                // Becomes true when any of the nine drawer badges has text, and picks the menu
                // icon at the end.
                boolean had_badge = false;
                if (response.getInt("tab_main") > 0) {
                    ActivityMain.this.updateBadge(R.id.navigation_home, response.getInt("tab_main"));
                }

                if (response.getInt("tab_articles") > 0) {
                    ActivityMain.this.updateBadge(R.id.navigation_articles, response.getInt("tab_articles"));
                }

                if (response.getInt("tab_support") > 0) {
                    ActivityMain.this.updateBadge(R.id.navigation_support, response.getInt("tab_support"));
                }

                // The post-increment test compares the old value, so the pass with i equal to 9 is
                // the last: identifiers 1 to 9, nine passes in all.
                int i = 1;

                do {
                    if (response.has("badge" + i)) {
                        String badgeText = response.getString("badge" + i);
                        if (badgeText.length() > 0) {
                            had_badge = true;
                            // The non-empty text is shown as given as that item's badge.
                            ActivityMain.access$getDrawerResult$p(ActivityMain.this).updateBadge(i, new StringHolder(response.getString("badge" + i)));
                            // continue jumps to the while test, so i still advances.
                            continue;
                        }
                    }

                    // A missing or empty "badgeN" passes null to updateBadge for item N.
                    ActivityMain.access$getDrawerResult$p(ActivityMain.this).updateBadge(i, new StringHolder(null));
                } while (i++ != 9);

                // Without an action bar the callback returns and leaves the icon unchanged.
                ActionBar actionBar = ActivityMain.this.getSupportActionBar();
                if (had_badge) {
                    if (actionBar == null) {
                        return;
                    }

                    actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_notificated);
                } else {
                    if (actionBar == null) {
                        return;
                    }

                    actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
                }

            }
        }, null, null);
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Throws the uninitialized-property exception named "thisLayout" when no activity has run
         * onCreate yet, so callers never get null.
         */
        public final ActivityMain getMain() {
            ActivityMain main = ActivityMain.getInstance();
            if (main == null) {
                Intrinsics.throwUninitializedPropertyAccessException("thisLayout");
            }

            return main;
        }

        /**
         * Ignores its marker argument and delegates to the private constructor, letting the outer
         * class create its one Companion by passing null.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
