/*
 * Stand-in for the Google Mobile Ads SDK (not rebuilt here): only the classes and members that
 * AdManager calls, under the SDK's own names. It answers as a test network would, on the main
 * looper, and draws nothing. See README.md.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;

public class RewardedAd {
    private final String adUnitId;
    private boolean loaded;

    public RewardedAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        MobileAds.post(() -> {
            LoadAdError error = MobileAds.loadError(adUnitId);
            loaded = error == null;
            if (loaded) {
                callback.onRewardedAdLoaded();
            } else {
                callback.onRewardedAdFailedToLoad(error);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** A shown ad is used up; the user watches it to the end, earns the reward and closes it. */
    public void show(Activity activity, RewardedAdCallback callback) {
        if (loaded) {
            loaded = false;
            MobileAds.post(() -> {
                callback.onUserEarnedReward(new RewardItem() { });
                callback.onRewardedAdClosed();
            });
        }
    }
}
