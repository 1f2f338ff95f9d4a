// Stand-in for the Google Maps clustering library
package com.google.maps.android.clustering.view;

import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterItem;

import java.util.Collection;

/** What ClusterManager asks of a renderer. */
public interface ClusterRenderer<T extends ClusterItem> {
    /** Puts a marker on the map for every item that has none yet. */
    void showItems(Collection<T> items);

    /** The item the marker shows, or null. */
    T getClusterItem(Marker marker);
}
