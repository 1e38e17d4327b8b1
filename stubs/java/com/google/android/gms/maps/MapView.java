// Stand-in for the Google Maps SDK (not served here): only the members this app calls.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/** Draws nothing but a plain background; holds one GoogleMap and turns taps into its clicks. */
public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap(this);
    private float downX, downY;
    private boolean down;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) setBackgroundColor(0xFFE8E6E0);
    }

    /**
     * These lifecycle calls do nothing here, whereas the SDK's MapView needs them forwarded to
     * work.
     */
    public void onCreate(Bundle savedInstanceState) {}
    public void onResume() {}
    public void onPause() {}
    public void onLowMemory() {}
    public void onSaveInstanceState(Bundle outState) {}

    public void onDestroy() {
        map.handler.removeCallbacksAndMessages(null);
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        map.handler.post(() -> callback.onMapReady(map));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                down = true;
                return true;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                boolean tap = down && Math.hypot(event.getX() - downX, event.getY() - downY) <= slop;
                down = false;
                if (tap) map.tap(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_CANCEL:
                down = false;
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        map.placeInfoWindow();
    }
}
