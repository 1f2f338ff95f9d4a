// Stand-in for Google Play Services (maps): a marker placed on a map.
package com.google.android.gms.maps.model;

public class Marker {
    private LatLng position;
    private final BitmapDescriptor icon;
    private final String title;
    private final String snippet;
    private boolean removed;

    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void remove() {
        removed = true;
    }

    /** Test hook: the image the marker shows now. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    /** Test hook: true once the marker was removed or its map cleared. */
    public boolean isRemoved() {
        return removed;
    }
}
