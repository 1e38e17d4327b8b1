/*
 * Runs a started service that pushes made-up positions into the location manager's test providers.
 * Each incoming intent carries a ServiceState under ServiceHelper.STATE_KEY: Start rebuilds the
 * providers and begins a loop in which setLocation posts itself through _handler every
 * MockUpdateTime, Pause ends the loop and removes the providers, and Stop does the same and then
 * ends the service. Positions come from the shared Settings object, which setLocation also writes
 * back to and fakeLocation may shift. Static helpers check whether mock locations and GPS are
 * allowed and open dialogs that lead to the matching system settings.
 */
package com.peldevo.gps.service;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.widget.Toast;

import com.peldevo.gps.R;
import com.peldevo.gps.common.Common;
import com.peldevo.gps.log.Logger;
import com.peldevo.gps.shared.Settings;
import com.google.android.gms.maps.model.LatLng;

public class MockService extends Service {

    /**
     * Default mode mocks both of these providers; IsPokemon mode instead uses the single provider
     * from getProvider().
     */
    private static final String[] MOCK_PROVIDER = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    /**
     * Last state received by onStartCommand; setLocation reads it to decide whether to schedule
     * another tick.
     */
    ServiceState _state = ServiceState.None;
    LocationManager _manager;
    Settings _settings;
    /**
     * isFake flips after each nudge so fakeLocation alternates the sign of its step.
     */
    private boolean isFake, isFakeCheck;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; callers drive the service only through startService intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        _manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        _settings = Settings.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent, or one with no extras, is ignored and falls through to the default return
        // value.
        if (intent != null && intent.getExtras() != null) {

            Object obj = intent.getExtras().get(ServiceHelper.STATE_KEY);
            if (obj instanceof ServiceState) {
                // Stored before dispatch so that setLocation, run from onMockStart, already sees
                // Start and schedules the next tick.
                _state = (ServiceState) obj;

                switch (_state) {
                    case Start:
                        onMockStart();
                        break;
                    case Pause:
                        onMockPause();
                        break;
                    case Stop:
                        onMockStop();
                        break;
                    default:
                        break;
                }
            } else {
                // A missing or wrong-typed extra leaves _state unchanged and runs no action.
                Logger.e("ServiceState Empty!");
                return START_STICKY;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Created without a Looper, so it uses the thread that built the service; only what 0 is ever
     * sent or removed, and any message runs setLocation.
     */
    public Handler _handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            setLocation();
            super.handleMessage(msg);
        }
    };

    public void setLocation() {
        // Provider name starts empty and is set to each target provider below.
        Location newLocation = new Location("");
        // setTestProviderLocation rejects an incomplete Location, so both the elapsed-realtime
        // stamp here and the wall-clock time below are filled in.
        newLocation.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());

        // Runs first because it may move Settings.Latitude and Longitude before they are copied.
        fakeLocation();
        newLocation.setLatitude(_settings.Latitude);
        newLocation.setLongitude(_settings.Longitude);
        newLocation.setAccuracy(1.0f);
        newLocation.setAltitude(_settings.Altitude);
        newLocation.setBearing(_settings.Bearing);
        newLocation.setTime(System.currentTimeMillis());

        try {
            if (_settings.IsPokemon) {
                // The Location is labelled as GPS but is pushed to the provider from
                // getProvider().
                newLocation.setProvider(LocationManager.GPS_PROVIDER);
                _manager.setTestProviderLocation(getProvider(), newLocation);
            } else {
                for (String mockProvider : MOCK_PROVIDER) {

                    newLocation.setProvider(mockProvider);

                    // Providers that are turned off are skipped rather than failing the whole
                    // push.
                    if (!_manager.isProviderEnabled(mockProvider)) {
                        continue;
                    }

                    _manager.setTestProviderLocation(mockProvider, newLocation);
                }
            }
            // Old values are saved only when no exception was thrown; on the next tick
            // fakeLocation treats equal current and old values as standing still. Example: the
            // user stays at A, so A is pushed and Old becomes A; next tick the values match, so A
            // is nudged to A', pushed, and Old becomes A'.
            _settings.Latitude_Old = _settings.Latitude;
            _settings.Longitude_Old = _settings.Longitude;
        } catch (Exception ex) {
            // Any failure is only logged, and the tick below is still scheduled, so the loop keeps
            // retrying.
            Logger.e(ex.getMessage());
        }

