// Stand-in for the Google Maps SDK (not served here): only the members this app calls.
package com.google.android.gms.maps.model;

public final class Marker {
    /** Stand-in only (the real SDK hides this): how a marker reports to the map that owns it. */
    public interface Host {
        boolean showInfoWindow(Marker marker);
        void hideInfoWindow(Marker marker);
        void moved(Marker marker);
        void remove(Marker marker);
    }

    private final String id;
    private final Host host;
    private LatLng position;
    private String title;
    private String snippet;
    private boolean shown;

    public Marker(String id, MarkerOptions options, Host host) {
        this.id = id;
        this.host = host;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
    }

    public String getId() { return id; }
    public LatLng getPosition() { return position; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getSnippet() { return snippet; }
    public void setSnippet(String snippet) { this.snippet = snippet; }

    public void setPosition(LatLng position) {
        this.position = position;
        if (shown) host.moved(this);
    }

    public void showInfoWindow() {
        shown = host.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        if (!shown) return;
        shown = false;
        host.hideInfoWindow(this);
    }

    public boolean isInfoWindowShown() { return shown; }

    public void remove() {
        hideInfoWindow();
        host.remove(this);
    }
}
