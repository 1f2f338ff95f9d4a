// The app's start under Robolectric (the host stand-in): starts the server stand-ins, points the
// settings at them, turns on the device's internet and GPS, opens the launcher screen, MainActivity,
// and lets the app run until the login screen opens. Not one of the tests:
//   mvn test -Dtest=EvtatroLauncher
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import br.com.evtatro.evtatro.LoginActivity;
import br.com.evtatro.evtatro.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EvtatroLauncher {

    @Test
    public void run() {
        StandIns.startAll();
        Context app = RuntimeEnvironment.getApplication();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-23.5505);
        here.setLongitude(-46.6333);
        shadowOf(locationManager).simulateLocation(here);

        Host host = new Host();
        host.setInternet(true);
        host.open(new Intent(app, MainActivity.class));
        host.until(LoginActivity.class, 10000);
    }
}
