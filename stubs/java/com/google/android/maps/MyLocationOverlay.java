// Stand-in for Google Maps Android API v1 (com.google.android.maps), not served on Maven Central:
// the user's position from the LocationManager (last known fix on enable, then updates), drawn as
// a blue dot with its accuracy circle; runs first-fix tasks once a position is known.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class MyLocationOverlay extends Overlay implements LocationListener {
    private final Context context;
    private final MapView map;
    private final List<Runnable> firstFixTasks = new ArrayList<Runnable>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Location fix;

    public MyLocationOverlay(Context context, MapView map) {
        this.context = context;
        this.map = map;
    }

    /** Listens to every enabled provider; returns false when none could be used. */
    public boolean enableMyLocation() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }
        boolean listening = false;
        Location best = null;
        for (String provider : lm.getProviders(true)) {
            try {
                lm.requestLocationUpdates(provider, 1000, 0, this);
                listening = true;
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            } catch (SecurityException e) {
                // no location permission yet
            } catch (IllegalArgumentException e) {
                // provider gone
            }
        }
        if (fix == null && best != null) {
            onLocationChanged(best);
        }
        return listening;
    }

    public void disableMyLocation() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) {
            lm.removeUpdates(this);
        }
    }

    /** Runs the task now if a position is known (returns true), else on the first fix. */
    public boolean runOnFirstFix(Runnable task) {
        if (fix != null) {
            task.run();
            return true;
        }
        firstFixTasks.add(task);
        return false;
    }

    public GeoPoint getMyLocation() {
        if (fix == null) {
            return null;
        }
        return new GeoPoint((int) Math.round(fix.getLatitude() * 1E6), (int) Math.round(fix.getLongitude() * 1E6));
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location == null) {
            return;
        }
        fix = location;
        List<Runnable> tasks = new ArrayList<Runnable>(firstFixTasks);
        firstFixTasks.clear();
        for (Runnable r : tasks) {
            r.run();
        }
        map.onMyLocationChanged(getMyLocation());
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (fix == null || shadow) {
            return;
        }
        Point p = mapView.getProjection().toPixels(getMyLocation(), null);
        float r = fix.getAccuracy() / mapView.getProjection().metersPerPixel();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x303080FF);
        canvas.drawCircle(p.x, p.y, r, paint);
        paint.setColor(0xFF2070E0);
        canvas.drawCircle(p.x, p.y, 6 * mapView.dp, paint);
    }
}
