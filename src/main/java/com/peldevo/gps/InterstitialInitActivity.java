/*
 * Activity that exists only to show one interstitial ad: it starts loading in onCreate and
 * finishes itself when the ad fails or is closed.
 */
package com.peldevo.gps;

import android.app.Activity;
import android.os.Bundle;

import net.daum.adam.publisher.AdInterstitial;
import net.daum.adam.publisher.AdView;
import net.daum.adam.publisher.impl.AdError;

public class InterstitialInitActivity extends Activity {
	
	AdInterstitial mAdInterstitial = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mAdInterstitial = new AdInterstitial(InterstitialInitActivity.this);
		mAdInterstitial.setClientId("DAN-CLIENT-ID-PLACEHOLDER");
		// Without finishing here, a failed load would leave this otherwise empty activity on
		// screen.
		mAdInterstitial.setOnAdFailedListener(new AdView.OnAdFailedListener(){
			@Override
			public void OnAdFailed(AdError error, String msg) {
				finish();
			}
		});
		mAdInterstitial.setOnAdClosedListener(new AdView.OnAdClosedListener(){
			@Override
			public void OnAdClosed() {
				finish();
			}
		});
		// Loading starts only after both listeners are registered, so a quick failure or close
		// still finishes the activity.
		mAdInterstitial.loadAd();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mAdInterstitial != null) {
			mAdInterstitial = null;
		}
	}
}
