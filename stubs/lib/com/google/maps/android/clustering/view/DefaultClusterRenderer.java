// Stand-in for the Google Maps clustering library
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** One marker per item; a marker removed from the map (e.g. by GoogleMap.clear()) is not put back. */
public class DefaultClusterRenderer<T extends ClusterItem> implements ClusterRenderer<T> {
    private final GoogleMap map;
    private final Map<T, Marker> markers = new LinkedHashMap<T, Marker>();

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.map = map;
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    @Override
    public void showItems(Collection<T> items) {
        // Adds one marker per item at once and never groups items, unlike the library's renderer,
        // which shows a dense group of items as one cluster marker.
        for (T item : items) {
            if (!markers.containsKey(item)) {
                MarkerOptions options = new MarkerOptions().position(item.getPosition());
                onBeforeClusterItemRendered(item, options);
                markers.put(item, map.addMarker(options));
            }
        }
    }

    @Override
    public T getClusterItem(Marker marker) {
        for (Map.Entry<T, Marker> entry : markers.entrySet()) {
            if (entry.getValue() == marker) {
                return entry.getKey();
            }
        }
        return null;
    }
}
