// Stand-in for the Cauly SDK (not served here); it never has an ad.
package com.fsn.cauly;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Each request posts a code-200 failure to the listener set beforehand, on the main thread.
 */
public class CaulyInterstitialAd {
    private CaulyInterstitialAdListener listener;

    public void setAdInfo(CaulyAdInfo adInfo) {
    }

    public void setInterstialAdListener(CaulyInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void requestInterstitialAd(Activity activity) {
        final CaulyInterstitialAdListener target = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onFailedToReceiveInterstitialAd(CaulyInterstitialAd.this, 200, "No filled AD");
                }
            }
        });
    }

    public void show() {
    }

    public void cancel() {
    }
}
