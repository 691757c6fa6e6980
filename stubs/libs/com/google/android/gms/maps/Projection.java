// Stand-in for Google Maps' Projection.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Web Mercator between LatLng and screen pixels of the map for its camera (north up) and size.
 */
public final class Projection {
    private final LatLng target;
    private final int width;
    private final int height;
    private final double worldSize;

    /**
     * Tilt and bearing are ignored here, unlike Google Maps, whose projection follows both.
     */
    Projection(CameraPosition camera, int width, int height, float density) {
        this.target = camera.target;
        this.width = width;
        this.height = height;
        this.worldSize = 256 * density * Math.pow(2, camera.zoom);
    }

    public Point toScreenLocation(LatLng location) {
        double dx = x(location.longitude) - x(target.longitude);
        dx -= Math.round(dx);
        double dy = y(location.latitude) - y(target.latitude);
        return new Point((int) Math.round(width / 2.0 + dx * worldSize), (int) Math.round(height / 2.0 + dy * worldSize));
    }

    public LatLng fromScreenLocation(Point point) {
        double wx = x(target.longitude) + (point.x - width / 2.0) / worldSize;
        double wy = y(target.latitude) + (point.y - height / 2.0) / worldSize;
        return new LatLng(latitude(wy), wx * 360 - 180);
    }

    /** Longitude to world x in [0, 1). */
    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Latitude to world y (0 at the top). */
    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05113, Math.min(85.05113, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
