/*
 * Shows a three-tab transfer screen. A TabLayout and a ViewPager are kept in step both ways: the
 * pages are the fill-up, payout and journal fragments. onCreate must call setContentView before
 * any lookup through findCachedViewById. It must also add the tabs before the pager is built,
 * because the adapter's page count is read from the tab count. The last created instance is kept
 * in a static field that Companion.getInstance() returns. The toolbar menu opens the balance
 * dialog.
 */
package com.example.myapplication;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.example.myapplication.dialog.BalanceDialogFragment;
import com.example.myapplication.journal.FillupFragment;
import com.example.myapplication.journal.JournalFragment;
import com.example.myapplication.journal.PayoutFragment;
import com.google.android.material.tabs.TabLayout;
import com.many.hennery.R;

import java.util.HashMap;

public final class ActivityTransfer extends AppCompatActivity {
    /**
     * Set in onCreate and never cleared, so it can hold null before the first creation or a
     * finished activity afterwards.
     */
    private static ActivityTransfer instance;
    public static final Companion Companion = new Companion();
    /**
     * Created lazily on first lookup and keyed by boxed view id.
     */
    private HashMap viewCache;

    private final void setupActionBar() {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(R.string.app_mainmenu3);
        }
        ActionBar supportActionBar2 = getSupportActionBar();
        if (supportActionBar2 != null) {
            supportActionBar2.setDisplayHomeAsUpEnabled(true);
        }
        ActionBar supportActionBar3 = getSupportActionBar();
        if (supportActionBar3 != null) {
            supportActionBar3.setHomeAsUpIndicator(R.drawable.ic_back);
        }
    }

    /**
     * Tabs are added in order, so their positions 0, 1 and 2 match the pages getItem returns.
     */
    private final void setupTabs() {
        TabLayout tabLayout1 = (TabLayout) findCachedViewById(R.id.transfer_tab_layout);
        TabLayout.Tab tab1 = ((TabLayout) findCachedViewById(R.id.transfer_tab_layout)).newTab();
        tab1.setText(R.string.app_transfer_tab1);
        tabLayout1.addTab(tab1);
        TabLayout tabLayout2 = (TabLayout) findCachedViewById(R.id.transfer_tab_layout);
        TabLayout.Tab tab2 = ((TabLayout) findCachedViewById(R.id.transfer_tab_layout)).newTab();
        tab2.setText(R.string.app_transfer_tab2);
        tabLayout2.addTab(tab2);
        TabLayout tabLayout3 = (TabLayout) findCachedViewById(R.id.transfer_tab_layout);
        TabLayout.Tab tab3 = ((TabLayout) findCachedViewById(R.id.transfer_tab_layout)).newTab();
        tab3.setText(R.string.app_transfer_tab3);
        tabLayout3.addTab(tab3);
        TabLayout _tab_layout = (TabLayout) findCachedViewById(R.id.transfer_tab_layout);
        _tab_layout.setTabGravity(TabLayout.GRAVITY_FILL);
    }

    private final void setupViewPager() {
        ViewPager _transfer_pager = (ViewPager) findCachedViewById(R.id.transfer_pager);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        TabLayout _transfer_tab_layout = (TabLayout) findCachedViewById(R.id.transfer_tab_layout);
        _transfer_pager.setAdapter(new FragmentPagerAdapter(supportFragmentManager, _transfer_tab_layout.getTabCount()) {
            @Override
            public int getCount() {
                // Read live from the tab layout, so the pager shows exactly as many pages as there
                // are tabs (three here).
                TabLayout tabLayout = (TabLayout) ActivityTransfer.this.findCachedViewById(R.id.transfer_tab_layout);
                return tabLayout.getTabCount();
            }

            @Override
            public Fragment getItem(int position) {
                // Position 0 gives FillupFragment, 1 gives PayoutFragment, and any other position
                // gives JournalFragment.
                return position != 0 ? position != 1 ? new JournalFragment() : new PayoutFragment()
                        : new FillupFragment();
            }
        });
        ViewPager _transfer_pager2 = (ViewPager) findCachedViewById(R.id.transfer_pager);
        // With three pages and a limit of 3, every page stays created while swiping instead of
        // being rebuilt.
        _transfer_pager2.setOffscreenPageLimit(3);
        ((ViewPager) findCachedViewById(R.id.transfer_pager)).addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener((TabLayout) findCachedViewById(R.id.transfer_tab_layout)));
        ((TabLayout) findCachedViewById(R.id.transfer_tab_layout)).addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            // Paired with the page-change listener registered just above: swipes move the tab and
            // tab taps move the pager. setCurrentItem on the page already shown doesn't set off
            // another change.
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                ViewPager pager = (ViewPager) ActivityTransfer.this.findCachedViewById(R.id.transfer_pager);
                pager.setCurrentItem(tab.getPosition());
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Closes the screen directly instead of relying on parent-activity navigation.
        finish();
        return false;
    }

    // Looks a view up once and caches it by id
    public View findCachedViewById(int i) {
        // The map is created on first use, so lookups before onCreate still work, but they would
        // find nothing until the layout is set.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        // A null from findViewById is stored, but get then returns null again, so a missing id is
        // looked up anew on every call.
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    public void onBackPressed() {
        // Finishes without calling super, so Back always closes this screen.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer);
        instance = this;
        setupActionBar();
        setupTabs();
        // Must follow setupTabs: the adapter takes its count from the tabs already added.
        setupViewPager();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_menu_balance, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_menu_balance) {
            new BalanceDialogFragment().show(getSupportFragmentManager(), "balance");
        }
        // The parent's result is returned even after the balance item is handled here.
        return super.onOptionsItemSelected(item);
    }

    public static final class Companion {
        private Companion() {
        }

        public final ActivityTransfer getInstance() {
            return ActivityTransfer.instance;
        }
    }
}
