/*
 * Posts to Twitter through twitter4j, either on a click or through a direct call, and logs the
 * user in first when no access token is stored. Each constructor builds a Twitter client from the
 * consumer key and secret held in shared preferences, attaches any stored token and sets loggedIn.
 * onClick and publishPost then either hand the client to TwitterPost at once or run the OAuth
 * flow. That flow fetches a request token on a worker thread, shows the authorization page in a
 * WebView dialog, catches the redirect carrying oauth_verifier, trades it for an access token in
 * getAccessToken, saves it and posts. requestToken, oauth_verifier and accessToken are fields
 * shared by these steps, so getAccessToken only works after a request token has been fetched.
 */
package br.com.evtatro.evtatro.controllers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import br.com.evtatro.evtatro.R;
import br.com.evtatro.evtatro.util.TwitterPost;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class ShareWithTwitterProcess implements View.OnClickListener {

    /**
     * Preference keys for a token obtained through this class's own login; the constructors fall
     * back to them when the login flag is not set.
     */
    public static final String TWITTER_TOKEN_SHARE = "twitter_token";
    public static final String TWITTER_SECRET_SHARE = "twitter_secret";
    /**
     * Post content: onClick sends categoria, descricao and imgUrl, while publishPost sends only
     * post.
     */
    String categoria, tipo, complemento, titulo, descricao, imagem, imgUrl, post;
    SharedPreferences evtatroSharedPreferences;
    Activity mActivity;
    Twitter twitter;
    RequestToken requestToken;
    String oauth_url, oauth_verifier;
    Dialog shareDialog;
    AccessToken accessToken, twitterToken;
    /**
     * loggedIn decides whether a post goes out at once or login starts first; showDialog is passed
     * to TwitterPost unchanged and stays true unless the eight-argument constructor sets it.
     */
    boolean loggedIn = false, showDialog = true;

    public ShareWithTwitterProcess(Activity activity) {
        // All constructors read the same "MyPref" file, so tokens saved here are seen by later
        // instances.
        evtatroSharedPreferences = activity.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        mActivity = activity;
        twitter = new TwitterFactory().getInstance();
        // A missing consumer key or secret is passed on as null.
        twitter.setOAuthConsumer(evtatroSharedPreferences.getString("CONSUMER_KEY", null),
                evtatroSharedPreferences.getString("CONSUMER_SECRET", null));
        // The login flag with the oauth_token keys takes priority over the share keys; if neither
        // applies, loggedIn stays false and the first post starts the login flow.
        if(evtatroSharedPreferences.getBoolean("is_logged_in_with_twitter", false)) {
            twitterToken = new AccessToken(evtatroSharedPreferences.getString("oauth_token", ""),
                    evtatroSharedPreferences.getString("oauth_token_secret", ""));
            twitter.setOAuthAccessToken(twitterToken);
            loggedIn = true;
        } else if(evtatroSharedPreferences.getString(TWITTER_TOKEN_SHARE, null) != null) {
            twitterToken = new AccessToken(evtatroSharedPreferences.getString(TWITTER_TOKEN_SHARE, ""),
                    evtatroSharedPreferences.getString(TWITTER_SECRET_SHARE, ""));
            twitter.setOAuthAccessToken(twitterToken);
            loggedIn = true;
        }
    }

    /**
     * Same client and token setup as the one-argument constructor, and also stores the content
     * that onClick posts.
     */
    public ShareWithTwitterProcess(Activity activity, String categoria, String tipo, String complemento,
                                   String titulo, String descricao, String imagem) {
        evtatroSharedPreferences = activity.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        mActivity = activity;
        this.categoria = categoria;
        this.tipo = tipo;
        this.complemento = complemento;
        this.titulo = titulo;
        this.descricao = descricao;
        this.imagem = imagem;
        twitter = new TwitterFactory().getInstance();
        twitter.setOAuthConsumer(evtatroSharedPreferences.getString("CONSUMER_KEY", null),
                evtatroSharedPreferences.getString("CONSUMER_SECRET", null));
        if (evtatroSharedPreferences.getBoolean("is_logged_in_with_twitter", false)) {
            twitterToken = new AccessToken(evtatroSharedPreferences.getString("oauth_token", ""),
                    evtatroSharedPreferences.getString("oauth_token_secret", ""));
            twitter.setOAuthAccessToken(twitterToken);
            loggedIn = true;
        } else if(evtatroSharedPreferences.getString(TWITTER_TOKEN_SHARE, null) != null) {
            twitterToken = new AccessToken(evtatroSharedPreferences.getString(TWITTER_TOKEN_SHARE, ""),
                    evtatroSharedPreferences.getString(TWITTER_SECRET_SHARE, ""));
            twitter.setOAuthAccessToken(twitterToken);
            loggedIn = true;
        }
    }

    /**
     * Same as the previous constructor but lets the caller set showDialog, which is assigned
     * before anything else.
     */
    public ShareWithTwitterProcess(Activity activity, String categoria, String tipo, String complemento,
                                   String titulo, String descricao, String imagem, boolean showDialog) {
        this.showDialog = showDialog;
        evtatroSharedPreferences = activity.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        mActivity = activity;
        this.categoria = categoria;
        this.tipo = tipo;
        this.complemento = complemento;
        this.titulo = titulo;
        this.descricao = descricao;
        this.imagem = imagem;
        twitter = new TwitterFactory().getInstance();
        twitter.setOAuthConsumer(evtatroSharedPreferences.getString("CONSUMER_KEY", null),
                evtatroSharedPreferences.getString("CONSUMER_SECRET", null));
        if (evtatroSharedPreferences.getBoolean("is_logged_in_with_twitter", false)) {
            twitterToken = new AccessToken(evtatroSharedPreferences.getString("oauth_token", ""),
                    evtatroSharedPreferences.getString("oauth_token_secret", ""));
            twitter.setOAuthAccessToken(twitterToken);
            loggedIn = true;
        } else if(evtatroSharedPreferences.getString(TWITTER_TOKEN_SHARE, null) != null) {
            twitterToken = new AccessToken(evtatroSharedPreferences.getString(TWITTER_TOKEN_SHARE, ""),
                    evtatroSharedPreferences.getString(TWITTER_SECRET_SHARE, ""));
            twitter.setOAuthAccessToken(twitterToken);
            loggedIn = true;
        }
    }

    @Override
    public void onClick(View v) {
        // imgUrl stays null for a null or empty imagem; for imagem "a.jpg" it becomes the fixed
        // storage prefix followed by "a.jpg".
        if (imagem != null && !imagem.isEmpty()) {
            imgUrl = "https://s3-sa-east-1.amazonaws.com/furtivoapp/" + imagem;
        }
        if (loggedIn) {
            new TwitterPost(mActivity, twitter, categoria, descricao, imgUrl, showDialog).execute();
        }
        else {
            Toast.makeText(mActivity, "Necessário ralizar login no Twitter.", Toast.LENGTH_SHORT).show();
            // The request token is fetched on a separate thread and join waits for it, so the
            // check below sees either the new oauth_url or the value the field already had if a
            // TwitterException was caught.
            Thread getOAuthUrl = new Thread(new Runnable() {
                public void run() {
                    try {
                        // The callback URL is where the authorization page redirects after the
                        // user answers; onPageFinished below inspects that redirect.
                        requestToken = twitter.getOAuthRequestToken("oauth://evtatro");
                        oauth_url = requestToken.getAuthorizationURL();
                    } catch (TwitterException e) {
                        e.printStackTrace();
                    }
                }
            });
            getOAuthUrl.start();
            try {
                getOAuthUrl.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // On an instance that never fetched a request token, a failed fetch leaves oauth_url
            // null, so login stops here without showing a dialog.
            if (oauth_url == null) {
                Toast.makeText(mActivity, "Ops! Erro de conexão ou credenciais.", Toast.LENGTH_SHORT).show();
                return;
            }
            shareDialog = new Dialog(mActivity);
            shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            shareDialog.setContentView(R.layout.auth_dialog);
            WebView web = (WebView) shareDialog.findViewById(R.id.webv);
            web.getSettings().setJavaScriptEnabled(true);
            web.loadUrl(oauth_url);
            web.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    Uri uri = Uri.parse(url);
                    if (url.contains("oauth_verifier")) {
                        shareDialog.dismiss();
                        // The verifier is read from the redirect's query string, e.g.
                        // "?oauth_token=x&oauth_verifier=y" gives "y"; getAccessToken pairs it
                        // with the stored requestToken.
                        oauth_verifier = uri.getQueryParameter("oauth_verifier");
                        getAccessToken();
                        // accessToken is still null if the exchange threw on a first attempt, so
                        // nothing is saved or posted.
                        if (accessToken == null) {
                            Toast.makeText(mActivity.getApplicationContext(),
                                    "Ops! Erro de conexão ou credenciais.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The token is stored under the share keys, so later instances take the
                        // else-if branch in the constructor and skip login, as this one now does.
                        SharedPreferences.Editor mEditor = evtatroSharedPreferences.edit();
                        mEditor.putString(TWITTER_TOKEN_SHARE, accessToken.getToken());
                        mEditor.putString(TWITTER_SECRET_SHARE, accessToken.getTokenSecret());
                        mEditor.apply();
                        loggedIn = true;
                        new TwitterPost(mActivity, twitter, categoria, descricao, imgUrl, showDialog).execute();
                    } else if (url.contains("denied")) {
                        shareDialog.dismiss();
                        Toast.makeText(mActivity.getApplicationContext(),
                                "Desculpe! Permissão negada pelo usuário.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            shareDialog.show();
            // Back or an outside touch can close the dialog before the redirect arrives; loggedIn
            // then stays false and the next post starts login again.
            shareDialog.setCancelable(true);
        }
    }

    /**
     * Exchanges requestToken and oauth_verifier for an access token on a worker thread and waits
     * on join, so accessToken is either set or unchanged when it returns; it needs a request token
     * fetched by onClick or publishPost.
     */
    public void getAccessToken() {
        Thread getToken = new Thread(new Runnable() {
            public void run() {
                try {
                    accessToken = twitter.getOAuthAccessToken(requestToken, oauth_verifier);
                } catch (TwitterException e) {
                    e.printStackTrace();
                }
            }
        });
        getToken.start();
        try {
            getToken.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    /**
     * Posts free text instead of the content fields, using the same login flow as onClick; the
     * text is kept in post so the WebView callback can send it after login.
     */
    public void publishPost(String post) {
        this.post = post;
        if (loggedIn) {
            // This TwitterPost constructor takes the text alone, with no category, description or
            // image.
            new TwitterPost(mActivity, twitter, this.post, showDialog).execute();
        } else {
            Toast.makeText(mActivity, "Necessário ralizar login no Twitter.", Toast.LENGTH_SHORT).show();
            Thread getOAuthUrl = new Thread(new Runnable() {
                public void run() {
                    try {
                        requestToken = twitter.getOAuthRequestToken("oauth://evtatro");
                        oauth_url = requestToken.getAuthorizationURL();
                    } catch (TwitterException e) {
                        e.printStackTrace();
                    }
                }
            });
            getOAuthUrl.start();
            try {
                getOAuthUrl.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (oauth_url == null) {
                Toast.makeText(mActivity, "Ops! Erro de conexão ou credenciais.", Toast.LENGTH_SHORT).show();
                return;
            }
            shareDialog = new Dialog(mActivity);
            shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            shareDialog.setContentView(R.layout.auth_dialog);
            WebView web = (WebView) shareDialog.findViewById(R.id.webv);
            web.getSettings().setJavaScriptEnabled(true);
            web.loadUrl(oauth_url);
            web.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    Uri uri = Uri.parse(url);
                    if (url.contains("oauth_verifier")) {
                        shareDialog.dismiss();
                        oauth_verifier = uri.getQueryParameter("oauth_verifier");
                        getAccessToken();
                        if (accessToken == null) {
                            Toast.makeText(mActivity.getApplicationContext(),
                                    "Ops! Erro de conexão ou credenciais.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        SharedPreferences.Editor mEditor = evtatroSharedPreferences.edit();
                        mEditor.putString(TWITTER_TOKEN_SHARE, accessToken.getToken());
                        mEditor.putString(TWITTER_SECRET_SHARE, accessToken.getTokenSecret());
                        mEditor.apply();
                        loggedIn = true;
                        new TwitterPost(mActivity, twitter, post, showDialog).execute();
                    } else if (url.contains("denied")) {
                        shareDialog.dismiss();
                        Toast.makeText(mActivity.getApplicationContext(),
                                "Desculpe! Permissão negada pelo usuário.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            shareDialog.show();
            shareDialog.setCancelable(true);
        }
    }
}
