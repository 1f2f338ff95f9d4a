// Stand-in for Google Play Services (maps): the visible area, by Web Mercator for a 360x640 dp view.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

public class Projection {
    private static final double WIDTH_DP = 360;
    private static final double HEIGHT_DP = 640;

    private final CameraPosition camera;

    Projection(CameraPosition camera) {
        this.camera = camera;
    }

    /**
     * The region is worked out for a fixed 360x640 dp view with no tilt or bearing, not from the
     * map's real size.
     */
    public VisibleRegion getVisibleRegion() {
        double world = 256 * Math.pow(2, camera.zoom);
        double x = (camera.target.longitude + 180) / 360 * world;
        double sin = Math.sin(Math.toRadians(camera.target.latitude));
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
        double left = x - WIDTH_DP / 2;
        double right = x + WIDTH_DP / 2;
        double top = y - HEIGHT_DP / 2;
        double bottom = y + HEIGHT_DP / 2;
        return new VisibleRegion(toLatLng(right, bottom, world), toLatLng(left, top, world));
    }

    private static LatLng toLatLng(double x, double y, double world) {
        double lng = x / world * 360 - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
        return new LatLng(lat, lng);
    }
}
