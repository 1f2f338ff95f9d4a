// Stand-in for Google Play Services (location): hands on to the platform GPS provider.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Map;
import java.util.HashMap;

/**
 * Locations come only from the platform GPS provider here, not fused from several sources, and
 * each listener is wrapped in one platform listener that is kept so it can be removed later.
 */
public class FusedLocationProviderApi {
    private final Map<LocationListener, android.location.LocationListener> adapters =
            new HashMap<LocationListener, android.location.LocationListener>();

    FusedLocationProviderApi() {
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public Location getLastLocation(GoogleApiClient client) {
        return locationManager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(client, listener);
        android.location.LocationListener adapter = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        adapters.put(listener, adapter);
        locationManager(client).requestLocationUpdates(
                LocationManager.GPS_PROVIDER, request.interval, 0, adapter, Looper.getMainLooper());
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener adapter = adapters.remove(listener);
        if (adapter != null) {
            locationManager(client).removeUpdates(adapter);
        }
    }
}
