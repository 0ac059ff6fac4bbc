/*
 * Checks how AdManager holds back the article screen's reply for an ad. startAds turns ads on
 * through the backend settings, signs in and starts the main screen; each test then opens an
 * article and watches the loading dialog, whether the article is filled, each ad's loaded state
 * and the error counters.
 */
package com.example.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.many.hennery.R;

/** Job 22: AdManager, created by the main screen from the settings, around a screen's server reply. */
public class AdsTest extends AppTest {
    private void startAds(boolean loadBeforeShow) throws Exception {
        backend.settings.put("initialize_ads", true).put("load_ads_before_show", loadBeforeShow);
        signIn();
        Robolectric.buildActivity(ActivityMain.class).setup();
        // No test step runs until AdManager has a rewarded-ad callback.
        waitFor(() -> AdManager.getRewardedAdCallback() != null);
    }

    /** The article screen hands its reply to AdManager.helper and fills its views in the pending callback. */
    private ActivityArticle article() {
        return Robolectric.buildActivity(ActivityArticle.class, new Intent().putExtra("article_id", "3")).setup().get();
    }

    private static boolean filled(ActivityArticle article) {
        // A non-empty title means the held-back callback has run.
        return ((TextView) article.findViewById(R.id.article_title)).length() > 0;
    }

    private static void passes(long millis) {
        // Unlike waitFor, this advances virtual time in one step with no sleep, running every
        // main-looper task due within millis.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void aReplyWithoutAdsRunsTheCallbackAtOnce() throws Exception {
        startAds(true);
        ActivityArticle article = article();
        waitFor(() -> filled(article));
        // Null means no dialog was ever created, not merely one that closed.
        assertNull(AdManager.getLoadingDialog());
    }

    @Test
    public void showAdLoadsWithTheDialogThenShowsAndRunsTheCallback() throws Exception {
        startAds(true);
        backend.extra.put("show_ad", true);
        ActivityArticle article = article();
        waitFor(() -> AdManager.getLoadingDialog() != null && AdManager.getLoadingDialog().isShowing());
        // While the ad loads, the callback is held back, so the article stays empty.
        assertFalse(filled(article));
        passes(1000);
        assertFalse(AdManager.getLoadingDialog().isShowing());
        assertTrue(filled(article));
        assertFalse("shown and used up", AdManager.getInterstitialAd().isLoaded());
    }

    @Test
    public void showVideoAdLoadsTheRewardedAdWithTheDialogThenRunsTheCallback() throws Exception {
        startAds(true);
        backend.extra.put("show_video_ad", true).put("show_ad", true);
        ActivityArticle article = article();
        waitFor(() -> AdManager.getLoadingDialog() != null && AdManager.getLoadingDialog().isShowing());
        // With both flags set, only the rewarded ad is loaded; the interstitial stays unloaded.
        assertFalse(AdManager.getInterstitialAd().isLoaded());
        passes(1000);
        assertFalse(AdManager.getLoadingDialog().isShowing());
        assertTrue(filled(article));
        assertFalse(AdManager.getRewardedAd().isLoaded());
    }

    @Test
    public void preloadModeRunsTheCallbackAtOnceAndLoadsAgainAfterTheAdCloses() throws Exception {
        startAds(false);
        waitFor(() -> AdManager.getInterstitialAd().isLoaded() && AdManager.getRewardedAd().isLoaded());
        backend.extra.put("show_ad", true);
        ActivityArticle article = article();
        waitFor(() -> filled(article));
        // In preload mode the callback does not wait, so no dialog is made.
        assertNull(AdManager.getLoadingDialog());
        assertFalse(AdManager.getInterstitialAd().isLoaded());
        passes(1000);
        // Closing the shown ad starts a fresh load, which one second of looper time completes.
        assertTrue(AdManager.getInterstitialAd().isLoaded());
    }

    @Test
    public void failedLoadsRetryUntilTheirMaximumThenStop() throws Exception {
        // Empty ad ids make every load fail, so each failure is counted and retried.
        backend.settings.put("interstitial_ad_id", "").put("rewarded_ad_id", "");
        startAds(false);
        passes(20000);
        // Twenty seconds covers every retry; both counters stop at 3.
        assertEquals(3, AdManager.getInterstitialErrors());
        assertEquals(3, AdManager.getRewardedErrors());
    }

    @Test
    public void aFailedLoadStillClosesTheDialogAndRunsTheCallback() throws Exception {
        backend.settings.put("interstitial_ad_id", "");
        startAds(true);
        backend.extra.put("show_ad", true);
        ActivityArticle article = article();
        // Only the first failure is awaited: the dialog closes and the callback runs without
        // waiting for retries.
        waitFor(() -> AdManager.getInterstitialErrors() == 1);
        assertFalse(AdManager.getLoadingDialog().isShowing());
        assertTrue(filled(article));
    }
}
