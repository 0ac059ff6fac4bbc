/*
 * Loads and shows AdMob interstitial and rewarded ads for the main activity, keeping all state in
 * static fields shared by every instance. Constructing an AdManager starts MobileAds
 * initialization, and only when that completes are the request, interstitial, callbacks and first
 * loads set up, so loadInterstitial, loadRewarded and helper.handleResponse need it finished. With
 * load_ads_before_show true, handleResponse loads the requested ad behind a loading dialog and the
 * load callbacks show it. With it false, ads load up front and reload after each close or failure.
 * Closing the dialog, or handleResponse directly, runs dismissCallback.
 */
package com.example.myapplication;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.many.hennery.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A new instance re-reads the setting and initializes again, overwriting the shared static ad
 * objects and callbacks.
 */
public final class AdManager {
    /**
     * Single instance through which callbacks and callers read the shared state and route server
     * responses.
     */
    public static final ResponseHandler helper = new ResponseHandler();

    /**
     * Only one loading dialog is tracked: each on-demand load replaces it, and the load, fail and
     * close callbacks dismiss whichever one is current.
     */
    private static AlertDialog loadingDialog;
    /**
     * Interstitial load failures, only incremented here and compared with interstitialErrorsMax to
     * stop automatic reloads.
     */
    private static int interstitialErrors;
    /**
     * Stays true until the constructor reads the setting. True means load when a show is
     * requested; false means preload and reload after each close.
     */
    private static boolean loadAdsBeforeShow = true;
    private static AdRequest adRequest;
    private static InterstitialAd interstitialAd;
    private static RewardedAd rewardedAd;

    /**
     * Set by callers. It runs when a loading dialog is dismissed, or straight from handleResponse
     * when no dialog is involved.
     */
    private static Function0<Unit> dismissCallback;
    private static RewardedAdCallback rewardedAdCallback;
    private static RewardedAdLoadCallback rewardedAdLoadCallback;
    private static int rewardedErrors;
    private final Activity activity;

    public static final AlertDialog getLoadingDialog() {
        return loadingDialog;
    }

    public static final int getInterstitialErrors() {
        return interstitialErrors;
    }

    public static final boolean getLoadAdsBeforeShow() {
        return loadAdsBeforeShow;
    }

    public static final AdRequest getAdRequest() {
        return adRequest;
    }

    public static final InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    public static final RewardedAd getRewardedAd() {
        return rewardedAd;
    }

    public static final Function0<Unit> getDismissCallback() {
        return dismissCallback;
    }

    public static final RewardedAdCallback getRewardedAdCallback() {
        return rewardedAdCallback;
    }

    public static final RewardedAdLoadCallback getRewardedAdLoadCallback() {
        return rewardedAdLoadCallback;
    }

    public static final int getRewardedErrors() {
        return rewardedErrors;
    }

    public static final void setLoadingDialog(AlertDialog dialog) {
        loadingDialog = dialog;
    }

    public static final void setInterstitialErrors(int errors) {
        interstitialErrors = errors;
    }

    public static final void setAdRequest(AdRequest request) {
        adRequest = request;
    }

    public static final void setInterstitialAd(InterstitialAd ad) {
        interstitialAd = ad;
    }

    public static final void setRewardedAd(RewardedAd ad) {
        rewardedAd = ad;
    }

    public static final void setDismissCallback(Function0<Unit> callback) {
        dismissCallback = callback;
    }

    public static final void setRewardedAdCallback(RewardedAdCallback callback) {
        rewardedAdCallback = callback;
    }

    public static final void setRewardedAdLoadCallback(RewardedAdLoadCallback callback) {
        rewardedAdLoadCallback = callback;
    }

    public static final void setRewardedErrors(int errors) {
        rewardedErrors = errors;
    }

    public final Activity getActivity() {
        return this.activity;
    }

