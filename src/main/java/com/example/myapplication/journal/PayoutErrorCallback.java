/*
 * Shows a failed request's error text as a snackbar on the transfer screen's pager, through
 * BalanceLoader and the current ActivityTransfer; PayoutFragment passes a new instance as the
 * error callback of its payout request.
 */
package com.example.myapplication.journal;

import androidx.viewpager.widget.ViewPager;

import com.example.myapplication.ActivityTransfer;
import com.example.myapplication.BalanceLoader;
import com.many.hennery.R;

import app.html.ErrorCallback;

public final class PayoutErrorCallback implements ErrorCallback {
    PayoutErrorCallback() {
    }

    @Override
    public void onError(String str) {
        BalanceLoader balanceLoader = BalanceLoader.INSTANCE;
        ActivityTransfer activityTransfer = ActivityTransfer.Companion.getInstance();
        ViewPager transfer_pager= (ViewPager) activityTransfer.findCachedViewById(R.id.transfer_pager);
        balanceLoader.showSnackbar(transfer_pager, str, true);
    }
}
