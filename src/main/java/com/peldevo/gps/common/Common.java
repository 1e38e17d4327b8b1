package com.peldevo.gps.common;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

public class Common {

    private static final double EARTH_RADIUS_KM = 6371.0;

    /**
     * Colours every occurrence of text in the view's text, ignoring case.
     */
    public static void setTextViewColorPartial(TextView view, String text, int color) {
        if (view == null || text == null || text.isEmpty()) {
            return;
        }
        String full = view.getText().toString();
        Spannable span = new SpannableString(full);

        // regionMatches compares char by char, so indices stay those of full (toLowerCase may
        // change the length, e.g. for 'İ')
        for (int start = 0; start + text.length() <= full.length(); start++) {
            if (full.regionMatches(true, start, text, 0, text.length())) {
                span.setSpan(new ForegroundColorSpan(color), start, start + text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                start += text.length() - 1;
            }
        }
        view.setText(span);
    }

    public static boolean isKorea() {
        return Locale.KOREA.equals(Locale.getDefault());
    }

    /**
     * Compass bearing 0..359 of a stick offset: up (negative tilt) is 0, right is 90.
     */
    public static int getBearing(int pan, int tilt) {
        int bearing = (int) Math.round(Math.toDegrees(Math.atan2(pan, -tilt)));
        return (bearing + 360) % 360;
    }

    /**
     * The point km kilometres from (lat, lng) along the great circle with the given bearing.
     */
    public static LatLng getDestinationPoint(double lat, double lng, int bearing, float km) {
        double distance = km / EARTH_RADIUS_KM;
        double brng = Math.toRadians(bearing);
        double lat1 = Math.toRadians(lat);
        double lng1 = Math.toRadians(lng);

        double lat2 = Math.asin(Math.sin(lat1) * Math.cos(distance)
                + Math.cos(lat1) * Math.sin(distance) * Math.cos(brng));
        double lng2 = lng1 + Math.atan2(Math.sin(brng) * Math.sin(distance) * Math.cos(lat1),
                Math.cos(distance) - Math.sin(lat1) * Math.sin(lat2));

        return new LatLng(Math.toDegrees(lat2), Math.toDegrees(lng2));
    }
}
