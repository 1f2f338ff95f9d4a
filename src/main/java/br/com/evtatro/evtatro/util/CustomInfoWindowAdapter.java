/*
 * Supplies the body of a map marker's info window. getInfoWindow returns null, so the map keeps
 * its default frame and calls getInfoContents, which inflates the info_window layout and fills its
 * two text views with the marker's title and snippet.
 */
package br.com.evtatro.evtatro.util;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import br.com.evtatro.evtatro.R;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Janela de informações dos marcadores: título e descrição.
 */
public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    Activity mActivity;

    public CustomInfoWindowAdapter(Activity activity) {
        mActivity = activity;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        View view = mActivity.getLayoutInflater().inflate(R.layout.info_window, null);
        ((TextView) view.findViewById(R.id.info_title)).setText(marker.getTitle());
        ((TextView) view.findViewById(R.id.info_snippet)).setText(marker.getSnippet());
        return view;
    }
}
