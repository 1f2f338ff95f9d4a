/*
 * Application object shared by every screen. On start it copies the Twitter consumer key and
 * secret from string resources into the "MyPref" preferences, where the Twitter processes read
 * them. getTracker lazily creates one Google Analytics tracker per TrackerName and caches it, so
 * repeated calls from the activities reuse the same instance.
 */
package br.com.evtatro.evtatro;

import android.app.Application;
import android.content.SharedPreferences;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * Aplicação: guarda as chaves do Twitter nas preferências e entrega os rastreadores do Google
 * Analytics usados pelas telas.
 */
public class Evtatro extends Application {

    public enum TrackerName {
        APP_TRACKER
    }

    /**
     * Filled only by getTracker. The method is synchronized, so two concurrent first calls cannot
     * create two trackers for the same name.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    @Override
    public void onCreate() {
        super.onCreate();

        // Chaves lidas por LoginWithTwitterProcess e ShareWithTwitterProcess.
        SharedPreferences.Editor mEditor = getSharedPreferences("MyPref", MODE_PRIVATE).edit();
        mEditor.putString("CONSUMER_KEY", getString(R.string.twitter_consumer_key));
        mEditor.putString("CONSUMER_SECRET", getString(R.string.twitter_consumer_secret));
        mEditor.apply();
    }

    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            Tracker t = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
            mTrackers.put(trackerId, t);
        }
        return mTrackers.get(trackerId);
    }
}
