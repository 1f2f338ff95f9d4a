/*
 * Robolectric tests for reporting, listing, viewing, voting on, sharing, editing and contacting
 * about occurrences. An occurrence is either reported through a category screen and the
 * NewOccurrenceActivity form, or placed straight into ws with addOccurrence, which returns its id.
 * The map shows each occurrence as a marker whose snippet starts with the description followed by
 * " - ". open refreshes the map, waits for that marker and clicks its info window. loaded then
 * waits until the OccurrenceActivity shows the description, so later reads see filled views.
 * Outcomes are checked in ws, in the Occurrence controller's local storage, in toasts and in
 * preferences.
 */
package br.com.evtatro.evtatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import br.com.evtatro.evtatro.controllers.Occurrence;
import br.com.evtatro.evtatro.util.JSONParser;

import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.TwitterStandIn;

public class OccurrenceTest extends AppTestCase {

    private void pick(ListView list, String text) {
        // ArrayAdapter.getPosition compares items with equals, so the row's item itself must equal
        // the text. A text that is not in the list gives -1. The position is also passed as the
        // row id.
        int i = ((ArrayAdapter) list.getAdapter()).getPosition(text);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        host.step();
    }

    private Marker marker(GoogleMap g, String description) {
        for (Marker m : g.getMarkers()) {
            // String.valueOf turns a null snippet into "null", so markers without a snippet are
            // skipped instead of throwing. Requiring " - " right after the text means "Rua escura"
            // matches "Rua escura - …" but not a longer description that only starts with it. The
            // first match is returned, or null if none matches.
            if (String.valueOf(m.getSnippet()).startsWith(description + " - ")) {
                return m;
            }
        }
        return null;
    }

    private OccurrenceActivity open(MapActivity map, String description) {
        GoogleMap g = googleMap(map);
        // Refreshing makes the map fetch again, so occurrences just added to ws become markers.
        map.refreshOccurrences(null);
        host.until(() -> marker(g, description) != null, 10000);
        // Clicking the marker's info window is what opens the occurrence page.
        g.clickInfoWindow(marker(g, description));
        return loaded(description);
    }

