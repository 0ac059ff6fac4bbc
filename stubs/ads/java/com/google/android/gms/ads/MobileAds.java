/*
 * Stand-in for the Google Mobile Ads SDK (not rebuilt here): only the classes and members that
 * AdManager calls, under the SDK's own names. It answers as a test network would, on the main
 * looper, and draws nothing. See README.md.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    /** The stand-in's own: every answer is posted to the main looper. */
    public static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        post(() -> listener.onInitializationComplete(new InitializationStatus() { }));
    }

    /** An invalid request (no ad unit id) fails with the SDK's code for it; any other loads. */
    public static LoadAdError loadError(String adUnitId) {
        return adUnitId == null || adUnitId.isEmpty() ? new LoadAdError(1) : null;
    }
}
