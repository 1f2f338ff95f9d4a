/*
 * Builds the environmental category's list screen. onCreate fills the twelve-row list, sets the
 * title, loads the banner ad and sends an analytics screen view. A row tap stores the row text in
 * the category field. A row reading "NADA" opens a complaint dialog, and every other row starts
 * NewOccurrenceActivity with only "categoria" and "tipo". nextStep sends the text typed in the
 * screen's own outros_field as the type. The dialog's handlers read category, dismiss the dialog
 * and send a "complemento" as well. onActivityResult passes a successful result up, and the ad
 * view follows the activity lifecycle.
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

/**
 * One category screen: most rows go straight to NewOccurrenceActivity, and free text can be sent
 * as the type itself, all under request code RESULT_OCCUR_CREATED.
 */
public class EnvironmentalActivity extends Activity{

	/**
	 * Shown as the title, added to the analytics screen name and sent as "categoria" on every
	 * path.
	 */
	public static final String CLASS_CATEGORY = "Ambiental";
	
	/**
	 * Row text goes out as "tipo" as is; for example, tapping "Enchente" starts
	 * NewOccurrenceActivity with tipo "Enchente" and no complement.
	 */
	private String[] options = {"Praia Poluída", "Esgoto Aberto", "Poço artesiano", "Desmatamento", "Deslizamento", "Queimadas",
			"Enchente", "Seca", "Terremoto", "Chuva de Granizo", "Precisando podar árvore", "Lixão irregular"};
	private ListView listView;
	private ArrayAdapter<String> listAdapter;
	ArrayList optionList;
	TextView occurrenceItemTextView, complementItemTextView;
	Dialog dialog;
	/**
	 * category is set on every row tap and read by the dialog handlers; complement is set only by
	 * onComplementChoose.
	 */
	String category, complement;
	AdView mAdView;
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// This layout has an outros_field on the screen itself, which nextStep reads; the
		// education and health screens use a different layout.
		setContentView(R.layout.activity_new_occurrence_category_with_others);
		
		this.listView = (ListView)findViewById(R.id.listView);
		
		this.optionList = new ArrayList();
		this.optionList.addAll(Arrays.asList(options));
		this.listAdapter = new ArrayAdapter<String>(this, R.layout.option_occurrence_row, optionList);
		listView.setAdapter(listAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				onOccurenceItemClick(parent, view, position, id);
			}
		});
		
		TextView category = (TextView) findViewById(R.id.category_title);
		category.setText(CLASS_CATEGORY);
		
		mAdView = (AdView) this.findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);
	    
	    //Google Analytics - app version
 		Tracker t = ((Evtatro) getApplication()).getTracker(
 			Evtatro.TrackerName.APP_TRACKER);
 		t.setScreenName("Selecionando Categoria da Nova Ocorrência - "+CLASS_CATEGORY);
 		t.send(new HitBuilders.AppViewBuilder().build());
	}
	
