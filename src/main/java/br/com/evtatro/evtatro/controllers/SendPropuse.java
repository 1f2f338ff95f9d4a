/*
 * Posts a proposal with name, e-mail, state and city to a web service on a background task while a
 * non-cancellable progress dialog is shown, then shows the reply as a toast. Unlike SendContact,
 * it leaves the activity open in every case.
 */
package br.com.evtatro.evtatro.controllers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import br.com.evtatro.evtatro.util.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SendPropuse extends AsyncTask<String, String, String> {

    ProgressDialog progressDialog;
    String urlSendPropuse = "https://203.0.113.10/webservice/sendPropuse.php";
    List<NameValuePair> propuseParams = new ArrayList<>();
    Activity ctx;
    String name, email, propuse, state, city;

    public SendPropuse(Activity ctx, String name, String email, String state, String city, String propuse) {
        this.ctx = ctx;
        this.name = name;
        this.email = email;
        this.state = state;
        this.city = city;
        this.propuse = propuse;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog = new ProgressDialog(ctx);
        progressDialog.setMessage("Enviando proposta...");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected String doInBackground(String... params) {
        // Parameters are added when the task runs; a task executes only once, so the list is not
        // filled twice.
        propuseParams.add(new BasicNameValuePair("name", name));
        propuseParams.add(new BasicNameValuePair("email", email));
        propuseParams.add(new BasicNameValuePair("state", state));
        propuseParams.add(new BasicNameValuePair("city", city));
        propuseParams.add(new BasicNameValuePair("propuse", propuse));

        JSONParser jsonParser = new JSONParser();
        JSONObject data = jsonParser.makeHttpRequest(urlSendPropuse, "POST", propuseParams);

        Log.d("DATA", String.valueOf(data));
        String feedback;

        try {
            // A null reply or a reply without feedback ends in the catch, which supplies a fixed
            // retry message, so feedback is never null.
            feedback = data.getString("feedback");
        } catch (Exception e) {
            e.printStackTrace();
            feedback = "Não foi possível enviar a proposta. Por favor, tente novamente.";
        }

        return feedback;
    }

    @Override
    protected void onPostExecute(String feedback) {
        super.onPostExecute(feedback);

        progressDialog.dismiss();
        // Shown for success and failure alike.
        Toast.makeText(ctx, feedback, Toast.LENGTH_SHORT).show();
    }
}
