/*
 * Shows an editable invitation text, and on the share button passes the current text to
 * ShareWithTwitterProcess for publishing. The banner ad and the analytics screen hit are set up
 * once in onCreate.
 */
package br.com.evtatro.evtatro;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import br.com.evtatro.evtatro.controllers.ShareWithTwitterProcess;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Convite para o aplicativo, editável, publicado no Twitter.
 */
public class ShareActivity extends Activity {

    EditText shareText;
    AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        shareText = (EditText) findViewById(R.id.share_text);

        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        Tracker t = ((Evtatro) getApplication()).getTracker(Evtatro.TrackerName.APP_TRACKER);
        t.setScreenName("Compartilhar Aplicativo");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Publica o texto no Twitter.
     *
     * @param view botão pressionado
     */
    public void shareOnTwitter(View view) {
        // The text is read at click time, so whatever the user edited up to the press is
        // published. Each click creates its own ShareWithTwitterProcess.
        new ShareWithTwitterProcess(this).publishPost(shareText.getText().toString());
    }
}
