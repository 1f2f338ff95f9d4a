/*
 * Drives Twitter sign-in through twitter4j OAuth and then hands off to DoLogin. Both constructors
 * set the consumer key and secret from shared preferences. The short constructor blanks the
 * profile fields, while the long one carries given id, name, email, birthdate, address and gender
 * values along. A click runs TokenGet, which fetches a request token and authorization URL in the
 * background and shows that URL in a WebView dialog. When a loaded page carries oauth_verifier,
 * the access token and profile are fetched and saved with logged_in_with set to twitter, and
 * DoLogin starts with the Twitter id. A URL containing denied closes the dialog with a message.
 */
package br.com.evtatro.evtatro.controllers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import br.com.evtatro.evtatro.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class LoginWithTwitterProcess implements View.OnClickListener {
    String twitterAddress;
    Dialog auth_dialog;
    WebView web;
    String oauth_token;
    String oauth_verifier;
    /**
     * Boxed Long, null until the access token arrives. putLong in
     * saveTwitterDataInSharedPreference unboxes it, so that method may run only after a successful
     * token exchange.
     */
    Long twitterId;
    twitter4j.User twitterUser;
    String profile_url;
    List<NameValuePair> userParams = new ArrayList<>();
    Activity mActivity;
    String oauth_url;
    String facebookId, name, email, birthdate, address, gender;
    SharedPreferences evtatroSharedPreferences;
    private Twitter twitter;
    private RequestToken requestToken = null;
    private AccessToken accessToken;
    String twitterName;

    public LoginWithTwitterProcess(Activity activity, List<NameValuePair> params) {
        this.mActivity = activity;
        this.userParams = params;
        this.facebookId = "";
        this.name = "";
        this.email = "";
        this.birthdate = "";
        this.address = "";
        this.gender = "";

        evtatroSharedPreferences = mActivity.getSharedPreferences("MyPref", Context.MODE_PRIVATE);

        twitter = new TwitterFactory().getInstance();
        // The keys are read once, at construction, so they must already be in MyPref before this
        // listener is created.
        twitter.setOAuthConsumer(evtatroSharedPreferences.getString("CONSUMER_KEY", null),
                evtatroSharedPreferences.getString("CONSUMER_SECRET", null));
    }

    public LoginWithTwitterProcess(Activity activity, List<NameValuePair> params, String id, String name, String email, String birthdate, String address, String gender) {
        this.mActivity = activity;
        this.userParams = params;
        this.facebookId = id;
        this.name = name;
        this.email = email;
        this.birthdate = birthdate;
        this.address = address;
        this.gender = gender;

        evtatroSharedPreferences = mActivity.getSharedPreferences("MyPref", Context.MODE_PRIVATE);

        twitter = new TwitterFactory().getInstance();
        twitter.setOAuthConsumer(evtatroSharedPreferences.getString("CONSUMER_KEY", null),
                evtatroSharedPreferences.getString("CONSUMER_SECRET", null));
    }

    @Override
    public void onClick(View view) {

        new TokenGet().execute();
    }

    /**
     * Needs accessToken and twitterId set by the token thread. The name and address stored here
     * are the Twitter profile values, which replaced the constructor's.
     */
    private void saveTwitterDataInSharedPreference() {
        SharedPreferences.Editor mEditor = evtatroSharedPreferences.edit();
        mEditor.putString("logged_in_with", "twitter");
        mEditor.putString("oauth_token", accessToken.getToken());
        mEditor.putString("oauth_token_secret", accessToken.getTokenSecret());
        mEditor.putLong("twitter_id", twitterId);
        mEditor.putString("name",name);
        mEditor.putString("address", address);

        mEditor.apply();
    }

    class TokenGet extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            try {

                requestToken = twitter.getOAuthRequestToken("oauth://evtatro");
                oauth_url = requestToken.getAuthorizationURL();
            } catch (TwitterException e) {
                e.printStackTrace();
            }
            return oauth_url;
        }

        @Override
        protected void onPostExecute(String oauth_url) {
            if (oauth_url != null) {
                Log.e("URL", oauth_url);
                auth_dialog = new Dialog(mActivity);
                auth_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                auth_dialog.setContentView(R.layout.auth_dialog);
                web = (WebView) auth_dialog.findViewById(R.id.webv);
                web.getSettings().setJavaScriptEnabled(true);
                // The client checks each finished page URL; a page with neither marker leaves the
                // dialog open for the user to continue.
                web.loadUrl(oauth_url);
                web.setWebViewClient(new WebViewClient() {

                    @Override
                    public void onPageFinished(WebView view, final String url) {

                        super.onPageFinished(view, url);

                        Log.d("Url", url);
                        Uri uri = Uri.parse(url);
                        Log.d("URI", uri.toString());
                        if (url.contains("oauth_verifier")) {

                            oauth_verifier = uri.getQueryParameter("oauth_verifier");
                            // fetch the access token and user profile off the UI thread, then wait for it
                            Thread getTwitterParams = new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        accessToken = twitter.getOAuthAccessToken(requestToken, oauth_verifier);
                                        oauth_token = accessToken.getToken();
                                        twitterId = accessToken.getUserId();
                                        twitterUser = twitter.showUser(twitterId);
                                        profile_url = twitterUser.getOriginalProfileImageURL();
                                        name = twitterUser.getName();
                                        address = twitterUser.getLocation();

                                    } catch (TwitterException e) {
                                        e.printStackTrace();
                                        // Setting the token to null is how a failed exchange or
                                        // profile lookup is reported to the check after join.
                                        accessToken = null;
                                    }
                                }
                            };
                            getTwitterParams.start();
                            try {
                                // join blocks this callback until the thread ends, so the fields
                                // the thread set are visible to the null check and the save below.
                                getTwitterParams.join();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (accessToken == null) {
                                auth_dialog.dismiss();
                                Toast.makeText(mActivity, "Ops! Erro de conexão ou credenciais.", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            saveTwitterDataInSharedPreference();
                            auth_dialog.dismiss();

                            // DoLogin reads logged_in_with in onPreExecute, so the save above must
                            // come first for the Twitter branch to add the id parameters.
                            new DoLogin(mActivity, userParams, facebookId, twitterId, name, email, birthdate, address, gender).execute();
                        } else if (url.contains("denied")) {

                            auth_dialog.dismiss();
                            Toast.makeText(mActivity.getApplicationContext(), "Desculpe! Permissão negada pelo usuário.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                auth_dialog.show();
                auth_dialog.setCancelable(true);
            } else {
                Toast.makeText(mActivity, "Ops! Erro de conexão ou credenciais.", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
