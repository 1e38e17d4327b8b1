/*
 * Shows an app-open ad each time the whole app process comes to the foreground, but only after
 * setAdAvailable(true). Activity lifecycle callbacks keep currentActivity pointing at the latest
 * started or resumed activity while no ad is showing. The ad is shown on that activity.
 * AppOpenAdManager holds the loaded ad and its load time along with loading and showing flags,
 * which AdLoadCallback and AdShowCallback update. Before an ad is shown, the AdMob overlays are
 * hidden, and AdShowCallback restores them afterwards.
 */
package com.peldevo.gps.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.peldevo.gps.manager.AdMobManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    private AppOpenAdManager appOpenAdManager;
    private Activity currentActivity;
    /**
     * Gate for foreground ads, off until setAdAvailable(true). This is separate from
     * AppOpenAdManager.isAdAvailable(), which checks the freshness of a loaded ad.
     */
    private boolean isAdAvailable = false;

    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
        MobileAds.initialize(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        appOpenAdManager = new AppOpenAdManager();
    }

    public void setAdAvailable(boolean available) {
        isAdAvailable = available;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected void onMoveToForeground() {
        // While the gate is off, no ad is shown and no load is started from here.
        if (!isAdAvailable) return;
        appOpenAdManager.showAdIfAvailable(
                currentActivity,
                new OnShowAdCompleteListener() {
                    @Override
                    public void onShowAdComplete() {
                    }
                });
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}


    public void onActivityStarted(Activity activity) {
        // Skipped while an ad is showing, so the ad's own activity does not replace the app
        // activity used for the next show.
        if (!appOpenAdManager.isShowingAd) currentActivity = activity;
    }


    public void onActivityResumed(Activity activity) {
        if (!appOpenAdManager.isShowingAd) currentActivity = activity;
    }


    public void onActivityStopped(Activity activity) {}


    public void onActivityPaused(Activity activity) {}

    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

    public void onActivityDestroyed(Activity activity) {}

    public interface OnShowAdCompleteListener {
        void onShowAdComplete();
    }

    class AppOpenAdManager {
        private static final String LOG_TAG = "AppOpenAdManager";
        private final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
        long loadTime = 0;
        AppOpenAd appOpenAd = null;
        boolean isLoadingAd = false;
        boolean isShowingAd = false;

        final void loadAd(Context context) {
            // Returns early while a load is in flight or a fresh ad is already held, so repeated
            // calls never stack requests.
            if (isLoadingAd || isAdAvailable()) {
                return;
            }
            isLoadingAd = true;
            AppOpenAd.load(context, AD_UNIT_ID, new AdRequest.Builder().build(), new AdLoadCallback(this));
        }

        private boolean isAdAvailable() {
            // A loaded ad counts only for four hours. After that, isAdAvailable is false and a new
            // load is allowed.
            return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
        }

        public void showAdIfAvailable(
                final Activity activity,
                final OnShowAdCompleteListener onShowAdCompleteListener) {
            // Prevents a second show while one is on screen, for example on a quick foreground
            // switch.
            if (isShowingAd) {
                return;
            }
            if (!isAdAvailable()) {
                // The listener is called at once when no fresh ad is held, and a load starts so an
                // ad may be ready for the next foreground.
                onShowAdCompleteListener.onShowAdComplete();
                loadAd(activity);
                return;
            }

            // Set before showing, so dismissal or failure resets the state and starts the next
            // load.
            appOpenAd.setFullScreenContentCallback(new AdShowCallback(this, onShowAdCompleteListener, activity));

            // The overlays are hidden first; AdShowCallback brings them back with undo.
            final AdMobManager ad = AdMobManager.getInstance(activity);
            ad.show(activity, new AdMobManager.OnAdMobServiceHideListener() {
                @Override
                public void onHide() {
                    // The ad is shown only in onHide, after the AdMob overlay reports it is
                    // hidden, and dismiss is called first.
                    ad.dismiss();
                    showAdIfAvailableInternal(activity);
                }
            }, false);
        }

        private void showAdIfAvailableInternal(final Activity activity) {
            // Set before show, so activity callbacks that fire as the ad opens leave
            // currentActivity unchanged.
            isShowingAd = true;
            appOpenAd.show(activity);
        }

        private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
            // Example: an ad loaded 3 hours ago gives 10,800,000 ms, which is below 4 × 3,600,000
            // = 14,400,000, so the result is true. At 5 hours it is 18,000,000 and the result is
            // false.
            long dateDifference = (new Date()).getTime() - this.loadTime;
            long numMilliSecondsPerHour = 3600000;
            return (dateDifference < (numMilliSecondsPerHour * numHours));
        }
    }
}
