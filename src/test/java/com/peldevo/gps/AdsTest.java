/*
 * Robolectric tests for the app's ads: AdMobManager.execute running the start callback or holding
 * it behind a loaded interstitial, the two interstitial screens finishing on their own when their
 * ads fail, and the application's app-open ad. The app-open tests move ProcessLifecycleOwner to
 * the foreground, read the AlwaysTopService and JoyStickService intents the app starts with their
 * ServiceHelper.STATE_KEY extra, and play each service's part by clearing its IS_SHOW flag and
 * calling onHide. Fake ads enter through the app's package-private load callbacks built by
 * reflection, and Statics reads and writes private fields by name.
 */
package com.peldevo.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.peldevo.gps.application.MyApplication;
import com.peldevo.gps.manager.AdMobManager;
import com.peldevo.gps.service.AlwaysTopService;
import com.peldevo.gps.service.JoyStickService;
import com.peldevo.gps.service.ServiceHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start's interstitial and throttle, the two ad screens, the app-open ad. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private MyApplication app;
    private Activity activity;
    /**
     * How many times a start callback passed to execute has run.
     */
    private int finished;

    /** Ads that are there: they keep their callback and count shows. */
    static class AppOpen extends AppOpenAd {
        /**
         * callback keeps what the code under test registered, so a test can fire dismissed or
         * failed events by hand; shown counts show calls.
         */
        FullScreenContentCallback callback; int shown;
        @Override public void setFullScreenContentCallback(FullScreenContentCallback c) { callback = c; }
        @Override public void show(Activity a) { shown++; }
    }

    /**
     * Same as AppOpen, for the interstitial shown by AdMobManager.execute.
     */
    static class Interstitial extends InterstitialAd {
        FullScreenContentCallback callback; int shown;
        @Override public void setFullScreenContentCallback(FullScreenContentCallback c) { callback = c; }
        @Override public void show(Activity a) { shown++; }
    }

    @Before
    public void setUp() throws Exception {
        Statics.reset();
        app = (MyApplication) RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The application observes the process lifecycle; removing it keeps this test's
        // application from being notified when a later test moves the process lifecycle.
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(app);
    }

    @Test
    public void everyStartGoesOn() throws Exception {
        AdMobManager ads = AdMobManager.getInstance(activity);
        for (int i = 1; i <= 7; i++) {   // first, one within 30 s, 5 more up to the next show
            // With no interstitial loaded, execute runs the callback at once: finished equals i
            // right after each call.
            ads.execute(activity, () -> finished++);
            assertEquals(i, finished);
            idle();
            // 31 s later (the looper clock does not move System.currentTimeMillis)
            if (i > 1) Statics.set(ads, "executeTime", System.currentTimeMillis() - 31_000L);
        }
    }

    @Test
    public void loadedInterstitialHoldsStartUntilItFailsToShow() throws Exception {
        AdMobManager ads = AdMobManager.getInstance(activity);
        Interstitial ad = new Interstitial();
        // Delivers the fake interstitial through AdMobManager's own load callback, so the next
        // execute finds an ad ready.
        this.<AdLoadCallback<InterstitialAd>>callback("manager.AdLoadCallback", ads).onAdLoaded(ad);
        ads.execute(activity, () -> finished++);
        assertEquals(1, ad.shown);
        // The start callback waits while the ad is up.
        assertEquals(0, finished);
        // A failed show releases the held start.
        ad.callback.onAdFailedToShowFullScreenContent(new AdError(0, "x", "y"));
        assertEquals(1, finished);
    }

    @Test
    public void adScreensEndThemselvesWhenTheirAdsFail() {
        InterstitialActivity screen = open(InterstitialActivity.class);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnClose).getVisibility());
        screen.onBackPressed();                    // swallowed
        InterstitialInitActivity init = open(InterstitialInitActivity.class);
        assertFalse(screen.isFinishing() || init.isFinishing());
        idle();                                    // AdFit fails, then Cauly; the init ad fails
        assertTrue(screen.isFinishing() && init.isFinishing());

        // A fresh screen checks that the close button finishes it directly, without waiting for
        // the ads.
        screen = open(InterstitialActivity.class);
        screen.findViewById(R.id.btnClose).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void appOpenAdHidesOverlaysFirstAndBringsThemBack() throws Exception {
        AlwaysTopService.IS_SHOW = true;
        JoyStickService.IS_SHOW = true;
        // Turns the app-open ad on; noAppOpenAdWhenOffMissingOrStale checks that nothing happens
        // without it.
        app.setAdAvailable(true);
        AppOpen ad = loadAppOpen();
        foreground();
        // Before showing, the app asks each visible overlay service to pause, in this order.
        assertEquals(List.of("AlwaysTopService AdMob_Pause", "JoyStickService AdMob_Pause"), started());
        AlwaysTopService.IS_SHOW = false;          // as each service does on AdMob_Pause
        AdMobManager.getInstance().onHide();
        // With JoyStickService still showing, onHide does not show the ad yet.
        assertEquals(0, ad.shown);
        JoyStickService.IS_SHOW = false;
        AdMobManager.getInstance().onHide();
        assertEquals(1, ad.shown);
        ad.callback.onAdDismissedFullScreenContent();
        // Dismissing the ad restarts both overlays that were paused.
        assertEquals(List.of("AlwaysTopService AdMob_Start", "JoyStickService AdMob_Start"), started());
    }

    @Test
    public void appOpenAdFailingToShowRestoresShownOverlayOnly() throws Exception {
        AlwaysTopService.IS_SHOW = true;
        app.setAdAvailable(true);
        AppOpen ad = loadAppOpen();
        foreground();
        AlwaysTopService.IS_SHOW = false;
        AdMobManager.getInstance().onHide();
        ad.callback.onAdFailedToShowFullScreenContent(new AdError(0, "x", "y"));
        // Only AlwaysTopService was showing, so only it is paused, and the failed show restarts
        // it.
        assertEquals(List.of("AlwaysTopService AdMob_Pause", "AlwaysTopService AdMob_Start"), started());

        AppOpen next = loadAppOpen();
        foreground();
        // No overlay is showing now, so the newly loaded ad shows at once without waiting for
        // onHide.
        assertEquals(1, next.shown);
    }

    @Test
    public void noAppOpenAdWhenOffMissingOrStale() throws Exception {
        AlwaysTopService.IS_SHOW = true;
        AppOpen ad = loadAppOpen();
        foreground();                              // not enabled
        app.setAdAvailable(true);
        Object manager = Statics.get(app, "appOpenAdManager");
        // Moves the load time 5 hours back so the loaded ad counts as too old.
        Statics.set(manager, "loadTime", System.currentTimeMillis() - 5 * 3600_000L);
        foreground();                              // loaded 5 hours ago
        Statics.set(manager, "appOpenAd", null);
        foreground();                              // none loaded
        assertEquals(0, ad.shown);
        // None of the three cases paused an overlay, although AlwaysTopService was showing.
        assertEquals(List.of(), started());
    }

    /**
     * Feeds a new fake ad to the application's app-open manager through its own load callback and
     * returns it for the test to count shows and fire callbacks.
     */
    private AppOpen loadAppOpen() throws Exception {
        AppOpen ad = new AppOpen();
        this.<AppOpenAd.AppOpenAdLoadCallback>callback("application.AdLoadCallback",
                Statics.get(app, "appOpenAdManager")).onAdLoaded(ad);
        return ad;
    }

    /** The app's own (package-private) load callback for the manager. */
    @SuppressWarnings("unchecked")
    private <T> T callback(String cls, Object manager) throws Exception {
        // Expects a single constructor taking the manager; setAccessible lets the test call it
        // although it is not public.
        var c = Class.forName("com.peldevo.gps." + cls).getDeclaredConstructors()[0];
        c.setAccessible(true);
        return (T) c.newInstance(manager);
    }

    /** The process comes back to the foreground: ProcessLifecycleOwner's ON_START. */
    private void foreground() {
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // Going down to CREATED and back to STARTED makes the registry dispatch ON_START again
        // even when the process was already started.
        process.setCurrentState(Lifecycle.State.CREATED);
        process.setCurrentState(Lifecycle.State.STARTED);
    }

    private List<String> started() {
        List<String> out = new ArrayList<>();
        // Drains every service start Robolectric recorded, in order, so each call returns only the
        // starts since the previous call.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            out.add(i.getComponent().getClassName().replaceAll(".*\\.", "") + " "
                    + i.getSerializableExtra(ServiceHelper.STATE_KEY));
        }
        return out;
    }

    /** Resumed, its ads' answers still queued (setup() would run them). */
    private static <T extends Activity> T open(Class<T> cls) {
        return Robolectric.buildActivity(cls).create().start().resume().get();
    }

    private static void idle() {
        // Runs everything queued on the main looper, including the ad results the screens are
        // waiting for.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
