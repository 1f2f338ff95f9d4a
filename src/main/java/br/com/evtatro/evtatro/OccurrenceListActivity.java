/*
 * Lists the occurrences of the one category passed in the launching intent under "category".
 * onCreate picks a row layout for that category and then starts LoadCategoryOccurrences. That task
 * posts the category to a web service and appends ids and descriptions to two parallel lists. Its
 * onPostExecute binds the descriptions with the chosen layout and wires row taps, which look up
 * the id at the same position and open OccurrenceActivity. The task runs once per activity
 * instance, and onDestroy dismisses its progress dialog so the dialog does not outlive the screen.
 */
package br.com.evtatro.evtatro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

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

public class OccurrenceListActivity extends Activity {
	Activity thisActivity;
	/**
	 * Parallel to occurrencesDescriptions: the entry at index i is the id of the row that shows
	 * description i.
	 */
	ArrayList<String> occurrencesIds;
	ArrayList<String> occurrencesDescriptions;
	ArrayAdapter<String> listAdapter;
	ListView listView;
	int layoutId;
	String category;
	LoadCategoryOccurrences loadCategoryOccurrences;
	SharedPreferences evtatroSharedPreferences;

	// AdMob
	AdView mAdView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getLayoutId calls equals on this value, so the extra must be present.
		category = getIntent().getStringExtra("category");
		Log.d("CATEGORIA QUE CHEGOU", category);

		evtatroSharedPreferences = getApplicationContext()
				.getSharedPreferences("MyPref", MODE_PRIVATE);

		this.thisActivity = this;
		setContentView(R.layout.activity_occurrence_list);

		listView = (ListView) findViewById(R.id.list_view);

		occurrencesIds = new ArrayList<String>();
		occurrencesDescriptions = new ArrayList<String>();

		// Must run before the task starts, since the adapter built in onPostExecute reads
		// layoutId.
		getLayoutId();

		// AdMob - View
		mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		// Kept in a field so onDestroy can reach the task's progress dialog.
		loadCategoryOccurrences = new LoadCategoryOccurrences();
		loadCategoryOccurrences.execute();

		// Using Google Analytics
		Tracker t = ((Evtatro) getApplication())
				.getTracker(Evtatro.TrackerName.APP_TRACKER);
		t.setScreenName("Lista de Ocorrências - " + category);

		t.send(new HitBuilders.AppViewBuilder().build());
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mAdView != null) {
			mAdView.resume();
		}
	}

	@Override
	protected void onPause() {
		if (mAdView != null) {
			mAdView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// A janela de carregamento não sobrevive à tela.
		if (loadCategoryOccurrences.progressDialog != null) {
			loadCategoryOccurrences.progressDialog.dismiss();
		}
		if (mAdView != null) {
			mAdView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Maps the category label to its row layout by exact, case-sensitive match. For example,
	 * "Saúde" picks health_occurrence_row, and any unlisted label falls back to the security row.
	 */
	public void getLayoutId() {
		if (category.equals("Segurança")) {
			layoutId = R.layout.security_occurrence_row;
		} else if (category.equals("Saúde")) {
			layoutId = R.layout.health_occurrence_row;
		} else if (category.equals("Transporte")) {
			layoutId = R.layout.transport_occurrence_row;
		} else if (category.equals("Ambiental")) {
			layoutId = R.layout.environmental_occurrence_row;
		} else if (category.equals("Obras")) {
			layoutId = R.layout.work_occurrence_row;
		} else if (category.equals("Educação")) {
			layoutId = R.layout.education_occurrence_row;
		} else {
			layoutId = R.layout.security_occurrence_row;
		}
	}

	public void onOccurenceClick(AdapterView<?> parent, View view,
			int position, long id) {

		// The position indexes occurrencesIds directly because the adapter was built from
		// occurrencesDescriptions in the same order.
		String occurrenceId = occurrencesIds.get(position);
		Intent intent = new Intent(OccurrenceListActivity.this,
				OccurrenceActivity.class);
		intent.putExtra("occurrence_id", occurrenceId);
		startActivity(intent);
	}

	class LoadCategoryOccurrences extends AsyncTask<String, String, String> {
		String urlGetCategoryOccurrences = "https://203.0.113.10/webservice/getOccurrencesByCategory.php";
		/**
		 * A field of the task, so each new task instance starts with an empty parameter list.
		 */
		List<NameValuePair> occurParams = new ArrayList<NameValuePair>();
		ProgressDialog progressDialog;
		JSONParser jsonParser = new JSONParser();
		JSONObject data;

		public LoadCategoryOccurrences() {

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = new ProgressDialog(thisActivity);
			progressDialog.setMessage("Carregando ocorrências...");
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			occurParams.add(new BasicNameValuePair("category", category));
			data = jsonParser.makeHttpRequest(urlGetCategoryOccurrences,
					"POST", occurParams);

			try {
				// A null reply, or one without an "occurrences" array, throws here and the task
				// reports "error".
				JSONArray occurrencesArray = data.getJSONArray("occurrences");
				// Items are appended to the activity's lists, which start empty in onCreate; if a
				// later item lacks "id" or "descricao", the items before it stay in the lists.
				for (int i = 0; i < occurrencesArray.length(); i++) {
					occurrencesIds
							.add(occurrencesArray.getJSONObject(i).getString(
									"id"));
					occurrencesDescriptions.add(occurrencesArray
							.getJSONObject(i).getString("descricao"));
				}
			} catch (Exception e) {
				// Sem resposta (falha de conexão) ou resposta sem os campos esperados.
				return "error";
			}

			// Reaching this point means the reply parsed; an empty array gives "no".
			if (!occurrencesDescriptions.isEmpty()) {
				return "yes";
			}

			return "no";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Failures only show a toast and leave the screen open with nothing bound and no click
			// listener.
			if (result.equals("no") || result.equals("error")) {
				progressDialog.dismiss();
				Toast.makeText(thisActivity,
						result.equals("no") ? "Nenhuma ocorrência a ser exibida."
								: "Não foi possível carregar as ocorrências. Por favor, tente novamente.",
						Toast.LENGTH_SHORT).show();
			} else {
				// onPostExecute already runs on the UI thread, so runOnUiThread runs the Runnable
				// at once and the adapter is set before the dialog is dismissed below.
				thisActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listAdapter = new ArrayAdapter<String>(thisActivity,
								layoutId, R.id.label, occurrencesDescriptions);

						listView.setAdapter(listAdapter);
						// The click listener is attached only here, after the lists hold data.
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								onOccurenceClick(parent, view, position, id);

							}
						});
					}
				});

				progressDialog.dismiss();
			}
		}
	}
}
