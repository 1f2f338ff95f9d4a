/*
 * Base class for the app's Robolectric tests. Before each test it starts the services behind
 * StandIns, points JSONParser at ws through the system property, and clears the web service,
 * Twitter and Facebook session state. It then turns internet and GPS on and puts the device at
 * LAT, LNG. Subclasses drive the app through host, whose until calls wait for an activity or a
 * condition within a timeout. The helpers here open the login screen, log in to reach the map, or
 * fetch its GoogleMap, and host.closeAll runs after each test.
 */
package br.com.evtatro.evtatro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import br.com.evtatro.evtatro.util.JSONParser;

import com.facebook.Session;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Host;
import standin.StandIns;
import standin.TwitterStandIn;
import standin.WebServiceStandIn;

/** The device every test starts from: stand-ins up, internet and GPS on, the app not yet open. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static final double LAT = -23.5505, LNG = -46.6333;
    protected Context app;
    protected Host host;
    protected WebServiceStandIn ws;
    protected TwitterStandIn twitter;
    protected LocationManager locationManager;
    protected SharedPreferences prefs;

    @Before
    public void startDevice() {
        StandIns.startAll();
        ws = StandIns.ws();
        // serverUp runs as soon as ws exists, so a serverDown from an earlier test doesn't carry
        // over; system properties are shared by the whole JVM.
        serverUp();
        twitter = StandIns.twitter();
        ws.reset();
        twitter.reset();
        // Clearing the account and the active session starts every test logged out of Facebook;
        // toMap sets an account again when it needs one.
        Session.setAccount(null, null, null, null);
        Session.setActiveSession(null);
        app = RuntimeEnvironment.getApplication();
        host = new Host();
        host.setInternet(true);
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Gives GPS a fix at LAT, LNG so the map can place the user marker with no further setup.
        moveTo(LAT, LNG);
        prefs = app.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }

    @After
    public void closeApp() {
        host.closeAll();
    }

    /** The web service answers again. */
    protected void serverUp() {
        System.setProperty(JSONParser.SERVER_PROPERTY, ws.baseUrl());
    }

    /** The web service can't be reached: each request fails to connect. */
    protected void serverDown() {
        // Nothing listens on port 1 of the loopback address, so the connection is refused,
        // makeHttpRequest takes its IOException branch and returns null.
        System.setProperty(JSONParser.SERVER_PROPERTY, "https://127.0.0.1:1");
    }

    protected void moveTo(double lat, double lng) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(here);
    }

    /** The splash, then the login screen. */
    protected LoginActivity toLogin() {
        host.open(new Intent(app, MainActivity.class));
        return host.until(LoginActivity.class, 10000);
    }

    /** Logs in with a Facebook account that has an e-mail; returns the map once it shows the user. */
    protected MapActivity toMap() {
        Session.setAccount("fb-1", "Maria Silva", "maria@example.com", "female");
        toLogin().findViewById(R.id.facebook_login_button).performClick();
        final MapActivity map = host.until(MapActivity.class, 10000);
        // Reaching MapActivity is not enough; the wait goes on until userMarker is set, that is
        // until the map has placed the user.
        host.until(() -> map.userMarker != null, 10000);
        return map;
    }

    protected GoogleMap googleMap(MapActivity map) {
        // A one-element array lets the anonymous callback store the map, because a local it
        // captures must be effectively final; getMapAsync then has up to 2000 ms to deliver.
        final GoogleMap[] found = new GoogleMap[1];
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(new OnMapReadyCallback() {
                    public void onMapReady(GoogleMap googleMap) {
                        found[0] = googleMap;
                    }
                });
        host.until(() -> found[0] != null, 2000);
        return found[0];
    }

    protected void untilToast(final String text) {
        host.until(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    protected void click(View parent, String tag) {
        parent.findViewWithTag(tag).performClick();
        // host is stepped once after the click so its effects can be checked right away.
        host.step();
    }
}
