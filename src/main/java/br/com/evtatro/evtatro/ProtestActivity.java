/*
 * Lets the user pick the type of a new protest occurrence and hands it to NewOccurrenceActivity
 * under "categoria", fixed to the protest category, and "tipo". A row tap uses the tapped row's
 * text as the type, while nextStep uses the free text in outros_field. A row whose text is "NADA"
 * opens a dialog of complements that adds "complemento" to the same kind of intent. Each path
 * starts NewOccurrenceActivity for a result with MapActivity.RESULT_OCCUR_CREATED.
 * onActivityResult passes a successful creation's "result" extra back to this screen's caller and
 * closes this screen.
 */
package br.com.evtatro.evtatro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Arrays;

public class ProtestActivity extends Activity {
	public static final String CLASS_CATEGORY = "Protestos e Manifestações";
	private ListView listView;
	private ArrayAdapter<String> listAdapter;
	/**
	 * Order here is the row order, and each label is sent as "tipo" when its row is tapped.
	 */
	private String[] options = { "Impeachment", "Protesto Apartidário",
			"Manifestação Ideológica", "Luta de Classe Trabalhadora",
			"Manifestação Partidária" };
	ArrayList optionList;
	TextView occurrenceItemTextView;
	TextView complementItemTextView;
	/**
	 * Set on each row tap and reused by the complement dialog, so the dialog's intents carry the
	 * type that opened it.
	 */
	String category;
	String complement;
	/**
	 * Held in a field so onComplementChoose, outside openSuboptionsDialog, can dismiss it.
	 */
	Dialog dialog;

	// AdMob
	AdView mAdView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_new_occurrence_category_with_others);
		listView = (ListView) findViewById(R.id.listView);

		optionList = new ArrayList();
		// Copies the array into an ArrayList, so the adapter gets its own list rather than a view
		// of options.
		optionList.addAll(Arrays.asList(options));

		listAdapter = new ArrayAdapter<String>(this,
				R.layout.option_occurrence_row, optionList);

		listView.setAdapter(listAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onOccurenceItemClick(parent, view, position, id);
			}
		});

		TextView categoryTitle = (TextView) findViewById(R.id.category_title);
		categoryTitle.setText("Protestos e Manifestações");

		// AdMob
		mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		// Using Google Analytics
		Tracker t = ((Evtatro) getApplication())
				.getTracker(Evtatro.TrackerName.APP_TRACKER);
		t.setScreenName("Selecionando Categoria da Nova Ocorrência - Protestos e Manifestações");

		t.send(new HitBuilders.AppViewBuilder().build());
	}

	public void onOccurenceItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The type comes from the row's displayed text, not from options[position]; a tap on the
		// first row gives "Impeachment".
		occurrenceItemTextView = (TextView) view.findViewById(R.id.rowTextView);
		category = occurrenceItemTextView.getText().toString();
		if (category.equals("NADA")) {
			openSuboptionsDialog("NADA");
		} else {
			Intent intent = new Intent(this, NewOccurrenceActivity.class);
			intent.putExtra("categoria", "Protestos e Manifestações");
			intent.putExtra("tipo", category);
			// MapActivity.RESULT_OCCUR_CREATED serves as the request code, which onActivityResult
			// matches.
			startActivityForResult(intent, MapActivity.RESULT_OCCUR_CREATED);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		}
	}

	/**
	 * Takes the type from outros_field in the activity layout; an empty field sends an empty
	 * string as "tipo" with no complement.
	 */
	public void nextStep(View view) {
		EditText others = (EditText) findViewById(R.id.outros_field);
		Intent intent = new Intent(this, NewOccurrenceActivity.class);
		intent.putExtra("categoria", "Protestos e Manifestações");
		intent.putExtra("tipo", others.getText().toString());
		startActivityForResult(intent, MapActivity.RESULT_OCCUR_CREATED);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * suboptionsText only sets the dialog title; the complement choices are the fixed list below.
	 */
	private void openSuboptionsDialog(String suboptionsText) {
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.roubo_furto_dialog);

		// This local listView shadows the field, so the activity's own list and adapter are left
		// untouched.
		final ListView listView = (ListView) dialog
				.findViewById(R.id.rouboFurtoComplementListView);

		TextView suboptionsTitle = (TextView) dialog
				.findViewById(R.id.suboptions_title);

		suboptionsTitle.setText(suboptionsText);

		String[] options = { "Celular", "Carro", "Moto", "Caminhão", "Estepe" };

		ArrayList optionsList = new ArrayList();
		optionsList.addAll(Arrays.asList(options));

		ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(this,
				R.layout.option_occurrence_row, optionsList);

		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onComplementChoose(parent, view, position, id);
			}
		});

		final EditText other_field = (EditText) dialog
				.findViewById(R.id.outros_field);

		// The Next button sends the typed complement, while a row tap in onComplementChoose sends
		// the row text; both dismiss the dialog before starting the next screen.
		Button nextBtn = (Button) dialog.findViewById(R.id.next_button);
		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						NewOccurrenceActivity.class);
				intent.putExtra("categoria", "Protestos e Manifestações");
				intent.putExtra("tipo", category);
				intent.putExtra("complemento", other_field.getText().toString());
				dialog.dismiss();
				startActivityForResult(intent, MapActivity.RESULT_OCCUR_CREATED);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
		});
		dialog.show();
		// Back closes the dialog without sending anything, and category keeps the last tapped
		// value.
		dialog.setCancelable(true);
	}

	private void onComplementChoose(AdapterView<?> parent, View view,
			int position, long id) {
		// Here view is a row of the dialog's list, so the complement is that row's text, such as
		// "Moto".
		complementItemTextView = (TextView) view.findViewById(R.id.rowTextView);
		complement = complementItemTextView.getText().toString();

		Intent intent = new Intent(this, NewOccurrenceActivity.class);
		intent.putExtra("categoria", "Protestos e Manifestações");
		intent.putExtra("tipo", category);
		intent.putExtra("complemento", complement);
		dialog.dismiss();
		startActivityForResult(intent, MapActivity.RESULT_OCCUR_CREATED);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case MapActivity.RESULT_OCCUR_CREATED:
			switch (resultCode) {
			case Activity.RESULT_OK:
				Intent returnIntent = new Intent();
				// Only the "result" extra is copied, and data must be non-null whenever RESULT_OK
				// comes back.
				returnIntent.putExtra("result", data.getStringExtra("result"));
				// Passing RESULT_OK up lets this screen's caller react as if it had started
				// NewOccurrenceActivity itself; any other result code leaves this screen open for
				// another choice.
				setResult(Activity.RESULT_OK, returnIntent);
				finish();
				break;
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The ad view is resumed here, paused in onPause and destroyed in onDestroy along with the
		// activity.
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
		if (mAdView != null) {
			mAdView.destroy();
		}
		super.onDestroy();
	}
}
