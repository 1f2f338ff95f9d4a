// Stand-in for Google Play Services (maps): the corners of the visible map that the app reads (far = north, near = south).
package com.google.android.gms.maps.model;

public class VisibleRegion {
    public final LatLng nearRight;
    public final LatLng farLeft;

    public VisibleRegion(LatLng nearRight, LatLng farLeft) {
        this.nearRight = nearRight;
        this.farLeft = farLeft;
    }
}
