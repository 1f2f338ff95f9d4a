/*
 * Holds one occurrence for the marker clustering library. Its position is fixed when it is built
 * and handed to the clusterer through getPosition, while the public id, icon resource, title and
 * description fields are read when the marker is drawn.
 */
package br.com.evtatro.evtatro.util;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * Ocorrência exibida no mapa pelo agrupador de marcadores.
 */
public class MapItem implements ClusterItem {

    private final LatLng mPosition;
    public String occurrenceId;
    public int iconId;
    public String title;
    public String description;

    public MapItem(String occurrenceId, double latitude, double longitude, int iconId, String title, String description) {
        this.mPosition = new LatLng(latitude, longitude);
        this.occurrenceId = occurrenceId;
        this.iconId = iconId;
        this.title = title;
        this.description = description;
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }
}
