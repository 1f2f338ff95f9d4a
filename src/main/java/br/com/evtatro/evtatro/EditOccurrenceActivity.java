/*
 * Lets the creator of an occurrence change its description. onCreate fills the screen from the
 * launching Intent's extras, and saveOccurrence checks the field and the connection before
 * starting the inner EditOccurrence task. The task runs in AsyncTask order. onPreExecute builds
 * the parameters on the UI thread, doInBackground posts them to the web service and records the
 * server's error code, and onPostExecute shows the server message. On error 0 it also updates the
 * local copy through Occurrence, sets the EDITED_OCCURRENCE preference flag and closes the screen.
 * The activity and the task share the fields read from the Intent.
 */
package br.com.evtatro.evtatro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import br.com.evtatro.evtatro.controllers.Occurrence;
import br.com.evtatro.evtatro.util.ConnectionDetector;
import br.com.evtatro.evtatro.util.JSONParser;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edição da descrição de uma ocorrência pelo seu criador.
 */
public class EditOccurrenceActivity extends Activity {

    /**
     * Values copied from the launching Intent. descricao is later overwritten with the edited
     * text, so the task sends and stores the new one. latitude and longitude are passed on
     * unchanged, so an edit never moves the occurrence.
     */
    String ocorrencia_id, descricao, endereco, latitude, longitude, data;
    EditText descriptionField;
    ConnectionDetector connectionDetector;
    SharedPreferences evtatroSharedPreferences;
    AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_occurrence);

        connectionDetector = new ConnectionDetector(getApplicationContext());
        // Same "MyPref" file that provides the user id under key "id" and receives the
        // EDITED_OCCURRENCE flag after a successful save.
        evtatroSharedPreferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);

        ocorrencia_id = getIntent().getStringExtra("ocorrencia_id");
        descricao = getIntent().getStringExtra("descricao");
        endereco = getIntent().getStringExtra("endereco");
        latitude = getIntent().getStringExtra("latitude");
        longitude = getIntent().getStringExtra("longitude");
        data = getIntent().getStringExtra("data");

        ((TextView) findViewById(R.id.edit_address)).setText(endereco);
        ((TextView) findViewById(R.id.edit_date)).setText(data);
        descriptionField = (EditText) findViewById(R.id.description_field);
        descriptionField.setText(descricao);

        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        Tracker t = ((Evtatro) getApplication()).getTracker(Evtatro.TrackerName.APP_TRACKER);
        t.setScreenName("Edição de Ocorrência");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Envia a nova descrição ao web service.
     *
     * @param view botão pressionado
     */
    public void saveOccurrence(View view) {
        // An empty description blocks the request. isEmpty does not trim, so text made only of
        // spaces passes this check.
        if (descriptionField.getText().toString().isEmpty()) {
            Toast.makeText(this, "Por favor, preencha todos os campos obrigatórios", Toast.LENGTH_SHORT).show();
        } else if (connectionDetector.isConnectingToInternet()) {
            // Copied into the field before execute, because onPreExecute reads descricao and must
            // send the edited text rather than the one received in the Intent.
            descricao = descriptionField.getText().toString();
            // A new task instance is made for each attempt, since an AsyncTask instance can be
            // executed only once.
            new EditOccurrence().execute();
        } else {
            Toast.makeText(this, "Conexão inválida. Por favor, conecte-se à uma rede de internet.", Toast.LENGTH_SHORT).show();
        }
    }

    class EditOccurrence extends AsyncTask<String, String, String> {

        String urlEditOccurrence = "https://203.0.113.10/webservice/editOccurrence.php";
        List<NameValuePair> editParams = new ArrayList<NameValuePair>();
        ProgressDialog progressDialog;
        /**
         * Stays 1 unless the server's "error" field is read. onPostExecute treats only 0 as
         * success.
         */
        int error = 1;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(EditOccurrenceActivity.this);
            progressDialog.setMessage("Salvando ocorrência...");
            progressDialog.setIndeterminate(false);
            // Not cancelable, so the user cannot dismiss the dialog and trigger another save while
            // this request is pending.
            progressDialog.setCancelable(false);
            progressDialog.show();

            // Parameters are gathered here on the UI thread, before doInBackground runs, from the
            // activity's fields as they are at execute time.
            editParams.add(new BasicNameValuePair("id", ocorrencia_id));
            // An empty string is sent as the user id when the preferences hold no "id".
            editParams.add(new BasicNameValuePair("user_id", evtatroSharedPreferences.getString("id", "")));
            editParams.add(new BasicNameValuePair("descricao", descricao));
            editParams.add(new BasicNameValuePair("latitude", latitude));
            editParams.add(new BasicNameValuePair("longitude", longitude));
        }

        @Override
        protected String doInBackground(String... args) {
            JSONObject json = new JSONParser().makeHttpRequest(urlEditOccurrence, "POST", editParams);
            try {
                // The server replies with an integer error (0 on success) and a message. If either
                // key is missing, the catch forces error back to 1 and returns a local message
                // instead.
                error = json.getInt("error");
                return json.getString("message");
            } catch (JSONException e) {
                e.printStackTrace();
                error = 1;
                return "Não foi possível salvar a ocorrência.";
            }
        }

        @Override
        protected void onPostExecute(String message) {
            super.onPostExecute(message);
            progressDialog.dismiss();
            Toast.makeText(EditOccurrenceActivity.this, message, Toast.LENGTH_SHORT).show();
            // Local storage, the preference flag and closing the screen all happen only on
            // success. A failure leaves the edited text on screen for another try.
            if (error == 0) {
                // Writes the same description and coordinates that were sent to the server into
                // the local copy, keyed by ocorrencia_id.
                new Occurrence(getApplicationContext()).saveModifications(ocorrencia_id, descricao, latitude, longitude);

                // O mapa recarrega as ocorrências ao voltar.
                SharedPreferences.Editor mEditor = evtatroSharedPreferences.edit();
                mEditor.putBoolean("EDITED_OCCURRENCE", true);
                mEditor.apply();
                finish();
            }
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
