/*
 * Stand-in for the Google Mobile Ads SDK (not rebuilt here): only the classes and members that
 * AdManager calls, under the SDK's own names. It answers as a test network would, on the main
 * looper, and draws nothing. See README.md.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code) {
        super(code);
    }
}
