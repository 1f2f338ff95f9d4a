/*
 * Shows a contact form whose name and email fields are prefilled from the "MyPref" shared
 * preferences, loads a banner ad and records a screen view when created. On submit,
 * sendContactMessage requires all four fields to be filled and a connection to be detected, then
 * hands the text to SendContact, adding the occurrence id when the launching intent carried one.
 * The ad view follows the activity lifecycle through onResume, onPause and onDestroy.
 */
package br.com.evtatro.evtatro;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import br.com.evtatro.evtatro.controllers.SendContact;
import br.com.evtatro.evtatro.util.ConnectionDetector;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class ContactActivity extends Activity {
    SharedPreferences evtatroSharedPreferences;
    ConnectionDetector connectionDetector;
    EditText nameField, emailField, subjectField, messageField;
    /**
     * Stays false unless onCreate finds a non-empty "occurrence_id" extra, and it decides which
     * SendContact constructor is used.
     */
    boolean aboutOccurrence;
    String occurrence_id;
    /**
     * These start empty but are replaced in onCreate by the stored preferences, which are null
     * when no "name" or "email" key was saved.
     */
    String userName = "";
    String userEmail = "";
    AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        this.evtatroSharedPreferences = this.getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);

        this.connectionDetector = new ConnectionDetector(getApplicationContext());

        this.userName = this.evtatroSharedPreferences.getString("name", null);
        this.userEmail = this.evtatroSharedPreferences.getString("email", null);

        // The layout must be set before the findViewById lookups below, or they find no views.
        setContentView(R.layout.activity_contact);

        this.nameField = (EditText) this.findViewById(R.id.name_field);
        this.emailField = (EditText) this.findViewById(R.id.email_field);
        this.subjectField = (EditText) this.findViewById(R.id.subject_field);
        this.messageField = (EditText) this.findViewById(R.id.message_field);

        this.nameField.setText(this.userName);
        this.emailField.setText(this.userEmail);

        Intent intent = getIntent();

        // Both the key and a non-empty value are required, so an empty id counts as no occurrence
        // and the message is sent without one.
        if ( intent.hasExtra("occurrence_id") && ! intent.getStringExtra("occurrence_id").isEmpty() ) {
            //Pega o id da ocorrência da intent.
            this.aboutOccurrence = true;
            this.occurrence_id = intent.getStringExtra("occurrence_id");
        }

        this.mAdView = (AdView) this.findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.loadAd(adRequest);

        // This runs on every creation of the activity, so a recreated activity sends another
        // screen view hit.
        Tracker t = ((Evtatro) this.getApplication()).getTracker(Evtatro.TrackerName.APP_TRACKER);

        t.setScreenName("Formulário de Contato");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    public void sendContactMessage(View view) {
        // isEmpty does not trim, so a field holding only spaces passes this check.
        if ( ! this.nameField.getText().toString().isEmpty() &&
             ! this.emailField.getText().toString().isEmpty() &&
             ! this.subjectField.getText().toString().isEmpty() &&
             ! this.messageField.getText().toString().isEmpty()) {

            // Connectivity is checked before anything is built. When it fails, only a toast is
            // shown and the typed form stays as it is.
            if (this.connectionDetector.isConnectingToInternet() ) {
                if ( this.aboutOccurrence )
                    new SendContact(this, this.nameField.getText().toString(), this.emailField.getText().toString(), this.subjectField.getText().toString(), this.messageField.getText().toString(), this.occurrence_id).execute();
                else
                    new SendContact(this, this.nameField.getText().toString(), this.emailField.getText().toString(), this.subjectField.getText().toString(), this.messageField.getText().toString()).execute();
            }
            else {
                Toast.makeText(getApplicationContext(), "Conexão inválida. Por favor, conecte-se à uma rede de internet.", Toast.LENGTH_SHORT).show();
            }


        } else {
            Toast.makeText(this, "Por favor, preencha todos os campos obrigatórios", Toast.LENGTH_SHORT).show();
        }
    }

    public void backToMap(View view) {
        this.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if ( this.mAdView != null )
            this.mAdView.resume();
    }

    @Override
    protected void onPause() {
        // The ad is paused before the superclass call and resumed after it. The null checks cover
        // an ad view that was never assigned.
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
