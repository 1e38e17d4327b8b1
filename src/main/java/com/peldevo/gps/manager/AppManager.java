package com.peldevo.gps.manager;

/**
 * App-wide singleton handed to the tab fragments.
 */
public class AppManager {

    private static AppManager _instance;

    public static AppManager getInstance() {
        if (_instance == null) {
            _instance = new AppManager();
        }
        return _instance;
    }
}
