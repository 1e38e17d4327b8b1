// Stand-in for the Google Maps SDK (not served here): only the members this app calls.
package com.google.android.gms.maps;

import android.graphics.Point;
import com.google.android.gms.maps.model.LatLng;

/** Web Mercator snapshot of the camera: the target sits at the centre of the view. */
public final class Projection {
    private final double world; // world width in pixels
    private final double centreX, centreY; // world pixels of the camera target
    private final int width, height;

    Projection(LatLng target, float zoom, int width, int height, float density) {
        this.world = 256.0 * density * Math.pow(2, zoom);
        this.centreX = worldX(target.longitude);
        this.centreY = worldY(target.latitude);
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng location) {
        double dx = worldX(location.longitude) - centreX;
        dx -= world * Math.floor(dx / world + 0.5); // nearest copy of the world
        double dy = worldY(location.latitude) - centreY;
        return new Point((int) Math.round(dx + width / 2.0), (int) Math.round(dy + height / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = centreX + point.x - width / 2.0;
        double y = centreY + point.y - height / 2.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
        return new LatLng(lat, x / world * 360.0 - 180.0);
    }

    private double worldX(double lng) {
        return (lng + 180.0) / 360.0 * world;
    }

    private double worldY(double lat) {
        double s = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, lat))));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * world;
    }
}
