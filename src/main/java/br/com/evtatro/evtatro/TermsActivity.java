/*
 * Static terms screen. onCreate only inflates the layout, loads a banner ad and reports the screen
 * view to analytics.
 */
package br.com.evtatro.evtatro;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Termos de Uso e Política de Privacidade.
 */
public class TermsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);

        // Held only in a local variable. This screen does not pass resume, pause or destroy to the
        // ad view.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        Tracker t = ((Evtatro) getApplication()).getTracker(Evtatro.TrackerName.APP_TRACKER);
        t.setScreenName("Termos de Uso");
        t.send(new HitBuilders.AppViewBuilder().build());
    }
}
