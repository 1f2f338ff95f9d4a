/*
 * Exercises the login flow from the splash to the map. It covers the splash's GPS and internet
 * checks, Facebook and Twitter sign-in, the e-mail prompt when an account has none, web service
 * errors, an unreachable server and the tutorial's saved flag. Each test starts from AppTestCase's
 * device and drives the app through host, Session and TwitterStandIn.authorize. It then checks the
 * screen on top, toasts, dialogs, shared preferences and the user record that ws stores.
 */
package br.com.evtatro.evtatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.location.LocationManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import br.com.evtatro.evtatro.controllers.DoLogin;
import br.com.evtatro.evtatro.controllers.User;

import com.facebook.Session;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.TwitterStandIn;

public class LoginTest extends AppTestCase {

    @Test
    public void splashOpensLoginWithInternetAndGps() {
        toLogin();
        // The login screen reached by toLogin must stay on top and not be finishing.
        assertFalse(host.top().isFinishing());
    }

    // One splash with GPS off, then one with internet off and GPS on: each shows its alert, neither moves on.
    @Test
    public void splashWithGpsOrInternetOffShowsAlertAndStays() throws Exception {
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        host.open(new Intent(app, MainActivity.class));
        assertEquals("Problema com conexão com o GPS",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // GPS is turned back on first, so on the second splash only the internet check can fail.
        host.setInternet(false);
        host.open(new Intent(app, MainActivity.class));
        assertEquals("Problema com conexão com Internet",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Sleeping 3500 ms and stepping gives any delayed start a chance to run before checking
        // that the splash is still on top and has started nothing.
        Thread.sleep(3500);
        host.step();
        assertTrue(host.top() instanceof MainActivity);
        assertNull(shadowOf(host.top().getApplication()).getNextStartedActivity());
    }

    @Test
    public void twitterLoginAsksEmailThenOpensMap() {
        WebView web = openTwitterSignIn();
        // authorize takes the URL loaded by the sign-in dialog and returns the callback URL;
        // passing it to onPageFinished acts as the page reaching that callback.
        String callback = TwitterStandIn.authorize(shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, callback);
        Dialog emailDialog = untilEmailDialog();
        // The address typed in the e-mail dialog must end up in the user record that ws keeps
        // under the id saved in prefs.
        saveEmail(emailDialog, "joao@example.com");
        host.until(MapActivity.class, 10000);
        assertTrue(prefs.getBoolean("is_logged_in_with_twitter", false));
        assertEquals("twitter", prefs.getString("logged_in_with", null));
        assertEquals("joao@example.com", ws.user(prefs.getString("id", "")).get("email"));
    }

    @Test
    public void facebookLoginOpensMapOrSaysCancelled() {
        LoginActivity login = toLogin();
        // startDevice left no account set, so this first click ends in the cancel toast and login
        // stays on top.
        login.findViewById(R.id.facebook_login_button).performClick();
        untilToast("Login com Facebook cancelado.");
        assertTrue(host.top() instanceof LoginActivity);

        Session.setAccount("fb-2", "Ana Souza", "ana@example.com", "female");
        // The active session is cleared again so the second click starts a new login with the new
        // account.
        Session.setActiveSession(null);
        login.findViewById(R.id.facebook_login_button).performClick();
        host.until(MapActivity.class, 10000);
        assertEquals("Ana Souza", ws.user(prefs.getString("id", "")).get("name"));
        assertTrue(prefs.getBoolean("is_logged_in_with_facebook", false));
    }

    @Test
    public void missingEmailIsAskedUntilValid() {
        // An empty e-mail from Facebook makes the app ask for one.
        Session.setAccount("fb-3", "Rui Lima", "", "male");
        toLogin().findViewById(R.id.facebook_login_button).performClick();
        Dialog emailDialog = untilEmailDialog();
        ((EditText) emailDialog.findViewById(R.id.email_field)).setText("abc");
        emailDialog.findViewById(R.id.save_email_button).performClick();
        assertEquals("Por favor, digite um e-mail válido.",
                ((TextView) emailDialog.findViewById(R.id.message_text)).getText().toString());
        assertTrue(emailDialog.isShowing());
        saveEmail(emailDialog, "rui@example.com");
        host.until(MapActivity.class, 10000);
        assertEquals("rui@example.com", ws.user(prefs.getString("id", "")).get("email"));
    }

    @Test
    public void webServiceErrorsAreShown() {
        // An empty account id must give the identification toast and leave the Facebook flag
        // false; DoLogin run directly with an empty id must do the same.
        Session.setAccount("", "Sem Id", "semid@example.com", "male");
        toLogin().findViewById(R.id.facebook_login_button).performClick();
        untilToast("Não foi possível identificar o usuário.");
        assertTrue(host.top() instanceof LoginActivity);
        assertFalse(prefs.getBoolean("is_logged_in_with_facebook", false));
        ShadowToast.reset();
        prefs.edit().putString("logged_in_with", "facebook").commit();
        new DoLogin(host.top(), new ArrayList<NameValuePair>(), "", 0, "Sem Id", "", "", "", "").execute();
        untilToast("Não foi possível identificar o usuário.");
        assertTrue(host.top() instanceof LoginActivity);

        Session.setAccount("fb-4", "Leo Dias", "", "male");
        Session.setActiveSession(null);
        host.top().findViewById(R.id.facebook_login_button).performClick();
        Dialog emailDialog = untilEmailDialog();
        // ws is reset after the dialog opens, so saving the e-mail meets a user the web service no
        // longer has; the not-found toast follows and a new e-mail dialog is shown.
        ws.reset();
        saveEmail(emailDialog, "leo@example.com");
        untilToast("Usuário não encontrado.");
        // The new dialog must differ from the old one, still be showing and still hold the save
        // button.
        host.until(() -> ShadowDialog.getLatestDialog() != emailDialog, 2000);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.save_email_button) != null);
        assertTrue(host.top() instanceof LoginActivity);

        // No answer from the web service: each step says so and nobody is kept logged in.
        serverDown();
        ShadowToast.reset();
        // With the server down, both saving the e-mail and a direct DoLogin must show the
        // connection error toast.
        saveEmail(ShadowDialog.getLatestDialog(), "leo@example.com");
        untilToast("Ops! Erro de conexão. Por favor, tente novamente.");
        ShadowToast.reset();
        new DoLogin(host.top(), new ArrayList<NameValuePair>(), "fb-4", 0, "Leo Dias", "", "", "", "").execute();
        untilToast("Ops! Erro de conexão. Por favor, tente novamente.");
        Dialog asked = ShadowDialog.getLatestDialog();
        Session.setActiveSession(null);
        host.top().findViewById(R.id.facebook_login_button).performClick();
        // A new login click must end with a newer dialog that is not showing, no Facebook flag
        // saved and login still on top.
        host.until(() -> ShadowDialog.getLatestDialog() != asked && !ShadowDialog.getLatestDialog().isShowing(), 10000);
        assertFalse(prefs.getBoolean("is_logged_in_with_facebook", false));
        assertTrue(host.top() instanceof LoginActivity);
    }

