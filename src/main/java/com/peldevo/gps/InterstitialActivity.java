/*
 * Shows a banner ad with a close button, and falls back to a full-screen Cauly interstitial when
 * the AdFit banner fails to load. The activity is the interstitial's listener, so that ad's
 * callbacks decide when the screen finishes. They finish it when the interstitial fails, is closed
 * or is left through a click. The banner view is resumed, paused and destroyed together with the
 * activity.
 */
package com.peldevo.gps;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.fsn.cauly.CaulyAdInfo;
import com.fsn.cauly.CaulyAdInfoBuilder;
import com.fsn.cauly.CaulyInterstitialAd;
import com.fsn.cauly.CaulyInterstitialAdListener;
import com.kakao.adfit.ads.AdListener;
import com.kakao.adfit.ads.ba.BannerAdView;

public class InterstitialActivity extends Activity implements CaulyInterstitialAdListener {

    private BannerAdView mAdfit;
    private ImageButton mClose;

    private boolean isAd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before AdFitAdShow, because that method looks up btnClose and
        // adView inside it.
        setContentView(R.layout.activity_banner);
        AdFitAdShow();
        // A touch outside the window does not finish the activity, so only the close button or the
        // interstitial callbacks end it.
        setFinishOnTouchOutside(false);
    }

    public void AdFitAdShow() {

        mClose = findViewById(R.id.btnClose);
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 배너 광고
        mAdfit = findViewById(R.id.adView);
        // The client id is read from the adfit_ad_key string resource.
        mAdfit.setClientId(getString(R.string.adfit_ad_key));
        mAdfit.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailed(int i) {

                // Fall back to a Cauly interstitial when AdFit has no ad
                CaulyAdShow();
            }

            @Override
            public void onAdClicked() {

            }
        });

        // The listener is attached before loading, so a failed load still reaches the interstitial
        // fallback.
        mAdfit.loadAd();
    }

    public void CaulyAdShow() {

        // A new interstitial is built on each call. It is held only in this local variable and is
        // then reached through the listener callbacks.
        CaulyInterstitialAd interstitialAd = new CaulyInterstitialAd();

        CaulyAdInfo adInfo = new CaulyAdInfoBuilder(getString(R.string.cauly_app_code))
                .build();

        interstitialAd.setAdInfo(adInfo);
        interstitialAd.setInterstialAdListener(this);
        interstitialAd.requestInterstitialAd(this);
    }


    @Override
    protected void onResume() {

        super.onResume();
        if(mAdfit != null)
            mAdfit.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if(mAdfit != null)
            mAdfit.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(mAdfit != null)
            mAdfit.destroy();
    }

    /**
     * Left empty so that the back key does nothing, and the user must use the close button.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onReceiveInterstitialAd(CaulyInterstitialAd caulyInterstitialAd, boolean b) {

        // The ad is shown only once it has been received, and the boolean flag is not used.
        caulyInterstitialAd.show();
    }

    @Override
    public void onFailedToReceiveInterstitialAd(CaulyInterstitialAd caulyInterstitialAd, int i, String s) {

        // When the fallback also fails, nothing is left to show, so the screen closes.
        finish();
    }

    @Override
    public void onClosedInterstitialAd(CaulyInterstitialAd caulyInterstitialAd) {

        finish();
    }

    @Override
    public void onLeaveInterstitialAd(CaulyInterstitialAd caulyInterstitialAd) {

        finish();
    }
}
