// Stand-in for the Daum AdAm SDK (not served here); it never has an ad.
package net.daum.adam.publisher;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import net.daum.adam.publisher.impl.AdError;

public class AdInterstitial {
    private AdView.OnAdFailedListener failedListener;

    public AdInterstitial(Activity activity) {
    }

    public void setClientId(String clientId) {
    }

    public void setOnAdFailedListener(AdView.OnAdFailedListener listener) {
        this.failedListener = listener;
    }

    public void setOnAdClosedListener(AdView.OnAdClosedListener listener) {
    }

    /**
     * Every load fails with no ad on the main thread; the closed listener is never kept.
     */
    public void loadAd() {
        final AdView.OnAdFailedListener target = failedListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.OnAdFailed(AdError.AD_DOWNLOAD_ERROR_NOAD, "No ad");
                }
            }
        });
    }
}
