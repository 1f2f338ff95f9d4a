// Stands in for the app's PHP web service (originally https://203.0.113.10/webservice/NAME.php):
// the same /webservice/NAME.php paths over HTTPS on 127.0.0.1, with users, occurrences and messages kept
// in memory. Its certificate is made by the JDK's keytool at start, and this JVM is set to trust it, as a
// device trusts the real server's.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the app's web service calls under /webservice/ on a local HTTPS port, with JSON built
 * from state kept in this object. start() binds the server with a certificate made by tls(). Each
 * request then goes through serve(), which merges query and body fields, lets the synchronized
 * answer() pick a handler by file name, and turns a null answer into a 404 and any runtime or JSON
 * failure into a 500. Users, occurrences, votes and sent forms live only in memory, with ids
 * counted from 1 until reset(). The public synchronized hooks let tests seed and inspect that
 * state.
 */
public class WebServiceStandIn {

    /**
     * Null until start() binds it; baseUrl() reads the port from it, so baseUrl() works only after
     * start().
     */
    private HttpsServer server;
    /**
     * User maps keyed by their id as a string, in creation order; each holds id, logged_in_by,
     * network_id and the five profile fields that doLogin fills.
     */
    private final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    /**
     * Stored occurrences keyed by id; vote() and editOccurrence() change these objects in place,
     * while answers and hooks hand out reparsed copies.
     */
    private final Map<String, JSONObject> occurrences = new LinkedHashMap<>();
    /**
     * Maps an occurrence id to the ids of the users who supported it; it is a set, so a second
     * vote from the same user is refused.
     */
    private final Map<String, Set<String>> likes = new HashMap<>();
    private final Map<String, Set<String>> dislikes = new HashMap<>();
    /**
     * Every accepted contact form, kept whole, in arrival order.
     */
    private final List<Map<String, String>> contacts = new ArrayList<>();
    private final List<Map<String, String>> propuses = new ArrayList<>();
    /**
     * The next id to hand out, counting up from 1 with no reuse until reset().
     */
    private int nextUserId = 1;
    private int nextOccurrenceId = 1;

