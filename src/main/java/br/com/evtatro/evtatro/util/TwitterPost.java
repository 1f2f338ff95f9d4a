/*
 * Posts a status to Twitter off the main thread. One constructor builds the fixed occurrence text
 * with an image URL, and the other takes free text with no image. onPreExecute may show a progress
 * dialog that can't be cancelled, doInBackground sends the update and reports success as a
 * boolean, and onPostExecute closes the dialog and shows a toast for the outcome. The execute
 * arguments are ignored, and all input comes from the constructor.
 */
package br.com.evtatro.evtatro.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;

/**
 * Publica no Twitter uma ocorrência (categoria, descrição e imagem) ou um texto livre.
 */
public class TwitterPost extends AsyncTask<String, String, Boolean> {

    Activity mActivity;
    Twitter twitter;
    String post, imgUrl;
    boolean showDialog;
    ProgressDialog progressDialog;

    public TwitterPost(Activity activity, Twitter twitter, String categoria, String descricao, String imgUrl, boolean showDialog) {
        // It delegates first so the shared fields are set, then adds the image URL, which only
        // this constructor sets. For example, category "Saúde" and description "Dengue" give "Nova
        // Ocorrência de Saúde no #EvtatroApp: Dengue".
        this(activity, twitter, "Nova Ocorrência de " + categoria + " no #EvtatroApp: " + descricao, showDialog);
        this.imgUrl = imgUrl;
    }

    public TwitterPost(Activity activity, Twitter twitter, String post, boolean showDialog) {
        this.mActivity = activity;
        this.twitter = twitter;
        this.post = post;
        this.showDialog = showDialog;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (showDialog) {
            progressDialog = new ProgressDialog(mActivity);
            progressDialog.setMessage("Publicando no Twitter...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    @Override
    protected Boolean doInBackground(String... args) {
        try {
            StatusUpdate status = new StatusUpdate(post);
            // With no image URL the status is text only. With one, the image is downloaded here on
            // the background thread and attached as ocorrencia.jpg.
            if (imgUrl != null) {
                InputStream image = new URL(imgUrl).openStream();
                status.setMedia("ocorrencia.jpg", image);
            }
            twitter.updateStatus(status);
            return true;
        } catch (TwitterException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean posted) {
        super.onPostExecute(posted);
        // progressDialog stays null when showDialog was false, so this check skips the dismiss.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (posted) {
            Toast.makeText(mActivity, "Publicado no Twitter com sucesso!", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mActivity, "Não foi possível publicar no Twitter.", Toast.LENGTH_SHORT).show();
        }
    }
}
