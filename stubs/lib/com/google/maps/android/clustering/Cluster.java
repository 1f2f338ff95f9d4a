// Stand-in for the Google Maps clustering library: the type a cluster click hands over (items are never grouped here).
package com.google.maps.android.clustering;

public interface Cluster<T extends ClusterItem> {
}
