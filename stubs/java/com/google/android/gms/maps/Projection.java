// Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.Projection), needs Google Play services
// and is not served: web-mercator between LatLng and view pixels for one camera and view size (a snapshot).
package com.google.android.gms.maps;

import android.graphics.Point;
import android.graphics.PointF;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final double world; // width of the whole world in px at this zoom
    private final double centerX, centerY;
    private final int width, height;

    Projection(CameraPosition camera, int width, int height, float density) {
        world = 256 * density * Math.pow(2, camera.zoom);
        centerX = x(camera.target.longitude) * world;
        centerY = y(camera.target.latitude) * world;
        this.width = width;
        this.height = height;
    }

    // Mercator coordinates on the unit square, x east from -180°, y south from the top.
    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    static double y(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static LatLng latLng(double x, double y) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
    }

    PointF point(LatLng latLng) {
        double dx = x(latLng.longitude) * world - centerX;
        if (dx > world / 2) {
            dx -= world;
        } else if (dx < -world / 2) {
            dx += world;
        }
        double dy = y(latLng.latitude) * world - centerY;
        return new PointF((float) (dx + width / 2.0), (float) (dy + height / 2.0));
    }

    LatLng at(double px, double py) {
        double y = Math.max(0, Math.min(1, (centerY + py - height / 2.0) / world));
        return latLng((centerX + px - width / 2.0) / world, y);
    }

    public Point toScreenLocation(LatLng location) {
        PointF p = point(location);
        return new Point(Math.round(p.x), Math.round(p.y));
    }

    public LatLng fromScreenLocation(Point point) {
        return at(point.x, point.y);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng nearLeft = at(0, height), nearRight = at(width, height);
        LatLng farLeft = at(0, 0), farRight = at(width, 0);
        LatLngBounds bounds = width >= world
                ? new LatLngBounds(new LatLng(nearLeft.latitude, -180), new LatLng(farLeft.latitude, Math.nextDown(180.0)))
                : new LatLngBounds(new LatLng(nearLeft.latitude, nearLeft.longitude),
                        new LatLng(farRight.latitude, farRight.longitude));
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
    }
}
