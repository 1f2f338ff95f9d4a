/*
 * Shows a splash screen that moves to login only when both internet and GPS are available.
 * onCreate checks each, shows an alert for any that fails, and calls goToLogin only if both pass.
 * onResume repeats the checks on later resumes, so a user who enables the missing service and
 * returns moves on. continueToLogin carries the combined result between the two checks, and
 * checked skips the first onResume, which directly follows onCreate's own checks. goToLogin runs a
 * background thread that waits about three seconds, starts LoginActivity and finishes this
 * activity.
 */
package br.com.evtatro.evtatro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import br.com.evtatro.evtatro.util.AlertDialogManager;
import br.com.evtatro.evtatro.util.ConnectionDetector;

public class MainActivity extends FragmentActivity {

	boolean tutorialIsDone;
	Activity thisActivity;
	AlertDialogManager alert = new AlertDialogManager();
	// Connection detector class
	private ConnectionDetector cd;
	/**
	 * Set by the internet check, then cleared if GPS is off, so it is true only when both pass.
	 */
	boolean continueToLogin = true;
	LocationManager locationManager;
	/**
	 * False until the first onResume, which sets it and skips checks that onCreate has just run.
	 */
	boolean checked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.splash_screen);

		thisActivity = this;
		

		cd = new ConnectionDetector(getApplicationContext());

		if (!cd.isConnectingToInternet()) {
			alert.showAlertDialog(this,
					"Problema com conexão com Internet",
					"Por favor, conecte-se à Internet.", false);
			continueToLogin = false;
			
		}
		else{
			continueToLogin = true;
		}

		locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);

		// When GPS is on, the flag keeps the internet check's value; only a failing GPS check
		// changes it.
		if (locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			// continueToLogin keeps the internet check's result.
		} else {
			alert.showAlertDialog(this,
					"Problema com conexão com o GPS",
					"Por favor, ative o GPS.", false);
			continueToLogin = false;
		}
		
		if(continueToLogin){
			goToLogin();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Only resumes after the first repeat the checks, for example after returning from
		// enabling GPS.
		if(checked){
			cd = new ConnectionDetector(getApplicationContext());

			if (!cd.isConnectingToInternet()) {
				alert.showAlertDialog(this,
						"Problema com conexão com Internet",
						"Por favor, conecte-se à Internet.", false);
				continueToLogin = false;
				
			}
			else{
				continueToLogin = true;
			}

			locationManager = (LocationManager) this
					.getSystemService(Context.LOCATION_SERVICE);

			if (locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				// continueToLogin keeps the internet check's result.
			} else {
				alert.showAlertDialog(this,
						"Problema com conexão com o GPS",
						"Por favor, ative o GPS.", false);
				continueToLogin = false;
			}
			
			if(continueToLogin){
				goToLogin();
			}
		}
		else{
			checked = true;
		}
	}

	public void goToLogin() {
		
		// Set to true just before the thread starts, so its check below opens LoginActivity.
		tutorialIsDone = true;
		
		final int splashTimer = 3000;

		// Thread to exhibit a splash screen
		Thread splashTimer_t = new Thread() {
			public void run() {
				try {
					int i = 0;
					// Sleeps in 100 ms steps until 3000 ms pass: 30 sleeps in all.
					while (i < splashTimer) {
						sleep(100);
						i = i + 100;
					}
					Intent intent;
					if (tutorialIsDone == true) {
						intent = new Intent(thisActivity,
								LoginActivity.class);
					} else {
						intent = new Intent(thisActivity,
								TutorialActivity.class);
					}
					startActivity(intent);
				} catch (InterruptedException e) {
					Intent intent;
					if (tutorialIsDone == true) {
						intent = new Intent(thisActivity,
								LoginActivity.class);
					} else {
						intent = new Intent(thisActivity,
								TutorialActivity.class);
					}
					startActivity(intent);
				} finally {
					// Runs on both paths, so the splash screen is finished and not left behind the
					// next screen.
					finish();
				}
			}
		};
		splashTimer_t.start();
	}
}
