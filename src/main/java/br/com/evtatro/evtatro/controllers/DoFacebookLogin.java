/*
 * Runs the server login for a Facebook user as a background task. The constructor opens the MyPref
 * preferences and a JSONParser. onPreExecute shows a non-cancelable progress dialog,
 * doInBackground posts the user's fields and turns the JSON reply into a feedback code, and
 * onPostExecute acts on that code on the UI thread. The feedback, responseMessage and userId
 * fields carry results from the background step to onPostExecute, which AsyncTask runs after
 * doInBackground. A success saves the server's user id and the Facebook profile, then opens
 * MapActivity. A missing e-mail passes the server id to SaveEmail, and a server error shows its
 * message.
 */
package br.com.evtatro.evtatro.controllers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import br.com.evtatro.evtatro.MapActivity;
import br.com.evtatro.evtatro.util.JSONParser;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class DoFacebookLogin extends AsyncTask<String, String, String> {

    Activity activity;
    List<NameValuePair> userParams;
    ProgressDialog progressDialog;
    JSONParser jsonParser;
    String feedback, responseMessage;
    SharedPreferences evtatroSharedPreferences;
    JSONObject user;
    String urlLogin = "https://203.0.113.10/webservice/doLogin.php";
    String id;
    String name;
    String email;
    String gender;
    String userId;

    /**
     * params is kept by reference, not copied, and doInBackground appends to it, so the caller's
     * list grows by seven entries on each run.
     */
    public DoFacebookLogin(Activity activity, List<NameValuePair> params, String id, String name, String email, String gender) {
        this.activity = activity;
        this.userParams = params;
        this.id = id;
        this.name = name;
        this.email = email;
        this.gender = gender;

        this.evtatroSharedPreferences = activity.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        this.jsonParser = new JSONParser();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Validando dados...");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected String doInBackground(String... strings) {
        JSONObject userData;
        feedback = "ERROR";

        userParams.add(new BasicNameValuePair("loggedInBy", "facebook"));
        userParams.add(new BasicNameValuePair("id", id));

        userParams.add(new BasicNameValuePair("name", name));
        userParams.add(new BasicNameValuePair("email", email));
        userParams.add(new BasicNameValuePair("gender", gender));
        userParams.add(new BasicNameValuePair("birthdate", ""));
        userParams.add(new BasicNameValuePair("address", ""));

        userData = jsonParser.makeHttpRequest(urlLogin, "POST", userParams);

        try {
            int error = userData.getInt("error");
            responseMessage = userData.getString("error_message");

            // An error value of 0 means success, and error_message must be present even then, or
            // getString throws and feedback becomes ERRORJSON. For a reply like
            // {"error":0,"error_message":"","user":{"id":"42","email":""}}, the id 42 is saved
            // under "id" and feedback becomes NOEMAIL.
            if (error == 0) {
                user = userData.getJSONObject("user");
                SharedPreferences.Editor mEditor = evtatroSharedPreferences.edit();
                userId = user.getString("id");

                mEditor.putString("id", userId);
                mEditor.apply();

                if (user.getString("email").equals("") || user.getString("email") == null) {
                    feedback = "NOEMAIL";
                } else {
                    feedback = "OK";
                }
            } else {
                feedback = "ERROR";
            }

        } catch (Exception e) {
            // Sem resposta (falha de conexão) ou resposta sem os campos esperados.
            feedback = "ERRORJSON";
        }
        return feedback;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        progressDialog.dismiss();

        // Só um login aceito pelo web service é guardado; sem e-mail, SaveEmail conclui o login.
        if (feedback.equals("OK") || feedback.equals("NOEMAIL")) {
            SharedPreferences.Editor mEditor = evtatroSharedPreferences.edit();
            // The flag is true only for OK, so a NOEMAIL login is stored as not yet logged in with
            // Facebook. The name, email and gender saved here are the constructor's values, not
            // the server's.
            mEditor.putBoolean("is_logged_in_with_facebook", feedback.equals("OK"));
            mEditor.putString("logged_in_with", "facebook");
            mEditor.putString("facebook_id", id);
            mEditor.putString("name", name);
            mEditor.putString("email", email);
            mEditor.putString("gender", gender);
            mEditor.apply();
        }

        if (feedback.equals("OK")) {
            Intent i = new Intent(activity, MapActivity.class);
            activity.startActivity(i);
            activity.finish();
        } else if (feedback.equals("ERROR")) {
            Toast.makeText(activity, responseMessage,
                    Toast.LENGTH_SHORT).show();
        } else if (feedback.equals("NOEMAIL")) {
            new SaveEmail(activity, userId);
        }
    }
}