    public static WebServiceStandIn start() {
        final WebServiceStandIn ws = new WebServiceStandIn();
        try {
            // Port 0 lets the system pick a free port, and backlog 0 takes the system default.
            ws.server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            ws.server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // The context matches every path that starts with /webservice/, so unknown names still
        // reach serve() and end as 404.
        ws.server.createContext("/webservice/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // With no executor set, requests run on the server's own thread; answer() and the
                // hooks are synchronized because tests call the hooks from another thread.
                ws.serve(exchange);
            }
        });
        ws.server.start();
        return ws;
    }

    /** A self-signed certificate for 127.0.0.1, served by this stand-in and trusted by this JVM's HTTPS clients. */
    private static SSLContext tls() throws Exception {
        // createTempFile leaves an empty file, which keytool would try to load as an existing
        // keystore and fail on, so the file is deleted and only its unique name is kept.
        File keys = File.createTempFile("webservice", ".p12");
        keys.delete();
        keys.deleteOnExit();
        char[] password = "standin".toCharArray();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keyalg", "RSA", "-alias", "webservice", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
                "-validity", "2", "-storetype", "PKCS12", "-keystore", keys.getPath(),
                "-storepass", new String(password)).inheritIO().start();
        // A failing keytool ends start() with an IllegalStateException that wraps this exception.
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keys)) {
            store.load(in, password);
        }
        // The same store gives the server its key and gives clients the certificate they accept,
        // so both ends of a local connection agree with no other setup.
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(store, password);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(store);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        // Applies to the whole JVM: every HttpsURLConnection created afterwards, including the
        // app's, uses this factory in place of the previous default.
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        return context;
    }

    /**
     * Scheme, loopback host and bound port, without a trailing slash or path.
     */
    public String baseUrl() {
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    private void serve(HttpExchange exchange) throws IOException {
        // Query fields are read first and body fields are written into the same map, so a body
        // field wins over a query field of the same name; for example, ?id=1 with a body of id=2
        // gives id "2".
        Map<String, String> p = form(exchange.getRequestURI().getRawQuery(), new HashMap<String, String>());
        form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        // The file name after the prefix, such as doLogin.php, picks the handler in answer().
        String name = exchange.getRequestURI().getPath().substring("/webservice/".length());
        int code = 200;
        String body;
        try {
            JSONObject answer = answer(name, p);
            if (answer == null) {
                code = 404;
                answer = new JSONObject().put("error", 1).put("error_message", "Página não encontrada.");
            }
            body = answer.toString();
        } catch (RuntimeException | JSONException e) {
            code = 500;
            body = "{\"error\":1,\"error_message\":\"Erro interno.\"}";
        }
        send(exchange, code, "application/json; charset=utf-8", body);
    }

    /**
     * Synchronized so that a request and a test hook never see the maps half changed.
     */
    private synchronized JSONObject answer(String name, Map<String, String> p) throws JSONException {
        switch (name) {
            case "doLogin.php": return doLogin(p);
            case "saveEmail.php": return saveEmail(p);
            case "getOccurrences.php": return getOccurrences(p);
            case "getOccurrencesByCategory.php": return list(p.get("category"), null, null);
            // An absent user_id becomes an empty string, which only matches occurrences stored
            // with an empty usuario_id.
            case "getMyOccurrences.php": return list(null, value(p, "user_id"), null);
            case "getOccurrenceById.php": return getOccurrenceById(p);
            // Support and report share vote() and differ only in vote map, counter field and
            // messages.
            case "likeOccurrence.php": return vote(p, likes, "apoios", "Ocorrência apoiada com sucesso!",
                    "Você já apoiou esta ocorrência.");
            case "dislikeOccurrence.php": return vote(p, dislikes, "denuncias", "Ocorrência denunciada com sucesso!",
                    "Você já denunciou esta ocorrência.");
            // Contacts and proposals share keep(), which answers with a feedback text instead of
            // an error code.
            case "sendContact.php": return keep(p, contacts, "Mensagem enviada com sucesso!",
                    "name", "email", "subject", "message");
            case "sendPropuse.php": return keep(p, propuses, "Proposta enviada com sucesso!",
                    "name", "email", "propuse");
            case "newOccurrence.php": return newOccurrence(p);
            case "editOccurrence.php": return editOccurrence(p);
            default: return null;
        }
    }

    /**
     * A user is identified by the pair of loggedInBy and id sent by the client, not by the
     * internal id given here.
     */
    private JSONObject doLogin(Map<String, String> p) throws JSONException {
        String network = value(p, "loggedInBy");
        String networkId = value(p, "id");
        // An empty network id is refused, while an empty loggedInBy is accepted like any other
        // value.
        if (networkId.isEmpty()) {
            return new JSONObject().put("error", 1).put("error_message", "Não foi possível identificar o usuário.");
        }
        Map<String, String> user = null;
        // Scans every user without stopping, so the last match would win; this method creates at
        // most one user per pair.
        for (Map<String, String> u : users.values()) {
            if (u.get("logged_in_by").equals(network) && u.get("network_id").equals(networkId)) {
                user = u;
            }
        }
        if (user == null) {
            user = new HashMap<>();
            // A new user gets the next internal id and an empty email, which saveEmail can fill
            // later.
            user.put("id", String.valueOf(nextUserId++));
            user.put("logged_in_by", network);
            user.put("network_id", networkId);
            user.put("email", "");
            users.put(user.get("id"), user);
        }
        // A field is overwritten only by a non-empty value but set to "" when missing, so each
        // user ends up with all five keys; a later login with an empty name keeps the stored name.
        for (String field : new String[]{"name", "email", "gender", "birthdate", "address"}) {
            if (!value(p, field).isEmpty() || !user.containsKey(field)) {
                user.put(field, value(p, field));
            }
        }
        JSONObject answer = new JSONObject().put("id", user.get("id")).put("email", user.get("email"))
                .put("name", user.get("name"));
        return new JSONObject().put("error", 0).put("error_message", "").put("user", answer);
    }

    private JSONObject saveEmail(Map<String, String> p) throws JSONException {
        // Looks the user up by the internal id from doLogin, not by the network id.
        Map<String, String> user = users.get(value(p, "id"));
        if (user == null) {
            return new JSONObject().put("error", 1).put("error_message", "Usuário não encontrado.");
        }
        // The only check is an @ anywhere in the text.
        if (!value(p, "email").contains("@")) {
            return new JSONObject().put("error", 1).put("error_message", "E-mail inválido.");
        }
        user.put("email", value(p, "email"));
        return new JSONObject().put("error", 0).put("error_message", "");
    }

    private JSONObject getOccurrences(Map<String, String> p) throws JSONException {
        // The far-left corner is the north-west one and the near-right corner the south-east one;
        // a missing coordinate makes parseDouble throw, which gives a 500.
        double north = Double.parseDouble(value(p, "far_left_lat"));
        double west = Double.parseDouble(value(p, "far_left_lng"));
        double south = Double.parseDouble(value(p, "near_right_lat"));
        double east = Double.parseDouble(value(p, "near_right_lng"));
        // The box is packed as south, north, west, east, the index order that list() tests.
        return list(p.get("category"), null, new double[]{south, north, west, east});
    }

    private JSONObject list(String category, String userId, double[] box) throws JSONException {
        JSONArray found = new JSONArray();
        for (JSONObject o : occurrences.values()) {
            // A null or empty category matches every category.
            if (category != null && !category.isEmpty() && !category.equals(o.getString("categoria"))) {
                continue;
            }
            if (userId != null && !userId.equals(o.getString("usuario_id"))) {
                continue;
            }
            if (box != null) {
                double lat = o.getDouble("latitude");
                double lng = o.getDouble("longitude");
                // Edges count as inside: with south -24, north -23, west -47 and east -46, a point
                // at -23.55, -46.63 is kept.
                if (lat < box[0] || lat > box[1] || lng < box[2] || lng > box[3]) {
                    continue;
                }
            }
            // Each match is copied by reparsing its text, in insertion order, so callers never
            // hold the stored object.
            found.put(new JSONObject(o.toString()));
        }
        return new JSONObject().put("occurrences", found);
    }

    private JSONObject getOccurrenceById(Map<String, String> p) throws JSONException {
        JSONArray found = new JSONArray();
        JSONObject o = occurrences.get(value(p, "id"));
        if (o != null) {
            String userId = value(p, "userId");
            JSONObject copy = new JSONObject(o.toString());
            // criador is 1 only when userId is non-empty and equals the creator's id.
            copy.put("criador", !userId.isEmpty() && userId.equals(o.getString("usuario_id")) ? 1 : 0);
            // vote() never stores an empty user id, so a request without userId always gets 0 in
            // both vote flags.
            copy.put("ja_apoiou", votedBy(likes, o, userId) ? 1 : 0);
            copy.put("ja_denunciou", votedBy(dislikes, o, userId) ? 1 : 0);
            found.put(copy);
        }
        return new JSONObject().put("occurrences", found);
    }

    private static boolean votedBy(Map<String, Set<String>> votes, JSONObject o, String userId) throws JSONException {
        Set<String> voters = votes.get(o.getString("id"));
        return voters != null && voters.contains(userId);
    }

    private JSONObject vote(Map<String, String> p, Map<String, Set<String>> votes, String count,
                            String done, String again) throws JSONException {
        JSONObject o = occurrences.get(value(p, "id"));
        String userId = value(p, "user_id");
        if (o == null) {
            // Vote errors use the key message, where doLogin and saveEmail use error_message.
            return new JSONObject().put("error", 1).put("message", "Ocorrência não encontrada.");
        }
        if (userId.isEmpty()) {
            return new JSONObject().put("error", 1).put("message", "Usuário não identificado.");
        }
        // The voter set is made on the first vote for an occurrence.
        Set<String> voters = votes.get(o.getString("id"));
        if (voters == null) {
            voters = new HashSet<>();
            votes.put(o.getString("id"), voters);
        }
        // Set.add returns false for a repeat voter, who gets the again text while the counter
        // stays unchanged.
        if (!voters.add(userId)) {
            return new JSONObject().put("error", 1).put("message", again);
        }
        // Raises the counter in the stored object, for example apoios from 0 to 1 on the first
        // support; support and report use separate sets, so one user may do each once.
        o.put(count, o.getInt(count) + 1);
        return new JSONObject().put("error", 0).put("message", done);
    }

    private static JSONObject keep(Map<String, String> p, List<Map<String, String>> into, String done,
                                   String... required) throws JSONException {
        // The first blank required field in argument order is named; for example, a blank email
        // with a filled name gives "Preencha o campo email.".
        for (String field : required) {
            if (value(p, field).trim().isEmpty()) {
                return new JSONObject().put("feedback", "Preencha o campo " + field + ".");
            }
        }
        // Stores a copy of the whole form, extra fields included.
        into.add(new HashMap<>(p));
        return new JSONObject().put("feedback", done);
    }

    private JSONObject newOccurrence(Map<String, String> p) throws JSONException {
        // Only these three fields are required; latitude and longitude are parsed afterwards, so a
        // missing one gives a 500 instead of this message.
        for (String field : new String[]{"user_id", "categoria", "descricao"}) {
            if (value(p, field).trim().isEmpty()) {
                return new JSONObject().put("error", 1).put("message", "Preencha o campo " + field + ".");
            }
        }
        JSONObject o = create(value(p, "user_id"), value(p, "categoria"), value(p, "tipo"), value(p, "complemento"),
                value(p, "descricao"), value(p, "endereco"), value(p, "data_ocorrencia"),
                Double.parseDouble(value(p, "latitude")), Double.parseDouble(value(p, "longitude")));
        return new JSONObject().put("error", 0).put("message", "Ocorrência cadastrada com sucesso!")
                .put("occurrence", new JSONObject(o.toString()));
    }

    private JSONObject editOccurrence(Map<String, String> p) throws JSONException {
        JSONObject o = occurrences.get(value(p, "id"));
        if (o == null) {
            return new JSONObject().put("error", 1).put("message", "Ocorrência não encontrada.");
        }
        if (!o.getString("usuario_id").equals(value(p, "user_id"))) {
            return new JSONObject().put("error", 1).put("message", "Apenas o criador pode editar esta ocorrência.");
        }
        // Both numbers are parsed before anything is written, so a bad one leaves the occurrence
        // unchanged.
        double latitude = Double.parseDouble(value(p, "latitude"));
        double longitude = Double.parseDouble(value(p, "longitude"));
        // Category, type, address and counters stay as they were; only the description, position
        // and modification time change.
        o.put("descricao", value(p, "descricao")).put("latitude", latitude).put("longitude", longitude)
                .put("data_modificacao", now("yyyy-MM-dd HH:mm:ss"));
        return new JSONObject().put("error", 0).put("message", "Ocorrência editada com sucesso!");
    }

    private JSONObject create(String usuarioId, String categoria, String tipo, String complemento, String descricao,
                              String endereco, String dataOcorrencia, double latitude, double longitude)
            throws JSONException {
        // Ids are sequential decimal strings: "1", "2" and so on.
        String id = String.valueOf(nextOccurrenceId++);
        String now = now("yyyy-MM-dd HH:mm:ss");
        // titulo repeats categoria, imagem is empty, both counters start at 0, and an empty
        // occurrence date becomes today's date.
        JSONObject o = new JSONObject().put("id", id).put("usuario_id", usuarioId).put("categoria", categoria)
                .put("tipo", tipo).put("complemento", complemento).put("titulo", categoria)
                .put("descricao", descricao).put("imagem", "").put("endereco", endereco)
                .put("latitude", latitude).put("longitude", longitude)
                .put("data_cadastro", now).put("data_modificacao", now)
                .put("data_ocorrencia", dataOcorrencia.isEmpty() ? now("yyyy-MM-dd") : dataOcorrencia)
                .put("apoios", 0).put("denuncias", 0).put("status", "1");
        occurrences.put(id, o);
        return o;
    }

    private static String now(String pattern) {
        // Uses the JVM's default time zone and a new formatter per call, so no formatter state is
        // shared between threads.
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /**
     * Turns an absent field into "", so handlers can call isEmpty or trim without a null check.
     */
    private static String value(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    /**
     * Splits on & and decodes both sides as UTF-8, with + read as a space; a pair without = gets
     * an empty value and a repeated key keeps its last value, so a=1&b&a=x+y gives a "x y" and b
     * "".
     */
    static Map<String, String> form(String encoded, Map<String, String> into) throws UnsupportedEncodingException {
        if (encoded == null || encoded.isEmpty()) {
            return into;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return into;
    }

    static void send(HttpExchange exchange, int code, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        // -1 tells the server that no body follows, while 0 would mean a chunked body of unknown
        // length.
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        // Closing the body stream completes the exchange.
        out.close();
    }

    // Test hooks.

    public synchronized String addOccurrence(String usuarioId, String categoria, String tipo, String descricao,
                                             double latitude, double longitude) {
        try {
            // Skips the required-field checks of newOccurrence, leaves complement and address
            // empty, uses today's date and returns the new id.
            return create(usuarioId, categoria, tipo, "", descricao, "", "", latitude, longitude).getString("id");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized List<Map<String, String>> contacts() {
        // Copies the list but not the maps inside it.
        return new ArrayList<>(contacts);
    }

    public synchronized List<Map<String, String>> propuses() {
        return new ArrayList<>(propuses);
    }

    public synchronized Map<String, String> user(String id) {
        // A copy of the user's map, or null for an unknown id.
        return users.containsKey(id) ? new HashMap<>(users.get(id)) : null;
    }

    public synchronized JSONObject occurrence(String id) {
        try {
            // A reparsed copy, or null for an unknown id.
            return occurrences.containsKey(id) ? new JSONObject(occurrences.get(id).toString()) : null;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Empties all state and restarts both counters at 1, while the server keeps running on the
     * same port.
     */
    public synchronized void reset() {
        users.clear();
        occurrences.clear();
        likes.clear();
        dislikes.clear();
        contacts.clear();
        propuses.clear();
        nextUserId = 1;
        nextOccurrenceId = 1;
    }
}
