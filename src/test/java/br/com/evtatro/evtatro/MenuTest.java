/*
 * Robolectric tests that drive the map screen's menu features as a user would: proposals, contact
 * messages, terms, sharing the app on Twitter, emergency calls, the developer site and logout.
 * Buttons are found by their visible text and clicked, and fields are filled by view id. Results
 * are read back from the ws recorder, the Twitter posts list, the intents collected in
 * host.outside, toasts and preferences. Each test starts from toMap(). Steps that run in the
 * background are awaited with host.until or untilToast, and serverDown and serverUp switch between
 * the failure and success paths.
 */
package br.com.evtatro.evtatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.evtatro.evtatro.services.ContinueGPSService;
import standin.TwitterStandIn;

public class MenuTest extends AppTestCase {

    /**
     * FIND_VIEWS_WITH_TEXT gathers every view whose text contains the label, ignoring case, so
     * press clicks only the first one whose text equals the label exactly. Without that check,
     * press(map, "Compartilhar") could hit a "Compartilhar no Twitter" view. After the click,
     * host.step() runs once. A label with no exact match fails the test with an AssertionError.
     */
    private void press(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<View>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (text.equals(((TextView) view).getText().toString())) {
                view.performClick();
                host.step();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * The arguments come in the order name, email, propuse, state, city, but the fields are typed
     * in a different order. Pressing Enviar then submits whatever the five fields hold.
     */
    private void fillPropuse(MapActivity map, String name, String email, String propuse, String state, String city) {
        type(map, R.id.p_name_field, name);
        type(map, R.id.p_email_field, email);
        type(map, R.id.p_state_field, state);
        type(map, R.id.p_city_field, city);
        type(map, R.id.p_propuse_field, propuse);
        press(map, "Enviar");
    }

    @Test
    public void proposalReachesWebService() {
        MapActivity map = toMap();
        press(map, "Propor");
        fillPropuse(map, "Ana", "ana@example.com", "Mais iluminação na praça", "SP", "São Paulo");
        untilToast("Proposta enviada com sucesso!");
        // The first recorded proposal must hold each value under its own key. The expected list
        // follows the key order of the second list (name, email, state, city, propuse), not
        // fillPropuse's argument order.
        Map<String, String> sent = ws.propuses().get(0);
        assertEquals(Arrays.asList("Ana", "ana@example.com", "SP", "São Paulo", "Mais iluminação na praça"),
                Arrays.asList(sent.get("name"), sent.get("email"), sent.get("state"), sent.get("city"), sent.get("propuse")));
        // State and city are optional.
        fillPropuse(map, "Beto", "beto@example.com", "Ciclovia", "", "");
        // The second send is not awaited through its toast, so the test waits until ws has
        // recorded a second proposal.
        host.until(() -> ws.propuses().size() == 2, 10000);
        assertEquals("Ciclovia", ws.propuses().get(1).get("propuse"));
    }

    @Test
    public void proposalWithoutRequiredFieldSendsNothing() {
        MapActivity map = toMap();
        press(map, "Propor");
        // Each row leaves exactly one of name, email or proposal empty. State and city are filled
        // every time, so only the required fields can cause the refusal.
        String[][] cases = {{"", "ana@example.com", "Praça"}, {"Ana", "", "Praça"}, {"Ana", "ana@example.com", ""}};
        for (String[] fields : cases) {
            // The reset makes the asserted toast come from this attempt, not from an earlier one
            // that showed the same text.
            ShadowToast.reset();
            fillPropuse(map, fields[0], fields[1], fields[2], "SP", "São Paulo");
            assertEquals("Por favor, preencha todos os campos obrigatórios.", ShadowToast.getTextOfLatestToast());
        }
        // A refused send leaves the typed text in place: the last case typed "Ana" as the name,
        // and it is still there.
        assertEquals("Ana", ((EditText) map.findViewById(R.id.p_name_field)).getText().toString());
        // One more step lets any queued send run before the test checks that ws received nothing.
        host.step();
        assertTrue(ws.propuses().isEmpty());
    }

    /**
     * Opens contact through Menu, then Contato, and returns the ContactActivity once host.until
     * finds it.
     */
    private ContactActivity openContact() {
        MapActivity map = toMap();
        press(map, "Menu");
        press(map, "Contato");
        return host.until(ContactActivity.class, 10000);
    }

    @Test
    public void contactReachesWebServiceAndCloses() {
        ContactActivity contact = openContact();
        type(contact, R.id.subject_field, "Sugestão");
        type(contact, R.id.message_field, "Adicionem mais categorias.");
        // With the server down, the send fails, and the screen must stay on top and unfinished so
        // the same text can be sent again.
        serverDown();
        press(contact, "Enviar");
        untilToast("Não foi possível enviar a mensagem. Por favor, tente novamente.");
        assertTrue(host.top() == contact && !contact.isFinishing());
        serverUp();
        press(contact, "Enviar");
        untilToast("Mensagem enviada com sucesso!");
        // A successful send closes the contact screen and returns to the map.
        host.until(MapActivity.class, 10000);
        Map<String, String> sent = ws.contacts().get(0);
        assertEquals(Arrays.asList("Maria Silva", "maria@example.com", "Sugestão", "Adicionem mais categorias."),
                Arrays.asList(sent.get("name"), sent.get("email"), sent.get("subject"), sent.get("message")));
        // This contact was opened from the menu rather than from an occurrence, so no
        // occurrence_id key may be sent. contactAboutOccurrence checks the opposite case.
        assertFalse(sent.containsKey("occurrence_id"));
    }

    @Test
    public void contactWithEmptyFieldSendsNothing() {
        ContactActivity contact = openContact();
        int[] ids = {R.id.name_field, R.id.email_field, R.id.subject_field, R.id.message_field};
        for (int empty : ids) {
            for (int id : ids) {
                type(contact, id, id == empty ? "" : "x@y.z");
            }
            ShadowToast.reset();
            press(contact, "Enviar");
            // This message has no final period, unlike the proposal form's message, and the
            // comparison is exact.
            assertEquals("Por favor, preencha todos os campos obrigatórios", ShadowToast.getTextOfLatestToast());
        }
        host.step();
        assertTrue(ws.contacts().isEmpty());
        // After all four refusals, the contact screen is still on top and not finishing.
        assertTrue(host.top() == contact && !contact.isFinishing());
    }

    @Test
    public void termsShowTheirText() {
        MapActivity map = toMap();
        press(map, "Menu");
        press(map, "Termos de uso");
        TermsActivity terms = host.until(TermsActivity.class, 10000);
        String text = ((TextView) terms.findViewById(R.id.terms_text)).getText().toString();
        // Only the heading is checked, using startsWith, so the rest of the terms text can change
        // freely.
        assertTrue(text.startsWith("Termos de Uso e Política de Privacidade"));
    }

    @Test
    public void shareAppOnTwitterAfterOAuthThenWithStoredToken() {
        MapActivity map = toMap();
        press(map, "Menu");
        press(map, "Compartilhar");
        ShareActivity share = host.until(ShareActivity.class, 10000);
        type(share, R.id.share_text, "Conheçam o app #EvtatroApp");
        press(share, "Compartilhar no Twitter");
        // Sign-in appears as a dialog holding a WebView. TwitterStandIn.authorize builds a
        // callback URL from the URL that view last loaded, and the test hands that URL to the
        // WebViewClient as a finished page.
        WebView refused = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webv);
        String expired = TwitterStandIn.authorize(shadowOf(refused).getLastLoadedUrl());
        // Replacing the oauth_verifier value with "expired" must end in the connection/credentials
        // toast, after which the button can be pressed again.
        shadowOf(refused).getWebViewClient().onPageFinished(refused, expired.replaceAll("oauth_verifier=[^&]*", "oauth_verifier=expired"));
        assertEquals("Ops! Erro de conexão ou credenciais.", ShadowToast.getTextOfLatestToast());
        // The second attempt passes the callback unchanged, which must lead to exactly one post
        // and the success toast.
        press(share, "Compartilhar no Twitter");
        WebView web = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webv);
        String callback = TwitterStandIn.authorize(shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, callback);
        host.until(() -> twitter.posts().size() == 1, 10000);
        untilToast("Publicado no Twitter com sucesso!");
        ShadowToast.reset();
        // On the third press no dialog is handled, yet a second post appears. This shows that the
        // sign-in from the second attempt is reused.
        press(share, "Compartilhar no Twitter");
        host.until(() -> twitter.posts().size() == 2, 10000);
        untilToast("Publicado no Twitter com sucesso!");
        // Both successful posts carry the typed text unchanged, and the refused attempt added no
        // post.
        assertEquals(Arrays.asList("Conheçam o app #EvtatroApp", "Conheçam o app #EvtatroApp"), twitter.posts());
    }

