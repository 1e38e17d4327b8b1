/*
 * Runs MainActivity with its map page and drives it through taps on the MapView, the marker's info
 * window and its action list, the action-bar search and the drawer. Robolectric only records
 * service starts, so runServices hands each recorded intent to a ServiceController kept per class.
 * It then tells ActivityManager which services are still alive, and the mock position,
 * notification and overlay flag are checked after that. Searches switch the default locale to
 * Korean, and tearDown restores the locale saved when the test object was built.
 */
package com.peldevo.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.peldevo.gps.database.SQLHistory;
import com.peldevo.gps.fragments.BookMarkFragment;
import com.peldevo.gps.fragments.MapFragment;
import com.peldevo.gps.manager.GoogleManager;
import com.peldevo.gps.service.AlwaysTopService;
import com.peldevo.gps.shared.Settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTestProviders.class)
public class MapFragmentTest {

    /**
     * Captured when the test object is built, before any search changes it.
     */
    private final Locale locale = Locale.getDefault();
    /**
     * One controller per service class; an entry is removed when its service stops itself.
     */
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private MapFragment map;

    @Before
    public void setUp() throws Exception {
        Statics.reset();
        launch();
        Context app = activity.getApplication();
        // The mock-location app op is set to allowed for this app's uid, so the app may supply
        // mocked positions.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_MOCK_LOCATION, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    private void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        map = (MapFragment) activity.getFragment(MapFragment.class);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds: background tasks post their results there. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 500 rounds of 20 ms, about 10 s; each round idles the main looper so results
        // posted from background threads are handled.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
            idle();
        }
        // The final call asserts, so a condition that never holds fails the test here.
        assertTrue(condition.call());
    }

    /** Delivers the service intents the app sent, as the host would. */
    private void runServices() {
        Intent intent;
        // Takes the intents passed to startService one at a time, in order, until none are left.
        while ((intent = shadowOf(activity.getApplication()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                ServiceController<? extends Service> controller = services.get(cls);
                if (controller == null) {
                    // The first intent for a class creates the service; later ones reuse that
                    // instance.
                    controller = Robolectric.buildService(cls, intent).create();
                    services.put(cls, controller);
                }
                controller.withIntent(intent).startCommand(0, 1);
                // A service that called stopSelf is destroyed and dropped, so a later intent
                // creates it anew.
                if (shadowOf(controller.get()).isStoppedBySelf()) {
                    controller.destroy();
                    services.remove(cls);
                }
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (Class<?> cls : services.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(activity.getApplication(), cls);
            running.add(info);
        }
        // Code that asks ActivityManager for running services then sees exactly the classes left
        // in the map.
        shadowOf((ActivityManager) activity.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
    }

    private void tap(LatLng point) throws Exception {
        MapView view = activity.findViewById(R.id.map);
        // The map fragment's GoogleMap is fetched by name, through Statics.get.
        GoogleMap googleMap = Statics.get(map, "mMap");
        // The projection turns the LatLng into the view's pixel position, so the touch lands where
        // that point is drawn.
        Point p = googleMap.getProjection().toScreenLocation(point);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        // The up follows the down 50 ms later at the same point, a short press with no movement.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        idle();
    }

    private Marker marker() throws Exception {
        return Statics.get(map, "mMarker");
    }

    private String infoWindow(int id) throws Exception {
        return ((TextView) activity.findViewById(R.id.map).findViewById(id)).getText().toString();
    }

    /** Taps the marker's info window: its action list. */
    private AlertDialog markerActions() throws Exception {
        // Clicking the info window's root view opens the dialog of marker actions.
        activity.findViewById(R.id.iw_layout).performClick();
        idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Picks a row of the marker's action list. */
    private void markerAction(int row) throws Exception {
        shadowOf(markerActions()).clickOnItem(row);
        idle();
    }

    /** Searches from the action bar in the Korean locale and picks the only place found. */
    private void pickPlace(String query) throws Exception {
        StubWeb.start();
        Locale.setDefault(Locale.KOREA);
        SearchView searchView = Statics.get(activity, "mSearchView");
        android.app.Dialog before = ShadowAlertDialog.getLatestDialog();
        searchView.setQuery(query, true);
        // Waiting for a dialog other than the one shown before keeps an earlier dialog from being
        // read, since results arrive from a background task.
        waitFor(() -> ShadowAlertDialog.getLatestDialog() != before);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Exactly one place must be found; clickOnItem(0) picks it.
        assertEquals(1, dialog.getListView().getAdapter().getCount());
        shadowOf(dialog).clickOnItem(0);
        idle();
    }

    @Test
    public void tapPutsTheMarkerThereAndShowsItsAddress() throws Exception {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "110 Sejong-daero, Jung-gu, Seoul");
        Geocoder geocoder = Statics.get(GoogleManager.getInstance(activity), "mGeoCoder");
        // The shadow Geocoder returns this address for any reverse lookup, so the snippet can be
        // matched by its exact text.
        shadowOf(geocoder).setFromLocation(Collections.singletonList(address));

        LatLng point = new LatLng(37.5663, 126.9779);
        tap(point);
        assertEquals(point.latitude, marker().getPosition().latitude, 1e-4);
        assertEquals(point.longitude, marker().getPosition().longitude, 1e-4);
        assertEquals(activity.getString(R.string.map_marker_title), infoWindow(R.id.iw_title));

        // The title shows at once, but the address arrives later, hence the wait.
        waitFor(() -> infoWindow(R.id.iw_snippet).equals("110 Sejong-daero, Jung-gu, Seoul"));
    }

    @Test
    public void koreanSearchListsPlacesAndThePickBecomesTheMarker() throws Exception {
        pickPlace("서울역");
        assertEquals("서울역", infoWindow(R.id.iw_title));
        // A tolerance of 0.02 degrees, about 2 km, allows for whatever coordinates the search
        // returns.
        assertEquals(37.55, marker().getPosition().latitude, 0.02);
        assertEquals(126.97, marker().getPosition().longitude, 0.02);

        // No place: a snackbar says so.
        SearchView searchView = Statics.get(activity, "mSearchView");
        searchView.setQuery("zzzz", true);
        // The snackbar's text is found by walking the window's view tree.
        waitFor(() -> findText(activity.getWindow().getDecorView(), activity.getString(R.string.not_found_search)));
    }

    private static boolean findText(View view, String text) {
        // Depth-first: this view first, then each child in order.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (findText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void startReportsThePointEverywhereAndStopEndsIt() throws Exception {
        Settings settings = Settings.getInstance(activity);
        // With History set to 1, only the newest run is kept, so two starts leave one row.
        settings.History = 1;
        LatLng first = new LatLng(35.1587, 129.1604);
        tap(first);
        // Row 0 of the marker actions starts the mock location.
        markerAction(0);
        runServices();

        LatLng point = new LatLng(37.5547, 126.9707);
        tap(point);
        markerAction(0);
        runServices();

        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location reported = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        // The last known network location matches the second start's point to within 1e-3 degrees.
        assertEquals(point.latitude, reported.getLatitude(), 1e-3);
        assertEquals(point.longitude, reported.getLongitude(), 1e-3);
        Service notifier = services.get(com.peldevo.gps.service.NotificationService.class).get();
        Notification notification = shadowOf(notifier).getLastForegroundNotification();
        // The foreground notification's text ends with the snippet held in Settings.
        assertTrue(notification.extras.getString(Notification.EXTRA_TEXT).endsWith(settings.Snippet));
        assertTrue(AlwaysTopService.IS_SHOW);
        assertEquals(activity.getString(R.string.map_marker_title_start_fixed), infoWindow(R.id.iw_title));

        // The history keeps the newest Settings.History rows, and a pick comes back as the marker.
        assertEquals(1, new SQLHistory(activity).select().getCount());
        map.showHistory();
        idle();
        tap(first);
        // Picking the one history row puts the marker back at the second point, although the map
        // was tapped at the first point just before.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        idle();
        assertEquals(point.latitude, marker().getPosition().latitude, 1e-4);

        // Row 3 is Stop: every service stops itself and the overlay flag clears.
        markerAction(3);
        runServices();
        assertTrue(services.isEmpty());
        assertFalse(AlwaysTopService.IS_SHOW);
        assertEquals(activity.getString(R.string.map_marker_title_stop), infoWindow(R.id.iw_title));
    }

    @Test
    public void bookmarkAddedFromTheMarkerComesBackFromTheBookmarkPage() throws Exception {
        LatLng point = new LatLng(33.5067, 126.4930);
        tap(point);
        // Row 2 opens the add-bookmark dialog, whose OK button stays disabled until a title is
        // typed.
        markerAction(2);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText title = Statics.get(activity.getFragment(BookMarkFragment.class), "mEditBook");
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        title.setText("Airport");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        activity.setTabChange(BookMarkFragment.class);
        idle();
        // The page's view is rebuilt, as a pager does with a page it let go; its menu stays the same.
        BookMarkFragment page = (BookMarkFragment) activity.getFragment(BookMarkFragment.class);
        // Detaching and attaching with commitNow rebuilds the page's view at once.
        activity.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        ListView list = page.getView().findViewById(android.R.id.list);
        assertEquals(1, list.getAdapter().getCount());

        // Its "map" action brings the map page back with the marker there.
        tap(new LatLng(0, 0));
        View row = list.getAdapter().getView(0, null, list);
        list.performItemClick(row, 0, 0);
        idle();
        android.widget.PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        android.view.ViewGroup actions = popup.getContentView().findViewById(R.id.tracks);
        // The row's popup has four actions, and the second, at index 1, shows the bookmark on the
        // map page.
        assertEquals(4, actions.getChildCount());
        actions.getChildAt(1).performClick();
        idle();
        assertEquals(0, ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("Airport", infoWindow(R.id.iw_title));
        assertEquals(point.latitude, marker().getPosition().latitude, 1e-4);
    }

    @Test
    public void stopIsOfferedWhileTheServiceRunsInANewOrRotatedActivity() throws Exception {
        tap(new LatLng(37.5547, 126.9707));
        markerAction(0);
        runServices();

        // Back finishes MainActivity while the mock location runs on; the app opened again offers Stop.
        controller.pause().stop().destroy();
        launch();
        tap(new LatLng(35.1587, 129.1604));
        AlertDialog actions = markerActions();
        // Four rows, the fourth being Stop, because runServices reported the service as running.
        assertEquals(4, actions.getListView().getAdapter().getCount());
        shadowOf(actions).clickOnItem(3);
        idle();
        runServices();
        assertTrue(services.isEmpty());

        // A rotation keeps the activity and its pages: search still lists places, and Stop is offered.
        markerAction(0);
        runServices();
        Configuration land = new Configuration(activity.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The activity is read again from the controller after the change, in case it was
        // replaced.
        controller.configurationChange(land);
        activity = controller.get();
        pickPlace("서울역");
        assertEquals(4, markerActions().getListView().getAdapter().getCount());
    }

    @Test
    public void historyAndBookmarkTakeThePlaceNameNotTheRunState() throws Exception {
        pickPlace("경복궁");
        markerAction(0);
        runServices();
        markerAction(1);
        runServices();
        // After a start, row 1 leaves the title showing the moving state.
        assertEquals(activity.getString(R.string.map_marker_title_start_move), infoWindow(R.id.iw_title));

        markerAction(2);
        EditText title = Statics.get(activity.getFragment(BookMarkFragment.class), "mEditBook");
        // The bookmark dialog takes the place name, not the run-state title shown in the info
        // window.
        assertEquals("경복궁", title.getText().toString());

        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, 0, 0);
        idle();
        ListView rows = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
        // The starts from rows 0 and 1 each left one history row, and both rows carry the place
        // name.
        assertEquals(2, rows.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            Cursor row = (Cursor) rows.getAdapter().getItem(i);
            assertEquals("경복궁", row.getString(row.getColumnIndex(SQLHistory.TITLE)));
        }
    }
}
