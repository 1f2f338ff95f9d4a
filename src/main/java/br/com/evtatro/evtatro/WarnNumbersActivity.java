/*
 * Lists emergency numbers from the warn_numbers string array and starts a phone call when one is
 * tapped. The number dialed is the text before the first space of the tapped entry. Back closes
 * the screen with a slide animation.
 */
package br.com.evtatro.evtatro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Números de emergência; um toque liga para o número.
 */
public class WarnNumbersActivity extends Activity {

    /**
     * Kept as a field so the click listener can map a tapped position back to its entry. Positions
     * match array indices because the adapter shows the array as is.
     */
    String[] numbers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warn_numbers);

        numbers = getResources().getStringArray(R.array.warn_numbers);
        ListView listView = (ListView) findViewById(R.id.warn_numbers_list);
        listView.setAdapter(new ArrayAdapter<String>(this, R.layout.option_occurrence_row, numbers));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Cada item começa pelo número: "190 - Polícia Militar".
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                // split(" ")[0] takes the leading token, so "190 - Polícia Militar" becomes
                // "tel:190". ACTION_CALL places the call directly rather than opening the dialer.
                callIntent.setData(Uri.parse("tel:" + numbers[position].split(" ")[0]));
                startActivity(callIntent);
            }
        });

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        Tracker t = ((Evtatro) getApplication()).getTracker(Evtatro.TrackerName.APP_TRACKER);
        t.setScreenName("Números de Emergência");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public void onBackPressed() {
        finish();
        // Called after finish so the exit uses these slide animations instead of the default
        // transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
