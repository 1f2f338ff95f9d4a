/*
 * Adapter that feeds address suggestions to an auto-complete field. The Filter it returns geocodes
 * the typed text in the background, with up to MAX_RESULTS matches. publishResults swaps the found
 * list into addresses, which getCount, getItem and getLatLng all read. getItem returns the first
 * address line, and getLatLng gives the coordinates for the same position, so a caller can turn
 * the chosen suggestion into a map point. On Android 13 and later the asynchronous Geocoder call
 * is used and waited on for up to 20 seconds.
 */
package br.com.evtatro.evtatro.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Sugestões de endereços para o campo de busca, obtidas pelo Geocoder.
 */
public class AddressAutoCompleteAdapter extends ArrayAdapter<String> {

    private static final int MAX_RESULTS = 5;
    /**
     * Replaced as a whole by publishResults instead of going through ArrayAdapter's own list,
     * which is why getCount and getItem are overridden.
     */
    private List<Address> addresses = new ArrayList<Address>();
    private Geocoder geocoder;

    public AddressAutoCompleteAdapter(Context context, int resource) {
        super(context, resource);
        geocoder = new Geocoder(context);
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public String getItem(int position) {
        return addresses.get(position).getAddressLine(0);
    }

    public LatLng getLatLng(int position) {
        Address address = addresses.get(position);
        return new LatLng(address.getLatitude(), address.getLongitude());
    }

    // A partir do Android 13 a busca síncrona é obsoleta: usa a assíncrona e espera a resposta.
    private List<Address> fromLocationName(String name) throws IOException {
        final List<Address> found = new ArrayList<Address>();
        // The listener may be called on another thread. The latch makes the filtering thread wait
        // until onGeocode or onError fires.
        final CountDownLatch done = new CountDownLatch(1);
        geocoder.getFromLocationName(name, MAX_RESULTS, new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> addresses) {
                found.addAll(addresses);
                done.countDown();
            }

            @Override
            public void onError(String errorMessage) {
                // An error also releases the latch, so the caller gets an empty list at once
                // instead of waiting for the timeout.
                done.countDown();
            }
        });
        try {
            // No answer within 20 seconds is turned into an IOException, handled the same way as a
            // failed synchronous lookup.
            if (!done.await(20, TimeUnit.SECONDS)) {
                throw new IOException("Geocoder sem resposta.");
            }
        } catch (InterruptedException e) {
            // An interruption is also reported as an IOException, so performFiltering has a single
            // failure path.
            throw new IOException(e);
        }
        return found;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null constraint or a failed lookup returns results with count 0, which
                // publishResults handles as no suggestions.
                if (constraint != null) {
                    try {
                        List<Address> found = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                                ? fromLocationName(constraint.toString())
                                : geocoder.getFromLocationName(constraint.toString(), MAX_RESULTS);
                        results.values = found;
                        results.count = found.size();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Only a non-empty result replaces addresses. With zero matches the previous list
                // is kept and the view is told its data is invalid.
                if (results != null && results.count > 0) {
                    addresses = (List<Address>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }
}
