/*
 * Posts a contact message, optionally tied to an occurrence, to a web service on a background task
 * while a non-cancellable progress dialog is shown. The server's feedback text appears as a toast
 * and the activity is finished; with no usable reply the activity stays open.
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

public class SendContact extends AsyncTask<String, String, String> {

    ProgressDialog progressDialog;
    String urlSendContact = "https://203.0.113.10/webservice/sendContact.php";
    List<NameValuePair> contactParams = new ArrayList<NameValuePair>();
    Activity activity;
    String occurrence_id, name, email, message, subject;
    /**
     * Only the six-argument constructor sets this, so the five-argument one never sends
     * occurrence_id.
     */
    boolean aboutOccurrence;


    public SendContact(Activity activity, String name, String email, String subject, String message) {
        this.activity = activity;
        this.name = name;
        this.email = email;
        this.subject = subject;
        this.message = message;
    }

    public SendContact(Activity activity, String name, String email, String subject, String message, String occurrence_id) {
        this.activity = activity;
        this.name = name;
        this.email = email;
        this.subject = subject;
        this.message = message;
        this.occurrence_id = occurrence_id;
        aboutOccurrence = true;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Enviando mensagem...");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected String doInBackground(String... params) {
        // Parameters are added when the task runs; a task executes only once, so the list is
        // filled a single time.
        contactParams.add(new BasicNameValuePair("name", this.name));
        contactParams.add(new BasicNameValuePair("email", this.email));
        contactParams.add(new BasicNameValuePair("subject", this.subject));
        contactParams.add(new BasicNameValuePair("message", this.message));

        if (aboutOccurrence) {
            contactParams.add(new BasicNameValuePair("occurrence_id", this.occurrence_id));
        }

        JSONParser jParser = new JSONParser();

        JSONObject json = jParser.makeHttpRequest(urlSendContact, "POST", contactParams);

        Log.d("MESSAGE", String.valueOf(json));
        String feedback;
        try {
            feedback = json.getString("feedback");
        } catch (Exception e) {
            // Sem resposta válida não se sabe se a mensagem chegou.
            e.printStackTrace();
            feedback = null;
        }

        // Passed on to onPostExecute, where null marks a failed send.
        return feedback;
    }

    @Override
    protected void onPostExecute(String feedback) {
        super.onPostExecute(feedback);

        progressDialog.dismiss();
        if (feedback == null) {
            // A tela fica aberta, com a mensagem, para uma nova tentativa.
            Toast.makeText(activity, "Não foi possível enviar a mensagem. Por favor, tente novamente.", Toast.LENGTH_SHORT).show();
            return;
        }
        // The server's feedback is shown as it comes, and the activity closes whatever that text
        // says.
        Toast.makeText(activity, feedback, Toast.LENGTH_SHORT).show();
        activity.finish();
    }
}
