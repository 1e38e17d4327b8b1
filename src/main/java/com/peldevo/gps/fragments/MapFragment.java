/*
 * Shows a Google map and keeps a single marker for the point the user picks by tapping, searching,
 * choosing a history row or through bookMarkMarker. setMarker moves that marker and fills the
 * shared MarkerView, which serves as its info window; tapping the window offers fixed or joystick
 * mock location, bookmarking, and stopping while MockService runs. Starting saves the point in
 * mSetting, records a history row and starts the services once AdMobManager finishes, while
 * stopping stops all four services. Search uses a Naver parser when the default locale is Korea
 * and a Google parser otherwise, and lists the results in a dialog.
 */
package com.peldevo.gps.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;

import com.google.android.material.snackbar.Snackbar;
import com.peldevo.gps.R;
import com.peldevo.gps.adapter.DialogSearchAdapter;
import com.peldevo.gps.common.Common;
import com.peldevo.gps.database.SQLBookMark;
import com.peldevo.gps.database.SQLHistory;
import com.peldevo.gps.http.IHttpListener;
import com.peldevo.gps.manager.AdMobManager;
import com.peldevo.gps.manager.GoogleManager;
import com.peldevo.gps.object.MarkerView;
import com.peldevo.gps.object.SearchItem;
import com.peldevo.gps.service.AlwaysTopService;
import com.peldevo.gps.service.JoyStickService;
import com.peldevo.gps.service.MockService;
import com.peldevo.gps.service.NotificationService;
import com.peldevo.gps.service.ServiceHelper;
import com.peldevo.gps.service.ServiceState;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map page. One marker marks the chosen point (a tap, a search result, a bookmark or a history
 * row); its info window opens the actions that start, bookmark or stop the mock location.
 */
