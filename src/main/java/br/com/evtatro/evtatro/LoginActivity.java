/*
 * Login screen offering Facebook and Twitter. UiLifecycleHelper drives the Facebook login and is
 * forwarded each lifecycle call, including create, resume, pause, destroy, saved state and
 * activity results, so it can track the session. When the session opens, callback hands control to
 * onSessionStateChange. That method requests the user's profile and passes id, name, email and
 * gender to DoFacebookLogin. The Twitter button hands its click to LoginWithTwitterProcess.
 */
package br.com.evtatro.evtatro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import br.com.evtatro.evtatro.controllers.DoFacebookLogin;
import br.com.evtatro.evtatro.controllers.LoginWithTwitterProcess;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.NameValuePair;

/**
 * Tela de login com Facebook ou Twitter.
 */
public class LoginActivity extends FragmentActivity {

    private UiLifecycleHelper uiHelper;

    /**
     * The single listener given to UiLifecycleHelper. It routes every Facebook session state
     * change to onSessionStateChange.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        uiHelper = new UiLifecycleHelper(this, callback);
        // Forwarding savedInstanceState lets the helper restore the session state it stored in
        // onSaveInstanceState.
        uiHelper.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        LoginButton fbLoginButton = (LoginButton) findViewById(R.id.facebook_login_button);
        // Email and birthday are requested here. The profile callback later reads only the "email"
        // and "gender" properties of the returned user.
        fbLoginButton.setReadPermissions(Arrays.asList("email", "public_profile", "user_birthday"));

        findViewById(R.id.twitter_login_button).setOnClickListener(
                new LoginWithTwitterProcess(this, new ArrayList<NameValuePair>()));

        Tracker t = ((Evtatro) getApplication()).getTracker(Evtatro.TrackerName.APP_TRACKER);
        t.setScreenName("Login");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        // An opened session triggers the profile request, and a closed one only shows a
        // cancellation toast. Every other state is ignored.
        if (state.isOpened()) {
            Request.newMeRequest(session, new Request.GraphUserCallback() {
                @Override
                public void onCompleted(GraphUser user, Response response) {
                    // A null user means the profile request produced no user, so no login request
                    // is sent to DoFacebookLogin.
                    if (user != null) {
                        new DoFacebookLogin(LoginActivity.this, new ArrayList<NameValuePair>(),
                                user.getId(), user.getName(),
                                (String) user.getProperty("email"),
                                (String) user.getProperty("gender")).execute();
                    }
                }
            }).executeAsync();
        } else if (state.isClosed()) {
            Toast.makeText(this, "Login com Facebook cancelado.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        uiHelper.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets the helper complete a Facebook login that was started from
        // this screen and returned through an activity result.
        uiHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    protected void onDestroy() {
        uiHelper.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }
}
