/*
 * Shows the signed-in user's own occurrences by posting the stored user id to a web service
 * whenever the screen resumes with a connection. GetMyOccurrences fills two parallel lists in the
 * background, with descriptions and ids at the same index. Its onPostExecute binds the
 * descriptions to the ListView. Tapping a row looks up the id at that position and opens
 * OccurrenceActivity. An empty or failed reply shows a toast and closes the screen instead of
 * showing an empty list.
 */
package br.com.evtatro.evtatro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.evtatro.evtatro.util.ConnectionDetector;
import br.com.evtatro.evtatro.util.JSONParser;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyOccurrencesActivity extends Activity {
	Activity thisActivity;
	/**
	 * Row descriptions, index-aligned with occurrencesIdList; GetMyOccurrences replaces both lists
	 * only when the reply has at least one item.
	 */
	ArrayList occurrList;
	ArrayList occurrencesIdList;
	TextView occurrenceItemTextView;
	ListView listMyOccurrencesView;
	ArrayAdapter<String> listAdapter;

	// SharedPreferences
	SharedPreferences evtatroSharedPreferences;
	/**
	 * Read once in onCreate; it is an empty string when no "id" was saved under MyPref, and that
	 * value is still posted and used in the screen name.
	 */
	String userId;
	ConnectionDetector connectionDetector;

	// AdMob
	AdView mAdView;

	public void onOccurenceItemClick(AdapterView<?> parent, View view,
			int position, long id) {

		Intent intent = new Intent(this.thisActivity, OccurrenceActivity.class);
		// The position maps straight into occurrencesIdList because the adapter was built from
		// occurrList in the same order; tapping the third row sends the id stored at index 2.
		intent.putExtra("occurrence_id", occurrencesIdList.get(position)
				.toString());
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.thisActivity = this;
		evtatroSharedPreferences = getApplicationContext().getSharedPreferences(
				"MyPref", MODE_PRIVATE);

		userId = evtatroSharedPreferences.getString("id", "");
		connectionDetector = new ConnectionDetector(this
				.getApplicationContext());

		setContentView(R.layout.activity_my_occurrences);

		listMyOccurrencesView = (ListView) findViewById(R.id.listView);
		listMyOccurrencesView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						onOccurenceItemClick(parent, view, position, id);

					}
				});

		// AdMob - View
		mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		// Google Analytics
		Tracker t = ((Evtatro) getApplication())
				.getTracker(Evtatro.TrackerName.APP_TRACKER);
		t.setScreenName("Minhas Ocorrências - " + userId);

		t.send(new HitBuilders.AppViewBuilder().build());
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, not only the first, so coming back from OccurrenceActivity reloads
		// the list; without a connection the last bound list stays on screen.
		if (connectionDetector.isConnectingToInternet()) {
			new GetMyOccurrences().execute();
		} else {
			Toast.makeText(this.thisActivity,
					"Conexão inválida. Por favor, conecte-se à uma rede de internet.",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	class GetMyOccurrences extends AsyncTask<String, String, String> {
		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = new ProgressDialog(thisActivity);
			progressDialog.setMessage("Obtendo suas ocorrências...");
			progressDialog.setIndeterminate(false);
			// Not cancelable, so the user waits for onPostExecute, the only place the dialog is
			// dismissed.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			JSONParser jsonParser = new JSONParser();
			List<NameValuePair> getOccurParams = new ArrayList<NameValuePair>();

			getOccurParams.add(new BasicNameValuePair("user_id", userId));

			JSONObject result = jsonParser.makeHttpRequest(
					"https://203.0.113.10/webservice/getMyOccurrences.php",
					"POST", getOccurParams);

			// Three outcomes: "no" for an empty array, "yes" once at least one item exists, and
			// "error" when anything inside the try throws.
			String resultString = "no";

			try {
				// A null reply, or one without an "occurrences" array, throws here and lands in
				// the catch.
				JSONArray occurrences = result.getJSONArray("occurrences");

				if (occurrences.length() > 0) {
					resultString = "yes";

					// Fresh lists replace the earlier ones, so a reload on resume does not append
					// duplicate rows.
					occurrList = new ArrayList();
					occurrencesIdList = new ArrayList();

					for (int i = 0; i < occurrences.length(); i++) {
						occurrList.add(i, occurrences.getJSONObject(i)
								.getString("descricao"));
						occurrencesIdList.add(i,
								occurrences.getJSONObject(i)
										.getString("id"));
					}
				}

			} catch (Exception e) {
				// Sem resposta (falha de conexão) ou resposta sem os campos esperados.
				e.printStackTrace();
				// Lists filled partway before the exception are never bound, because onPostExecute
				// closes the screen on "error".
				resultString = "error";
			}

			return resultString;
		}

		@Override
		protected void onPostExecute(String resultString) {
			super.onPostExecute(resultString);
			progressDialog.dismiss();

			// Both failure cases end the screen with the same slide-back animation as
			// onBackPressed, so an empty result never shows a blank list.
			if (resultString.equals("no") || resultString.equals("error")) {
				Toast.makeText(thisActivity,
						resultString.equals("no") ? "Você não registrou nenhuma ocorrência por enquanto."
								: "Não foi possível obter suas ocorrências. Por favor, tente novamente.",
						Toast.LENGTH_LONG).show();
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);

			} else {
				// Every row uses the security row layout, with the description placed in its
				// R.id.label view.
				listAdapter = new ArrayAdapter<String>(thisActivity,
						R.layout.security_occurrence_row, R.id.label,
						occurrList);

				listMyOccurrencesView.setAdapter(listAdapter);
			}
		}
	}
}