    @Test
    public void twitterLoginWithRefusedVerifierSaysSo() {
        WebView web = openTwitterSignIn();
        String callback = TwitterStandIn.authorize(shadowOf(web).getLastLoadedUrl());
        // The verifier is replaced so the callback carries one that is refused, and the pattern
        // stops at the next '&': "...&oauth_verifier=abc&x=1" becomes
        // "...&oauth_verifier=expired&x=1". No oauth_token may be stored afterwards.
        shadowOf(web).getWebViewClient().onPageFinished(web, callback.replaceAll("oauth_verifier=[^&]*", "oauth_verifier=expired"));
        untilToast("Ops! Erro de conexão ou credenciais.");
        assertTrue(host.top() instanceof LoginActivity);
        assertFalse(prefs.contains("oauth_token"));
    }

    @Test
    public void tutorialIsSavedAndOpensLogin() {
        TutorialActivity tutorial = (TutorialActivity) host.open(new Intent(app, TutorialActivity.class));
        // finishTutorial is called directly with null; it must open login, and a new User must
        // then read tutorial as 1.
        tutorial.finishTutorial(null);
        host.until(LoginActivity.class, 2000);
        assertEquals(1, new User(app, true).tutorial);
    }

    private WebView openTwitterSignIn() {
        toLogin().findViewById(R.id.twitter_login_button).performClick();
        // Waits until the latest dialog holds the webv WebView that carries the Twitter sign-in
        // page.
        host.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.webv) != null, 10000);
        return (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webv);
    }

    private Dialog untilEmailDialog() {
        // The e-mail dialog is known by its save_email_button, so any dialog without it is passed
        // over.
        host.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.save_email_button) != null, 10000);
        return ShadowDialog.getLatestDialog();
    }

    private void saveEmail(Dialog emailDialog, String email) {
        ((EditText) emailDialog.findViewById(R.id.email_field)).setText(email);
        emailDialog.findViewById(R.id.save_email_button).performClick();
    }
}
