/*
 * Shows one fragment chosen by the integer MENU_ID intent extra and sets a matching action bar
 * title. onCreate sets the layout, stores this activity in a static field, adds a back arrow and
 * then calls showFragmentForMenu, which replaces the contents of fragment_show. The static field
 * can be read through currentInstance or Companion.getInstance. The toolbar menu has a balance
 * item that opens BalanceDialogFragment.
 */
package com.example.myapplication;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.example.myapplication.dialog.BalanceDialogFragment;
import com.example.myapplication.dialog.BirdsFragment;
import com.example.myapplication.dialog.ExchangeFragment;
import com.example.myapplication.dialog.ProfileEditFragment;
import com.example.myapplication.dialog.ReferralsFragment;
import com.example.myapplication.dialog.WarehouseFragment;
import com.many.hennery.R;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ActivityShowFragment extends AppCompatActivity {
    /**
     * Companion.getInstance only forwards to currentInstance.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * Assigned in onCreate and never cleared in this class. It holds the most recently created
     * instance, or null before the first onCreate.
     */
    private static ActivityShowFragment instance;
    private HashMap viewCache;

    /**
     * Menu number read from the MENU_ID extra, defaulting to 0.
     */
    private int menuId;

    public static final ActivityShowFragment currentInstance() {
        return instance;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Constructor taking the marker, used for the static Companion field. It delegates to the
         * private constructor.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final ActivityShowFragment getInstance() {
            return ActivityShowFragment.currentInstance();
        }
    }

    /**
     * Value 1 shows BirdsFragment, 2 WarehouseFragment, 4 ExchangeFragment, 5 ReferralsFragment
     * and 7 ProfileEditFragment, each with its own title. Any other value, 0 included, changes
     * nothing. Without an action bar the fragment is still committed and only the title is
     * skipped.
     */
    private final void showFragmentForMenu() {
        ActionBar supportActionBar;
        int i;
        int i2 = this.menuId;
        if (i2 != 1) {
            if (i2 == 2) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_show, new WarehouseFragment());
                transaction.commit();
                supportActionBar = getSupportActionBar();
                if (supportActionBar == null) {
                    return;
                }
                i = R.string.app_mainmenu2;
            } else if (i2 != 4) {
                if (i2 != 5) {
                    if (i2 != 7) {
                        return;
                    }
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragment_show, new ProfileEditFragment());
                    transaction.commit();
                    supportActionBar = getSupportActionBar();
                    if (supportActionBar == null) {
                        return;
                    }
                    i = R.string.app_mainmenu7;
                } else {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragment_show, new ReferralsFragment());
                    transaction.commit();
                    supportActionBar = getSupportActionBar();
                    if (supportActionBar == null) {
                        return;
                    }
                    i = R.string.app_mainmenu5;
                }
            } else {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_show, new ExchangeFragment());
                transaction.commit();
                supportActionBar = getSupportActionBar();
                if (supportActionBar == null) {
                    return;
                }
                i = R.string.app_mainmenu4;
            }
            // Shared title step for values 2, 4, 5 and 7. Value 1 sets its title in its own branch
            // below.
            supportActionBar.setTitle(i);
            return;
        }
        // Reached only when menuId is 1.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_show, new BirdsFragment());
        transaction.commit();
        supportActionBar = getSupportActionBar();
        if (supportActionBar == null) {
            return;
        }
        i = R.string.app_mainmenu1;
        supportActionBar.setTitle(i);
    }

    /**
     * Shows a back arrow with a custom icon. Each step is skipped when there is no support action
     * bar.
     */
    private final void setupActionBar() {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        ActionBar supportActionBar2 = getSupportActionBar();
        if (supportActionBar2 != null) {
            supportActionBar2.setHomeAsUpIndicator(R.drawable.ic_back);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Closes this screen when the back arrow is tapped.
        finish();
        return false;
    }

    // Looks a view up once and keeps it by id.
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this.viewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_fragment_show);
        // Assigned on every creation, so a recreated activity replaces the stored reference.
        instance = this;
        setupActionBar();
        this.menuId = getIntent().getIntExtra("MENU_ID", 0);
        // Runs on every onCreate, recreation included, so a new fragment replaces whatever the
        // container held.
        showFragmentForMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_menu_balance, menu);
        // Returning true makes the inflated menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_menu_balance) {
            new BalanceDialogFragment().show(getSupportFragmentManager(), "balance");
        }
        // Every item, the balance item included, is still passed on to the superclass.
        return super.onOptionsItemSelected(menuItem);
    }
}