    /**
     * Needs ActivityMain's main activity and a load_ads_before_show setting; a missing or
     * non-boolean value surfaces as JSONException.
     */
    public AdManager() throws JSONException {
        this.activity = ActivityMain.Companion.getMain();
        loadAdsBeforeShow = Settings.Companion.getSettings().getBoolean("load_ads_before_show");
        // Everything below runs only after initialization completes, so until then adRequest,
        // interstitialAd and rewardedAd stay null.
        MobileAds.initialize(this.activity, new OnInitializationCompleteListener() {
            @Override
            public final void onInitializationComplete(InitializationStatus status) {
                try {
                    // One request is built here and reused by every later load.
                    AdRequest request = new AdRequest.Builder().build();
                    AdManager.setAdRequest(request);
                    AdManager.setInterstitialAd(new InterstitialAd(AdManager.this.getActivity()));
                    AdManager.getInterstitialAd().setAdUnitId(Settings.Companion.getSettings().getString("interstitial_ad_id"));
                    AdManager.getInterstitialAd().setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            Log.d("Ads", "onInterstitialAdClosed");
                            // With loading before show off, reload 1000 ms after close so the next
                            // show finds a loaded ad; on-demand mode skips this because
                            // handleResponse loads when asked.
                            if (!AdManager.helper.isLoadAdsBeforeShow()) {
                                (new Handler()).postDelayed(new Runnable() {
                                    @Override
                                    public final void run() {
                                        AdManager.this.loadInterstitial();
                                    }
                                }, 1000L);
                            }

                            // Closing the ad also closes any loading dialog, whose listener then
                            // runs dismissCallback.
                            AlertDialog dialog = AdManager.helper.getLoadingDialog();
                            if (dialog != null) {
                                dialog.dismiss();
                            }

                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError error) {
                            try {
                                super.onAdFailedToLoad(error);
                                String tag = "Ads";
                                StringBuilder message = new StringBuilder();
                                message.append("onInterstitialAdFailedToLoad with code: ");
                                // A null error is logged with the code as null rather than
                                // failing.
                                Integer code = error != null ? error.getCode() : null;
                                message.append(code);
                                Log.d(tag, message.toString());
                                AdManager.setInterstitialErrors(AdManager.getInterstitialErrors() + 1);
                                // Reloads continue while the count is at most the max. With
                                // interstitialErrorsMax 3, failures 1 to 3 schedule a reload after
                                // 2000 ms and the fourth does not. On-demand mode never reloads
                                // here.
                                if (!(AdManager.getInterstitialErrors() > Settings.Companion.getSettings().getInt("interstitialErrorsMax"))) {
                                    if (!AdManager.helper.isLoadAdsBeforeShow()) {
                                        (new Handler()).postDelayed(new Runnable() {
                                            @Override
                                            public final void run() {
                                                AdManager.this.loadInterstitial();
                                            }
                                        }, 2000L);
                                    }
                                }

                                // In on-demand mode this ends the wait: dismissing the dialog runs
                                // dismissCallback even though no ad was shown.
                                AlertDialog dialog = AdManager.helper.getLoadingDialog();
                                if (dialog != null) {
                                    dialog.dismiss();
                                }

                            } catch (JSONException e) {
                                throw rethrow(e);
                            }
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            Log.d("Ads", "onInterstitialAdLoaded");
                            // Only on-demand loads are shown automatically; preloaded ads wait for
                            // handleResponse. After 1000 ms, InterstitialShowTask shows the ad and
                            // dismisses the dialog.
                            if (AdManager.helper.isLoadAdsBeforeShow()) {
                                Handler handler = new Handler();
                                InterstitialShowTask task = InterstitialShowTask.INSTANCE;
                                handler.postDelayed(task, 1000L);
                            }

                        }
                    });
                    // This one load callback serves every rewarded load, from loadRewarded and
                    // from handleResponse.
                    AdManager.setRewardedAdLoadCallback(new RewardedAdLoadCallback() {
                        @Override
                        public void onRewardedAdFailedToLoad(LoadAdError error) {
                            try {
                                super.onRewardedAdFailedToLoad(error);
                                String tag = "Ads";
                                StringBuilder message = new StringBuilder();
                                message.append("onRewardedAdFailedToLoad with code: ");
                                Integer code = error != null ? error.getCode() : null;
                                message.append(code);
                                Log.d(tag, message.toString());
                                AdManager.setRewardedErrors(AdManager.getRewardedErrors() + 1);
                                // Same threshold rule as the interstitial, using rewardedErrors
                                // and rewardedErrorsMax; on-demand mode only dismisses the dialog.
                                if (!(AdManager.getRewardedErrors() > Settings.Companion.getSettings().getInt("rewardedErrorsMax"))) {
                                    if (!AdManager.helper.isLoadAdsBeforeShow()) {
                                        (new Handler()).postDelayed(new Runnable() {
                                            @Override
                                            public final void run() {
                                                AdManager.this.loadRewarded();
                                            }
                                        }, 2000L);
                                    }
                                }

                                AlertDialog dialog = AdManager.helper.getLoadingDialog();
                                if (dialog != null) {
                                    dialog.dismiss();
                                }

                            } catch (JSONException e) {
                                throw rethrow(e);
                            }
                        }

                        @Override
                        public void onRewardedAdLoaded() {
                            super.onRewardedAdLoaded();
                            Log.d("Ads", "onRewardedAdLoaded");
                            if (AdManager.helper.isLoadAdsBeforeShow()) {
                                (new Handler()).postDelayed(new Runnable() {
                                    @Override
                                    public final void run() {
                                        // Shows whatever instance is stored when the task runs,
                                        // normally the one handleResponse just loaded. The dialog
                                        // is dismissed right after show, so dismissCallback runs
                                        // while the ad is on screen.
                                        RewardedAd rewardedAd = AdManager.getRewardedAd();
                                        Activity activity = AdManager.this.getActivity();
                                        RewardedAdCallback callback = AdManager.getRewardedAdCallback();
                                        rewardedAd.show(activity, callback);
                                        AlertDialog dialog = AdManager.helper.getLoadingDialog();
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }

                                    }
                                }, 1000L);
                            }

                        }
                    });
                    // This is the callback passed to every rewardedAd.show call. Its onRewardedAdClosed() body
                    // reloads after 2000 ms in preload mode, then closes the dialog.
                    AdManager.setRewardedAdCallback(new RewardedAdCallback() {
                        @Override
                        public void onRewardedAdClosed() {
                            super.onRewardedAdClosed();
                            Log.d("Ads", "onRewardedAdClosed");
                            if (!AdManager.helper.isLoadAdsBeforeShow()) {
                                (new Handler()).postDelayed(new Runnable() {
                                    @Override
                                    public final void run() {
                                        AdManager.this.loadRewarded();
                                    }
                                }, 2000L);
                            }

                            AlertDialog dialog = AdManager.helper.getLoadingDialog();
                            if (dialog != null) {
                                dialog.dismiss();
                            }

                        }

                        @Override
                        public void onRewardedAdFailedToShow(AdError error) {
                            // Only logs; no dialog is dismissed and no reload is scheduled.
                            super.onRewardedAdFailedToShow(error);
                            String tag = "Ads";
                            StringBuilder message = new StringBuilder();
                            message.append("onRewardedAdFailedToShow with code: ");
                            Integer code = error != null ? error.getCode() : null;
                            message.append(code);
                            Log.d(tag, message.toString());
                        }

                        @Override
                        public void onUserEarnedReward(RewardItem reward) {
                            // Only logs; the RewardItem is not read here.
                            Log.d("Ads", "onUserEarnedReward");
                        }
                    });
                    // On-demand mode creates an unloaded RewardedAd so the isLoaded() check in
                    // handleResponse has an object to ask; the other mode starts both loads now.
                    if (AdManager.helper.isLoadAdsBeforeShow()) {
                        AdManager.setRewardedAd(new RewardedAd(AdManager.this.getActivity(), Settings.Companion.getSettings().getString("rewarded_ad_id")));
                    } else {
                        AdManager.this.loadInterstitial();
                        AdManager.this.loadRewarded();
                    }
                } catch (JSONException e) {
                    throw rethrow(e);
                }
            }
        });
    }

    /**
     * Reuses the single InterstitialAd and shared request; before initialization completes,
     * interstitialAd is still null.
     */
    public final void loadInterstitial() {
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Builds a new RewardedAd on each call and replaces the stored one, so later show calls use
     * the latest instance; the ad unit id is read from settings each time.
     */
    public final void loadRewarded() {
        try {
            rewardedAd = new RewardedAd(this.activity, Settings.Companion.getSettings().getString("rewarded_ad_id"));
            rewardedAd.loadAd(adRequest, rewardedAdLoadCallback);
        } catch (JSONException e) {
            throw rethrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Instance-style access to the static state; the private constructor leaves helper as the only
     * instance.
     */
    public static final class ResponseHandler {
        public final Function0<Unit> getDismissCallback() {
            return AdManager.getDismissCallback();
        }

        public final void setDismissCallback(Function0<Unit> callback) {
            AdManager.setDismissCallback(callback);
        }

        public final AlertDialog getLoadingDialog() {
            return AdManager.getLoadingDialog();
        }

        public final void setLoadingDialog(AlertDialog dialog) {
            AdManager.setLoadingDialog(dialog);
        }

        public final boolean isLoadAdsBeforeShow() {
            return AdManager.getLoadAdsBeforeShow();
        }

        // Shows the rewarded or interstitial ad the response asks for, loading it first if needed.
        public final void handleResponse(JSONObject response, Activity activity) {
            try {
                AlertDialog dialog;
                // Checking has() first keeps a missing key from throwing. show_video_ad is tested
                // first, so if both flags are true only the rewarded ad is handled. Initialization
                // must have completed, since rewardedAd and interstitialAd are dereferenced.
                if (response.has("show_video_ad") && response.getBoolean("show_video_ad")) {
                    RewardedAd rewardedAd = AdManager.getRewardedAd();
                    if (rewardedAd.isLoaded()) {
                        rewardedAd = AdManager.getRewardedAd();
                        RewardedAdCallback callback = AdManager.getRewardedAdCallback();
                        rewardedAd.show(activity, callback);
                    } else {
                        String adUnitId;
                        if (AdManager.helper.isLoadAdsBeforeShow()) {
                            adUnitId = Settings.Companion.getSettings().getString("rewarded_ad_id");
                            // The new RewardedAd is bound to the caller's activity, not the main
                            // one.
                            AdManager.setRewardedAd(new RewardedAd(activity, adUnitId));
                            rewardedAd = AdManager.getRewardedAd();
                            AdRequest request = AdManager.getAdRequest();
                            RewardedAdLoadCallback loadCallback = AdManager.getRewardedAdLoadCallback();
                            rewardedAd.loadAd(request, loadCallback);
                            // Non-cancelable, so it closes only when the load callback dismisses
                            // it after showing or on failure; its listener then runs
                            // dismissCallback.
                            AlertDialog newDialog = (new MaterialAlertDialogBuilder(activity, R.style.AlertDialogTheme)).setMessage("Идет загрузка...").setTitle("Пожалуйста подождите").setCancelable(false).setOnDismissListener(DismissListenerA.INSTANCE).create();
                            AdManager.setLoadingDialog(newDialog);
                            dialog = AdManager.helper.getLoadingDialog();
                            if (dialog != null) {
                                dialog.show();
                            }
                        }
                    }
                } else if (response.has("show_ad") && response.getBoolean("show_ad")) {
                    InterstitialAd interstitialAd = AdManager.getInterstitialAd();
                    // An already loaded interstitial is shown without a dialog, and in on-demand
                    // mode dismissCallback is not run here.
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    } else if (AdManager.helper.isLoadAdsBeforeShow()) {
                        AdRequest request = AdManager.getAdRequest();
                        // The same InterstitialAd loads again; its onAdLoaded then schedules
                        // InterstitialShowTask.
                        interstitialAd.loadAd(request);
                        AlertDialog newDialog = (new MaterialAlertDialogBuilder(activity, R.style.AlertDialogTheme)).setMessage("Идет загрузка...").setTitle("Пожалуйста подождите").setCancelable(false).setOnDismissListener(DismissListenerB.INSTANCE).create();
                        AdManager.setLoadingDialog(newDialog);
                        dialog = AdManager.helper.getLoadingDialog();
                        if (dialog != null) {
                            dialog.show();
                        }
                    }
                } else if (AdManager.helper.isLoadAdsBeforeShow()) {
                    Function0<Unit> callback = AdManager.helper.getDismissCallback();
                    if (callback != null) {
                        callback.invoke();
                    }
                }

                // With loading before show off, the callback runs after every branch, shown or
                // not, without waiting for the ad to close.
                if (!AdManager.helper.isLoadAdsBeforeShow()) {
                    Function0<Unit> callback = AdManager.helper.getDismissCallback();
                    if (callback != null) {
                        callback.invoke();
                    }
                }
            } catch (JSONException e) {
                throw rethrow(e);
            }
        }

        private ResponseHandler() {
        }
    }
}
