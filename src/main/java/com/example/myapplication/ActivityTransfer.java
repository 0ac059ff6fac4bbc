package com.example.myapplication;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.n;
import androidx.viewpager.widget.ViewPager;

import com.example.myapplication.dialog.BalanceDialogFragment;
import com.example.myapplication.journal.FillupFragment;
import com.example.myapplication.journal.JournalFragment;
import com.example.myapplication.journal.PayoutFragment;
import com.google.android.material.tabs.TabLayout;
import com.many.hennery.R;

import java.util.HashMap;

public final class ActivityTransfer extends AppCompatActivity {
    private static ActivityTransfer instance;
    public static final Companion Companion = new Companion();
    private HashMap viewCache;

    private final void setupActionBar() {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.x(R.string.app_mainmenu3);
        }
        ActionBar supportActionBar2 = getSupportActionBar();
        if (supportActionBar2 != null) {
            supportActionBar2.r(true);
        }
        ActionBar supportActionBar3 = getSupportActionBar();
        if (supportActionBar3 != null) {
            supportActionBar3.u(R.drawable.ic_back);
        }
    }

    private final void setupTabs() {
        TabLayout tabLayout1 = (TabLayout) findCachedViewById(R.id.transfer_tab_layout);
        TabLayout.Tab tab1 = ((TabLayout) findCachedViewById(R.id.transfer_tab_layout)).newTab();
        tab1.q(R.string.app_transfer_tab1);
        tabLayout1.d(tab1);
        TabLayout tabLayout2 = (TabLayout) findCachedViewById(R.id.transfer_tab_layout);
        TabLayout.Tab tab2 = ((TabLayout) findCachedViewById(R.id.transfer_tab_layout)).newTab();
        tab2.q(R.string.app_transfer_tab2);
        tabLayout2.d(tab2);
        TabLayout tabLayout3 = (TabLayout) findCachedViewById(R.id.transfer_tab_layout);
        TabLayout.Tab tab3 = ((TabLayout) findCachedViewById(R.id.transfer_tab_layout)).newTab();
        tab3.q(R.string.app_transfer_tab3);
        tabLayout3.d(tab3);
        TabLayout _tab_layout = (TabLayout) findCachedViewById(R.id.transfer_tab_layout);
        _tab_layout.setTabGravity(0);
    }

    private final void setupViewPager() {
        ViewPager _transfer_pager = (ViewPager) findCachedViewById(R.id.transfer_pager);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        TabLayout _transfer_tab_layout = (TabLayout) findCachedViewById(R.id.transfer_tab_layout);
        _transfer_pager.setAdapter(new n(supportFragmentManager, _transfer_tab_layout.getTabCount()) {
            @Override
            public int c() {
                TabLayout tabLayout = (TabLayout) ActivityTransfer.this.findCachedViewById(R.id.transfer_tab_layout);
                return tabLayout.getTabCount();
            }

            @Override
            public Fragment p(int position) {
                return position != 0 ? position != 1 ? new JournalFragment() : new PayoutFragment()
                        : new FillupFragment();
            }
        });
        ViewPager _transfer_pager2 = (ViewPager) findCachedViewById(R.id.transfer_pager);
        _transfer_pager2.setOffscreenPageLimit(3);
        ((ViewPager) findCachedViewById(R.id.transfer_pager)).c(new TabLayout.TabLayoutOnPageChangeListener((TabLayout) findCachedViewById(R.id.transfer_tab_layout)));
        ((TabLayout) findCachedViewById(R.id.transfer_tab_layout)).c(new TabLayout.d_2() {
            @Override
            public void a(TabLayout.Tab tab) {
            }

            @Override
            public void b(TabLayout.Tab tab) {
            }

            @Override
            public void c(TabLayout.Tab tab) {
                ViewPager pager = (ViewPager) ActivityTransfer.this.findCachedViewById(R.id.transfer_pager);
                pager.setCurrentItem(tab.f());
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return false;
    }

    // Looks a view up once and caches it by id
    public View findCachedViewById(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer);
        instance = this;
        setupActionBar();
        setupTabs();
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
            new BalanceDialogFragment().B1(getSupportFragmentManager(), "balance");
        }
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
