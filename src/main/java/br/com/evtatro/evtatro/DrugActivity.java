/*
 * Offers a fixed list of drug-use categories and turns the user's choice into extras for
 * NewOccurrenceActivity. A list tap stores the row label in the shared category field and normally
 * launches the form at once. The dialog path reads that same field later, so a list click must
 * come before any dialog choice. nextStep instead takes the type from a free-text field. Every
 * path adds "categoria" and "tipo", the dialog paths also add "complemento", and the reply comes
 * back through onActivityResult.
 */
package br.com.evtatro.evtatro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Category picker for drug-use occurrences. Every choice opens NewOccurrenceActivity with request
 * code RESULT_OCCUR_CREATED, and a RESULT_OK reply is passed back to this screen's caller.
 */
public class DrugActivity extends Activity {
    /**
     * Sent as the "categoria" extra on every launch and also shown as the screen title.
     */
    public final static String CLASS_CATEGORY = "Uso de Drogas";

    private ListView listView;
    private ArrayAdapter<String> listAdapter;

    /**
     * Each label is both the visible row text and the value sent as "tipo", so renaming one
     * changes the data passed on.
     */
    private String[] options = {"Cracolândia", "Crianças usando Drogas", "Concentração de Usuários", "Uso excessivo de Bebidas Alcoólicas"};
    ArrayList optionList;

    TextView occurrenceItemTextView, complementItemTextView;
    Dialog dialog;

    String category, complement;
    AdView mAdView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_occurrence_category_with_others);
        this.listView = (ListView) findViewById(R.id.listView);

        this.optionList = new ArrayList<String>();
        this.optionList.addAll(Arrays.asList(options));
        this.listAdapter   = new ArrayAdapter<String>(this, R.layout.option_occurrence_row,  this.optionList );
        this.listView.setAdapter(listAdapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                onOccurenceItemClick(parent, view, position, id);
            }

        });

        TextView category_title       = (TextView) findViewById(R.id.category_title);
        category_title.setText(CLASS_CATEGORY);

        this.mAdView = (AdView) this.findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();

        this.mAdView.loadAd(adRequest);

        Tracker t = ((Evtatro) this.getApplication()).getTracker(Evtatro.TrackerName.APP_TRACKER);

        t.setScreenName("Selecionando Categoria da Nova Ocorrência - Uso de Drogas");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    public void onOccurenceItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The category comes from the tapped row's text, not from options[position], so the row
        // layout must contain rowTextView.
        this.occurrenceItemTextView = (TextView) view.findViewById(R.id.rowTextView);

        this.category = this.occurrenceItemTextView.getText().toString();

        // Only the exact label "NADA" opens the suboption dialog. Every other label launches the
        // form immediately, without a complement.
        if (this.category.equals("NADA")) {
            this.openSuboptionsDialog("NADA");
        }
        else {
            Intent i = new Intent(this, NewOccurrenceActivity.class);
            i.putExtra("categoria", CLASS_CATEGORY);
            i.putExtra("tipo", this.category);
            // The request code must match the case in onActivityResult, or the result is not
            // forwarded.
            startActivityForResult(i, MapActivity.RESULT_OCCUR_CREATED);
            this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * The free-text field's content becomes "tipo" as typed. An empty field is not rejected and
     * sends an empty string.
     */
    public void nextStep(View view) {
        EditText others         = (EditText) findViewById(R.id.outros_field);

        Intent i = new Intent(this, NewOccurrenceActivity.class);
        i.putExtra("categoria", CLASS_CATEGORY);
        i.putExtra("tipo", others.getText().toString());
        startActivityForResult(i, MapActivity.RESULT_OCCUR_CREATED);
        this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openSuboptionsDialog(String suboptionsText) {
        // Each call creates a new dialog and stores it in this field. The click handlers dismiss
        // this.dialog, so it must point at the dialog currently shown.
        this.dialog = new Dialog(this);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setContentView(R.layout.roubo_furto_dialog);

        ListView listView = (ListView) this.dialog.findViewById(R.id.rouboFurtoComplementListView);

        TextView suboptionsTitle = (TextView) this.dialog.findViewById(R.id.suboptions_title);
        suboptionsTitle.setText(suboptionsText);

        // These local options shadow the field of the same name and feed only the dialog's list.
        String[] options = { "Celular", "Carro", "Moto", "Caminhão", "Estepe"};
        ArrayList suboptionList = new ArrayList<String>();
        suboptionList.addAll(Arrays.asList(options));
        ArrayAdapter<String> listAdapter   = new ArrayAdapter<String>(this, R.layout.option_occurrence_row,  suboptionList );
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                onComplementChoose(parent, view, position, id);
            }

        });

        // Declared final so the anonymous click listener below can read it.
        final EditText other_field         = (EditText) this.dialog.findViewById(R.id.outros_field);

        final Button nextBtn               = (Button) this.dialog.findViewById(R.id.next_button);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // category is read when the button is tapped, so it holds the label set by the
                // last list click. The typed text goes in as the complement, empty or not.
                Intent i = new Intent(getApplicationContext(), NewOccurrenceActivity.class);
                i.putExtra("categoria", CLASS_CATEGORY);
                i.putExtra("tipo", category);
                i.putExtra("complemento", other_field.getText().toString());
                // The dialog is dismissed before the form starts, so it is not still showing when
                // the user returns.
                dialog.dismiss();
                startActivityForResult(i, MapActivity.RESULT_OCCUR_CREATED);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        dialog.show();
        // Because the dialog is cancelable, back or an outside tap closes it without launching
        // anything, and category stays set but unused.
        dialog.setCancelable(true);
    }

    private void onComplementChoose(AdapterView<?> parent, View view, int position, long id) {
        this.complementItemTextView = (TextView) view.findViewById(R.id.rowTextView);

        // This complement and the earlier category both go into the intent, so a dialog choice
        // sends all three extras.
        this.complement = this.complementItemTextView.getText().toString();

        Intent i = new Intent(this, NewOccurrenceActivity.class);
        i.putExtra("categoria", CLASS_CATEGORY);
        i.putExtra("tipo", this.category);
        i.putExtra("complemento", this.complement);
        this.dialog.dismiss();
        startActivityForResult(i, MapActivity.RESULT_OCCUR_CREATED);
        this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onBackPressed() {
        // Finishing without setResult gives the caller RESULT_CANCELED. The slide animations run
        // in the reverse direction of the forward transitions.
        this.finish();
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right );
    }

    /**
     * Only RESULT_OK for request RESULT_OCCUR_CREATED is handled. Its "result" extra is copied
     * into a new intent and this screen closes, so the caller receives it directly. Any other
     * outcome leaves this screen open for another choice.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case MapActivity.RESULT_OCCUR_CREATED: {
                switch (resultCode) {
                    case (Activity.RESULT_OK):{

                        Intent returnIntent = new Intent();
                        // Only this one extra is carried over, and anything else
                        // NewOccurrenceActivity put in data is dropped.
                        returnIntent.putExtra("result", data.getStringExtra("result"));
                        setResult(Activity.RESULT_OK,returnIntent);
                        finish();

                        break;
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The null checks keep these lifecycle calls from failing if the ad view was never
        // assigned. Pausing and destroying happen before the superclass call, and resuming happens
        // after it.
        if ( this.mAdView != null )
            this.mAdView.resume();
    }

    @Override
    protected void onPause() {
        if ( this.mAdView != null )
            this.mAdView.pause();

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if ( this.mAdView != null )
             this.mAdView.destroy();

        super.onDestroy();
    }
}
