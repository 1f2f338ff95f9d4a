/*
 * Shows one occurrence fetched from a web service by the id in the launching intent, and lets the
 * user support or report it, edit it, open a contact screen about it, or share it on Facebook or
 * Twitter. onStart runs LoadOccurrence, which copies the JSON reply into this activity's fields on
 * the background thread, pushes them to the views on the UI thread, then downloads the banner
 * image; its onPostExecute wires the share buttons only once the data is in. LikeOccurrence and
 * DislikeOccurrence post a vote and, when the server reports error 0, set the liked or disliked
 * flag that blocks a second vote. Facebook sharing goes through UiLifecycleHelper:
 * shareWithfacebook may first click the login button or request publish permission, and is
 * re-entered from the session callback or from onResume through waitingForPublish.
 */
package br.com.evtatro.evtatro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.evtatro.evtatro.controllers.ShareWithTwitterProcess;
import br.com.evtatro.evtatro.util.ConnectionDetector;
import br.com.evtatro.evtatro.util.JSONParser;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.LoginButton;
import com.facebook.widget.WebDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class OccurrenceActivity extends Activity {

	/**
	 * Looked up once in onCreate from activity_occurrence and later written from UI-thread
	 * runnables posted by the background tasks.
	 */
	TextView title, date, description, occurAddress, likeCount, dislikeCount;
	Button facebookShareBtn, twitterShareBtn, editButton;
	ImageView likeButton, dislikeButton;
	LinearLayout bannerBackground;
	ImageView banner;
	/**
	 * apoios and denuncias are the counts shown in parentheses in likeCount and dislikeCount; the
	 * other three are read as 1 for true and default to 0 when the server sends null or an empty
	 * string.
	 */
	int apoios, denuncias, criador, ja_apoiou, ja_denunciou;
	/**
	 * Filled by LoadOccurrence from the server reply, except ocorrencia_id, which comes from the
	 * intent; usuario_id here is the occurrence's own field, while the vote tasks send the id kept
	 * in shared preferences.
	 */
	String ocorrencia_id, usuario_id, categoria,
			tipo, complemento, titulo, descricao,
			imagem, data_cadastro, data_modificacao, data_ocorrencia,
			status, endereco, latitude, longitude;
	ConnectionDetector connectionDetector;
	Activity thisActivity;
	/**
	 * The "MyPref" file; its "id" entry is sent as the user id with every request, read with an
	 * empty default.
	 */
	SharedPreferences evtatroSharedPreferences;
	LoginButton fbLoginButton;
	Session fbSession;
    
	AdView mAdView;
	
	/**
	 * liked and disliked only ever become true here, either after a successful vote or when the
	 * server says the user already voted; waitingForPublish is true only while a
	 * publish-permission request is outstanding.
	 */
	boolean liked = false, disliked = false,
			loggedInWithFacebook = false,
			waitingForPublish = false;

	private UiLifecycleHelper uiHelper;
	
	/**
	 * Handed to UiLifecycleHelper, which calls it on each Facebook session state change.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	/**
	 * Passed to uiHelper.onActivityResult so the outcome of a native share dialog is delivered
	 * here; both branches only log.
	 */
	private FacebookDialog.Callback dialogCallback = new FacebookDialog.Callback() {
        @Override
        public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
            Log.d("Facebook", String.format("Error: %s", error.toString()));
        }

        @Override
        public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
            Log.d("Facebook", "Success!");
        }
    };
	

	/**
	 * Re-reads the active session instead of using the parameter; an open session marks the user
	 * logged in and goes straight to sharing, so a login started by shareWithfacebook's button
	 * click continues into the share. A missing or closed session shows a cancellation toast;
	 * intermediate states such as opening do nothing.
	 */
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		
		fbSession = Session.getActiveSession();
		if (fbSession != null && fbSession.isOpened() && !fbSession.isClosed()) {
			loggedInWithFacebook = true;
			shareWithfacebook();
	    } else if (fbSession == null || fbSession.isClosed()) {
	    	Toast.makeText(OccurrenceActivity.this,
					"Login com Facebook cancelado.",
					Toast.LENGTH_SHORT).show();
	    }
		
	}
    
	
	//Called when the activity is first created.
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The helper must exist and receive onCreate before any session work, and every later
        // lifecycle method forwards to it.
        uiHelper = new UiLifecycleHelper(this, callback);
        uiHelper.onCreate(savedInstanceState);
                    
        thisActivity = this;
        connectionDetector = new ConnectionDetector(getApplicationContext());
        // Preferences are read through the application context so the same file is shared with the
        // rest of the app.
        evtatroSharedPreferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        setContentView(R.layout.activity_occurrence);
        
        bannerBackground = (LinearLayout) findViewById(R.id.banner_background);
        banner = (ImageView) findViewById(R.id.banner);
        title = (TextView) findViewById(R.id.title);
        date = (TextView) findViewById(R.id.date);
        description = (TextView) findViewById(R.id.description);
        facebookShareBtn = (Button) findViewById(R.id.facebook_share_button);
        twitterShareBtn = (Button) findViewById(R.id.twitter_share_button);
        editButton = (Button) findViewById(R.id.edit_button);
        likeButton = (ImageView) findViewById(R.id.like_button);
        dislikeButton = (ImageView) findViewById(R.id.dislike_button);
        likeCount = (TextView) findViewById(R.id.like_count);
        dislikeCount = (TextView) findViewById(R.id.dislike_count);
        occurAddress = (TextView) findViewById(R.id.occur_address);
        
        //facebook login button
        fbLoginButton = (LoginButton) findViewById(R.id.facebook_login_button);
        // Only read permissions are asked at login; publish_actions is requested separately the
        // first time the user shares.
        fbLoginButton.setReadPermissions(Arrays.asList("email", "public_profile", "user_birthday"));
        
        Drawable faceDrawable = getResources().getDrawable(R.drawable.facebook_icon_white);
        // Halves the icon's intrinsic size, truncating to int, e.g. a 45x45 icon gets bounds
        // 22x22; setCompoundDrawables draws with these bounds rather than the intrinsic ones.
        faceDrawable.setBounds(0, 0, (int)(faceDrawable.getIntrinsicWidth()*0.5), (int)(faceDrawable.getIntrinsicHeight()*0.5));
        ScaleDrawable faceSd = new ScaleDrawable(faceDrawable, Gravity.NO_GRAVITY, 15, 15);
        facebookShareBtn.setCompoundDrawables(faceSd.getDrawable(), null, null, null);
        
        Drawable twtDrawable = getResources().getDrawable(R.drawable.twitter_icon_silver);
        twtDrawable.setBounds(0, 0, (int)(twtDrawable.getIntrinsicWidth()*0.5), (int)(twtDrawable.getIntrinsicHeight()*0.5));
        ScaleDrawable twtSd = new ScaleDrawable(twtDrawable, Gravity.NO_GRAVITY, 15, 15);
        twitterShareBtn.setCompoundDrawables(twtSd.getDrawable(), null, null, null);

        // Every request uses this id; editOccurrence forwards it under the different key
        // "ocorrencia_id" while goToContact keeps "occurrence_id".
        ocorrencia_id = getIntent().getStringExtra("occurrence_id");
        
        
        // SetUp Ad for this Activity
      	mAdView = (AdView) findViewById(R.id.adView);
      	AdRequest adRequest = new AdRequest.Builder().build();
      	// The ad loads independently of the occurrence data and needs no result handling here.
      	mAdView.loadAd(adRequest);
        
        // Google Analytics (Screen Tracking)      	
      	Tracker t = ((Evtatro) getApplication()).getTracker(Evtatro.TrackerName.APP_TRACKER);
        
        t.setScreenName("Exibição de Ocorrência");
        // Sends one screen view hit each time the activity is created.
        t.send(new HitBuilders.AppViewBuilder().build());
      	
      	// Picks up a session already opened elsewhere in the app so sharing skips the login click.
      	fbSession = Session.getActiveSession();
    	if (fbSession != null && fbSession.isOpened()) {
    		loggedInWithFacebook = true;
    	}
        
    }
    
    ////////////FACEBOOK SHARE//////////////

    //Detectar se houve mudanças de sessão no Facebook
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets the Facebook SDK finish login, permission requests and the native share dialog,
        // routing the share result to dialogCallback.
        uiHelper.onActivityResult(requestCode, resultCode, data, dialogCallback);
    }

    //Ciclo de vida 1/3
    @Override
    protected void onStart() {
        super.onStart();
        // Check if there is Internet Connection
        if (connectionDetector.isConnectingToInternet()) {
        	// Loading in onStart rather than onCreate re-fetches the occurrence every time the
        	// screen becomes visible again, e.g. when returning from ContactActivity, so counts
        	// and vote flags follow the server.
        	new LoadOccurrence().execute();
        } else {
        	Toast.makeText(OccurrenceActivity.this,
					"Conexão inválida. Por favor, conecte-se à uma rede de internet.",
					Toast.LENGTH_SHORT).show();
        }
    }

    //Ciclo de vida 2/3
    @Override
    protected void onResume() {
        super.onResume();
        uiHelper.onResume();
        // After a publish-permission request returns to this screen, the interrupted share is
        // retried; shareWithfacebook clears the flag first so it does not loop.
        if (waitingForPublish) {
        	shareWithfacebook();
        }
    }

    //Ciclo de vida 3/3
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persists the helper's pending Facebook call so it survives recreation.
        uiHelper.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps the helper's session tracking in step with the activity being paused.
        uiHelper.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }
    
    @Override
    protected void onDestroy() {
    	// Frees the banner bitmap; the try absorbs the cases where no image was set (null
    	// drawable) or the drawable is not a BitmapDrawable.
    	try {
    		((BitmapDrawable)banner.getDrawable()).getBitmap().recycle();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
        // The helper is torn down before the activity itself is destroyed.
        uiHelper.onDestroy();
        super.onDestroy();
    }
    
    ///////////////////////////////////////
    
    
    public void goToContact(View view) {
    	//Go to Contact to info or help
    	Intent intent = new Intent(this, ContactActivity.class);
    	// The contact screen receives the occurrence id under the same key this screen reads.
    	intent.putExtra("occurrence_id", ocorrencia_id);
    	startActivity(intent);
    	
    }
    
    /**
     * The local liked flag stops a repeat vote without a network call; otherwise LikeOccurrence
     * posts the vote with the stored user id.
     */
    public void like(View view) {       
    	//CONTAGEM E VERIFICAÇÃO DE APOIO E DISLIKE DA OCORRÊNCIA
    	if (liked) {
    		//Usuário já apoiou a ocorrência
    		Toast.makeText(OccurrenceActivity.this,
					"Você já apoiou esta ocorrência.",
					Toast.LENGTH_SHORT).show();
    	} else {
    		//Like Occurrence
    		if (connectionDetector.isConnectingToInternet()) {
    			// Constructor order is user id first, then occurrence id.
    			new LikeOccurrence(evtatroSharedPreferences.getString("id", ""), ocorrencia_id).execute();
            } else {
            	// Notify user that required data is not available
            	Toast.makeText(getApplicationContext(),
            			"Conexão inválida. Por favor, conecte-se à uma rede de internet.",
            			Toast.LENGTH_SHORT).show();
            }
    	}
    }
    
    /**
     * Mirror of like for reports: the disliked flag blocks a repeat, otherwise DislikeOccurrence
     * posts it.
     */
    public void dislike(View view) {
    	//CONTAGEM E VERIFICAÇÃO DE APOIO E DISLIKE DA OCORRÊNCIA
    	if (disliked) {
    		//Usuário já denunciou a ocorrência
    		Toast.makeText(OccurrenceActivity.this,
					"Você já denunciou esta ocorrência.",
					Toast.LENGTH_SHORT).show();
    	} else {
    		//Dislike Occurrence
    		if (connectionDetector.isConnectingToInternet()) {
    			// Same argument order as LikeOccurrence: user id, then occurrence id.
    			new DislikeOccurrence(evtatroSharedPreferences.getString("id", ""), ocorrencia_id).execute();
            } else {
            	// Notify user that required data is not available
            	Toast.makeText(getApplicationContext(),
            			"Conexão inválida. Por favor, conecte-se à uma rede de internet.",
            			Toast.LENGTH_SHORT).show();
            }
    	}
    }
    
    
    /**
     * Hands the loaded fields to the editor, with the date already converted to dd/MM/yyyy by
     * LoadOccurrence.
     */
    public void editOccurrence(View view) {
    	Intent intent = new Intent(this, EditOccurrenceActivity.class);
    	intent.putExtra("ocorrencia_id", ocorrencia_id);
    	intent.putExtra("descricao", descricao);
    	intent.putExtra("endereco", endereco);
    	intent.putExtra("latitude", latitude);
    	intent.putExtra("longitude", longitude);
    	intent.putExtra("data", data_ocorrencia);
    	startActivity(intent);
    	// finish() drops this screen from the back stack, so leaving the editor does not return to
    	// the old data.
    	finish();
    }
    
    public void shareWithfacebook() {
    	// Cleared on entry so onResume retries only once; it is set again below if permission is
    	// still missing.
    	if (waitingForPublish) {
        	waitingForPublish = false;
        }
        
        // See if Fb session is open, if not tell user to login and re-try
        if (loggedInWithFacebook) {
        	// Without publish_actions the method requests it and returns; the session callback or
        	// onResume brings control back here once the request ends.
        	if (!fbHasPublishPermission()) {
        		// Ask for publish permissions, cancel pending actions
                waitingForPublish = true;
                fbSession.requestNewPublishPermissions(new Session.NewPermissionsRequest(OccurrenceActivity.this, "publish_actions"));
                return;
            } else {
            	// Fb session OK, so share occurrence
	            if (FacebookDialog.canPresentShareDialog(getApplicationContext(), FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
	            	FacebookDialog shareDialog;
		            // The picture URL is built from imagem only when it is set; both builders
		            // otherwise carry the same link, name, caption and description.
		            if (imagem != null) {
		            	shareDialog = new FacebookDialog.ShareDialogBuilder(OccurrenceActivity.this)
			                .setLink("http://occurrences.example")
			                .setName(titulo)
			                .setPicture("https://media.example/occurrences/" + imagem)
			                .setCaption("Nova Ocorrência de " + categoria + " no #EvtatroApp")
			                .setDescription(descricao)
			                .build();
		            } else {
		            	shareDialog = new FacebookDialog.ShareDialogBuilder(OccurrenceActivity.this)
			                .setLink("http://occurrences.example")
			                .setName(titulo)
			                .setCaption("Nova Ocorrência de " + categoria + " no #EvtatroApp")
			                .setDescription(descricao)
			                .build();
		            }
		            // Tracking the pending call lets onActivityResult match the dialog's result
		            // and pass it to dialogCallback.
		            uiHelper.trackPendingDialogCall(shareDialog.present());
	            } else {
	            	//fallback
	            	Bundle params = new Bundle();
	    			params.putString("name", titulo);
	    			params.putString("caption", "Nova Ocorrência de " + categoria + " no #EvtatroApp");
	    			params.putString("description", descricao);
	    			params.putString("link", "http://occurrences.example");
	    			if (imagem != null) {
	    				params.putString("picture", "https://media.example/occurrences/" + imagem);
	    			}

	    			// The feed dialog posts through the current active session rather than the
	    			// fbSession field.
	    			WebDialog feedDialog = (
	    			    new WebDialog.FeedDialogBuilder(thisActivity, Session.getActiveSession(),
	    			    	params))
	    			    .setOnCompleteListener(new WebDialog.OnCompleteListener() {
	
	    			        @Override
	    			        public void onComplete(Bundle values,
	    			            FacebookException error) {
	    			            // A null error with a post_id means posted; a null error without
	    			            // one means the user pressed Cancel;
	    			            // FacebookOperationCanceledException means the dialog was closed;
	    			            // anything else gets the generic connection message.
	    			            if (error == null) {
	    			                // When the story is posted, echo the success
	    			                final String postId = values.getString("post_id");
	    			                if (postId != null) {
	    			                	Toast.makeText(thisActivity,
	    			                        "Ocorrência compartilhada com sucesso!",
	    			                        Toast.LENGTH_SHORT).show();
	    			                } else {
	    			                    // User clicked the Cancel button
	    			                    Toast.makeText(thisActivity.getApplicationContext(), 
	    			                        "Compartilhamento cancelado.", 
	    			                        Toast.LENGTH_SHORT).show();
	    			                }
	    			            } else if (error instanceof FacebookOperationCanceledException) {
	    			                // User clicked the "x" button
	    			                Toast.makeText(thisActivity.getApplicationContext(),
	    			                    "Compartilhamento cancelado.",
	    			                    Toast.LENGTH_SHORT).show();
	    			            } else {
	    			                // Generic, ex: network error
	    			                Toast.makeText(thisActivity.getApplicationContext(),
	    			                    "Ops! Ocorreu um erro no compartilhamento. Por favor, verifique sua conexão.",
	    			                    Toast.LENGTH_SHORT).show();
	    			            	}
	    			        	}
	    			    	})
	    			    .build();
	    				// The dialog is shown immediately; its result arrives only through the
	    				// listener above.
	    				feedDialog.show();
	            	}
            }
        } else {
        	//call login with facebook
        	fbLoginButton.performClick();
        }
    }
    
    /**
     * Returns false when there is no session; otherwise checks the permissions currently granted
     * to it.
     */
    public boolean fbHasPublishPermission() {
        return fbSession != null && fbSession.getPermissions().contains("publish_actions");
    }
   
    
    //Like Occurrence
    class LikeOccurrence extends AsyncTask<String, String, String> {

        /**
         * Defining Process dialog
         * */
        ProgressDialog progressDialog;
        
        /**
         * Each task instance gets its own parser, so tasks never share one.
         */
        JSONParser jsonParser;
        /**
         * Holds the server's error code, where 0 means success; any parse failure forces it to 1.
         */
        int error;
         
        // url to Like Occurrence
        String urlLikeOccurrence = "https://203.0.113.10/webservice/likeOccurrence.php";
        
        /**
         * These shadow the activity fields of the same names, so inside this task they hold the
         * constructor arguments.
         */
        String ocorrencia_id;
        String usuario_id;
        
        public LikeOccurrence(String usuario_id, String ocorrencia_id) {
          // constructor
        	this.ocorrencia_id = ocorrencia_id;
        	this.usuario_id = usuario_id;
        	jsonParser = new JSONParser();
        }

        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A non-cancelable dialog covers the screen until onPostExecute dismisses it, so the
            // like button cannot be tapped again mid-request.
            progressDialog = new ProgressDialog(thisActivity);
            progressDialog.setMessage("Apoiando ocorrência...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * like in background thread
         * */
        
        @Override
        protected String doInBackground(String... args) {
        	
        	
            String message = null;
        	
          // Building Parameters
            List<NameValuePair> likeParams = new ArrayList<NameValuePair>();
        	likeParams.add(new BasicNameValuePair("id", ocorrencia_id));
        	likeParams.add(new BasicNameValuePair("user_id", usuario_id));

        	// Posts the occurrence id as "id" and the user id as "user_id"; the reply is expected
        	// to carry "message" and "error".
        	JSONObject JSONresponse = jsonParser.makeHttpRequest(urlLikeOccurrence,
                        "POST", likeParams);

        	// A null reply or a missing key lands in the catch, which sets error to 1 and a local
        	// failure message.
        	try {
        		message = JSONresponse.getString("message");
        		error = JSONresponse.getInt("error");
        	} catch (Exception e) {
        		error = 1;
        		message = "Não foi possível apoioar esta ocorrência.";
        	}
        	
        	//après ajout voir mettre à jour liked
        	if (error == 0) {
        		liked = true;
        		thisActivity.runOnUiThread(new Runnable() {
        			@Override
        			public void run() {
        				++apoios;
        				Drawable d = getResources().getDrawable(R.drawable.icon_liked);
                    	likeButton.setImageDrawable(d);
                    	likeCount.setText("(" + apoios + ")");
        			}
        		});
        	}
        	
        	// Either the server's message or the fallback; onPostExecute shows it as a toast in
        	// both cases.
        	return message;

        }  

        /**
         * After completing background task Dismiss the progress dialog
         * **/
        @Override
        protected void onPostExecute(String message) {
        	
            // dismiss the dialog once done
            super.onPostExecute(message);
            progressDialog.dismiss();
            // The toast runs after dismissal, so the user sees the result once the dialog is gone.
            Toast.makeText(thisActivity, message, Toast.LENGTH_SHORT).show();
        }
    	
    }    
    
    //Dislike Occurrence
    class DislikeOccurrence extends AsyncTask<String, String, String> {
    	
        /**
         * Defining Process dialog
         * */
        ProgressDialog progressDialog;
        
        /**
         * One parser per task instance, as in LikeOccurrence.
         */
        JSONParser jsonParser;
        /**
         * Server error code, 0 for success, forced to 1 when the reply cannot be read.
         */
        int error;
         
        // url to Dislike Occurrence
        String urlDislikeOccurrence = "https://203.0.113.10/webservice/dislikeOccurrence.php";
        
        /**
         * Shadow the activity fields; here they are the constructor arguments.
         */
        String ocorrencia_id;
        String usuario_id;
        
        public DislikeOccurrence(String usuario_id, String ocorrencia_id) {
          // constructor
        	this.ocorrencia_id = ocorrencia_id;
        	this.usuario_id = usuario_id;
        	jsonParser = new JSONParser();
        }

        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Non-cancelable dialog blocks another report tap until the request ends.
            progressDialog = new ProgressDialog(thisActivity);
            progressDialog.setMessage("Denunciando ocorrência...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * dislike in background thread
         * */
        
        @Override
        protected String doInBackground(String... args) {
        	
        	
            String message = null;
        	
          // Building Parameters
            List<NameValuePair> likeParams = new ArrayList<NameValuePair>();
        	likeParams.add(new BasicNameValuePair("id", ocorrencia_id));
        	likeParams.add(new BasicNameValuePair("user_id", usuario_id));

        	// Same request shape as the like call, sent to the dislike endpoint.
        	JSONObject JSONresponse = jsonParser.makeHttpRequest(urlDislikeOccurrence,
                        "POST", likeParams);
        	
        	// Null reply or missing keys fall back to error 1 with a local message.
        	try {
        		message = JSONresponse.getString("message");
        		error = JSONresponse.getInt("error");
        	} catch (Exception e) {
        		error = 1;
        		message = "Não foi possível denunciar esta ocorrência.";
        	}
        	
        	//après ajout voir mettre à jour disliked
        	if (error == 0) {
        		// On success the flag blocks further reports and the UI thread bumps the count,
        		// e.g. denuncias 2 shows "(3)".
        		disliked = true;
        		thisActivity.runOnUiThread(new Runnable() {
        			@Override
        			public void run() {
        				++denuncias;
        				Drawable d = getResources().getDrawable(R.drawable.icon_disliked);
        				dislikeButton.setImageDrawable(d);
        				dislikeCount.setText("(" + denuncias + ")");
        			}
        		});
        	}
        	
        	// Becomes the toast text in onPostExecute.
        	return message;

        }  

        /**
         * After completing background task Dismiss the progress dialog
         * **/
        @Override
        protected void onPostExecute(String message) {
        	
            // dismiss the dialog once done
            super.onPostExecute(message);
            progressDialog.dismiss();
            // Shows the server's message or the fallback after the dialog closes.
            Toast.makeText(thisActivity, message, Toast.LENGTH_SHORT).show();
        }
    	
    }
    
    
    class LoadOccurrence extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Non-cancelable dialog stays until onPostExecute, covering the screen while the
            // occurrence loads.
            progressDialog = new ProgressDialog(thisActivity);
            progressDialog.setMessage("Carregando informações...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        
        /**
         * Defining Process dialog
         * */
        ProgressDialog progressDialog;
         
        // JSON parser class
        JSONParser jsonParser = new JSONParser();

        /**
         * Kept as a field so both the success path and the failure path can close the stream.
         */
        InputStream is = null;
        
        /**
         * Holds the decoded banner image between the background download and the UI runnable that
         * shows it.
         */
        Drawable d = null;

        // Login va cherche les ocurrence json objects
        String urlGetOccurrenceById = "https://203.0.113.10/webservice/getOccurrenceById.php";
        
        /**
         * getting the occurrence
         * */
        @Override
        protected String doInBackground(String... args) {
        	// Sends the occurrence id as "id" and the stored user id as "userId", a different key
        	// from the vote requests' "user_id".
        	List<NameValuePair> occurParams = new ArrayList<NameValuePair>();
        	Log.d("OCORRENCIA_ID", ocorrencia_id);
        	occurParams.add(new BasicNameValuePair("id", ocorrencia_id));
        	occurParams.add(new BasicNameValuePair("userId",
                        evtatroSharedPreferences.getString("id", "")));
        	JSONObject JSONgetOccurrenceData = jsonParser.makeHttpRequest(urlGetOccurrenceById,
                        "POST", occurParams);
        	
        	boolean dataLoaded = false;
            
			try {
				Log.d("LOAD OCCURR DATA JSON", JSONgetOccurrenceData.toString());
				JSONObject JSONOccurrence;
				// Accepts two reply shapes: an "occurrences" array, of which only the first
				// element is used, or the occurrence object at the top level; an empty array
				// throws and the load counts as failed.
				if (JSONgetOccurrenceData.has("occurrences")) {
					Log.d("HAS OCCURRENCES", "TRUE");
					JSONArray occurrencesArray = JSONgetOccurrenceData.getJSONArray("occurrences");
					JSONOccurrence = occurrencesArray.getJSONObject(0);
				} else {
					Log.d("HAS OCCURRENCES", "FALSE");
					JSONOccurrence = JSONgetOccurrenceData;
				}
            	// getString throws on any missing key, so one absent field makes the whole load
            	// fail and the "no" path run.
            	usuario_id = JSONOccurrence.getString("usuario_id");
            	categoria = JSONOccurrence.getString("categoria");
            	tipo = JSONOccurrence.getString("tipo");
            	complemento = JSONOccurrence.getString("complemento");
            	titulo = JSONOccurrence.getString("titulo");
            	descricao = JSONOccurrence.getString("descricao");
				imagem = JSONOccurrence.getString("imagem");
				// Reorders yyyy-MM-dd by slicing: index 8 onward is the day, 5 to 7 the month, 0
				// to 4 the year, giving dd/MM/yyyy; anything after the day stays attached to it,
				// and a value shorter than eight characters throws.
				data_ocorrencia = JSONOccurrence.getString("data_ocorrencia");
					// yyyy-MM-dd -> dd/MM/yyyy
					data_ocorrencia = data_ocorrencia.substring(8) + "/" + data_ocorrencia.substring(5, 7) + "/" + data_ocorrencia.substring(0, 4);
				data_cadastro = JSONOccurrence.getString("data_cadastro");
				data_modificacao = JSONOccurrence.getString("data_modificacao");
				status = JSONOccurrence.getString("status");
				endereco = JSONOccurrence.getString("endereco");				
				latitude = JSONOccurrence.getString("latitude");
            	longitude = JSONOccurrence.getString("longitude");
            	Log.d("LATITUDE:", "" + latitude);
            	Log.d("LONGITUDE:", "" + longitude);
            	// getInt also accepts numeric strings from the JSON, so the counts may arrive
            	// quoted.
            	apoios = JSONOccurrence.getInt("apoios");
            	denuncias = JSONOccurrence.getInt("denuncias");
            	
            	// Null or empty becomes 0; any other value goes through getInt, which throws on
            	// non-numeric text and fails the load.
            	if (JSONOccurrence.isNull("criador") || JSONOccurrence.getString("criador").isEmpty()) {
            		criador = 0;
            	} else {
            		criador = JSONOccurrence.getInt("criador");
            	}
            	
            	if (JSONOccurrence.isNull("ja_apoiou") || JSONOccurrence.getString("ja_apoiou").isEmpty()) {
            		ja_apoiou = 0;
            	} else {
            		ja_apoiou = JSONOccurrence.getInt("ja_apoiou");
            	}
            	
            	if (JSONOccurrence.isNull("ja_denunciou") || JSONOccurrence.getString("ja_denunciou").isEmpty()) {
            		ja_denunciou = 0;
            	} else {
            		ja_denunciou = JSONOccurrence.getInt("ja_denunciou");
            	}
            	
            	// Reached only if every field above parsed.
            	dataLoaded = true;
				
			} catch (Exception e) {
				e.printStackTrace();
				dataLoaded = false;
			}
			
			if (dataLoaded) {
				// Views may only be touched on the UI thread, so the parsed fields are pushed
				// there; the title view shows categoria, while titulo goes only to the share
				// paths.
				thisActivity.runOnUiThread(new Runnable() {
					public void run() {
						//post data to occurrence layout
						title.setText(categoria);
						description.setText(descricao);
						date.setText(data_ocorrencia);
						likeCount.setText("(" + apoios + ")");
						dislikeCount.setText("(" + denuncias + ")");
						occurAddress.setText(endereco);
						
						// Mostra botão de edição para os criadores da ocorrência
				       if (criador == 1) {
				        	// Only ever made visible here, never hidden, so non-creators keep
				        	// whatever visibility the layout gives the button.
				        	editButton.setVisibility(Button.VISIBLE);
						}
						
						// Seta a imagem da ocorrência para os usuários que já apoioaram (VERDE)
						if (ja_apoiou == 1) {
							// Server-side flags set the same booleans the vote buttons check, so a
							// user who already voted is refused locally.
							liked = true;
							Drawable d = getResources().getDrawable(R.drawable.icon_liked);
		                    likeButton.setImageDrawable(d);
						}
						
						//Seta a imagem da ocorrência para os usuários que já denunciaram (VERMELHO)
						if (ja_denunciou == 1) {
							disliked = true;
							Drawable d = getResources().getDrawable(R.drawable.icon_disliked);
		                    dislikeButton.setImageDrawable(d);
						}
					}
				});
				
				// The image download is tried only after the occurrence data loaded.
				boolean loadedImg;
				
				// Builds the image URL from imagem and reads it as a stream; any network or decode
				// exception selects the collapse path below.
				try {
					is = (InputStream) new URL("https://media.example/occurrences/" + imagem).getContent();
			            d = Drawable.createFromStream(is, "occur_img");
			            loadedImg = true;
					} catch (Exception e) {
						e.printStackTrace();
						loadedImg = false;
						// On failure the stream is closed if it was opened before the exception.
						if (is != null) {
							try {
								is.close();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
			            }
					}

				if (loadedImg) {
					// Shows the decoded banner on the UI thread; the stream is closed afterwards
					// here, since decoding has already consumed it.
					OccurrenceActivity.this.runOnUiThread(new Runnable() {
						@Override
			        	public void run() {
			            	/** Seta a imagem da ocorrência **/
			            	banner.setImageDrawable(d);
			            	banner.setVisibility(View.VISIBLE);   
						}
					});
					if (is != null) {
		                try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
		            }
				} else {
					// With no image the banner and its background are set GONE so the layout
					// reclaims their space, and the max size is zeroed too.
					OccurrenceActivity.this.runOnUiThread(new Runnable() {
			            public void run() {
			            	/** remove filet layout **/
							bannerBackground.setVisibility(LinearLayout.GONE);
			            	
							/** remove imageview **/
							banner.setVisibility(LinearLayout.GONE);
							banner.setMaxHeight(0);
							banner.setMaxWidth(0);
			            }
			        });
				}
				
				// The "yes" and "no" strings are the only results and select the branch in
				// onPostExecute.
				return "yes";
				
			} else {
				// A failed load uses INVISIBLE rather than GONE, so the banner area keeps its
				// space in the layout.
				OccurrenceActivity.this.runOnUiThread(new Runnable() {
		            public void run() {
		            	/** remove filet layout **/
						bannerBackground.setVisibility(LinearLayout.INVISIBLE);
		            	
						/** remove imageview **/
						banner.setVisibility(LinearLayout.INVISIBLE);
						banner.setMaxHeight(0);
						banner.setMaxWidth(0);
		            }
		        });
				
				// Signals onPostExecute to show the invalid-occurrence message.
				return "no";
			}
			
        }

        /**
         * After completing background task Dismiss the progress dialog
         * **/
        @Override
        protected void onPostExecute(String dataLoaded) {
            // dismiss the dialog
            super.onPostExecute(dataLoaded);
            // Dismissed before branching so the dialog closes whatever the result.
            progressDialog.dismiss();
            // Share listeners are attached only here, after the fields they read have been filled,
            // and are reattached on each load from onStart.
            if(dataLoaded.equals("yes")) {
            	facebookShareBtn.setOnClickListener(new View.OnClickListener() {
	    			
	    			public void onClick(View v) {
	    				shareWithfacebook();
	    			}
	    		});
    			// The Twitter listener receives the field values as they stand now; a later reload
    			// replaces it with a new one.
    			twitterShareBtn.setOnClickListener(new ShareWithTwitterProcess(thisActivity, categoria, tipo, complemento, titulo, descricao, imagem));
            } else if (dataLoaded.equals("no")) {
            	// On failure both share buttons are given listeners that only repeat the
            	// invalid-occurrence message.
            	Toast.makeText(OccurrenceActivity.this,
    					"Esta ocorrência é inválida ou foi deletada.",
    					Toast.LENGTH_SHORT).show();
            	facebookShareBtn.setOnClickListener(new View.OnClickListener() {
	    			
	    			public void onClick(View v) {
	    				Toast.makeText(OccurrenceActivity.this,
	        					"Esta ocorrência é inválida ou foi deletada.",
	        					Toast.LENGTH_SHORT).show();
	    			}
	    			});
    			twitterShareBtn.setOnClickListener(new View.OnClickListener() {
	    			
	    			public void onClick(View v) {
	    				Toast.makeText(OccurrenceActivity.this,
	        					"Esta ocorrência é inválida ou foi deletada.",
	        					Toast.LENGTH_SHORT).show();
	    			}
	    			});
            }
        }
 
    }
}
