// Stand-in for Google Play Services (maps): the map's on-screen controls.
package com.google.android.gms.maps;

public class UiSettings {
    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        // The stand-in map draws no controls.
    }
}
