/*
 * Turns map positions into address text on a background thread and hands it, with a caller-chosen
 * key, to the registered listener. The Geocoder is built once, with the default locale, at
 * construction. getAddress starts an AddressTask, which retries the lookup, trims the text for the
 * Korean locale and delivers the result on the UI thread.
 */
package com.peldevo.gps.manager;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.peldevo.gps.R;
import com.peldevo.gps.log.Logger;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Locale;

public class GoogleManager {

    public static GoogleManager _instance = null;
    public static GoogleManager getInstance(Context context) {
        if (_instance == null) {
            _instance = new GoogleManager(context);
        }
        return _instance;
    }

    public interface OnMarkerAddressListener {
        public void onMarkerAddress(String key, String address);
    }

    private OnMarkerAddressListener _addressListener;
    public final void setOnMarkerAddressListener(OnMarkerAddressListener listener) {
        _addressListener = listener;
    }

    private Geocoder mGeoCoder;
    private Context mContext;

    public GoogleManager(Context context) {
        mContext  = context;
        mGeoCoder = new Geocoder(context, Locale.getDefault());
    }

    public void getAddress(String key, LatLng position) {
        // A listener must be set first; otherwise the request is dropped with only a log entry.
        if (_addressListener == null) {
            Logger.e(mContext.getString(R.string.err_not_found_address_listener));
            return;
        }

        // 입력된 위치에 대한 Reverse Geocode 결과를 요청한다.
        new AddressTask(key).execute(position);
    }

    public class AddressTask extends AsyncTask<LatLng, Void, String> {

        private final int RECONNECT_COUNT = 3;
        private final int RECONNECT_SLEEP = 500;

        private String key;

        /**
         * The key travels with the task so the listener can match each answer to its request.
         */
        public AddressTask(String key) {
            this.key = key;
        }

        @Override
        protected String doInBackground(LatLng... params) {
            StringBuilder mResultValue = new StringBuilder();
            String mResultAddr = "";

            List<Address> mAddrs;
            String[] mSplit;

            int count = 0;
            while (true) {
                try {
                    // Asks for at most one result and joins its address lines with no separator.
                    // An empty result list leaves the text empty.
                    mAddrs = mGeoCoder.getFromLocation(params[0].latitude, params[0].longitude, 1);
                    for (Address mAddress : mAddrs) {
                        for(int i = 0; i <= mAddress.getMaxAddressLineIndex(); i++) {
                            mResultValue.append(mAddress.getAddressLine(i));
                        }
                    }

                    // Matches ko_KR exactly and is checked on every run, while the Geocoder's
                    // locale was fixed at construction.
                    if (Locale.getDefault().equals(Locale.KOREA)) {
                        // 기본 로케일이 한국일 경우 범위만 주소가 표시되도록 한다.
                        mSplit = mResultValue.toString().split(" ");
                        // With more than four space-separated parts, the first and last are
                        // dropped: "A B C D E" gives "B C D ", trailing space kept. Shorter text
                        // loses its first five characters when longer than five.
                        if (mSplit.length > 4) {
                            for (int i = 1; i < mSplit.length-1; i++) {
                                mResultAddr += mSplit[i] + " ";
                            }
                        }
                        else {
                            if (mResultValue.length() > 5) {
                                mResultAddr = mResultValue.substring(5, mResultValue.length());
                            }
                            else {
                                mResultAddr = mResultValue.toString();
                            }
                        }
                    }
                    else {
                        mResultAddr = mResultValue.toString();
                    }

                    break;
                }
                catch (Exception e) {
                    Logger.e(e);

                    try {
                        Thread.sleep(RECONNECT_SLEEP);
                    } catch (InterruptedException e2) {
                        Logger.e(e2);
                    }
                }

                // count runs 0 to 3, so there are up to four attempts with 500 ms pauses. If all
                // of them fail, an empty string is delivered.
                if (count++ >= RECONNECT_COUNT) {
                    break;
                }
            }

            return mResultAddr;
        }

        @Override
        protected void onPostExecute(String address) {
            // Uses whichever listener is set when the task finishes, not the one set when it
            // started.
            _addressListener.onMarkerAddress(key, address);
        }
    }

}
