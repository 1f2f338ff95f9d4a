/*
 * Sends a form-encoded POST to the web service and parses the whole reply body as one JSON object.
 * Before connecting, makeHttpRequest swaps the fixed SERVER prefix of the URL for the address in
 * the evtatro.server system property, which is how AppTestCase points requests at ws. Parameters
 * are URL-encoded as UTF-8 name=value pairs and written as the request body, and the response is
 * read fully into memory before parsing. Any I/O or JSON error is logged and gives null, so every
 * caller must handle a null result.
 */
package br.com.evtatro.evtatro.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Faz as requisições ao web service e devolve a resposta JSON.
 */
public class JSONParser {

    /** Endereço do web service nas URLs do aplicativo. */
    static final String SERVER = "https://203.0.113.10";
    /** Propriedade do sistema que aponta as URLs do web service para outro endereço. */
    public static final String SERVER_PROPERTY = "evtatro.server";

    public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
        String server = System.getProperty(SERVER_PROPERTY);
        // Only URLs that begin with SERVER are rewritten, and the path is kept: with the property
        // set to base B, SERVER + "/path" becomes B + "/path".
        if (server != null && url.startsWith(SERVER)) {
            url = server + url.substring(SERVER.length());
        }

        try {
            StringBuilder query = new StringBuilder();
            for (NameValuePair param : params) {
                // A separator goes before every pair but the first, so the params a=1 and b=2 give
                // "a=1&b=2".
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
            }

            // Todas as chamadas do aplicativo usam POST.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream os = connection.getOutputStream();
            os.write(query.toString().getBytes("UTF-8"));
            os.close();

            InputStream is = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = is.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            is.close();
            connection.disconnect();

            return new JSONObject(body.toString("UTF-8"));
        } catch (IOException e) {
            Log.e("JSON Parser", "Error requesting " + url + ": " + e.toString());
        } catch (JSONException e) {
            Log.e("JSON Parser", "Error parsing data " + e.toString());
        }
        return null;
    }
}
