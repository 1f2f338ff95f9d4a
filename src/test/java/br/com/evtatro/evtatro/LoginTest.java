package br.com.evtatro.evtatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LoginTest extends AppTestCase {

    @Test
    public void splashOpensLoginWithInternetAndGps() {
        toLogin();
        assertTrue(prefs.getString("CONSUMER_KEY", "").length() > 0);
    }

    @Test
    public void facebookLoginReachesMap() {
        MapActivity map = toMap();
        assertEquals("VOCÊ", map.userMarker.getTitle());
    }
}
