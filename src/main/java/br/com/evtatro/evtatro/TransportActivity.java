/*
 * Lists public transport modes and, for whichever mode is tapped, opens a dialog of problem types
 * titled with that mode. It then starts NewOccurrenceActivity with the category, the mode as the
 * type and the chosen problem as the complement. The complement is either a tapped dialog row or
 * the free text in the dialog's field, sent by its next button. The tapped mode is kept in the
 * category field between the list tap and the dialog handlers, and the dialog field lets a row tap
 * close the dialog. A successful result from the next screen is handed back to this screen's
 * caller before it closes.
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

public class TransportActivity extends Activity {

    /**
     * Sent as "categoria" with every launch, and shown as the screen title and as the analytics
     * name suffix.
     */
    public static final String CLASS_CATEGORY = "Transporte";
    private ListView listView;
    private ArrayAdapter<String> listAdapter ;

    /**
     * Each mode leads to the same set of problem choices; only the dialog title changes.
     */
    private String[] options = {"Ônibus", "Trem", "Metrô", "Barcas", "Avião"};
    ArrayList optionList;

    Dialog dialog;

    TextView occurrenceItemTextView, complementItemTextView;
    /**
     * category holds the last tapped mode, e.g. "Trem", and is reused by both dialog handlers;
     * complement holds the last tapped problem.
     */
    String category, complement;

    AdView mAdView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the security screen's layout, so the view ids looked up below must exist in that
        // layout.
        setContentView(R.layout.activity_security_category);

        // Find the ListView resource.
        listView = (ListView) findViewById( R.id.listView );

        // Create and populate a List of option names.
        optionList = new ArrayList();
        optionList.addAll( Arrays.asList(options) );

        // Create ArrayAdapter using the option list.
        listAdapter = new ArrayAdapter(this, R.layout.option_occurrence_row, optionList);

        // Set the ArrayAdapter as the ListView's adapter.
        listView.setAdapter( listAdapter );

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                onOccurenceItemClick(parent, view, position, id);
            }
        });

        TextView categoryTitle = (TextView) findViewById(R.id.category_title);
        categoryTitle.setText(CLASS_CATEGORY);

        // The banner is loaded once here and driven through resume, pause and destroy by the
        // lifecycle methods below.
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Obtain the shared Tracker instance.
        Evtatro application = (Evtatro) getApplication();
        Tracker t = application.getTracker(Evtatro.TrackerName.APP_TRACKER);

        // One screen view is sent per creation, named with the suffix " - Transporte".
        t.setScreenName("Selecionando Categoria da Nova Ocorrência - "+CLASS_CATEGORY);
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Every row opens the dialog, so no launch happens from this method itself. The row's
     * displayed text becomes both the stored category and the dialog title.
     */
    public void onOccurenceItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Item também é uma View.
        // Recupera o objeto da linha em questão.
        occurrenceItemTextView = (TextView) view.findViewById(R.id.rowTextView);
        category = occurrenceItemTextView.getText().toString();

        openSuboptionsDialog(category);
    }



    /**
     * Creates a new dialog on each call and keeps it in the field, replacing any earlier
     * reference, so onComplementChoose dismisses the latest one.
     */
    private void openSuboptionsDialog(String suboptionsText){

        dialog = new Dialog(this);
        // Window features must be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.roubo_furto_dialog);

        ListView listView = (ListView) dialog.findViewById(R.id.rouboFurtoComplementListView);

        TextView suboptionsTitle = (TextView) dialog.findViewById(R.id.suboptions_title);
        suboptionsTitle.setText(suboptionsText);


        // Problem types are shared by every mode. A choice such as "Atrasado" after tapping
        // "Ônibus" yields tipo "Ônibus" and complemento "Atrasado".
        String[] options = {"Atrasado", "Acidente", "Quebrado", "Sujo", "Sem ponto de ônibus", "Ponto danificado"};
        ArrayList optionList = new ArrayList();
        optionList.addAll( Arrays.asList(options) );

        ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(this, R.layout.option_occurrence_row, optionList);

        listView.setAdapter(listAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                onComplementChoose(parent, view, position, id);

            }

        });

        // Final so the click listener reads the field's current text when the button is pressed;
        // an empty field sends an empty complement.
        final EditText other_field = (EditText) dialog.findViewById(R.id.outros_field);

        Button nextBtn = (Button) dialog.findViewById(R.id.next_button);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(), NewOccurrenceActivity.class);
                intent.putExtra("categoria", CLASS_CATEGORY);
                intent.putExtra("tipo", category);
                intent.putExtra("complemento", other_field.getText().toString());
                dialog.dismiss();
                // The request code must match the case handled in onActivityResult.
                startActivityForResult(intent, MapActivity.RESULT_OCCUR_CREATED);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });


        dialog.show();
        dialog.setCancelable(true);

    }


    /**
     * Reads the tapped problem row's text and sends it with the stored mode. The dialog is closed
     * before leaving, so it is not still showing over this screen when the user comes back.
     */
    private void onComplementChoose(AdapterView<?> parent, View view, int position, long id) {

        // Item também é uma View.
        // Recupera o objeto da linha em questão.
        complementItemTextView = (TextView)view.findViewById(R.id.rowTextView);
        complement = complementItemTextView.getText().toString();

        Intent intent = new Intent(TransportActivity.this, NewOccurrenceActivity.class);
        intent.putExtra("categoria", CLASS_CATEGORY);
        intent.putExtra("tipo", category);
        intent.putExtra("complemento", complement);
        dialog.dismiss();
        startActivityForResult(intent, MapActivity.RESULT_OCCUR_CREATED);
        // Called right after starting the activity so the forward slide replaces the default
        // transition.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Finishes and then plays the reverse slide, matching the direction of the forward
     * transitions.
     */
    @Override
    public void onBackPressed() {

        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

    }

    /**
     * Forwards success upward. On RESULT_OK for the request code used by every launch here, the
     * "result" string is copied into a fresh intent and this screen finishes so its caller
     * receives it. A cancelled or other result leaves this list showing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {

            case MapActivity.RESULT_OCCUR_CREATED:{
                switch (resultCode) {
                    case RESULT_OK: {

                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("result", data.getStringExtra("result"));
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    }
                    break;
                    default:
                        break;
                }
                break;
            }
            default: break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    /**
     * The ad is paused before the superclass pause and destroyed before the superclass teardown,
     * while resume happens after the superclass resume.
     */
    @Override
    protected void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }
}
