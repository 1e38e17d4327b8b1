package com.peldevo.gps.manager;

import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

class AdShowCallback extends FullScreenContentCallback {
	final AdMobManager manager;
	final AdMobManager.OnAdMobEventListener listener;

	AdShowCallback(final AdMobManager manager, final AdMobManager.OnAdMobEventListener listener) {
		this.manager = manager;
		this.listener = listener;
	}

	@Override
	public void onAdDismissedFullScreenContent() {
		// Called when ad is dismissed.
		// Set the ad reference to null so you don't show the ad a second time.
		Log.d(AdMobManager.TAG, "Ad dismissed fullscreen content.");
		manager.mInterstitialAd = null;

		if (listener != null) {
			listener.onFinish();
		}
	}

	@Override
	public void onAdFailedToShowFullScreenContent(AdError adError) {
		// Called when ad fails to show.
		Log.e(AdMobManager.TAG, "Ad failed to show fullscreen content : " + adError.getMessage());
		manager.mInterstitialAd = null;

		if (listener != null) {
			listener.onFinish();
		}
	}
}
