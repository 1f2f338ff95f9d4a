/*
 * Registers a new occurrence at the device's last known GPS position. onCreate reads the category,
 * type and optional complement from the Intent and shows them, and sendOccurrence checks the form
 * and the connection before starting the inner SaveOccurrence task. onPreExecute collects every
 * parameter on the UI thread, including the picked date and the GPS fix. doInBackground posts them
 * and keeps the returned occurrence object when the server reports error 0. onPostExecute then
 * stores that object locally and returns "categoria&tipo" to the caller with RESULT_OK. On failure
 * the message is shown and the form stays open.
 */
package br.com.evtatro.evtatro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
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
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cadastro de uma nova ocorrência na posição atual do usuário.
 */
public class NewOccurrenceActivity extends Activity {

    String categoria, tipo, complemento;
    EditText descriptionField, addressField;
    DatePicker datePicker;
    ConnectionDetector connectionDetector;
    SharedPreferences evtatroSharedPreferences;
    AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_occurrence);

        connectionDetector = new ConnectionDetector(getApplicationContext());
        evtatroSharedPreferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);

        categoria = getIntent().getStringExtra("categoria");
        tipo = getIntent().getStringExtra("tipo");
        // complemento becomes an empty string when the extra is absent, so the isEmpty check and
        // the string concatenations never see null.
        complemento = getIntent().hasExtra("complemento") ? getIntent().getStringExtra("complemento") : "";

        ((TextView) findViewById(R.id.new_occurrence_category)).setText(categoria);
        ((TextView) findViewById(R.id.new_occurrence_type)).setText(
                complemento.isEmpty() ? tipo : tipo + " - " + complemento);
        descriptionField = (EditText) findViewById(R.id.description_field);
        addressField = (EditText) findViewById(R.id.address_field);
        datePicker = (DatePicker) findViewById(R.id.date_picker);

        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        Tracker t = ((Evtatro) getApplication()).getTracker(Evtatro.TrackerName.APP_TRACKER);
        // The category is part of the screen name, so each category is reported as a separate
        // screen, e.g. "Nova Ocorrência - Segurança".
        t.setScreenName("Nova Ocorrência - " + categoria);
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Envia a ocorrência ao web service.
     *
     * @param view botão pressionado
     */
    public void sendOccurrence(View view) {
        // Only the description is required. The address field may be sent empty.
        if (descriptionField.getText().toString().isEmpty()) {
            Toast.makeText(this, "Por favor, preencha todos os campos obrigatórios", Toast.LENGTH_SHORT).show();
        } else if (connectionDetector.isConnectingToInternet()) {
            // A fresh task is created for each press, since an AsyncTask instance can be executed
            // only once.
            new SaveOccurrence().execute();
        } else {
            Toast.makeText(this, "Conexão inválida. Por favor, conecte-se à uma rede de internet.", Toast.LENGTH_SHORT).show();
        }
    }

    class SaveOccurrence extends AsyncTask<String, String, String> {

        String urlNewOccurrence = "https://203.0.113.10/webservice/newOccurrence.php";
        List<NameValuePair> occurParams = new ArrayList<NameValuePair>();
        ProgressDialog progressDialog;
        JSONObject occurrence;
        /**
         * Stays 1 until the server's "error" field is read. occurrence is assigned only when error
         * is 0, and onPostExecute reads it only in that case.
         */
        int error = 1;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(NewOccurrenceActivity.this);
            progressDialog.setMessage("Cadastrando ocorrência...");
            progressDialog.setIndeterminate(false);
            // Not cancelable, so the user cannot dismiss the dialog and send the form twice while
            // a request is pending.
            progressDialog.setCancelable(false);
            progressDialog.show();

            // Uses the GPS provider's last reported fix instead of requesting a new one. The
            // coordinates sent are wherever that provider last reported.
            Location location = ((LocationManager) getSystemService(Context.LOCATION_SERVICE))
                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);

            occurParams.add(new BasicNameValuePair("user_id", evtatroSharedPreferences.getString("id", "")));
            occurParams.add(new BasicNameValuePair("categoria", categoria));
            occurParams.add(new BasicNameValuePair("tipo", tipo));
            occurParams.add(new BasicNameValuePair("complemento", complemento));
            occurParams.add(new BasicNameValuePair("descricao", descriptionField.getText().toString()));
            occurParams.add(new BasicNameValuePair("endereco", addressField.getText().toString()));
            // DatePicker months are zero-based, hence the +1. Locale.US keeps ASCII digits in the
            // text. For example, month index 0 with day 5 gives "-01-05" after the year.
            occurParams.add(new BasicNameValuePair("data_ocorrencia", String.format(Locale.US, "%04d-%02d-%02d",
                    datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth())));
            // Coordinates go out as Java's default double text, e.g. -23.5 is sent as "-23.5".
            occurParams.add(new BasicNameValuePair("latitude", "" + location.getLatitude()));
            occurParams.add(new BasicNameValuePair("longitude", "" + location.getLongitude()));
        }

        @Override
        protected String doInBackground(String... args) {
            JSONObject json = new JSONParser().makeHttpRequest(urlNewOccurrence, "POST", occurParams);
            try {
                error = json.getInt("error");
                if (error == 0) {
                    // Kept for onPostExecute, which writes this object to local storage.
                    occurrence = json.getJSONObject("occurrence");
                }
                return json.getString("message");
            } catch (JSONException e) {
                e.printStackTrace();
                error = 1;
                return "Não foi possível cadastrar a ocorrência.";
            }
        }

        @Override
        protected void onPostExecute(String message) {
            super.onPostExecute(message);
            progressDialog.dismiss();
            if (error == 0) {
                // Fica no SQLite como não visualizada, para o mapa exibi-la ao voltar.
                new Occurrence(getApplicationContext(), occurrence).close();

                Intent returnIntent = new Intent();
                // The caller receives category and type joined by "&"; category "A" and type "B"
                // give "A&B".
                returnIntent.putExtra("result", categoria + "&" + tipo);
                setResult(RESULT_OK, returnIntent);
                finish();
            } else {
                // On failure only the message is shown, and the form keeps its contents so the
                // user can try again.
                Toast.makeText(NewOccurrenceActivity.this, message, Toast.LENGTH_SHORT).show();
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
