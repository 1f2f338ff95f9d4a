/*
 * Checks the map screen after a Facebook login. It covers which occurrences from ws appear as
 * markers, their icons, snippets and info windows, the category filter, address search, the zoom
 * buttons and recentring, and refresh. It also checks the screen tracker, the ad request and the
 * alert for a Segurança occurrence nearby, including from ContinueGPSService while the map is
 * paused. Occurrences are added to ws before the map loads or before a refresh. The helpers find
 * markers by title, look for the alert notification and compare the camera target within 1e-4
 * degrees.
 */
package br.com.evtatro.evtatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import br.com.evtatro.evtatro.controllers.Occurrence;
import br.com.evtatro.evtatro.services.ContinueGPSService;

import com.facebook.Session;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class MapTest extends AppTestCase {

    private static final String ALERT = "Há uma ocorrência de Segurança perto de você!";

    private Marker marker(GoogleMap g, String title) {
        // Returns the first marker whose title matches, or null if there is none. Occurrence
        // markers are titled with their category and the user's marker with VOCÊ.
        for (Marker m : g.getMarkers()) {
            if (title.equals(m.getTitle())) {
                return m;
            }
        }
        return null;
    }

    private boolean alerted() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // Only a notification whose EXTRA_TEXT is exactly ALERT counts.
            if (ALERT.equals(n.extras.getString(Notification.EXTRA_TEXT))) {
                return true;
            }
        }
        return false;
    }

    private void assertCameraOn(GoogleMap g, double lat, double lng) {
        // 1e-4 degrees is about 11 m of latitude, tight enough to tell LAT from a point 0.002
        // away.
        assertEquals(lat, g.getCameraPosition().target.latitude, 1e-4);
        assertEquals(lng, g.getCameraPosition().target.longitude, 1e-4);
    }

    @Test
    public void mapShowsNearbyOccurrencesAndWarnsOfSecurity() {
        // The near occurrence is 0.002 degrees off on each axis and the far one 1 degree off, so
        // only the near one should be drawn and found by Occurrence.
        String near = ws.addOccurrence("9", "Segurança", "Assalto", "Roubo na esquina", LAT + 0.002, LNG + 0.002);
        String far = ws.addOccurrence("9", "Saúde", "Pessoa com Dengue", "Longe", LAT + 1, LNG + 1);
        MapActivity map = toMap();
        final GoogleMap g = googleMap(map);
        host.until(() -> marker(g, "Segurança") != null, 10000);
        assertCameraOn(g, LAT, LNG);
        assertSame(map.userMarker, marker(g, "VOCÊ"));
        Marker m = marker(g, "Segurança");
        assertNotNull(m.getIcon().getBitmap());
        assertEquals("Roubo na esquina - Mais detalhes", m.getSnippet());
        assertNull(marker(g, "Saúde"));
        assertTrue(new Occurrence(app).verifyIfExistsByOccurrenceId(near));
        assertFalse(new Occurrence(app).verifyIfExistsByOccurrenceId(far));
        assertTrue(alerted());
        boolean viewed = false;
        // The tracker hits must include a screen view named Mapa, held under a hit's &cd key.
        for (Map<String, String> hit : ((Evtatro) map.getApplication()).getTracker(Evtatro.TrackerName.APP_TRACKER).getHits()) {
            viewed |= "Mapa".equals(hit.get("&cd"));
        }
        assertTrue(viewed);
        assertNotNull(((AdView) map.findViewById(R.id.adView)).getLastRequest());
    }

    @Test
    public void filterShowsOnlyTheChosenCategory() {
        ws.addOccurrence("9", "Segurança", "Assalto", "Roubo", LAT + 0.002, LNG);
        ws.addOccurrence("9", "Saúde", "Pessoa com Dengue", "Dengue", LAT, LNG + 0.002);
        MapActivity map = toMap();
        final GoogleMap g = googleMap(map);
        host.until(() -> marker(g, "Segurança") != null && marker(g, "Saúde") != null, 10000);
        map.openFilterMenu(null);
        View menu = map.findViewById(R.id.filter_menu);
        // Choosing Saúde must leave only that category and the user marker; Todas brings both
        // categories back.
        click(menu, "Saúde");
        host.until(() -> marker(g, "Saúde") != null, 10000);
        assertNull(marker(g, "Segurança"));
        assertNotNull(marker(g, "VOCÊ"));
        map.openFilterMenu(null);
        click(menu, "Todas");
        host.until(() -> marker(g, "Segurança") != null && marker(g, "Saúde") != null, 10000);
    }

    @Test
    public void infoWindowOpensTheOccurrence() {
        String id = ws.addOccurrence("9", "Obras", "Buraco", "Buraco na rua", LAT + 0.002, LNG);
        MapActivity map = toMap();
        final GoogleMap g = googleMap(map);
        host.until(() -> marker(g, "Obras") != null, 10000);
        // Clicking the user's own info window must open nothing, so the map stays on top.
        g.clickInfoWindow(map.userMarker);
        host.step();
        assertSame(map, host.top());
        Marker m = marker(g, "Obras");
        // clickMarker returns the shown info window view, whose info_title and info_snippet are
        // filled as in CustomInfoWindowAdapter.
        View window = g.clickMarker(m);
        assertEquals("Obras", ((TextView) window.findViewById(R.id.info_title)).getText().toString());
        assertEquals("Buraco na rua - Mais detalhes", ((TextView) window.findViewById(R.id.info_snippet)).getText().toString());
        g.clickInfoWindow(m);
        OccurrenceActivity page = host.until(OccurrenceActivity.class, 10000);
        // The occurrence page must get the id from ws as its occurrence_id extra.
        assertEquals(id, page.getIntent().getStringExtra("occurrence_id"));
    }

    @Test
    public void searchMovesTheCameraToTheAddress() {
        MapActivity map = toMap();
        GoogleMap g = googleMap(map);
        Address a = new Address(Locale.getDefault());
        a.setAddressLine(0, "Av. Paulista, 1000");
        a.setLatitude(-23.5614);
        a.setLongitude(-46.6559);
        // The adapter's private geocoder is read by reflection so it can be given one address to
        // return.
        Geocoder geocoder = ReflectionHelpers.getField(map.autocompleteAdapter, "geocoder");
        shadowOf(geocoder).setFromLocation(Collections.singletonList(a));
        final AutoCompleteTextView field = (AutoCompleteTextView) map.findViewById(R.id.searchaddress_autocomplete);
        field.setText("Paulista");
        host.until(() -> field.getAdapter().getCount() == 1, 10000);
        assertEquals("Av. Paulista, 1000", field.getAdapter().getItem(0));
        View row = field.getAdapter().getView(0, null, (ViewGroup) field.getParent());
        // Picking the row must write its address line into the field and move the camera to that
        // address's coordinates.
        field.getOnItemClickListener().onItemClick(null, row, 0, 0);
        host.step();
        assertEquals("Av. Paulista, 1000", field.getText().toString());
        assertCameraOn(g, -23.5614, -46.6559);
    }

    // Icons of markers made after a zoom fit that zoom, and stay drawable however far out the user zooms.
    @Test
    public void zoomSizesNewIconsAndRecentreReturnsToUser() {
        ws.addOccurrence("9", "Transporte", "Ônibus", "Ônibus lotado", LAT + 0.002, LNG);
        MapActivity map = toMap();
        final GoogleMap g = googleMap(map);
        host.until(() -> marker(g, "Transporte") != null, 10000);
        float density = map.getResources().getDisplayMetrics().density;
        // At the default zoom of 15 the icon side is 15 * 3 * density; at density 1.5 that gives
        // (int) 67.5 = 67 pixels.
        assertEquals((int) (15 * 3 * density), marker(g, "Transporte").getIcon().getBitmap().getWidth());
        View root = map.getWindow().getDecorView();
        // The more button raises the camera zoom by one to 16, so an occurrence added after that
        // is drawn at 16 * 3 * density.
        click(root, "more");
        assertEquals(16f, g.getCameraPosition().zoom, 0.01);
        ws.addOccurrence("9", "Educação", "Escola", "Escola fechada", LAT, LNG + 0.002);
        map.refreshOccurrences(null);
        host.until(() -> marker(g, "Educação") != null, 10000);
        assertEquals((int) (16 * 3 * density), marker(g, "Educação").getIcon().getBitmap().getWidth());
        // Twenty clicks on less drive the zoom far down. The renderer floors it at 2, so a new
        // icon is 2 * 3 * density wide, 6 pixels at density 1, and never zero or negative.
        for (int i = 0; i < 20; i++) {
            click(root, "less");
        }
        ws.addOccurrence("9", "Obras", "Buraco", "Buraco na rua", LAT - 0.002, LNG);
        map.refreshOccurrences(null);
        host.until(() -> marker(g, "Obras") != null, 10000);
        assertEquals((int) (2 * 3 * density), marker(g, "Obras").getIcon().getBitmap().getWidth());
        // Transporte is still there after the refreshes, so a refresh keeps the earlier
        // occurrences.
        assertNotNull(marker(g, "Transporte"));
        g.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(LAT + 0.5, LNG + 0.5), 15));
        host.step();
        // After the camera is moved away, recentring must bring it back to the user's fix at LAT,
        // LNG.
        map.setCenterOnUserLocation((View) null);
        host.step();
        assertCameraOn(g, LAT, LNG);
    }

    // No position known yet when the client connects; a resolved connection problem only reconnects.
    @Test
    public void connectsBeforeAnyFixAndAfterResolution() {
        // With no last known GPS location, the map gets through its location step
        // (alreadyGetUserLocation) while userMarker stays null.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        Session.setAccount("fb-1", "Maria Silva", "maria@example.com", "female");
        toLogin().findViewById(R.id.facebook_login_button).performClick();
        MapActivity map = host.until(MapActivity.class, 10000);
        host.until(() -> map.alreadyGetUserLocation, 10000);
        assertNull(map.userMarker);
        // Request code 9000 with RESULT_OK is the resolved connection problem; it must only
        // reconnect, not show the occurrence-saved toast.
        map.onActivityResult(9000, Activity.RESULT_OK, null);
        host.step();
        assertNotEquals("Ocorrência cadastrada com sucesso!", ShadowToast.getTextOfLatestToast());
        // Once a fix arrives, the no-argument recentring places the user marker.
        moveTo(LAT, LNG);
        map.setCenterOnUserLocation();
        assertNotNull(map.userMarker);
    }

    @Test
    public void refreshShowsNewOccurrence() {
        ws.addOccurrence("9", "Ambiental", "Lixo", "Lixo na praça", LAT + 0.002, LNG);
        MapActivity map = toMap();
        final GoogleMap g = googleMap(map);
        host.until(() -> marker(g, "Ambiental") != null, 10000);
        ws.addOccurrence("9", "Educação", "Escola", "Escola sem aula", LAT, LNG + 0.002);
        map.refreshOccurrences(null);
        // The Atualizando... toast shows at once, before the new marker appears.
        assertEquals("Atualizando...", ShadowToast.getTextOfLatestToast());
        host.until(() -> marker(g, "Educação") != null, 10000);
    }

    @Test
    public void backgroundServiceWarnsOfSecurityNearNewPosition() {
        toMap();
        // Pausing the map must start ContinueGPSService, and resuming must stop it.
        host.topController().pause();
        host.step();
        assertNotNull(host.service(ContinueGPSService.class));
        // No alert exists right after the occurrence is added 0.3 degrees away; it must come only
        // after the device moves there, while the map is paused.
        ws.addOccurrence("9", "Segurança", "Assalto", "Assalto no ponto", LAT + 0.3, LNG + 0.3);
        assertFalse(alerted());
        moveTo(LAT + 0.3, LNG + 0.3);
        host.until(this::alerted, 10000);
        host.topController().resume();
        host.step();
        assertNull(host.service(ContinueGPSService.class));
    }
}
