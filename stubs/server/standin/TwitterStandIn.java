// Stands in for Twitter's API server: the OAuth 1.0a sign-in endpoints and the REST 1.1 calls the app
// makes through twitter4j (users/show, statuses/update), on 127.0.0.1 with
// tokens, users and posts kept in memory.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class TwitterStandIn {

    private static class Token {
        String secret;
        String callback;
        String verifier;
        long userId;
    }

    private HttpServer server;
    private final Map<String, Token> requestTokens = new HashMap<>();
    private final Map<String, Token> accessTokens = new HashMap<>();
    private final Map<Long, JSONObject> users = new HashMap<>();
    private final List<String> posts = new ArrayList<>();
    private long nextUserId = 1001;
    private long nextStatusId = 5001;

    public static TwitterStandIn start() {
        final TwitterStandIn twitter = new TwitterStandIn();
        try {
            // Listens on a free loopback port over plain HTTP, whereas Twitter's API answers only
            // over HTTPS.
            twitter.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        twitter.server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                twitter.serve(exchange);
            }
        });
        twitter.server.start();
        return twitter;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // OAuth parameters may come in the Authorization header, the form body or the query (twitter4j 4.0.7 sends
        // oauth_callback and oauth_verifier in the body), so all three are read into one map.
        Map<String, String> params = WebServiceStandIn.form(exchange.getRequestURI().getRawQuery(),
                new HashMap<String, String>());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (contentType == null || contentType.startsWith("application/x-www-form-urlencoded")) {
            WebServiceStandIn.form(new String(body, StandardCharsets.UTF_8), params);
        }
        // Only the presence of OAuth parameters is checked: any consumer key is accepted and no
        // oauth_signature, timestamp or nonce is verified, whereas Twitter rejects a request whose
        // signature does not match with error 32.
        params.putAll(oauthHeader(exchange.getRequestHeaders().getFirst("Authorization")));
        try {
            if (path.equals("/oauth/request_token")) {
                if (params.get("oauth_consumer_key") == null || params.get("oauth_callback") == null) {
                    error(exchange, 401, 32, "Could not authenticate you.");
                    return;
                }
                Token token = new Token();
                token.secret = random();
                token.callback = params.get("oauth_callback");
                String key = random();
                requestTokens.put(key, token);
                WebServiceStandIn.send(exchange, 200, "text/html; charset=utf-8", "oauth_token=" + key
                        + "&oauth_token_secret=" + token.secret + "&oauth_callback_confirmed=true");
            } else if (path.equals("/oauth/authorize")) {
                Token token = requestTokens.get(params.get("oauth_token"));
                if (token == null) {
                    WebServiceStandIn.send(exchange, 403, "text/html; charset=utf-8",
                            "<html><body>Token inválido ou expirado.</body></html>");
                    return;
                }
                // Each authorization creates a fresh user and approves at once, with none of the
                // sign-in or consent page Twitter shows, so signing in twice gives two different
                // users.
                token.userId = newUser();
                token.verifier = random();
                String callback = token.callback + (token.callback.contains("?") ? "&" : "?")
                        + "oauth_token=" + params.get("oauth_token") + "&oauth_verifier=" + token.verifier;
                exchange.getResponseHeaders().set("Location", callback);
                exchange.sendResponseHeaders(302, -1);
                exchange.close();
            } else if (path.equals("/oauth/access_token")) {
                Token token = requestTokens.get(params.get("oauth_token"));
                if (token == null || token.verifier == null || !token.verifier.equals(params.get("oauth_verifier"))) {
                    error(exchange, 401, 89, "Invalid or expired token.");
                    return;
                }
                requestTokens.remove(params.get("oauth_token"));
                Token access = new Token();
                access.secret = random();
                access.userId = token.userId;
                String key = access.userId + "-" + random();
                accessTokens.put(key, access);
                WebServiceStandIn.send(exchange, 200, "text/html; charset=utf-8", "oauth_token=" + key
                        + "&oauth_token_secret=" + access.secret + "&user_id=" + access.userId
                        + "&screen_name=" + users.get(access.userId).getString("screen_name"));
            } else if (path.startsWith("/1.1/")) {
                Token access = accessTokens.get(params.get("oauth_token"));
                if (access == null) {
                    error(exchange, 401, 89, "Invalid or expired token.");
                    return;
                }
                rest(exchange, path.substring("/1.1/".length()), access, params);
            } else {
                error(exchange, 404, 34, "Sorry, that page does not exist.");
            }
        } catch (JSONException | RuntimeException e) {
            error(exchange, 500, 131, "Internal error.");
        }
    }

    private void rest(HttpExchange exchange, String route, Token access, Map<String, String> params)
            throws IOException, JSONException {
        if (route.equals("users/show.json")) {
            // Looks users up only by user_id; Twitter's users/show also accepts screen_name, which
            // here ends in code 50.
            JSONObject user = params.get("user_id") == null ? null : users.get(Long.valueOf(params.get("user_id")));
            if (user == null) {
                error(exchange, 404, 50, "User not found.");
                return;
            }
            WebServiceStandIn.send(exchange, 200, "application/json; charset=utf-8", user.toString());
            return;
        }
        if (!route.equals("statuses/update.json")) {
            error(exchange, 404, 34, "Sorry, that page does not exist.");
            return;
        }
        String status = params.get("status");
        // No length limit or duplicate check is applied, so text Twitter would refuse as too long
        // (code 186) or as a repeat (code 187) is stored and answered with 200.
        if (status == null || status.isEmpty()) {
            error(exchange, 400, 170, "Missing required parameter: status.");
            return;
        }
        posts.add(status);
        long id = nextStatusId++;
        // The answer carries only these few tweet fields, without the entities and the other
        // fields of Twitter's status object.
        JSONObject answer = new JSONObject().put("id", id).put("id_str", String.valueOf(id)).put("text", status)
                .put("created_at", twitterDate(new Date())).put("source", "").put("truncated", false)
                .put("user", users.get(access.userId));
        WebServiceStandIn.send(exchange, 200, "application/json; charset=utf-8", answer.toString());
    }

    private long newUser() throws JSONException {
        long id = nextUserId++;
        String picture = baseUrl() + "/profile_images/" + id + "/avatar_normal.png";
        users.put(id, new JSONObject().put("id", id).put("id_str", String.valueOf(id))
                .put("name", "Usuário " + id).put("screen_name", "usuario" + id).put("location", "")
                .put("description", "").put("profile_image_url", picture).put("profile_image_url_https", picture)
                .put("created_at", twitterDate(new Date())));
        return id;
    }

    private static Map<String, String> oauthHeader(String header) throws UnsupportedEncodingException {
        Map<String, String> values = new HashMap<>();
        if (header == null || !header.startsWith("OAuth ")) {
            return values;
        }
        for (String pair : header.substring("OAuth ".length()).split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(pair.substring(0, eq).trim(),
                        URLDecoder.decode(pair.substring(eq + 1).trim().replace("\"", ""), "UTF-8"));
            }
        }
        return values;
    }

    private static void error(HttpExchange exchange, int code, int twitterCode, String message) throws IOException {
        String body = "{\"errors\":[{\"code\":" + twitterCode + ",\"message\":\"" + message + "\"}]}";
        WebServiceStandIn.send(exchange, code, "application/json; charset=utf-8", body);
    }

    private static String twitterDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private static String random() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    // Test hooks.

    public synchronized List<String> posts() {
        return new ArrayList<>(posts);
    }

    // The authorisation page's answer, without following it: the callback URL with oauth_verifier.
    public static String authorize(String authorizationUrl) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(authorizationUrl).openConnection();
            connection.setInstanceFollowRedirects(false);
            connection.getResponseCode();
            String location = connection.getHeaderField("Location");
            connection.disconnect();
            return location;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public synchronized void reset() {
        requestTokens.clear();
        accessTokens.clear();
        users.clear();
        posts.clear();
    }
}