    @Test
    public void callForHelpFromMenuAndNumbersList() {
        MapActivity map = toMap();
        press(map, "Alerta");
        // click receives the warn_menu view and the label "190", choosing that entry from the menu
        // opened by Alerta.
        click(map.findViewById(R.id.warn_menu), "190");
        // The last intent in host.outside is the one the app just sent. It must be a direct
        // ACTION_CALL with a tel: URI, not a dialer intent.
        Intent call = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:190", call.getDataString());
        press(map, "Outros números");
        WarnNumbersActivity numbers = host.until(WarnNumbersActivity.class, 10000);
        ListView list = (ListView) numbers.findViewById(R.id.warn_numbers_list);
        // Position 1 of the numbers list must call 192. The row view is taken from the adapter so
        // the click passes a real child view.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        host.step();
        call = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:192", call.getDataString());
    }

    @Test
    public void developerSiteOpensInBrowser() {
        MapActivity map = toMap();
        press(map, "Menu");
        press(map, "Desenvolvedor");
        Intent view = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.developer-site.example", view.getDataString());
    }

    @Test
    public void logoutClosesSessionAndReturnsToLogin() {
        MapActivity map = toMap();
        // The test case starts with an open Facebook session, and Sair must close it before
        // LoginActivity appears.
        assertTrue(Session.getActiveSession().isOpened());
        press(map, "Menu");
        press(map, "Sair");
        host.until(LoginActivity.class, 10000);
        assertTrue(Session.getActiveSession().isClosed());
        // The flag is read with a default of true, so the assert passes only when the key exists
        // and is false.
        assertFalse(prefs.getBoolean("is_logged_in_with_facebook", true));
        // host.service gives null for ContinueGPSService once logout has stopped it.
        assertNull(host.service(ContinueGPSService.class));
    }
}
