/*
 * Handles the result of the app-open ad load started by AppOpenAdManager.loadAd. It writes the
 * result straight into the manager's package-visible fields.
 */
package com.peldevo.gps.application;

import android.util.Log;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

class AdLoadCallback extends AppOpenAd.AppOpenAdLoadCallback {
    final MyApplication.AppOpenAdManager adManager;

    AdLoadCallback(final MyApplication.AppOpenAdManager manager) {
        this.adManager = manager;
    }

    @Override
    public void onAdLoaded(AppOpenAd appOpenAd) {
        adManager.appOpenAd = appOpenAd;
        adManager.isLoadingAd = false;
        // Records when the ad arrived, and the manager's four-hour freshness check measures from
        // this time.
        adManager.loadTime = (new Date()).getTime();
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        Log.d("AppOpenAdManager", loadAdError.getMessage());
        // Clearing the flag lets the next loadAd call start a new request.
        adManager.isLoadingAd = false;
    }
}
