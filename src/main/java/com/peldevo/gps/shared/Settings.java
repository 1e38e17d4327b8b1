package com.peldevo.gps.shared;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.peldevo.gps.R;

/**
 * Values shared by the screens and the services. The four numbers come from what the settings
 * screen saved (as text, with the defaults of R.xml.config_preference); the rest is the running
 * state of the mock location.
 */
public class Settings {

    private static Settings _instance;

    public static Settings getInstance(Context context) {
        if (_instance == null) {
            _instance = new Settings(context.getApplicationContext());
        }
        return _instance;
    }

    public int JoyDistance;
    public int MockUpdateTime;
    public int Duration;
    public int History;

    public double Latitude = 37.5665;
    public double Longitude = 126.9780;
    public double Altitude;
    public double Latitude_Old;
    public double Longitude_Old;
    public float Bearing;

    // The only mode in which MockService hands the joystick its next step.
    public boolean IsPokemon = true;
    public boolean IsJoyStickMode;
    public boolean IsJoyStickPlay;

    public String Snippet = "";

    private Settings(Context context) {
        PreferenceManager.setDefaultValues(context, R.xml.config_preference, false);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        JoyDistance = read(prefs, context.getString(R.string.key_joystick_distance));
        MockUpdateTime = read(prefs, context.getString(R.string.key_mock_update_time));
        Duration = read(prefs, context.getString(R.string.key_service_duration));
        History = read(prefs, context.getString(R.string.key_history_count));
    }

    private static int read(SharedPreferences prefs, String key) {
        return Integer.parseInt(prefs.getString(key, "0"));
    }
}
