/*
 * Asks the user for an e-mail in a dialog that cannot be cancelled, then posts it together with
 * the user id to a web service on a background task. The constructor shows the dialog at once, so
 * it needs a live activity. On success it records a login flag and the e-mail in the MyPref
 * preferences, opens MapActivity and finishes the activity. On failure it shows the server or
 * connection message and builds the same dialog again for another try.
 */
package br.com.evtatro.evtatro.controllers;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import br.com.evtatro.evtatro.MapActivity;
import br.com.evtatro.evtatro.R;
import br.com.evtatro.evtatro.util.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SaveEmail {
    Activity activity;
    Dialog email_dialog;
    ProgressDialog progressDialog;
    SharedPreferences evtatroSharedPreferences;
    JSONParser jsonParser;
    String userId;

    public SaveEmail(Activity activity, String userId) {
        this.activity = activity;
        this.userId = userId;
        jsonParser = new JSONParser();
        // MyPref must already hold logged_in_with, which is read after a successful save; it also
        // receives the e-mail.
        evtatroSharedPreferences = activity.getSharedPreferences("MyPref", activity.MODE_PRIVATE);
        askUserEmail();
    }

    public void askUserEmail() {
        email_dialog = new Dialog(activity);
        email_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        email_dialog.setContentView(R.layout.email_dialog);

        Button saveEmailBtn = (Button) email_dialog.findViewById(R.id.save_email_button);

        saveEmailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText emailField = (EditText) email_dialog.findViewById(R.id.email_field);
                TextView messageText = (TextView) email_dialog.findViewById(R.id.message_text);
                // Accepts any text that contains both "@" and "." anywhere, so "a.b@c" passes,
                // while "ab@c" gets the message below.
                if (emailField.getText().toString().contains("@") && emailField.getText().toString().contains(".")) {
                    email_dialog.dismiss();
                    // Each attempt builds a new task, since an AsyncTask instance can execute only
                    // once.
                    new SendEmailToWebService(emailField.getText().toString()).execute();
                } else {
                    messageText.setText("Por favor, digite um e-mail válido.");
                }
            }
        });

        email_dialog.show();
        email_dialog.setCancelable(false);
    }

    /**
     * Sends the e-mail and reduces the reply to feedback "OK" or "ERROR", with responseMessage
     * holding the text shown on failure.
     */
    class SendEmailToWebService extends AsyncTask<String, String, String> {

        String urlSaveEmail = "https://203.0.113.10/webservice/saveEmail.php";
        String responseMessage;
        List<NameValuePair> emailParams = new ArrayList<NameValuePair>();
        String feedback;
        String emailText;

        public SendEmailToWebService(String emailText) {
            this.emailText = emailText;

            // Parameters are fixed when the task is built, so the request carries the user id and
            // the e-mail as they were at that moment.
            this.emailParams.add(new BasicNameValuePair("id", userId));
            this.emailParams.add(new BasicNameValuePair("email",  emailText));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Kept in the outer field so onPostExecute can dismiss it.
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Salvando seu e-mail...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            JSONParser jsonParser = new JSONParser();
            JSONObject data = jsonParser.makeHttpRequest(urlSaveEmail, "POST", emailParams);
            try {
                // An error value of 0 means success; any other value makes error_message the text
                // shown to the user.
                int error = data.getInt("error");
                responseMessage = data.getString("error_message");
                if (error == 0) {
                    feedback = "OK";
                } else {
                    feedback = "ERROR";
                }
            } catch (Exception e) {
                // Sem resposta (falha de conexão) ou resposta sem os campos esperados.
                e.printStackTrace();
                feedback = "ERROR";
                responseMessage = "Ops! Erro de conexão. Por favor, tente novamente.";
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    if (feedback.equals("OK")) {
                        email_dialog.dismiss();
                        SharedPreferences.Editor mEditor = evtatroSharedPreferences.edit();
                        // If logged_in_with is not set, getString returns null and equals throws.
                        // Any value other than facebook sets is_logged_in_with_twitter.
                        if (evtatroSharedPreferences.getString("logged_in_with", null).equals("facebook")) {
                            mEditor.putBoolean("is_logged_in_with_facebook", true);
                        } else {
                            mEditor.putBoolean("is_logged_in_with_twitter", true);
                        }
                        mEditor.putString("email", emailText);
                        mEditor.apply();
                        Intent i = new Intent(activity, MapActivity.class);
                        activity.startActivity(i);
                        activity.finish();
                    } else if (feedback.equals("ERROR")){
                        Toast.makeText(activity, responseMessage, Toast.LENGTH_SHORT).show();

                        // Rebuilds the same dialog with the same check as askUserEmail, so a
                        // change to one must also be made in the other.
                        email_dialog = new Dialog(activity);
                        email_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        email_dialog.setContentView(R.layout.email_dialog);

                        Button saveEmailBtn = (Button) email_dialog.findViewById(R.id.save_email_button);

                        saveEmailBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                EditText emailField = (EditText) email_dialog.findViewById(R.id.email_field);
                                TextView messageText = (TextView) email_dialog.findViewById(R.id.message_text);
                                if (emailField.getText().toString().contains("@") && emailField.getText().toString().contains(".")) {
                                    email_dialog.dismiss();
                                    new SendEmailToWebService(emailField.getText().toString()).execute();
                                } else {
                                    messageText.setText("Por favor, digite um e-mail válido.");
                                }
                            }
                        });

                        email_dialog.show();
                        email_dialog.setCancelable(false);
                    }
                }
            });
        }
    }

}
