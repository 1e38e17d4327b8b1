// Stand-in for the Google Maps SDK (not served here): only the members this app calls.
package com.google.android.gms.maps;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public interface OnMapClickListener { void onMapClick(LatLng point); }
    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
    public interface OnInfoWindowClickListener { void onInfoWindowClick(Marker marker); }
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);
        View getInfoContents(Marker marker);
    }
    public interface CancelableCallback {
        void onFinish();
        void onCancel();
    }

    final Handler handler = new Handler(Looper.getMainLooper());
    private final MapView view;
    private final List<Marker> markers = new ArrayList<>();
    private int nextId;
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2f;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private Marker shownMarker;
    private View shownView;

    private final Marker.Host host = new Marker.Host() {
        @Override public boolean showInfoWindow(Marker marker) { return show(marker); }
        @Override public void hideInfoWindow(Marker marker) { if (marker == shownMarker) hide(); }
        @Override public void moved(Marker marker) { placeInfoWindow(); }
        @Override public void remove(Marker marker) { markers.remove(marker); }
    };

    GoogleMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextId++, options, host);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        if (shownMarker != null) shownMarker.hideInfoWindow();
        markers.clear();
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) target = update.target;
        if (!Float.isNaN(update.zoom)) zoom = Math.max(2f, Math.min(21f, update.zoom));
        placeInfoWindow();
    }

    /**
     * Jumps at once, unlike the SDK, which animates the camera.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * The camera jumps at once instead of animating; onFinish still runs about durationMs later on
     * the main thread, and onCancel is never called here.
     */
    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) handler.postDelayed(callback::onFinish, durationMs);
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom, 0f, 0f);
    }

    public Projection getProjection() {
        return new Projection(target, zoom, view.getWidth(), view.getHeight(), density());
    }

    public void setOnMapClickListener(OnMapClickListener listener) { mapClickListener = listener; }
    public void setOnMarkerClickListener(OnMarkerClickListener listener) { markerClickListener = listener; }
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) { infoWindowClickListener = listener; }
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) { infoWindowAdapter = adapter; }

    /** A tap at view coordinates (x, y): a marker within 24dp wins, otherwise it is a map click. */
    void tap(float x, float y) {
        Projection projection = getProjection();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            Point p = projection.toScreenLocation(marker.getPosition());
            if (Math.hypot(p.x - x, p.y - y) <= 24 * density()) {
                // A false return moves no camera here, unlike the SDK, which also centres the map
                // on the marker before opening its info window.
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) marker.showInfoWindow();
                return;
            }
        }
        if (shownMarker != null) shownMarker.hideInfoWindow();
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(new Point(Math.round(x), Math.round(y))));
        }
    }

    /** Puts the shown info window's bottom centre 4dp above its marker's screen point. */
    void placeInfoWindow() {
        if (shownView == null) return;
        Point p = getProjection().toScreenLocation(shownMarker.getPosition());
        shownView.setTranslationX(p.x - shownView.getWidth() / 2f);
        shownView.setTranslationY(p.y - shownView.getHeight() - 4 * density());
    }

    private boolean show(final Marker marker) {
        if (shownMarker != null) shownMarker.hideInfoWindow();
        // Without an adapter no window opens, unlike the SDK, which draws a default window with
        // the marker's title and snippet.
        if (!markers.contains(marker) || infoWindowAdapter == null) return false;
        View window = infoWindowAdapter.getInfoWindow(marker);
        // The contents view becomes the whole window, without the default frame the SDK puts
        // around it.
        if (window == null) window = infoWindowAdapter.getInfoContents(marker);
        if (window == null) return false;
        if (window.getParent() instanceof ViewGroup) ((ViewGroup) window.getParent()).removeView(window);
        window.setOnClickListener(v -> {
            if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
        });
        view.addView(window, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
        shownMarker = marker;
        shownView = window;
        placeInfoWindow();
        return true;
    }

    private void hide() {
        view.removeView(shownView);
        shownMarker = null;
        shownView = null;
    }

    private float density() {
        return view.getResources().getDisplayMetrics().density;
    }
}
