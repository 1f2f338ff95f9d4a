/*
 * Lists public works and infrastructure problems and starts NewOccurrenceActivity with the fixed
 * category and the tapped row's text as the type. A typed type can be sent instead through
 * nextStep, which reads the screen's own text field. A complement dialog path is taken only when
 * the tapped text equals the literal compared in onOccurenceItemClick; the category and dialog
 * fields carry that choice into the dialog's handlers. Its row or next-button choice adds a
 * complement extra. On a successful result from the next screen, the result string is passed back
 * to this screen's caller and the screen closes.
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

public class WorkActivity extends Activity {

    /**
     * Sent as "categoria", shown as the title and appended to the analytics screen name.
     */
    public static final String CLASS_CATEGORY = "Obras";
    private ListView listView;
    private ArrayAdapter<String> listAdapter ;

    /**
     * Row text, not position, is what gets sent as "tipo", so these strings are exactly what the
     * next screen receives.
     */
    private String[] options = {"Sem Luz", "Sem Água", "Sem sinal (semáforo) ou quebrado", "Rua Suja", "Rua mal iluminada", "Sem Passarela", "Buraco na Rua", "Buraco na Calçada", "Vazamento de Água", "Obra Pública Abandonada", "Praça Pública Abandonada", "Ponte quebrada", "Rodovia / Rua interditada"};
    ArrayList optionList;

    Dialog dialog;

    TextView occurrenceItemTextView, complementItemTextView;
    String category, complement;

    AdView mAdView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike the other categories, this screen uses its own layout, and nextStep looks up
        // outros_field among its views.
        setContentView(R.layout.activity_new_occurrence_category_with_others);

        // Find the ListView resource.
        listView = (ListView) findViewById( R.id.listView );

        // Create and populate a List of option names.
        optionList = new ArrayList();
        optionList.addAll( Arrays.asList(options) );

        // Create ArrayAdapter using the option list.
        listAdapter = new ArrayAdapter(this, R.layout.option_occurrence_row, optionList);

        // Set the ArrayAdapter as the ListView's adapter.
        listView.setAdapter( listAdapter );

        // Forwards row taps to onOccurenceItemClick, which works from the tapped row's own text.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                onOccurenceItemClick(parent, view, position, id);
            }
        });

        TextView categoryTitle = (TextView) findViewById(R.id.category_title);
        categoryTitle.setText(CLASS_CATEGORY);

        // Loads the banner once; the lifecycle overrides below resume, pause and destroy it.
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Obtain the shared Tracker instance.
        Evtatro application = (Evtatro) getApplication();
        Tracker t = application.getTracker(Evtatro.TrackerName.APP_TRACKER);

        // One screen view is sent per creation, named with the suffix " - Obras".
        t.setScreenName("Selecionando Categoria da Nova Ocorrência - "+CLASS_CATEGORY);
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Sends the tapped row's text as tipo: e.g. "Buraco na Rua" becomes tipo, with categoria
     * "Obras" and no complement. Only text equal to the compared literal opens the dialog instead
     * and leaves category set for its handlers.
     */
    public void onOccurenceItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Item também é uma View.
        // Recupera o objeto da linha em questão.
        occurrenceItemTextView = (TextView) view.findViewById(R.id.rowTextView);

        category = occurrenceItemTextView.getText().toString();

        if (category.equals("NADA")){
            openSuboptionsDialog("NADA");
        }else{

            Intent intent = new Intent(WorkActivity.this, NewOccurrenceActivity.class);
            intent.putExtra("categoria", CLASS_CATEGORY);
            intent.putExtra("tipo", category);
            startActivityForResult(intent, MapActivity.RESULT_OCCUR_CREATED);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * Sends the typed text as tipo with no complement, bypassing the list. Its public single-View
     * signature is the form Android expects for a handler named in a layout's onClick attribute.
     */
    public void nextStep(View view) {
        EditText others = (EditText) findViewById(R.id.outros_field);

        Intent intent = new Intent(WorkActivity.this, NewOccurrenceActivity.class);
        intent.putExtra("categoria", CLASS_CATEGORY);
        intent.putExtra("tipo", others.getText().toString());
        startActivityForResult(intent, MapActivity.RESULT_OCCUR_CREATED);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Builds a fresh dialog titled with the given text, stores it for onComplementChoose to
     * dismiss, and lists vehicle complements. Either a tapped row or the typed field text becomes
     * the complement.
     */
    private void openSuboptionsDialog(String suboptionsText){

        dialog = new Dialog(this);
        // Must come before setContentView, since window features cannot be requested after content
        // is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.roubo_furto_dialog);

        ListView listView = (ListView) dialog.findViewById(R.id.rouboFurtoComplementListView);

        TextView suboptionsTitle = (TextView) dialog.findViewById(R.id.suboptions_title);
        suboptionsTitle.setText(suboptionsText);


        // These local names shadow the fields, so the main list's options and adapter stay as
        // built in onCreate.
        String[] options = {"Celular", "Carro", "Moto", "Caminhão", "Estepe"};

        ArrayList optionList = new ArrayList();
        optionList.addAll( Arrays.asList(options) );

        ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(this, R.layout.option_occurrence_row, optionList);

        listView.setAdapter(listAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                onComplementChoose(parent, view, position, id);

            }

        });

        // Final so the button listener reads the text present at click time; an empty field sends
        // an empty complement.
        final EditText other_field = (EditText) dialog.findViewById(R.id.outros_field);

        Button nextBtn = (Button) dialog.findViewById(R.id.next_button);
        // Uses the category stored by the list tap that opened the dialog, and dismisses the
        // dialog before starting the next screen.
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(), NewOccurrenceActivity.class);
                intent.putExtra("categoria", CLASS_CATEGORY);
                intent.putExtra("tipo", category);
                intent.putExtra("complemento", other_field.getText().toString());
                dialog.dismiss();
                startActivityForResult(intent, MapActivity.RESULT_OCCUR_CREATED);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });


        dialog.show();
        dialog.setCancelable(true);

    }


    /**
     * Reads the tapped dialog row's text as the complement and sends it with the stored category.
     * Dismissing through the field requires openSuboptionsDialog to have run first.
     */
    private void onComplementChoose(AdapterView<?> parent, View view, int position, long id) {

        // Item também é uma View.
        // Recupera o objeto da linha em questão.
        complementItemTextView = (TextView)view.findViewById(R.id.rowTextView);
        complement = complementItemTextView.getText().toString();

        Intent intent = new Intent(WorkActivity.this, NewOccurrenceActivity.class);
        intent.putExtra("categoria", CLASS_CATEGORY);
        intent.putExtra("tipo", category);
        intent.putExtra("complemento", complement);
        dialog.dismiss();
        // The request code must match the case in onActivityResult for the result to be forwarded.
        startActivityForResult(intent, MapActivity.RESULT_OCCUR_CREATED);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Finishes, then plays the reverse slide so leaving looks opposite to the forward transitions.
     */
    @Override
    public void onBackPressed() {

        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

    }

    /**
     * Only RESULT_OK for the shared request code closes this screen, copying the "result" string
     * into a fresh intent for this screen's caller. Any other outcome keeps the list open.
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
     * mirroring resume, which runs after super.onResume.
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
