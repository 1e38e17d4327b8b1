// Stand-in for the Kakao AdFit SDK (not served here); it never has an ad.
package com.kakao.adfit.ads;

public interface AdListener {
    void onAdLoaded();

    void onAdFailed(int errorCode);

    void onAdClicked();
}