public class MapFragment extends BaseFragment implements OnMapReadyCallback, GoogleMap.OnMapClickListener,
        GoogleMap.OnInfoWindowClickListener, GoogleMap.InfoWindowAdapter, GoogleManager.OnMarkerAddressListener {

    /**
     * Where the marker came from. Only Search gives the bookmark dialog a title.
     */
    public enum MarkerMode {
        Touch,
        Search,
        BookMark,
        History
    }

    /**
     * Used only for the first camera move in onMapReady; later moves keep whatever zoom the user
     * set.
     */
    private static final float DEFAULT_ZOOM = 15f;

    private MapView mMapView;
    private GoogleMap mMap;
    /**
     * Added by the first setMarker and afterwards only moved; cleared with the map in
     * onDestroyView.
     */
    private Marker mMarker;
    /**
     * Holds the info window's icon, title and snippet; startServices and stopLocation overwrite
     * its title with the run state.
     */
    private MarkerView mMarkerView;
    /**
     * Mode of the last setMarker call; addBookMark hands it to the bookmark dialog.
     */
    private MarkerMode mMarkerMode = MarkerMode.Touch;
    private SQLHistory mHistory;

    /**
     * The place's title as setMarker was given it; the info window may show the run state instead.
     */
    private String mTitle;

    public MapFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is set here so address lookups started by onMapClick report back to
        // onMarkerAddress.
        mHistory = new SQLHistory(mActivity);
        mGoogle.setOnMarkerAddressListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_map, parent, false);
        mMarkerView = new MarkerView(mActivity);

        mMapView = root.findViewById(R.id.map);
        // MapView needs each lifecycle call forwarded by hand, hence onResume, onPause,
        // onDestroyView and onLowMemory below.
        mMapView.onCreate(savedInstanceState);
        // The map arrives later in onMapReady; until then mMap is null and setMarker refuses with
        // a snackbar.
        mMapView.getMapAsync(this);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        mMapView.onDestroy();
        // Dropped with the view, so a new view gets a fresh map and a newly added marker.
        mMap = null;
        mMarker = null;
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setOnMapClickListener(this);
        mMap.setInfoWindowAdapter(this);
        mMap.setOnInfoWindowClickListener(this);
        // Opens on the position saved by the last start, kept in mSetting.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mSetting.Latitude, mSetting.Longitude), DEFAULT_ZOOM));
    }

    // Marker

    @Override
    public void onMapClick(LatLng latLng) {
        if (setMarker(MarkerMode.Touch, getString(R.string.map_marker_title), getString(R.string.map_marker_snippet), latLng)) {
            // The point's string form is the lookup key, so onMarkerAddress can match a reply to
            // the marker; after two quick taps only the reply for the second point is applied.
            mGoogle.getAddress(latLng.toString(), latLng);
        }
    }

    /**
     * Puts the one marker at latLng with this title and snippet, shows its info window and moves
     * the camera there. False when the map is not ready.
     */
    private boolean setMarker(MarkerMode mode, String title, String snippet, LatLng latLng) {
        if (mMap == null) {
            showSnackBar(R.string.err_not_found_map);
            return false;
        }
        mMarkerMode = mode;
        if (mMarker == null) {
            mMarker = mMap.addMarker(new MarkerOptions().position(latLng));
        } else {
            mMarker.setPosition(latLng);
        }

        mMarkerView.getView();
        mMarkerView.setIcon(R.drawable.ic_location_s);
        mMarkerView.setTitle(title);
        mMarkerView.setSnippet(snippet);
        // Kept apart because the view's title may later show the run state instead.
        mTitle = title;
        // Opens the window supplied by getInfoWindow, which is the MarkerView's view.
        mMarker.showInfoWindow();

        // Animates over mSetting.Duration milliseconds and keeps the current zoom.
        mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng), mSetting.Duration, null);
        return true;
    }

    @Override
    public void onMarkerAddress(String key, String address) {
        // An answer for a point the marker has left since is dropped.
        if (mMarker == null || !mMarker.getPosition().toString().equals(key)) {
            return;
        }
        mMarkerView.setSnippet(address);
        // Google Maps draws an info window as a snapshot, so the new address only shows once the
        // window is redrawn.
        mMarkerView.refresh(mMarker);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // A non-null view here replaces the default window frame and contents.
        return mMarkerView.getView();
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        List<String> items = new ArrayList<String>();
        items.add(getString(R.string.menu_text_fixed_location));
        items.add(getString(R.string.menu_text_joystick_loaction));
        items.add(getString(R.string.menu_text_bookmark));
        // The Stop row exists only while MockService runs, so index 3 can only be chosen then.
        if (ServiceHelper.isService(mActivity, MockService.class)) {
            items.add(getString(R.string.menu_text_stop));
        }

        new AlertDialog.Builder(mActivity)
                .setTitle(mMarkerView.getTitle())
                .setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Indices follow the order in which items were added above.
                        switch (which) {
                            case 0:
                                startLocation(false);
                                break;
                            case 1:
                                startLocation(true);
                                break;
                            case 2:
                                addBookMark();
                                break;
                            case 3:
                                stopLocation();
                                break;
                        }
                    }
                })
                .setNegativeButton(R.string.close, null)
                .show();
    }

    private void addBookMark() {
        BookMarkFragment bookmark = (BookMarkFragment) mActivity.getFragment(BookMarkFragment.class);
        if (bookmark != null && mMarker != null) {
            // The place title is restored for the dialog and the run-state title put back
            // afterwards, so a bookmark is never named after the started or stopped text.
            String state = mMarkerView.getTitle();
            mMarkerView.setTitle(mTitle);
            bookmark.showInsertDialog(mMarkerMode, mMarkerView, mMarker.getPosition());
            mMarkerView.setTitle(state);
        }
    }

    /**
     * Places the marker at the bookmark; with start, the mock location starts there as well.
     */
    public void bookMarkMarker(SQLBookMark.Item item, boolean start) {
        LatLng latLng = new LatLng(Double.parseDouble(item.lat), Double.parseDouble(item.lng));
        // start only applies when the marker was placed; it starts a fixed location, not the
        // joystick.
        if (setMarker(MarkerMode.BookMark, item.title, item.snippet, latLng) && start) {
            startLocation(false);
        }
    }

    // Mock location

    private void startLocation(final boolean joyStick) {
        if (mMarker == null) {
            return;
        }
        // Each missing setting opens its system screen and stops here; the user picks the action
        // again afterwards.
        if (!MockService.isLocation(mActivity)) {
            MockService.showMockSettings(mActivity);
            return;
        }
        if (!MockService.isGps(mActivity)) {
            MockService.showGpsSettings(mActivity);
            return;
        }

        LatLng latLng = mMarker.getPosition();
        // onMapReady reads these back to open the map on this point.
        mSetting.Latitude = latLng.latitude;
        mSetting.Longitude = latLng.longitude;
        mSetting.Snippet = mMarkerView.getSnippet();

        SQLHistory.Item history = new SQLHistory.Item();
        history.title = mTitle;
        history.snippet = mMarkerView.getSnippet();
        // Coordinates are stored as strings; bookMarkMarker and showHistory parse them back with
        // Double.parseDouble.
        history.lat = latLng.latitude + "";
        history.lng = latLng.longitude + "";
        // 1 marks a joystick start and 0 a fixed one.
        history.type = joyStick ? 1 : 0;
        mHistory.insert(history);
        // Keeps the newest History rows.
        mHistory.delete(mSetting.History);

        // The services start only in onFinish, after the ad step completes.
        AdMobManager.getInstance(mActivity).execute(mActivity, new AdMobManager.OnAdMobEventListener() {
            @Override
            public void onFinish() {
                startServices(joyStick);
            }
        });
    }

    private void startServices(boolean joyStick) {
        ServiceHelper.exec(mActivity, MockService.class, ServiceState.Start);
        ServiceHelper.exec(mActivity, NotificationService.class, ServiceState.Start);
        ServiceHelper.exec(mActivity, AlwaysTopService.class, ServiceState.Start);
        // A fixed start stops JoyStickService, so switching from joystick to fixed removes the
        // stick.
        ServiceHelper.exec(mActivity, JoyStickService.class, joyStick ? ServiceState.Start : ServiceState.Stop);

        mMarkerView.setIcon(R.drawable.ic_play_s);
        mMarkerView.setTitle(getString(joyStick ? R.string.map_marker_title_start_move : R.string.map_marker_title_start_fixed));
        mMarkerView.refresh(mMarker);
    }

    private void stopLocation() {
        ServiceHelper.exec(mActivity, MockService.class, ServiceState.Stop);
        ServiceHelper.exec(mActivity, NotificationService.class, ServiceState.Stop);
        ServiceHelper.exec(mActivity, AlwaysTopService.class, ServiceState.Stop);
        ServiceHelper.exec(mActivity, JoyStickService.class, ServiceState.Stop);

        mMarkerView.setIcon(R.drawable.ic_pause_s);
        mMarkerView.setTitle(getString(R.string.map_marker_title_stop));
        mMarkerView.refresh(mMarker);
    }

    // Search

    @Override
    public void onQueryTextSubmit(String query) {
        mActivity.hideKeyboard();

        // Read once so the request and the success handler use the same parser.
        final boolean naver = Common.isKorea();
        IHttpListener listener = new IHttpListener() {
            @Override
            public void onFailure() {
                showSnackBar(R.string.http_error_message);
            }

            @Override
            public void onSuccess() {
                if (naver) {
                    showSearchResult(mNaverParser.getList(), mNaverParser.getErrorMessage());
                } else {
                    showSearchResult(mGoogleParser.getList(), mGoogleParser.getErrorMessage());
                }
            }
        };

        if (naver) {
            // Naver goes through mHttp with a URL built from the query; the Google parser runs its
            // own request.
            mHttp.execute(listener, mNaverParser, mNaverParser.getUrl(query));
        } else {
            mGoogleParser.execute(listener, query);
        }
    }

    private void showSearchResult(List<SearchItem> list, String errorMessage) {
        // An empty list shows the parser's error, or the generic not-found text when that error is
        // empty.
        if (list.isEmpty()) {
            showSnackBar(TextUtils.isEmpty(errorMessage) ? getString(R.string.not_found_search) : errorMessage);
            return;
        }

        // The dialog works on its own copy of the parser's list.
        final DialogSearchAdapter adapter = new DialogSearchAdapter(mActivity, new ArrayList<SearchItem>(list));
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.search_select_title)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SearchItem item = adapter.getItem(which);
                        setMarker(MarkerMode.Search, item.getTitle(), item.getAddress(), item.getLatLng());
                    }
                })
                .setNegativeButton(R.string.close, null)
                .show();
    }

    // History

    /**
     * Lists the history, newest first; a pick becomes the marker.
     */
    public void showHistory() {
        final Cursor cursor = mHistory.select();
        // With no rows no dialog will own the cursor, so it is closed at once.
        if (cursor.getCount() == 0) {
            cursor.close();
            new AlertDialog.Builder(mActivity)
                    .setTitle(R.string.history_not_found_title)
                    .setMessage(R.string.history_not_found_message)
                    .setPositiveButton(R.string.ok, null)
                    .show();
            return;
        }

        SimpleCursorAdapter adapter = new SimpleCursorAdapter(mActivity, R.layout.list_item_history, cursor,
                new String[]{SQLHistory.TITLE, SQLHistory.SNIPPET, SQLHistory.DATE},
                new int[]{R.id.tv_text1, R.id.tv_text2, R.id.tv_text3}, 0);

        new AlertDialog.Builder(mActivity)
                .setIcon(R.drawable.ic_time_s)
                .setTitle(R.string.history_list_title)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The adapter shows the cursor's rows in order, so the dialog position is
                        // also the cursor row.
                        cursor.moveToPosition(which);
                        LatLng latLng = new LatLng(
                                Double.parseDouble(cursor.getString(cursor.getColumnIndex(SQLHistory.LAT))),
                                Double.parseDouble(cursor.getString(cursor.getColumnIndex(SQLHistory.LNG))));
                        setMarker(MarkerMode.History, cursor.getString(cursor.getColumnIndex(SQLHistory.TITLE)),
                                cursor.getString(cursor.getColumnIndex(SQLHistory.SNIPPET)), latLng);
                    }
                })
                .setNegativeButton(R.string.close, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The cursor stays open while the list shows and closes once the dialog
                        // goes, whether by a pick or by Close.
                        cursor.close();
                    }
                })
                .show();
    }

    // Messages

    public void showSnackBar(CharSequence string) {
        View view = getView();
        // There is no view before onCreateView or after onDestroyView; the message is then
        // dropped.
        if (view != null) {
            Snackbar.make(view, string, Snackbar.LENGTH_LONG).show();
        }
    }

    public void showSnackBar(int stringId) {
        showSnackBar(getString(stringId));
    }
}
