package br.com.evtatro.evtatro.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

/**
 * Desenha cada ocorrência com o ícone da sua categoria, do tamanho adequado ao zoom do mapa.
 */
public class MapItemRenderer extends DefaultClusterRenderer<MapItem> {

    Context mContext;
    float zoom = 15f;

    public MapItemRenderer(Context context, GoogleMap map, ClusterManager<MapItem> clusterManager) {
        super(context, map, clusterManager);
        mContext = context;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    @Override
    protected void onBeforeClusterItemRendered(MapItem item, MarkerOptions markerOptions) {
        // Ícones crescem com a aproximação do mapa e diminuem com o afastamento (o zoom do mapa não fica abaixo de 2).
        int size = (int) (Math.max(zoom, 2f) * 3 * mContext.getResources().getDisplayMetrics().density);
        Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(), item.iconId);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(icon, size, size, false)))
                .title(item.title)
                .snippet(item.description);
    }
}
