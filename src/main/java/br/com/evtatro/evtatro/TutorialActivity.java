/*
 * Tutorial screen. Its button, finishTutorial, records locally that the tutorial was completed and
 * then moves on to LoginActivity.
 */
package br.com.evtatro.evtatro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import br.com.evtatro.evtatro.controllers.User;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Tutorial exibido antes do primeiro login.
 */
public class TutorialActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        Tracker t = ((Evtatro) getApplication()).getTracker(Evtatro.TrackerName.APP_TRACKER);
        t.setScreenName("Tutorial");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Registra o tutorial como concluído e segue para o login.
     *
     * @param view botão pressionado
     */
    public void finishTutorial(View view) {
        User user = new User(this, false);
        // The user record is created only when none exists yet, storing the device's ANDROID_ID.
        // Later completions just mark the tutorial as done again.
        if (!user.checkIfUserRegisterExists()) {
            user.createUserRegister(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        }
        user.saveTutorialIsDone();

        startActivity(new Intent(this, LoginActivity.class));
        // finish takes the tutorial off the back stack, so pressing Back on the login screen does
        // not return here.
        finish();
    }
}
