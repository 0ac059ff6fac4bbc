/*
 * Delayed task that shows the stored interstitial and then dismisses the loading dialog, whose
 * listener runs dismissCallback; AdManager posts it 1000 ms after an on-demand interstitial load
 * succeeds.
 */
package com.example.myapplication;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.InterstitialAd;

final class InterstitialShowTask implements Runnable {
    public static final InterstitialShowTask INSTANCE = new InterstitialShowTask();

    InterstitialShowTask() {
    }

    @Override
    public final void run() {
        InterstitialAd interstitialAd = AdManager.getInterstitialAd();
        interstitialAd.show();
        AlertDialog dialog = AdManager.helper.getLoadingDialog();
        if (dialog != null) {
            dialog.dismiss();
        }

    }
}
