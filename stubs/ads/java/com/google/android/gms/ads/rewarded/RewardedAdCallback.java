/*
 * Stand-in for the Google Mobile Ads SDK (not rebuilt here): only the classes and members that
 * AdManager calls, under the SDK's own names. It answers as a test network would, on the main
 * looper, and draws nothing. See README.md.
 */
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdError;

public abstract class RewardedAdCallback {
    public void onRewardedAdClosed() {
    }

    public void onRewardedAdFailedToShow(AdError error) {
    }

    public abstract void onUserEarnedReward(RewardItem reward);
}
