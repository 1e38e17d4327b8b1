/*
 * Shows interstitial ads at a limited rate and pauses two services, AlwaysTopService and
 * JoyStickService, around them. execute lets through at most one call per 30 seconds and shows an
 * ad on the first and every fifth counted call, only preloading otherwise. The ad lives in
 * mInterstitialAd, which AdLoadCallback writes and AdShowCallback clears. show pauses whichever
 * service is showing and stores a listener that onHide calls once both are hidden; undo restarts
 * only the services recorded by that show, and dismiss closes the waiting dialog and drops the
 * listener.
 */
package com.peldevo.gps.manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.peldevo.gps.R;
import com.peldevo.gps.service.AlwaysTopService;
import com.peldevo.gps.service.JoyStickService;
import com.peldevo.gps.service.ServiceHelper;
import com.peldevo.gps.service.ServiceState;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;

public class AdMobManager {

    /**
     * Package-visible so the load and show callbacks log under the same tag.
     */
    static String TAG = "AdMobManager";
    private static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";
    public static AdMobManager _instance = null;
    private ProgressDialog waitingDialog;

    private boolean isAlwaysTopServiceShow = false;
    private boolean isJoyStickServiceShow = false;

    private OnAdMobServiceHideListener onHideListener;

    /**
     * Non-null only while a loaded ad is ready; it is cleared after a failed load, a dismissal or
     * a failed show.
     */
    InterstitialAd mInterstitialAd;

    public static AdMobManager getInstance(Activity activity) {
        if (_instance == null) {
            _instance = new AdMobManager(activity);
        }
        return _instance;
    }

    public static AdMobManager getInstance() {
        return _instance;
    }

    public void destroy() {
        mInterstitialAd = null;
        mAdCount = 0;
        _instance = null;
    }

    /**
     * The ad SDK is initialized first, then an ad is preloaded so the first execute can show it.
     */
    public AdMobManager(final Activity activity) {
        MobileAds.initialize(activity);
        loadAd(activity);
    }

    private final int AD_MAX_COUNT = 5;
    private int mAdCount = 0;
    private final int EXECUTE_LIMIT_TIME = 30 * 1000;
    private long executeTime = -1;

    public void execute(final Activity activity, final OnAdMobEventListener listener) {
        if (executeTime != -1) {
            // Within 30 seconds of the last call the ad step is skipped and the caller continues
            // at once. The timestamp is refreshed here too, so calls every 20 seconds keep
            // skipping.
            long term = (System.currentTimeMillis() - executeTime);
            if (term < EXECUTE_LIMIT_TIME) {
                executeTime = System.currentTimeMillis();

                if (listener != null) {
                    listener.onFinish();
                }

                return;
            }
        }

        // Skipped calls don't count. The first counted call (0) shows an ad, the next four only
        // preload, and the sixth (5 % 5 == 0) shows again.
        if (mAdCount++ % AD_MAX_COUNT == 0) {
            showAd(activity, listener);
        } else {
            loadAd(activity);

            if (listener != null) {
                listener.onFinish();
            }
        }

        executeTime = System.currentTimeMillis();
    }

    private void loadAd(Activity activity) {
        if (mInterstitialAd != null) {
            return;
        }
        InterstitialAd.load(activity, AD_UNIT_ID, new AdRequest.Builder().build(), new AdLoadCallback(this));
    }

    private void showAd(Activity activity, OnAdMobEventListener listener) {
        // Without a loaded ad the caller goes on at once, and the next ad is asked for.
        if (mInterstitialAd == null) {
            loadAd(activity);

            if (listener != null) {
                listener.onFinish();
            }
            return;
        }

        handleAdListener(listener, activity);
        handleAdActivity(activity);
    }

    private void handleAdListener(OnAdMobEventListener listener, Activity activity) {
        // AdShowCallback clears the ad and calls onFinish on dismissal or on a failed show, so the
        // caller resumes only after that.
        mInterstitialAd.setFullScreenContentCallback(new AdShowCallback(this, listener));
    }

    private void handleAdActivity(Activity activity) {
        mInterstitialAd.show(activity);
    }

    public void show(Context context, OnAdMobServiceHideListener listener) {
        show(context, listener, true);
    }

    public void show(Context context, OnAdMobServiceHideListener listener, boolean useWaiting) {
        if (waitingDialog == null) {
            // Built once with the context of the first call and reused by every later call.
            waitingDialog = new ProgressDialog(context, R.style.NewDialog);
            waitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            waitingDialog.setMessage(context.getString(R.string.please_wait));
            waitingDialog.setCancelable(false);
        }

        if (useWaiting) {
            waitingDialog.show();
        }

        isAlwaysTopServiceShow = AlwaysTopService.IS_SHOW;
        isJoyStickServiceShow = JoyStickService.IS_SHOW;
        onHideListener = listener;

        // With neither service showing there is nothing to pause, so the listener runs at once and
        // is not kept.
        if (!isAlwaysTopServiceShow && !isJoyStickServiceShow) {
            if (onHideListener != null) {
                onHideListener.onHide();
            }
            onHideListener = null;
            return;
        }

        if (isAlwaysTopServiceShow) {
            ServiceHelper.exec(context, AlwaysTopService.class, ServiceState.AdMob_Pause);
        }

        if (isJoyStickServiceShow) {
            ServiceHelper.exec(context, JoyStickService.class, ServiceState.AdMob_Pause);
        }
    }

    public void dismiss() {
        if (waitingDialog != null) waitingDialog.dismiss();
        onHideListener = null;
    }

    public void undo(Context context) {
        // Uses the flags saved by the last show, not the services' current state.
        if (isAlwaysTopServiceShow) {
            ServiceHelper.exec(context, AlwaysTopService.class, ServiceState.AdMob_Start);
        }

        if (isJoyStickServiceShow) {
            ServiceHelper.exec(context, JoyStickService.class, ServiceState.AdMob_Start);
        }
    }

    public void onHide() {
        // The listener fires only when both services report hidden. It stays stored, so a later
        // call can fire it again until dismiss clears it.
        if (!AlwaysTopService.IS_SHOW && !JoyStickService.IS_SHOW) {
            if (onHideListener != null) {
                onHideListener.onHide();
            }
        }
    }

    public interface OnAdMobEventListener {
        void onFinish();
    }

    public interface OnAdMobServiceHideListener {
        void onHide();
    }

}
