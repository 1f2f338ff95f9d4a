/*
 * Shows the security occurrence types as a tappable list and hands the chosen type to
 * NewOccurrenceActivity, tagged with the fixed category label. A tap on the theft entry first
 * opens a dialog of stolen-item complements. There, either a listed item or the free text in the
 * dialog's field is sent as the complement. Every other entry starts the next screen at once. The
 * category and dialog fields carry the first choice into the dialog's handlers, so a list tap must
 * come before them. When the next screen reports success, its result string is passed back to this
 * screen's caller and this screen closes.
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

public class SecurityActivity extends Activity {

    /**
     * Sent as the "categoria" extra on every launch, and also used as the on-screen title and in
     * the analytics screen name.
     */
    public static final String CLASS_CATEGORY = "Segurança";

    private ListView listView;
    private ArrayAdapter<String> listAdapter ;

    /**
     * Top-level choices. The text of a tapped row, not its position, decides what happens next, so
     * renaming the theft entry here also means changing the matching string in
     * onOccurenceItemClick.
     */
    private String[] options = {"Roubo e Furto", "Homicídio", "Tiroteio ou Explosão", "Violência contra a Mulher, Criança ou Idoso", "Homofobia", "Racismo", "Intolerância Religiosa"};
    ArrayList optionList;

    Dialog dialog;

    TextView occurrenceItemTextView, complementItemTextView;
    /**
     * category holds the text of the last tapped top-level row and is read later by the dialog
     * handlers; complement holds the text of the last tapped dialog row.
     */
    String category, complement;

    AdView mAdView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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

        // Row taps are forwarded to onOccurenceItemClick, which reads the tapped row's own text
        // view rather than indexing into options.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                onOccurenceItemClick(parent, view, position, id);
            }
        });

        TextView categoryTitle = (TextView) findViewById(R.id.category_title);
        categoryTitle.setText(CLASS_CATEGORY);

        // Loads a banner ad into the layout's ad view; the lifecycle methods below resume, pause
        // and destroy it.
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Obtain the shared Tracker instance.
        Evtatro application = (Evtatro) getApplication();
        Tracker t = application.getTracker(Evtatro.TrackerName.APP_TRACKER);

        // Reports one screen view per creation, named with the fixed prefix followed by " -
        // Segurança".
        t.setScreenName("Selecionando Categoria da Nova Ocorrência - "+CLASS_CATEGORY);
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Compares the row's displayed text with the theft label. A match opens the complement dialog
     * and leaves category set for its handlers. Anything else, such as "Homicídio", goes straight
     * to NewOccurrenceActivity with only the categoria and tipo extras.
     */
    public void onOccurenceItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Item também é uma View.
        // Recupera o objeto da linha em questão.
        occurrenceItemTextView = (TextView) view.findViewById(R.id.rowTextView);

        category = occurrenceItemTextView.getText().toString();

        if (category.equals("Roubo e Furto")){
            openSuboptionsDialog("Roubo e Furto");
        }else{

            Intent intent = new Intent(SecurityActivity.this, NewOccurrenceActivity.class);
            intent.putExtra("categoria", CLASS_CATEGORY);
            intent.putExtra("tipo", category);
            // The request code must match the case in onActivityResult, or the new occurrence's
            // result is not forwarded.
            startActivityForResult(intent, MapActivity.RESULT_OCCUR_CREATED);
            // Must follow startActivityForResult directly so the slide animation applies to this
            // transition.
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * Builds a fresh dialog on each call and stores it in the dialog field so onComplementChoose
     * can dismiss it. The title is the given text and the rows are a fixed list of stolen items.
     */
    private void openSuboptionsDialog(String suboptionsText){

        dialog = new Dialog(this);
        // The title bar has to be removed before setContentView, since window features cannot be
        // requested once content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.roubo_furto_dialog);

        ListView listView = (ListView) dialog.findViewById(R.id.rouboFurtoComplementListView);

        TextView suboptionsTitle = (TextView) dialog.findViewById(R.id.suboptions_title);
        suboptionsTitle.setText(suboptionsText);


        // These local options and list shadow the fields of the same names, so the main list's
        // adapter is untouched.
        String[] options = {"Dinheiro", "Celular", "Carro", "Moto", "Caminhão", "Estepe"};

        ArrayList optionList = new ArrayList();
        optionList.addAll( Arrays.asList(options) );

        ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(this, R.layout.option_occurrence_row, optionList);

        listView.setAdapter(listAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                onComplementChoose(parent, view, position, id);

            }

        });

        // Final so the button's listener can read whatever the user has typed at the moment of the
        // click.
        final EditText other_field = (EditText) dialog.findViewById(R.id.outros_field);

        Button nextBtn = (Button) dialog.findViewById(R.id.next_button);
        // The next button sends the typed text as the complement, possibly empty, together with
        // the category saved by the earlier list tap. The dialog is dismissed before the next
        // screen starts.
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
     * Sends the tapped dialog row's text as the complement, e.g. category "Roubo e Furto" with
     * complement "Celular". It then closes the dialog that openSuboptionsDialog stored in the
     * field.
     */
    private void onComplementChoose(AdapterView<?> parent, View view, int position, long id) {

        // Item também é uma View.
        // Recupera o objeto da linha em questão.
        complementItemTextView = (TextView)view.findViewById(R.id.rowTextView);
        complement = complementItemTextView.getText().toString();

        Intent intent = new Intent(SecurityActivity.this, NewOccurrenceActivity.class);
        intent.putExtra("categoria", CLASS_CATEGORY);
        intent.putExtra("tipo", category);
        intent.putExtra("complemento", complement);
        dialog.dismiss();
        startActivityForResult(intent, MapActivity.RESULT_OCCUR_CREATED);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Closes explicitly and then applies the reverse slide, mirroring the forward animation used
     * when screens open.
     */
    @Override
    public void onBackPressed() {

        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

    }

    /**
     * Only a RESULT_OK from the occurrence screen launched here ends this screen: the "result"
     * string is copied into a new intent for this screen's own caller. Any other result code, such
     * as a cancel, keeps the list open for another choice.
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

    @Override
    protected void onPause() {
        // The ad is paused before the activity's own pause and destroyed before super.onDestroy,
        // the reverse of resume, which runs after super.onResume.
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
