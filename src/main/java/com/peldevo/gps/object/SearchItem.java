/*
 * Immutable search result holding a title, an address and a latitude/longitude pair; getLatLng
 * builds a new Maps LatLng from the stored doubles on each call.
 */
package com.peldevo.gps.object;

import com.google.android.gms.maps.model.LatLng;

/**
 * One place found by a search: its title, address and coordinates.
 */
public class SearchItem {
    private final String title;
    private final String address;
    private final double lat;
    private final double lng;

    public SearchItem(String title, String address, double lat, double lng) {
        this.title = title;
        this.address = address;
        this.lat = lat;
        this.lng = lng;
    }

    public String getTitle() {
        return title;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return new LatLng(lat, lng);
    }
}
