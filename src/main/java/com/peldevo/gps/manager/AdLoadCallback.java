/*
 * Receives the result of an interstitial ad load and stores it in the manager's shared ad field,
 * which showAd reads.
 */
package com.peldevo.gps.manager;

import android.util.Log;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

class AdLoadCallback extends InterstitialAdLoadCallback {
	final AdMobManager manager;

	AdLoadCallback(final AdMobManager manager) {
		this.manager = manager;
	}

	@Override
	public void onAdLoaded(InterstitialAd interstitialAd) {
		manager.mInterstitialAd = interstitialAd;
	}

	@Override
	public void onAdFailedToLoad(LoadAdError loadAdError) {
		// Handle the error
		Log.d(AdMobManager.TAG, loadAdError.toString());
		// Clearing the field lets the next loadAd call start a fresh request instead of returning
		// early.
		manager.mInterstitialAd = null;
	}
}
