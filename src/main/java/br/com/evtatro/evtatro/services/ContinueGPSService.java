/*
 * Background service that keeps receiving GPS updates and checks each new position against the web
 * service. It asks for a minimum of one minute and 100 m between updates. Each update starts a
 * GetOccurrences task that requests occurrences inside a box reaching AROUND degrees on every side
 * of the position. If any returned occurrence has category "Segurança", onPostExecute posts a
 * notification with sound that opens MapActivity. Updates are registered in onCreate and removed
 * in onDestroy. mNotificationId is shared by all tasks and lets each new alert replace the
 * previous one.
 */
package br.com.evtatro.evtatro.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import br.com.evtatro.evtatro.MapActivity;
import br.com.evtatro.evtatro.R;
import br.com.evtatro.evtatro.util.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mantém o GPS ligado enquanto o mapa não está visível e avisa o usuário de ocorrências de
 * Segurança perto das novas posições.
 */
public class ContinueGPSService extends Service implements LocationListener {

    private static final long MIN_TIME = 1000 * 60;   // 1 minuto entre atualizações
    private static final float MIN_DISTANCE = 100;    // 100 metros entre atualizações
    private static final double AROUND = 0.01;        // graus ao redor da posição (cerca de 1 km)
    LocationManager locationManager;
    /**
     * Id of the last alert posted, where 0 means none yet. It is incremented before each notify,
     * so ids run 1, 2, 3.
     */
    int mNotificationId;

    @Override
    public IBinder onBind(Intent intent) {
        // Meant to be started, not bound. Returning null refuses any bind request.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationId = 0;
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // No Looper is passed, so callbacks arrive on the main thread's looper. That is where
        // onLocationChanged starts its AsyncTask.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME, MIN_DISTANCE, this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after its process is killed.
        // onCreate then runs again and registers for updates anew.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Removes this listener, so the LocationManager stops delivering updates to a stopped
        // service.
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        // One request per update. Tasks are independent and can overlap when responses are slow.
        new GetOccurrences(location).execute();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * Busca no web service as ocorrências ao redor da posição e avisa se houver alguma de Segurança.
     */
    class GetOccurrences extends AsyncTask<String, String, Boolean> {

        String urlGetOccur = "https://203.0.113.10/webservice/getOccurrences.php";
        List<NameValuePair> getOccurParams = new ArrayList<NameValuePair>();

        public GetOccurrences(Location location) {
            // far_left is the north-west corner and near_right the south-east one. At latitude
            // -23.55, longitude -46.63 the box runs from (-23.54, -46.64) to (-23.56, -46.62).
            getOccurParams.add(new BasicNameValuePair("far_left_lat", "" + (location.getLatitude() + AROUND)));
            getOccurParams.add(new BasicNameValuePair("far_left_lng", "" + (location.getLongitude() - AROUND)));
            getOccurParams.add(new BasicNameValuePair("near_right_lat", "" + (location.getLatitude() - AROUND)));
            getOccurParams.add(new BasicNameValuePair("near_right_lng", "" + (location.getLongitude() + AROUND)));
        }

        @Override
        protected Boolean doInBackground(String... args) {
            JSONObject json = new JSONParser().makeHttpRequest(urlGetOccur, "POST", getOccurParams);
            try {
                JSONArray occurrences = json.getJSONArray("occurrences");
                for (int i = 0; i < occurrences.length(); i++) {
                    // Returns at the first match, because only whether a security occurrence
                    // exists matters. A missing "categoria" or "occurrences" key ends the scan
                    // through the catch and yields false.
                    if (occurrences.getJSONObject(i).getString("categoria").equals("Segurança")) {
                        return true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean haveSecurityOccur) {
            if (haveSecurityOccur) {
                NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Cancels the previous alert so only the newest security notification remains. The
                // first alert skips this because no id has been used yet.
                if (mNotificationId >= 1) {
                    mNotifyMgr.cancel(mNotificationId);
                }
                Intent notifyIntent = new Intent(ContinueGPSService.this, MapActivity.class);
                // NEW_TASK is needed to start an activity from a service context. CLEAR_TOP with
                // SINGLE_TOP reuses an existing MapActivity instead of stacking a new one.
                notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                notifyIntent.setAction(Intent.ACTION_MAIN);
                notifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                // Request code 0 with FLAG_UPDATE_CURRENT means every alert shares one
                // PendingIntent, updated in place.
                PendingIntent pendingIntent = PendingIntent.getActivity(ContinueGPSService.this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                mNotificationId++;
                // setAutoCancel removes the notification once the user taps it.
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ContinueGPSService.this)
                        .setSmallIcon(R.drawable.icon_security)
                        .setContentTitle("Atenção!")
                        .setContentText("Há uma ocorrência de Segurança perto de você!")
                        .setContentIntent(pendingIntent)
                        .setSound(alarmSound)
                        .setAutoCancel(true);
                mNotifyMgr.notify(mNotificationId, mBuilder.build());
            }
        }
    }
}