    private OccurrenceActivity loaded(String description) {
        OccurrenceActivity page = host.until(OccurrenceActivity.class, 10000);
        // The activity can exist before its views are filled, so the test waits for the
        // description text itself.
        host.until(() -> description.equals(text(page, R.id.description)), 10000);
        return page;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void send(String description) {
        NewOccurrenceActivity form = host.until(NewOccurrenceActivity.class, 10000);
        ((EditText) form.findViewById(R.id.description_field)).setText(description);
        // sendOccurrence is called directly, not through a button, followed by one step. Callers
        // then wait for the map or a toast.
        form.sendOccurrence(null);
        host.step();
    }

    // J11: a security type is reported with today's date, stored, shown on the map and kept in SQLite.
    @Test
    public void reportsOccurrence() throws Exception {
        MapActivity map = toMap();
        click(map.findViewById(R.id.occurrence_menu), "seguranca");
        pick((ListView) host.until(SecurityActivity.class, 10000).findViewById(R.id.listView), "Homicídio");
        send("Tiros na praça");
        host.until(MapActivity.class, 10000);
        untilToast("Ocorrência cadastrada com sucesso!");
        JSONObject o = ws.occurrence("1");
        // On a fresh ws the first reported occurrence gets id "1". Joining the four fields into
        // one string makes a single assert show them all on failure, and usuario_id must equal the
        // id kept in prefs.
        assertEquals(prefs.getString("id", null) + "/Segurança/Homicídio/Tiros na praça", o.getString("usuario_id") + "/"
                + o.getString("categoria") + "/" + o.getString("tipo") + "/" + o.getString("descricao"));
        // The server receives the date as yyyy-MM-dd, while the occurrence page shows dd/MM/yyyy
        // (see showsOccurrenceAndCountsVotesOnce).
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), o.getString("data_ocorrencia"));
        host.until(() -> marker(googleMap(map), "Tiros na praça") != null, 10000);
        // The reported occurrence must also exist in local storage under server id "1".
        assertTrue(new Occurrence(app).verifyIfExistsByOccurrenceId("1"));
    }

    // J11: complement dialog, typed "outros", an empty description that sends nothing, and "outros" left empty.
    @Test
    public void complementAndTypedTypeReachServer() throws Exception {
        MapActivity map = toMap();
        click(map.findViewById(R.id.occurrence_menu), "seguranca");
        pick((ListView) host.until(SecurityActivity.class, 10000).findViewById(R.id.listView), "Roubo e Furto");
        // Choosing "Roubo e Furto" opens a complement dialog, and the row picked there is sent as
        // complemento.
        pick((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.rouboFurtoComplementListView), "Celular");
        send("Levaram meu celular");
        host.until(MapActivity.class, 10000);
        assertEquals("Roubo e Furto", ws.occurrence("1").getString("tipo"));
        assertEquals("Celular", ws.occurrence("1").getString("complemento"));

        click(map.findViewById(R.id.occurrence_menu), "obras");
        WorkActivity work = host.until(WorkActivity.class, 10000);
        ((EditText) work.findViewById(R.id.outros_field)).setText("Poste caído");
        // Text typed into outros_field before nextStep becomes the type, so "Poste caído" is sent
        // as tipo.
        work.nextStep(null);
        // The empty description is refused with a toast, and the form stays open, so the next send
        // finds the same form again.
        send("");
        untilToast("Por favor, preencha todos os campos obrigatórios");
        send("Poste caído na rua");
        host.until(MapActivity.class, 10000);
        // The refused send created nothing on the server, so this occurrence gets id "2".
        assertEquals("Obras", ws.occurrence("2").getString("categoria"));
        assertEquals("Poste caído", ws.occurrence("2").getString("tipo"));

        click(map.findViewById(R.id.occurrence_menu), "drogas");
        // nextStep is called with outros left empty. The report must still succeed and appear on
        // the map.
        host.until(DrugActivity.class, 10000).nextStep(null);
        send("Venda na esquina");
        host.until(MapActivity.class, 10000);
        host.until(() -> marker(googleMap(map), "Venda na esquina") != null, 10000);
    }

    // Stored occurrences are checked and listed without being closed or copied.
    @Test
    public void storedOccurrencesAreReadWithoutChange() throws Exception {
        // Building an Occurrence from the server JSON writes it to local storage. The first
        // addOccurrence on a fresh ws yields id "1", which the next line looks up.
        Occurrence saved = new Occurrence(app, ws.occurrence(ws.addOccurrence("3", "Saúde", "Outro", "Posto fechado", LAT, LNG)));
        Occurrence reader = new Occurrence(app);
        assertTrue(reader.verifyIfExistsByOccurrenceId("1"));
        // The lookup goes by saved.id, a different field from the ocorrencia_id compared in
        // editsOccurrence.
        assertEquals("Posto fechado", reader.getOccurrenceById("" + saved.id).descricao);
        assertEquals(1, reader.getAllByCategory("Saúde").size());
        // Repeating the call must give the same single row, so the first read neither consumed the
        // data nor added a copy.
        assertEquals(1, reader.getAllByCategory("Saúde").size());
    }

    // J19: my occurrences, none first, then the user's own one opens.
    @Test
    public void listsMyOccurrences() {
        MapActivity map = toMap();
        // While the server is down, the request fails with an error toast and the map stays on
        // top.
        serverDown();
        map.myOccurrences(null);
        untilToast("Não foi possível obter suas ocorrências. Por favor, tente novamente.");
        host.until(MapActivity.class, 10000);
        serverUp();
        // With the server up but no occurrences yet, the empty-list toast appears and no list
        // screen stays open.
        map.myOccurrences(null);
        untilToast("Você não registrou nenhuma ocorrência por enquanto.");
        host.until(MapActivity.class, 10000);
        // One occurrence belongs to user 99 and one to the signed-in user, whose id is read from
        // prefs. Only the latter may be listed, which gives the count of 1.
        ws.addOccurrence("99", "Saúde", "Outro", "De outra pessoa", LAT, LNG);
        ws.addOccurrence(prefs.getString("id", null), "Saúde", "Pessoa com Dengue", "Foco de dengue", LAT, LNG);
        map.myOccurrences(null);
        ListView list = (ListView) host.until(MyOccurrencesActivity.class, 10000).findViewById(R.id.listView);
        // The adapter is set only once loading ends, so the test waits for it before counting.
        host.until(() -> list.getAdapter() != null, 10000);
        assertEquals(1, list.getAdapter().getCount());
        pick(list, "Foco de dengue");
        loaded("Foco de dengue");
    }

    // J20: occurrences of a category from the news menu; an empty category says so.
    @Test
    public void listsOccurrencesOfCategory() throws Exception {
        MapActivity map = toMap();
        // One occurrence is in Transporte and one in Saúde, so the Transporte list must show
        // exactly one row.
        ws.addOccurrence("7", "Transporte", "Ônibus", "Ônibus quebrado", LAT, LNG);
        ws.addOccurrence("7", "Saúde", "Outro", "Posto fechado", LAT, LNG);
        View news = map.findViewById(R.id.news_menu);
        // Educação has no occurrences. The list screen shows the toast and is then closed by the
        // test.
        click(news, "Educação");
        untilToast("Nenhuma ocorrência a ser exibida.");
        host.until(OccurrenceListActivity.class, 10000).finish();
        host.until(MapActivity.class, 10000);
        // Closed while still loading from a server that doesn't answer: its loading window goes with it.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // The socket is bound on a free local port with a backlog of 1, and accept is never
            // called. A connection can queue there but gets no reply, so the list load stays
            // pending while the server property points at it.
            System.setProperty(JSONParser.SERVER_PROPERTY, "https://127.0.0.1:" + silent.getLocalPort());
            click(news, "Transporte");
            host.until(OccurrenceListActivity.class, 10000).finish();
            // The latest dialog right after finish is the list's loading window, which must be
            // dismissed along with the activity.
            Dialog loading = ShadowDialog.getLatestDialog();
            host.until(MapActivity.class, 10000);
            assertFalse(loading.isShowing());
        }
        // Before Transporte is loaded for real, the server is made reachable again.
        serverUp();
        click(news, "Transporte");
        ListView list = (ListView) host.until(OccurrenceListActivity.class, 10000).findViewById(R.id.list_view);
        host.until(() -> list.getAdapter() != null, 10000);
        assertEquals(1, list.getAdapter().getCount());
        pick(list, "Ônibus quebrado");
        // The occurrence page shows the category as its title.
        assertEquals("Transporte", text(loaded("Ônibus quebrado"), R.id.title));
    }

    // J21: the page's data, no edit button for others, like and dislike once each.
    @Test
    public void showsOccurrenceAndCountsVotesOnce() throws Exception {
        MapActivity map = toMap();
        // The occurrence belongs to user 55, not the signed-in user, so the edit button must be
        // GONE.
        String id = ws.addOccurrence("55", "Segurança", "Homicídio", "Briga no bar", LAT, LNG);
        OccurrenceActivity page = open(map, "Briga no bar");
        assertEquals("Segurança", text(page, R.id.title));
        // The page shows today's date as dd/MM/yyyy.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), text(page, R.id.date));
        assertEquals(View.GONE, page.findViewById(R.id.edit_button).getVisibility());
        // Each button counts once per user. The second press only shows the "already" toast and
        // leaves the counts unchanged.
        page.findViewById(R.id.like_button).performClick();
        untilToast("Ocorrência apoiada com sucesso!");
        page.findViewById(R.id.like_button).performClick();
        untilToast("Você já apoiou esta ocorrência.");
        page.findViewById(R.id.dislike_button).performClick();
        untilToast("Ocorrência denunciada com sucesso!");
        page.findViewById(R.id.dislike_button).performClick();
        untilToast("Você já denunciou esta ocorrência.");
        // Counts are shown in parentheses. After two like presses, the server's apoios is still 1.
        assertEquals("(1)", text(page, R.id.like_count));
        assertEquals("(1)", text(page, R.id.dislike_count));
        assertEquals(1, ws.occurrence(id).getInt("apoios"));
    }

    // J22: shared on Facebook after the publish permission, through the feed dialog.
    @Test
    public void sharesOnFacebook() {
        MapActivity map = toMap();
        ws.addOccurrence("55", "Segurança", "Homicídio", "Carro roubado", LAT, LNG);
        open(map, "Carro roubado").findViewById(R.id.facebook_share_button).performClick();
        // The test waits until the feed dialog is showing with the occurrence description in its
        // params. By then publish_actions must have been granted.
        host.until(() -> WebDialog.getLastShown() != null && WebDialog.getLastShown().isShowing()
                && "Carro roubado".equals(WebDialog.getLastShown().getParams().getString("description")), 10000);
        assertTrue(Session.getActiveSession().getPermissions().contains("publish_actions"));
        ArrayList<View> found = new ArrayList<>();
        // Clicking the first view whose text contains "Publicar" completes the share in the feed
        // dialog.
        WebDialog.getLastShown().getWindow().getDecorView().findViewsWithText(found, "Publicar", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        untilToast("Ocorrência compartilhada com sucesso!");
    }

    // J23: shared on Twitter after the OAuth dialog.
    @Test
    public void sharesOnTwitterAfterSignIn() {
        MapActivity map = toMap();
        ws.addOccurrence("55", "Saúde", "Outro", "Hospital lotado", LAT, LNG);
        open(map, "Hospital lotado").findViewById(R.id.twitter_share_button).performClick();
        WebView web = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webv);
        // Sign-in follows the same pattern as the app-sharing test: a callback URL is built from
        // the dialog's last loaded URL and handed to the WebViewClient as a finished page.
        String callback = TwitterStandIn.authorize(shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, callback);
        host.until(() -> !twitter.posts().isEmpty(), 10000);
        String post = twitter.posts().get(0);
        // The post must name both the category and the description. The post text is the assert
        // message, so a failure shows it.
        assertTrue(post, post.contains("Saúde") && post.contains("Hospital lotado"));
        // Signed in now: the same button posts again without asking.
        host.top().findViewById(R.id.twitter_share_button).performClick();
        // No dialog is handled on this press, so a second post proves the stored sign-in was
        // reused.
        host.until(() -> twitter.posts().size() == 2, 10000);
    }

    // J24: the creator sees the edit button and edits; server, SQLite and the reloaded map follow.
    @Test
    public void editsOccurrence() throws Exception {
        MapActivity map = toMap();
        // The occurrence is created with the signed-in user's id, which makes the edit button
        // visible.
        String id = ws.addOccurrence(prefs.getString("id", null), "Obras", "Sem Luz", "Rua escura", LAT, LNG);
        View editButton = open(map, "Rua escura").findViewById(R.id.edit_button);
        assertEquals(View.VISIBLE, editButton.getVisibility());
        editButton.performClick();
        EditOccurrenceActivity edit = host.until(EditOccurrenceActivity.class, 10000);
        ((EditText) edit.findViewById(R.id.description_field)).setText("Rua sem postes");
        edit.saveOccurrence(null);
        // The main looper is run by hand for up to five seconds until the edit screen finishes.
        // Unlike host.until, this ends quietly on timeout and leaves the asserts below to fail.
        for (long end = System.currentTimeMillis() + 5000; !edit.isFinishing() && System.currentTimeMillis() < end;) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Rua sem postes", ws.occurrence(id).getString("descricao"));
        String stored = null;
        // Local storage is scanned for the row with this server id in Obras. If several match, the
        // last one wins.
        for (Occurrence o : new Occurrence(app).getAllByCategory("Obras")) {
            if (id.equals(o.ocorrencia_id)) {
                stored = o.descricao;
            }
        }
        assertEquals("Rua sem postes", stored);
        // Saving sets the EDITED_OCCURRENCE preference.
        assertTrue(prefs.getBoolean("EDITED_OCCURRENCE", false));
        GoogleMap g = googleMap(host.until(MapActivity.class, 10000));
        // The reloaded map must show a marker with the new description and none with the old one.
        host.until(() -> marker(g, "Rua sem postes") != null && marker(g, "Rua escura") == null, 10000);
    }

    // J25: contact about an occurrence sends its id.
    @Test
    public void contactAboutOccurrence() {
        MapActivity map = toMap();
        String id = ws.addOccurrence("55", "Ambiental", "Outro", "Lixo no rio", LAT, LNG);
        // goToContact opens the contact screen from the occurrence page.
        open(map, "Lixo no rio").goToContact(null);
        ContactActivity contact = host.until(ContactActivity.class, 10000);
        ((EditText) contact.findViewById(R.id.subject_field)).setText("Dúvida");
        ((EditText) contact.findViewById(R.id.message_field)).setText("Já foi resolvido?");
        contact.sendContactMessage(null);
        host.until(() -> ws.contacts().size() == 1, 10000);
        // A contact opened from an occurrence sends that occurrence's id as occurrence_id.
        assertEquals(id, ws.contacts().get(0).get("occurrence_id"));
    }
}
