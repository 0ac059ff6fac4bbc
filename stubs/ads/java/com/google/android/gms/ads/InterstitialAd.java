/*
 * Stand-in for the Google Mobile Ads SDK (not rebuilt here): only the classes and members that
 * AdManager calls, under the SDK's own names. It answers as a test network would, on the main
 * looper, and draws nothing. See README.md.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        MobileAds.post(() -> {
            LoadAdError error = MobileAds.loadError(adUnitId);
            loaded = error == null;
            if (loaded) {
                listener.onAdLoaded();
            } else {
                listener.onAdFailedToLoad(error);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** A shown ad is used up; the user closes it at once. */
    public void show() {
        if (loaded) {
            loaded = false;
            MobileAds.post(listener::onAdClosed);
        }
    }
}
