/*
 * Handles the end of an app-open ad display, whether it was dismissed or failed to show, and both
 * cases reset state the same way. The used ad is dropped, the showing flag is cleared and the
 * caller's listener is notified. A fresh load then starts, and the AdMob overlays that were hidden
 * before the ad are restored.
 */
package com.peldevo.gps.application;

import android.app.Activity;
import android.util.Log;

import com.peldevo.gps.manager.AdMobManager;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

class AdShowCallback extends FullScreenContentCallback {
    final MyApplication.OnShowAdCompleteListener listener;
    final MyApplication.AppOpenAdManager adManager;
    final Activity activity;

    AdShowCallback(final MyApplication.AppOpenAdManager manager, final MyApplication.OnShowAdCompleteListener listener,
                   final Activity activity) {
        this.adManager = manager;
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        Log.d("AppOpenAdManager", "Ad dismissed fullscreen content.");
        // Nulling the ad makes isAdAvailable false, so the loadAd call below actually requests a
        // new ad instead of returning early.
        adManager.appOpenAd = null;
        // Once this is false, MyApplication updates currentActivity on activity start and resume
        // again, and showAdIfAvailable is no longer blocked.
        adManager.isShowingAd = false;
        listener.onShowAdComplete();
        adManager.loadAd(activity);
        AdMobManager ad = AdMobManager.getInstance(activity);
        // Guards against getInstance returning null before calling undo.
        if (ad != null) ad.undo(activity);
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        Log.d("AppOpenAdManager", adError.getMessage());
        adManager.appOpenAd = null;
        adManager.isShowingAd = false;
        listener.onShowAdComplete();
        adManager.loadAd(activity);
        AdMobManager ad = AdMobManager.getInstance(activity);
        if (ad != null) ad.undo(activity);
    }

    @Override
    public void onAdShowedFullScreenContent() {
        Log.d("AppOpenAdManager", "Ad showed fullscreen content.");
    }
}