public void onOccurenceItemClick(AdapterView<?> parent, View view, int position, long id){
		
		occurrenceItemTextView = (TextView) view.findViewById(R.id.rowTextView);
		category = occurrenceItemTextView.getText().toString();
		
		// The comparison is exact and case sensitive, so only a row whose text is precisely "NADA"
		// opens the dialog.
		if(category.equals("NADA")){
			openSuboptionsDialog("NADA");
		}
		else{
			Intent intent = new Intent(this,
					NewOccurrenceActivity.class);
			intent.putExtra("categoria", CLASS_CATEGORY);
			intent.putExtra("tipo", category);
			
			// No "complemento" extra is put on this path, so the child receives none for a direct
			// row pick.
			startActivityForResult(intent, MapActivity.RESULT_OCCUR_CREATED);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		}
	}
	
	/**
	 * Takes a View and sends whatever is typed in the screen's field as "tipo", bypassing the list
	 * and the category field.
	 */
	public void nextStep(View view){
    	EditText others = (EditText) findViewById(R.id.outros_field);
    	
    	Intent intent = new Intent(this,
    			NewOccurrenceActivity.class);
		intent.putExtra("categoria", CLASS_CATEGORY);
		// An empty field is sent as an empty "tipo" string; nothing here checks it.
		intent.putExtra("tipo",others.getText().toString());
		
		startActivityForResult(intent, MapActivity.RESULT_OCCUR_CREATED);
		overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);
	}
	
	/**
	 * A new dialog replaces the field on each call, so the handlers below dismiss the one now
	 * showing.
	 */
	private void openSuboptionsDialog(String suboptionsText){
		this.dialog = new Dialog(this);
		this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.dialog.setContentView(R.layout.roubo_furto_dialog);
		
		ListView listView = (ListView)this.dialog.findViewById(R.id.rouboFurtoComplementListView);
		
		TextView suboptionsTitle = (TextView) this.dialog.findViewById(R.id.suboptions_title);
		suboptionsTitle.setText(suboptionsText);
		
		// The dialog offers these three complaints whichever row opened it.
		String[] options = {"Suja e quebrada",
				"Sem professor", "Sem comida"};
		ArrayList optionsList = new ArrayList();
		optionsList.addAll(Arrays.asList(options));
		ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(this, R.layout.option_occurrence_row, optionsList);
		listView.setAdapter(listAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				onComplementChoose(parent, view, position, id);
			}
		});
		
		// Final so the anonymous click listener can read the field when the button is pressed.
		final EditText other_field = (EditText) dialog.findViewById(R.id.outros_field);
		
		Button nextBtn = (Button) dialog.findViewById(R.id.next_button);
		nextBtn.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v){
	        	Intent intent = new Intent(getApplicationContext(),
	        			NewOccurrenceActivity.class);
				intent.putExtra("categoria", CLASS_CATEGORY);
				// "tipo" is the category field, the row tapped to open this dialog, and the typed
				// text goes as "complemento".
				intent.putExtra("tipo", category);
				intent.putExtra("complemento", other_field.getText().toString());
			    // Dismissed before starting the next screen so it is gone when the user comes
			    // back.
			    dialog.dismiss();
	    	 	startActivityForResult(intent, MapActivity.RESULT_OCCUR_CREATED);
	    		overridePendingTransition(R.anim.slide_in_right,
	    				R.anim.slide_out_left);
	        }		
		});
		
		dialog.show();
		// Back or an outside tap closes the dialog without starting anything.
		dialog.setCancelable(true);
	}
	
	private void onComplementChoose(AdapterView<?> parent, View view, int position, long id){
		
		complementItemTextView = (TextView) view.findViewById(R.id.rowTextView);
		// Reads the tapped complaint's displayed text, which is sent as "complemento" right away.
		complement = complementItemTextView.getText().toString();

		Intent intent = new Intent(EnvironmentalActivity.this,
				NewOccurrenceActivity.class);
		intent.putExtra("categoria", CLASS_CATEGORY);
		intent.putExtra("tipo", category);
		intent.putExtra("complemento", complement);
		
		dialog.dismiss();
		
		startActivityForResult(intent, MapActivity.RESULT_OCCUR_CREATED);
		overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);
	}
	
	public void onBackPressed() {
		
		// No setResult is called, so the caller gets Android's default RESULT_CANCELED.
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		
	}
	
	/**
	 * Only request RESULT_OCCUR_CREATED with RESULT_OK is relayed. The child's "result" string is
	 * passed up unchanged and this screen closes. Any other result leaves this list open.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		case MapActivity.RESULT_OCCUR_CREATED:
			 switch(resultCode){
			    case RESULT_OK:{
			        Intent returnIntent = new Intent();
			        // Only the "result" extra is copied into a new intent, so nothing else from
			        // the child reaches the caller.
			        returnIntent.putExtra("result",data.getStringExtra("result"));
			        setResult(RESULT_OK,returnIntent);
			        finish();
			    }
			 }
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The null checks guard the case where onCreate ended before the ad view was assigned.
		if (mAdView != null) {
			mAdView.resume();
		}
	  }
	  
	  @Override
	  protected void onPause() {
		if (mAdView != null) {
			// Paused before super.onPause, while the activity is still resumed.
			mAdView.pause();
		}
	    super.onPause();
	  }

	  /** Called before the activity is destroyed. */
	  @Override
	  protected void onDestroy() {
		if (mAdView != null) {
			// The ad view is released before super.onDestroy.
			mAdView.destroy();
		}
	    super.onDestroy();
	  }
	
}
