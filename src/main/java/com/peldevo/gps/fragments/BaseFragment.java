/*
 * Common base for the app's tab fragments. In onCreate it picks up the shared manager, parser and
 * settings singletons and the host activity, so subclasses that call super.onCreate first can use
 * these fields. The four hook methods do nothing here and exist to be overridden.
 */
package com.peldevo.gps.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.peldevo.gps.MainActivity;
import com.peldevo.gps.http.HttpManager;
import com.peldevo.gps.manager.AppManager;
import com.peldevo.gps.manager.GoogleManager;
import com.peldevo.gps.parser.GoogleParser;
import com.peldevo.gps.parser.NaverParser;
import com.peldevo.gps.shared.Settings;

public class BaseFragment extends Fragment{
    MainActivity mActivity;

    AppManager mApp;
    HttpManager mHttp;
    GoogleManager mGoogle;
    GoogleParser mGoogleParser;
    NaverParser mNaverParser;
    Settings mSetting;

    /*
     * Default constructor
     */
    public BaseFragment(){
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mApp = AppManager.getInstance();
        mHttp = HttpManager.getInstance();
        mGoogle = GoogleManager.getInstance(getActivity());
        mNaverParser = NaverParser.getInstance();
        mGoogleParser = GoogleParser.getInstance(getActivity());
        mSetting = Settings.getInstance(getActivity());
        // The cast requires the fragment to be hosted by MainActivity; any other host throws
        // ClassCastException here.
        mActivity = (MainActivity) getActivity();

        super.onCreate(savedInstanceState);
    }

    public void onFragmentResume(){
    }

    public void onFragmentPause(){
    }

    public void onQueryTextChange(String query){
    }

    public void onQueryTextSubmit(String query){
    }
}
