/*
 * Runs MockService and then JoyStickService with a Start state. It lays out the joystick overlay
 * and drags its stick. It then reads the mocked position from Settings and from the network
 * provider's last known location. A separate JoystickView, laid out at 300 px and wired to a
 * Recorder, checks the exact order of move, click, release and centre callbacks. Each test begins
 * with Statics.reset.
 */
package com.peldevo.gps;

import static android.os.Looper.getMainLooper;
import static android.view.MotionEvent.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;

import com.peldevo.gps.joystick.JoystickClickedListener;
import com.peldevo.gps.joystick.JoystickMovedListener;
import com.peldevo.gps.joystick.JoystickView;
import com.peldevo.gps.service.JoyStickService;
import com.peldevo.gps.service.MockService;
import com.peldevo.gps.service.ServiceHelper;
import com.peldevo.gps.service.ServiceState;
import com.peldevo.gps.shared.Settings;

import java.time.Duration;
import java.util.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/** The overlay joystick moving the mocked location (one step is 10 m), and the stick's reports. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTestProviders.class)
public class JoystickTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Each Recorder callback appends one string here, in call order.
     */
    private final List<String> calls = new ArrayList<>();
    private ServiceController<JoyStickService> joyService;
    private View root;
    /**
     * Half the stick's laid-out width in px; moving the finger r from the centre pushes the stick
     * to its edge.
     */
    private float r;
    private Settings settings;
    /**
     * The position before any drag, so that movement is measured from it.
     */
    private double lat0, lng0;

    @Before
    public void setUp() throws Exception {
        Statics.reset();
    }

    private static Intent state(ServiceState s) {
        return new Intent().putExtra(ServiceHelper.STATE_KEY, s);
    }

    /** Starts the mock location with the joystick, as the map page does. */
    private void start() throws Exception {
        Robolectric.buildService(MockService.class, state(ServiceState.Start)).create().startCommand(0, 1);
        joyService = Robolectric.buildService(JoyStickService.class, state(ServiceState.Start)).create().startCommand(0, 1);
        // The overlay's root view is fetched from the service by name, through Statics.get.
        root = Statics.get(joyService.get(), "joystick_layout");
        // A MeasureSpec of 0 is UNSPECIFIED, so the overlay takes the size it wants; without
        // measure and layout every width is 0, and r would be 0.
        root.measure(0, 0);
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        r = root.findViewById(R.id.joystickView).getWidth() / 2f;
        settings = Settings.getInstance(ctx);
        lat0 = settings.Latitude;
        lng0 = settings.Longitude;
    }

    /** Touches v at (dx, dy) from its centre. */
    private static void touch(View v, int action, float dx, float dy) {
        // Coordinates are relative to v's own bounds, taken as its centre plus the offset.
        MotionEvent e = MotionEvent.obtain(0, 0, action, v.getWidth() / 2f + dx, v.getHeight() / 2f + dy, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Drags the overlay's stick to (dx, dy), holds it there for ms, lets go. */
    private void hold(float dx, float dy, long ms) {
        // The down at the centre grabs the stick before the move drags it.
        touch(root, ACTION_DOWN, 0, 0);
        touch(root, ACTION_MOVE, dx, dy);
        // Advancing the clock while the stick is held lets the service's periodic ticks run.
        idle(ms);
        touch(root, ACTION_UP, dx, dy);
    }

    private static void idle(long ms) {
        // idleFor moves Robolectric's clock forward and runs each task that falls due within that
        // span.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private Location reported() {
        return ctx.getSystemService(LocationManager.class).getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    @Test
    public void stickUpMovesNorthUntilReleased() throws Exception {
        start();
        hold(0, -r, 5000);
        idle(1000);
        double lat = settings.Latitude;
        // 10 m north is about 9e-5 degrees of latitude (10 / 111320 m per degree), so passing 2e-4
        // takes at least three steps during the 5 s hold.
        assertTrue("more than two steps of 9e-5 degrees", lat > lat0 + 2e-4);
        assertEquals(lng0, settings.Longitude, 1e-6);
        assertEquals(lat, reported().getLatitude(), 1e-6);

        // After the release, five more seconds must leave the position the same, both in Settings
        // and in the reported location.
        idle(5000);
        assertEquals(lat, settings.Latitude, 1e-6);
        assertEquals(lat, reported().getLatitude(), 1e-6);
    }

    @Test
    public void stickRightMovesEastAsFastAsUpMovesNorth() throws Exception {
        start();
        hold(0, -r, 10000);
        double lat = settings.Latitude, lng = settings.Longitude;
        hold(r, 0, 10000);
        assertEquals(lat, settings.Latitude, 1e-6);
        assertTrue(settings.Longitude > lng);
        float[] north = new float[1], east = new float[1];
        // Each distanceBetween call writes metres into its one-slot array: north covers the first
        // hold and east the second.
        Location.distanceBetween(lat0, lng0, lat, lng, north);
        Location.distanceBetween(lat, lng, lat, settings.Longitude, east);
        // Both holds last 10 s, so equal speeds give equal distances; 15 m allows one and a half
        // steps of difference.
        assertEquals("metres east vs north in the same time", north[0], east[0], 15);
    }

    /** An app-open ad hides the overlay (AdMob_Pause) and brings it back (AdMob_Start). */
    @Test
    public void stickStillMovesAfterAnAdHidItsOverlay() throws Exception {
        start();
        // Start ids 2 and 3 follow the id of 1 used by the first start.
        joyService.withIntent(state(ServiceState.AdMob_Pause)).startCommand(0, 2);
        joyService.withIntent(state(ServiceState.AdMob_Start)).startCommand(0, 3);
        hold(0, -r, 5000);
        assertTrue("moved north after AdMob_Start", settings.Latitude > lat0 + 2e-4);
    }

    /** The host stops the service (no Stop command): its 200 ms ticks end with it. */
    @Test
    public void ticksEndWhenTheServiceIsDestroyed() throws Exception {
        start();
        idle(1000);
        joyService.destroy();
        idle(1000);
        // No tick message (what 0) is queued after destroy, so the loop has not rescheduled
        // itself.
        assertFalse(joyService.get().mHandler.hasMessages(0));
    }

    /** A 300 px stick: radius 150, handle 50, so 100 px of travel make the range of 10. */
    private JoystickView recordingStick() {
        JoystickView v = new JoystickView(ctx);
        // Layout alone sets the bounds, so the view is 300 px across with no measure pass.
        v.layout(0, 0, 300, 300);
        Recorder both = new Recorder();
        v.setOnJoystickMovedListener(both);
        v.setOnJoystickClickedListener(both);
        return v;
    }

    private class Recorder implements JoystickMovedListener, JoystickClickedListener {
        public void OnMoved(int pan, int tilt) { calls.add(pan + "," + tilt); }
        public void OnClicked() { calls.add("clicked"); }
        public void OnReleased() { calls.add("released"); }
        public void OnReturnedToCenter() { calls.add("centre"); }
    }

    @Test
    public void dragReportsSignedOffsetsClampedToRange() {
        JoystickView v = recordingStick();
        touch(v, ACTION_DOWN, 0, 0);
        touch(v, ACTION_MOVE, 50, 0);
        touch(v, ACTION_MOVE, 0, -100);
        touch(v, ACTION_MOVE, -600, 0);
        touch(v, ACTION_MOVE, 400, 400);
        touch(v, ACTION_UP, 400, 400);
        // Traced with 100 px of travel: 50 px right gives 5; 100 px up gives -10; 600 px left is
        // clamped to -10; the (400, 400) drag is cut to the 100 px circle, about 70.7 px on each
        // axis, reported as 7,7.
        assertEquals(List.of("centre", "5,0", "0,-10", "-10,0", "7,7", "released", "centre"), calls);
    }

    @Test
    public void tapClicksButCancelDoesNot() {
        JoystickView v = recordingStick();
        touch(v, ACTION_DOWN, 0, 0);
        touch(v, ACTION_UP, 0, 0);
        touch(v, ACTION_DOWN, 0, 0);
        touch(v, ACTION_CANCEL, 0, 0);
        // Each press reports centre; the tap's up adds clicked before released and centre, while
        // the cancel gives only released and centre.
        assertEquals(List.of("centre", "clicked", "released", "centre", "centre", "released", "centre"), calls);
    }
}