        if (_state == ServiceState.Start) {
            // Rescheduling only while in Start means Pause or Stop ends the loop after at most the
            // current tick; the delay is in milliseconds.
            _handler.sendEmptyMessageDelayed(0, _settings.MockUpdateTime);
        }
    }

    public String getProvider() {
        return LocationManager.NETWORK_PROVIDER;
    }

    public void onMockStart() {
        // Cancelling any pending tick first keeps a repeated Start from running two loops at once.
        _handler.removeMessages(0);
        // Removing before adding avoids an error from adding a test provider that already exists.
        removeProvider();
        addProvider();
        // Pushes the first position at once; later ones follow through _handler.
        setLocation();
    }

    public void onMockPause() {
        _handler.removeMessages(0);
        removeProvider();
    }

    public void onMockStop() {
        _handler.removeMessages(0);
        removeProvider();
        stopSelf();
    }

    /**
     * Each provider has its own try, so a failure on one does not skip the other.
     */
    public void removeProvider() {
        for (String mockProvider : MOCK_PROVIDER) {
            try {
                // Only providers that are currently enabled are removed.
                if (_manager.isProviderEnabled(mockProvider)) {
                    _manager.removeTestProvider(mockProvider);
                }
            } catch (Exception ex) {
                Logger.e(ex.getMessage());
            }
        }
    }

    public void addProvider() {
        // One try covers the whole loop, so a failure while adding the GPS provider also skips the
        // network provider.
        try {
            if (_settings.IsPokemon) {
                String provider = getProvider();
                // The seven false flags mark the test provider as needing no network, satellite or
                // cell and as not supporting altitude, speed or bearing, with no monetary cost.
                _manager.addTestProvider(provider, false, false, false, false,
                        false, false, false, Criteria.POWER_LOW,
                        Criteria.ACCURACY_FINE);
                if (!_manager.isProviderEnabled(provider)) {
                    _manager.setTestProviderEnabled(provider, true);
                }
            } else {
                for (String mockProvider : MOCK_PROVIDER) {
                    _manager.addTestProvider(mockProvider, false, false, false,
                            false, false, false, false, Criteria.POWER_LOW,
                            Criteria.ACCURACY_FINE);
                    if (!_manager.isProviderEnabled(mockProvider)) {
                        _manager.setTestProviderEnabled(mockProvider, true);
                    }
                }
            }

        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    /**
     * Returns whether this app may supply mock locations: from M onward it checks the
     * mock-location app op for this uid and package; before that, any ALLOW_MOCK_LOCATION value
     * except "0" counts as allowed. A missing setting or any other exception gives false.
     */
    public static boolean isLocation(Context _context) {

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                AppOpsManager opsManager = (AppOpsManager) _context.getSystemService(Context.APP_OPS_SERVICE);
                int mode = opsManager.checkOp(AppOpsManager.OPSTR_MOCK_LOCATION, android.os.Process.myUid(), _context.getPackageName());
                return mode == AppOpsManager.MODE_ALLOWED;
            } else {
                return !android.provider.Settings.Secure.getString(_context.getContentResolver(), android.provider.Settings.Secure.ALLOW_MOCK_LOCATION).equals("0");
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns true only for the high-accuracy or sensors-only location modes; battery-saving, off,
     * or a read failure gives false.
     */
    public static boolean isGps(Context _context) {
        int state;
        try {
            state = android.provider.Settings.Secure.getInt(_context.getContentResolver(), android.provider.Settings.Secure.LOCATION_MODE);
        } catch (Exception e) {
            Logger.e(e.getMessage());
            return false;
        }
        return state == android.provider.Settings.Secure.LOCATION_MODE_HIGH_ACCURACY || state == android.provider.Settings.Secure.LOCATION_MODE_SENSORS_ONLY;
    }

    /**
     * Shows a dialog whose Settings button tries the developer-settings activity by class name,
     * then by action, and falls back to a short toast.
     */
    public static void showMockSettings(final Context _context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(_context);
        builder.setTitle(R.string.mock_setting_title);
        builder.setMessage(R.string.mock_setting_message);
        builder.setPositiveButton(R.string.setting,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            _context.startActivity(new Intent()
                                    .setClassName("com.android.settings",
                                            "com.android.settings.DevelopmentSettings"));
                        } catch (Exception e1) {
                            try {
                                _context.startActivity(new Intent()
                                        .setAction("android.settings.APPLICATION_DEVELOPMENT_SETTINGS"));

                            } catch (Exception e2) {
                                Toast.makeText(_context,
                                        "Developer mode is not supported.",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
        builder.setNegativeButton(R.string.close, null);
        builder.show();
    }

    /**
     * Shows a dialog whose Settings button opens the system location-source screen; a failure to
     * start it is not caught here.
     */
    public static void showGpsSettings(final Context _context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(_context);
        builder.setTitle(R.string.gps_setting_title);
        builder.setMessage(R.string.gps_setting_message);

        builder.setPositiveButton(R.string.setting,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(
                                android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        _context.startActivity(intent);

                    }
                });
        builder.setNegativeButton(R.string.close, null);
        builder.show();
    }

    // Nudges a stationary position back and forth by a tiny step so the location keeps changing
    private void fakeLocation() {
        try {
            if (_settings.IsPokemon) {
                // A nudge happens only in IsPokemon mode and only when the position has not
                // changed since the last successful push.
                if (_settings.Latitude == _settings.Latitude_Old && _settings.Longitude == _settings.Longitude_Old) {
                    // Normalises the bearing to a non-negative int: -90 becomes 270, and 45.7 is
                    // cut to 45.
                    int bearing = (int) (_settings.Bearing >= 0 ? _settings.Bearing : _settings.Bearing + 360);
                    // The step alternates between +0.00001 and -0.00001, so two nudges in a row
                    // move out and back to near the start point.
                    float _SampleRange = isFake ? 0.00001f : -0.00001f;
                    LatLng latLng = Common.getDestinationPoint(_settings.Latitude, _settings.Longitude, bearing, _SampleRange);
                    _settings.Latitude = latLng.latitude;
                    _settings.Longitude = latLng.longitude;
                    // The normalised int bearing is written back, so later pushes use it.
                    _settings.Bearing = bearing;
                    isFake = !isFake;
                    isFakeCheck = !isFakeCheck;
                    _settings.IsJoyStickPlay = false;
                }
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }
}
