/*
 * Performs the server login for a user who came through Facebook or Twitter, as an AsyncTask.
 * onPreExecute shows the progress dialog and builds the POST parameters. It reads "logged_in_with"
 * from shared preferences to pick the provider and id, so that key must be set before execute;
 * LoginWithTwitterProcess sets it to "twitter" just before starting this task. doInBackground
 * posts to the login web service and stores a feedback code and a message in fields. onPostExecute
 * reads those fields, not its argument. It then sets the provider's logged-in flag and opens
 * MapActivity, shows the error, or passes the server id to SaveEmail.
 */
package br.com.evtatro.evtatro.controllers;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import br.com.evtatro.evtatro.MapActivity;
import br.com.evtatro.evtatro.util.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

// login via facebook or twitter
public class DoLogin extends AsyncTask<String, String, String> {

    String feedback, responseMessage;
    Activity mActivity;
    List<NameValuePair> userParams = new ArrayList<>();
    ProgressDialog pDialog;
    JSONObject user;
    String urlLogin = "https://203.0.113.10/webservice/doLogin.php";
    SharedPreferences evtatroSharedPreferences;
    Dialog email_dialog;
    String facebookId;
    long twitterId;
    String name;
    String email;
    String birthdate;
    String address;
    String gender;
    String userId;

    /**
     * The list passed in replaces the field's initial empty ArrayList. The Twitter id is a long
     * and is sent as its decimal text, e.g. 12345 becomes "12345".
     */
    public DoLogin(Activity activity, List<NameValuePair> params, String facebookId, long twitterId, String name, String email, String birthdate, String address, String gender) {
        this.mActivity = activity;
        this.userParams = params;
        this.facebookId = facebookId;
        this.twitterId = twitterId;
        this.name = name;
        this.email = email;
        this.birthdate = birthdate;
        this.address = address;
        this.gender = gender;

        this.evtatroSharedPreferences = mActivity.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pDialog = new ProgressDialog(mActivity);
        pDialog.setMessage("Validando dados...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();

        // set if is login with facebook or twitter
        if (evtatroSharedPreferences.getString("logged_in_with", null).equals("facebook")) {
            userParams.add(new BasicNameValuePair("loggedInBy", "facebook"));
            userParams.add(new BasicNameValuePair("id", facebookId));

        } else if (evtatroSharedPreferences.getString("logged_in_with", null).equals("twitter")) {
            userParams.add(new BasicNameValuePair("loggedInBy", "twitter"));
            userParams.add(new BasicNameValuePair("id", twitterId + ""));
        }
        userParams.add(new BasicNameValuePair("name", name));
        userParams.add(new BasicNameValuePair("email", email));
        userParams.add(new BasicNameValuePair("birthdate", birthdate));
        userParams.add(new BasicNameValuePair("address", address));
        userParams.add(new BasicNameValuePair("gender", gender));
    }

    @Override
    protected String doInBackground(String... strings) {
        JSONParser jsonParser = new JSONParser();
        JSONObject userData = jsonParser.makeHttpRequest(urlLogin, "POST", userParams);

        try {
            int error = userData.getInt("error");
            responseMessage = userData.getString("error_message");

            // Error 0 is success. The server's user id is saved under "id", and an empty e-mail in
            // the reply gives NOEMAIL, e.g. user {"id":"7","email":""}.
            if (error == 0) {

                user = userData.getJSONObject("user");
                SharedPreferences.Editor mEditor = evtatroSharedPreferences.edit();
                mEditor.putString("id", user.getString("id"));
                mEditor.apply();

                if (user.getString("email").equals("") || user.getString("email") == null) {
                    feedback = "NOEMAIL";
                } else {
                    feedback = "OK";
                }

            } else {
                Log.d("TRY LOGIN", "ERROR");
                feedback = "ERROR";
            }

        } catch (Exception e) {
            // Sem resposta (falha de conexão) ou resposta sem os campos esperados.
            e.printStackTrace();
            // Any failure, including a missing reply or missing field, maps to ERROR with a fixed
            // connection message, so onPostExecute shows a toast for it.
            feedback = "ERROR";
            responseMessage = "Ops! Erro de conexão. Por favor, tente novamente.";
        }
        // The return value is not used; the outcome travels to onPostExecute in feedback and
        // responseMessage.
        return null;
    }

    @Override
    protected void onPostExecute(final String result) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pDialog.dismiss();
                if (feedback.equals("OK")) {
                    SharedPreferences.Editor mEditor = evtatroSharedPreferences.edit();
                    // Any provider other than facebook is marked as Twitter here.
                    if (evtatroSharedPreferences.getString("logged_in_with", null).equals("facebook")) {
                        mEditor.putBoolean("is_logged_in_with_facebook", true);
                    } else {
                        mEditor.putBoolean("is_logged_in_with_twitter", true);
                    }
                    mEditor.apply();

                    Intent i = new Intent(mActivity, MapActivity.class);
                    mActivity.startActivity(i);
                    mActivity.finish();
                } else if (feedback.equals("ERROR")) {
                    Toast.makeText(mActivity, responseMessage,
                            Toast.LENGTH_SHORT).show();
                } else if (feedback.equals("NOEMAIL")) {
                    try {
                        // The id is read again from the stored reply; if that read fails, userId
                        // stays null when SaveEmail is built.
                        userId = user.getString("id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    new SaveEmail(mActivity, userId);
                }
            }
        });
    }
}
