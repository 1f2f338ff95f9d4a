// Stands in for the app's outside servers as a whole: starts the web service and Twitter stand-ins once per JVM
// and points the app ("evtatro.server") and twitter4j (its twitter4j.* system properties) at them.
package standin;

import br.com.evtatro.evtatro.util.JSONParser;

public class StandIns {

    private static WebServiceStandIn ws;
    private static TwitterStandIn twitter;

    public static synchronized void startAll() {
        if (ws != null) {
            return;
        }
        ws = WebServiceStandIn.start();
        twitter = TwitterStandIn.start();
        System.setProperty(JSONParser.SERVER_PROPERTY, ws.baseUrl());
        System.setProperty("twitter4j.oauth.requestTokenURL", twitter.baseUrl() + "/oauth/request_token");
        System.setProperty("twitter4j.oauth.authorizationURL", twitter.baseUrl() + "/oauth/authorize");
        System.setProperty("twitter4j.oauth.accessTokenURL", twitter.baseUrl() + "/oauth/access_token");
        System.setProperty("twitter4j.restBaseURL", twitter.baseUrl() + "/1.1/");
    }

    public static WebServiceStandIn ws() {
        return ws;
    }

    public static TwitterStandIn twitter() {
        return twitter;
    }
}
