package br.com.evtatro.evtatro;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.location.Location;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.evtatro.evtatro.controllers.Occurrence;
import br.com.evtatro.evtatro.controllers.SendPropuse;
import br.com.evtatro.evtatro.services.ContinueGPSService;
import br.com.evtatro.evtatro.util.AddressAutoCompleteAdapter;
import br.com.evtatro.evtatro.util.ConnectionDetector;
import br.com.evtatro.evtatro.util.CustomInfoWindowAdapter;
import br.com.evtatro.evtatro.util.JSONParser;
import br.com.evtatro.evtatro.util.MapItem;
import br.com.evtatro.evtatro.util.MapItemRenderer;

import com.facebook.Session;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;

import java.net.CookieManager;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tela principal do aplicativo, exibida após o login/cadastro do usuário.
 *
 */
public class MapActivity extends FragmentActivity
    implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    // Eventos do aplicativo
    private GoogleMap googleMap;
    LocationRequest mLocationRequest;
    GoogleApiClient mLocationClient;
    boolean mUpdatesRequested;
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    private static final int MILLISECONDS_PER_SECOND = 1000;
    public static final int UPDATE_INTERVAL_IN_SECONDS = 5;
    private static final long UPDATE_INTERVAL = MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;
    private static final int FASTEST_INTERVAL_IN_SECONDS = 1;
    private static final long FASTEST_INTERVAL = MILLISECONDS_PER_SECOND * FASTEST_INTERVAL_IN_SECONDS;
    boolean alreadyGetUserLocation;
    public Marker userMarker;
    public static final int RESULT_OCCUR_CREATED = 100;
    AutoCompleteTextView searchAddressField;
    public AddressAutoCompleteAdapter autocompleteAdapter;
    Activity thisActivity;
    RelativeLayout miniMenuContainer;
    LinearLayout warnMenu;
    LinearLayout filterMenu;
    LinearLayout configMenu;
    LinearLayout occurrenceMenu;
    LinearLayout propuseMenu;
    LinearLayout newsMenu;
    String selectedCategory;
    boolean isMiniMenuOpened;
    int mNotificationId;
    boolean refreshClockIsStarted;
    boolean recentSetUserMarker;
    AdView mAdView;
    float zoomNumber;

    private static SharedPreferences evtatroSharedPreferences;
    private static SharedPreferences.Editor mEditor;
    ConnectionDetector cd;

    // Configura o agrupador e o renderizador dos itens do mapa
    ClusterManager<MapItem> mClusterManager;
    MapItemRenderer mMapItemRenderer;

    // Indica o id a ser utilizado pelo marcador
    int markerId;

    /**
     * Construtor da tela.
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Interrompe a execução do serviço de GPS.
        try {
            this.stopService(new Intent(this, ContinueGPSService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }

        mNotificationId = 0;
        selectedCategory = null;
        isMiniMenuOpened = false;
        refreshClockIsStarted = false;
        alreadyGetUserLocation = false;
        recentSetUserMarker = false;
        zoomNumber = 15f;
        thisActivity = this;

        // Instancia o objeto para verificar conexão com Internet.
        cd = new ConnectionDetector(thisActivity.getApplicationContext());

        // Instancia o modo de acesso a variáveis em nível de acesso compartilhado do aplicativo.
        evtatroSharedPreferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        mEditor = evtatroSharedPreferences.edit();

        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        if (resultCode != ConnectionResult.SUCCESS) {
            GooglePlayServicesUtil.getErrorDialog(resultCode, this, 0).show();
        } else {
            // Cria um novo googleApiClient.
            mLocationClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();

            mUpdatesRequested = false;

            mLocationRequest = LocationRequest.create();
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            mLocationRequest.setInterval(UPDATE_INTERVAL);
            mLocationRequest.setFastestInterval(FASTEST_INTERVAL);

            setContentView(R.layout.activity_map);
            miniMenuContainer = (RelativeLayout)findViewById(R.id.mini_menu_container);
            configMenu = (LinearLayout)findViewById(R.id.config_menu);
            warnMenu = (LinearLayout)findViewById(R.id.warn_menu);
            filterMenu = (LinearLayout)findViewById(R.id.filter_menu);
            occurrenceMenu = (LinearLayout)findViewById(R.id.occurrence_menu);
            propuseMenu = (LinearLayout)findViewById(R.id.propuse_menu);
            newsMenu = (LinearLayout)findViewById(R.id.news_menu);

            startMap();

            searchAddressField = (AutoCompleteTextView)findViewById(R.id.searchaddress_autocomplete);

            InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchAddressField.getWindowToken(),0);
            searchAddressField.clearFocus();

            autocompleteAdapter = new AddressAutoCompleteAdapter(this, R.layout.option_occurrence_row);
            searchAddressField.setAdapter(autocompleteAdapter);
            searchAddressField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    TextView selectedTextView = (TextView)view.findViewById(R.id.rowTextView);
                    searchAddressField.setText(selectedTextView.getText().toString());
                    CameraUpdate center =
                            CameraUpdateFactory.newLatLngZoom(
                                    autocompleteAdapter.getLatLng(position),
                                    15);
                    googleMap.animateCamera(center);

                    InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchAddressField.getWindowToken(), 0);
                    searchAddressField.clearFocus();
                }
            });

            mAdView = (AdView)findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            // Envia a visualização da tela ao Google Analytics.
            Tracker t = ((Evtatro) getApplication()).getTracker(
                    Evtatro.TrackerName.APP_TRACKER);
            t.setScreenName("Mapa");
            t.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    /**
     * Verifica se o aplicativo já está rodando no mapa. Se não, carrega o mapa e
     * associa a variável googleMap com o mapa.
     */
    @SuppressWarnings("deprecation")
    public void startMap() {
        if (googleMap == null) {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMapCom) {
                    googleMap = googleMapCom;
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    googleMap.getUiSettings().setZoomControlsEnabled(false);
                    googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                        @Override
                        public void onMapLoaded() {
                            mLocationClient.connect();
                        }
                    });
                    googleMap.setInfoWindowAdapter(new CustomInfoWindowAdapter(thisActivity));
                    mClusterManager = new ClusterManager<MapItem>(thisActivity, googleMap);
                    mMapItemRenderer = new MapItemRenderer(thisActivity, googleMap, mClusterManager);
                    mClusterManager.setRenderer(mMapItemRenderer);
                    googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                        @Override
                        public void onCameraChange(CameraPosition cameraPosition) {
                            mMapItemRenderer.setZoom(cameraPosition.zoom);
                            mClusterManager.onCameraChange(cameraPosition);
                        }
                    });
                    googleMap.setOnMarkerClickListener(mClusterManager);
                    googleMap.setOnInfoWindowClickListener(mClusterManager);

                    mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<MapItem>() {
                        @Override
                        public boolean onClusterClick(Cluster<MapItem> mapItemCluster) {
                            return true;
                        }
                    });

                    mClusterManager.setOnClusterItemInfoWindowClickListener(new ClusterManager.OnClusterItemInfoWindowClickListener<MapItem>() {
                        @Override
                        public void onClusterItemInfoWindowClick(MapItem mapItem) {
                            // Caso não seja o marcador inicial com as informações do usuário
                            if (mapItem != null && !mapItem.title.equals("VOCÊ") && (mapItem.title.isEmpty() == false || mapItem.description.isEmpty() == false)) {
                                Intent intent = new Intent(thisActivity, OccurrenceActivity.class);
                                intent.putExtra("occurrence_id", mapItem.occurrenceId);
                                thisActivity.startActivity(intent);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Centraliza o mapa na localização do usuário.
     *
     * @param view botão pressionado
     */
    public void setCenterOnUserLocation(View view) {
        setCenterOnUserLocation();
    }

    /**
     * Centraliza o mapa na localização do usuário.
     *
     */
    public void setCenterOnUserLocation() {
        recentSetUserMarker = true;
        searchAddressField.setText("");
        Location userLocation = LocationServices.FusedLocationApi.getLastLocation(mLocationClient);
        if (userLocation == null) {
            // Ainda não há localização conhecida.
            return;
        }
        float currentLat = (float) userLocation.getLatitude();
        float currentLng = (float) userLocation.getLongitude();

        CameraUpdate center =
                CameraUpdateFactory.newLatLngZoom(new LatLng(currentLat, currentLng), 15);
        googleMap.animateCamera(center);
        setUserMarker(currentLat, currentLng);
    }

    /**
     * Chama a função de adicionar zoom.
     *
     * @param view botão pressionado
     */
    public void addZoom(View view){
        String buttonPressed;
        if (view.getTag().toString().equals("more")){
            buttonPressed = "more";
        }else{
            buttonPressed = "less";
        }
        addZoom(buttonPressed);
    }

    /**
     * Adiciona mais zoom ou menos zoom no mapa, dependendo do parâmetro selecionado na view.
     *
     * @param buttonPressed botão pressionado
     */
    public void addZoom(String buttonPressed){
        CameraUpdate mapZoom;
        if (buttonPressed.equals("more")){
            zoomNumber += 1f;
            mapZoom = CameraUpdateFactory.zoomTo(zoomNumber);
        }else{
            zoomNumber -= 1f;
            mapZoom = CameraUpdateFactory.zoomTo(zoomNumber);
        }

        mMapItemRenderer.setZoom(zoomNumber); // Seta zoom para renderizar as imagens adequadas
        googleMap.animateCamera(mapZoom);
    }

    /**
     * Abre a página (activity) para compartilhar o aplicativo.
     *
     * @param view botão pressionado
     */
    public void openShareActivity(View view) {
        Intent intent = new Intent(this, ShareActivity.class);
        startActivity(intent);
    }

    public void setCenter(LatLng latLng) {
        CameraUpdate center =
                CameraUpdateFactory.newLatLngZoom(new LatLng(latLng.latitude, latLng.longitude), 15);
        googleMap.animateCamera(center);
    }

    /**
     * Adiciona um marcador no mapa representando o usuário, utilizando a latitude e longitude informadas.
     *
     * @param lat latitude
     * @param lng longitude
     */
    public void setUserMarker(float lat, float lng) {
        if (userMarker == null) {
            userMarker = googleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(lat, lng))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_usuario_medium))
                    .title("VOCÊ"));
        } else {
            userMarker.setPosition(new LatLng(lat, lng));
        }
    }

    /**
     * Abre a página (activity) com informações de contato para enviar mensagem, reportar sugestão ou problemas.
     *
     * @param view botão pressionado
     */
    public void contactView(View view) {
        Intent intent = new Intent(this, ContactActivity.class);
        startActivity(intent);
    }

    /**
     * Abre a página (activity) com os Termos de Uso e Política de Privacidade.
     *
     * @param view botão pressionado
     */
    public void termsView(View view) {
        Intent intent = new Intent(this, TermsActivity.class);
        startActivity(intent);
    }

    /**
     * Desloga o usuário do aplicativo, tanto do Facebook quanto do Twitter.
     *
     * @param view botão pressionado
     */
    public void logout(View view) {
        logout();
    }

    /**
     * Desloga o usuário do aplicativo, tanto do Facebook quanto do Twitter.
     *
     */
    public void logout() {
        // Desloga o usuário do Facebook.
        Session session = Session.getActiveSession();
        if (session != null) {
            if (!session.isClosed()) {
                session.closeAndClearTokenInformation();
            }
        } else {
            session = new Session(this);
            Session.setActiveSession(session);
            session.closeAndClearTokenInformation();
        }

        // Remove as preferências do usuário em relação ao usuário existente (se houver)
        mEditor.putBoolean("is_logged_in_with_facebook", false);
        mEditor.putString("oauth_token", "");
        mEditor.putString("oauth_token_secret", "");
        mEditor.putBoolean("is_logged_in_with_twitter", false);
        mEditor.putString("twitter_token", null);
        mEditor.putString("twitter_secret", null);
        mEditor.apply();

        // Remove o cookie salvo no Twitter OAuth
        new WebView(this);
        new CookieManager();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            android.webkit.CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                }
            });
        else
            android.webkit.CookieManager.getInstance().removeAllCookie();

        try {
            stopService(new Intent(this, ContinueGPSService.class));    // Finaliza a execução do GPS quando for chamado o logout.
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Realiza uma chamada para o número telefônico informado.
     *
     * @param view telefone escolhido
     */
    public void callWarn(View view) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + view.getTag().toString()));
        startActivity(callIntent);
    }

    /**
     * Seleciona o tipo de ocorrência que será gerada pelo usuário.
     *
     * @param view ocorrência escolhida
     */
    public void selectOccurrence(View view) {
        String occurrenceTag = view.getTag().toString();

        Class destiny = null;

        if (occurrenceTag.equals("seguranca")) {
            destiny = SecurityActivity.class;
        } else if (occurrenceTag.equals("saude")) {
            destiny = HealthActivity.class;
        } else if (occurrenceTag.equals("transporte")) {
            destiny = TransportActivity.class;
        } else if (occurrenceTag.equals("educacao")) {
            destiny = EducationActivity.class;
        } else if (occurrenceTag.equals("ambiental")) {
            destiny = EnvironmentalActivity.class;
        } else if (occurrenceTag.equals("obras")) {
            destiny = WorkActivity.class;
        } else if (occurrenceTag.equals("drogas")) {
            destiny = DrugActivity.class;
        } else if (occurrenceTag.equals("protestos")) {
            destiny = ProtestActivity.class;
        }

        Intent intent = new Intent(this, destiny);
        startActivityForResult(intent, RESULT_OCCUR_CREATED);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Seleciona a categoria que filtra as ocorrências exibidas no mapa.
     *
     * @param view ocorrência escolhida
     */
    public void selectCategory(View view) {
        selectedCategory = view.getTag().toString();

        if (selectedCategory.equals("Todas")) {
            selectedCategory = null;
        }

        // Reinicia as ocorrências do mapa para que apareça a ocorrência escolhida.
        googleMap.clear();
        mClusterManager.clearItems();
        userMarker = null;
        setCenterOnUserLocation();
        closeMiniMenu();
        new Occurrence(this).cleanOccurrences();
    }

    /**
     * Envia sugestão de uma nova levantada pelo usuário.
     *
     * @param view
     */
    public void sendPropuseMessage(View view) {
        EditText nameField      = (EditText)findViewById(R.id.p_name_field);
        EditText emailField     = (EditText)findViewById(R.id.p_email_field);
        EditText stateField     = (EditText)findViewById(R.id.p_state_field);
        EditText cityField      = (EditText)findViewById(R.id.p_city_field);
        EditText propuseField   = (EditText)findViewById(R.id.p_propuse_field);

        if (nameField.getText().toString().isEmpty() || emailField.getText().toString().isEmpty() || propuseField.getText().toString().isEmpty()) {
            Toast.makeText(this, "Por favor, preencha todos os campos obrigatórios.", Toast.LENGTH_SHORT).show();
        } else {
            if(cd.isConnectingToInternet()){
                new SendPropuse(this,
                        nameField.getText().toString(),
                        emailField.getText().toString(),
                        stateField.getText().toString(),
                        cityField.getText().toString(),
                        propuseField.getText().toString()).execute();
                nameField.setText("");
                emailField.setText("");
                stateField.setText("");
                cityField.setText("");
                propuseField.setText("");
            } else {
                Toast.makeText(thisActivity, "Conexão inválida. Por favor, conecte-se à uma rede de internet.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Abre a página do desenvolvedor.
     *
     * @param view
     */
    public void openAlamoWEBSite(View view) {
        String url = "http://www.developer-site.example";
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    /**
     * Atualiza as ocorrências manualmente.
     *
     * @param view
     */
    public void refreshOccurrences(View view) {
        if(cd.isConnectingToInternet()){
            new getOccurrences(thisActivity, googleMap.getProjection().getVisibleRegion()).execute();
            Toast.makeText(thisActivity, "Atualizando...", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(thisActivity, "Conexão inválida. Por favor, conecte-se à uma rede de internet.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Abre a página de números a serem chamados em um alerta.
     *
     * @param view
     */
    public void openActivityWarnNumbers(View view) {
        Intent intent = new Intent(this, WarnNumbersActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * AS SEGUINTES FUNÇÕES CONTROLAM OS EVENTOS DO GOOGLE PLAY SERVICES & GPS
     */

    /**
     * Indica a mudança de localização do usuário.
     */
    @Override
    public void onLocationChanged(Location location) {
        final float currentLat = (float) location.getLatitude();
        final float currentLng = (float) location.getLongitude();

        // Atualiza a posição do ícone do usuário.
        userMarker.setPosition(new LatLng(currentLat, currentLng));

        // Caso o botão de uma nova localização não foi pressionado pelo usuário.
        if (!recentSetUserMarker) {
            // Verifica se está no BOUND (tela/limites de latitude e longitude do mapa).
            if(cd.isConnectingToInternet()){
                new getOccurrences(thisActivity, googleMap.getProjection().getVisibleRegion()).execute();
            } else {
                Toast.makeText(thisActivity, "Conexão inválida. Por favor, conecte-se à uma rede de internet.", Toast.LENGTH_SHORT).show();
            }
            // Atualiza a localização do usuário a cada x tempo.
            if(refreshClockIsStarted == false){
                refreshClockIsStarted = true;
                runnable.run();
            }
        } else {
            recentSetUserMarker = false;
        }
    }

    /**
     * Cria a conexão com o Google Play Services na localização do usuário.
     *
     * @param dataBundle
     */
    @Override
    public void onConnected(Bundle dataBundle) {
        if (mUpdatesRequested) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, mLocationRequest, this);
        }
        if (!alreadyGetUserLocation) {
            setCenterOnUserLocation();
            googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    mMapItemRenderer.setZoom(cameraPosition.zoom);
                    if (alreadyGetUserLocation) {
                        // Verifica se está no BOUND (tela/limites de latitude e longitude do mapa).
                        if(cd.isConnectingToInternet()){
                            new getOccurrences(thisActivity, googleMap.getProjection().getVisibleRegion()).execute();
                        } else {
                            Toast.makeText(thisActivity, "Conexão inválida. Por favor, conecte-se à uma rede de internet.", Toast.LENGTH_SHORT).show();
                        }

                    }
                    mClusterManager.onCameraChange(cameraPosition);
                }
            });
            alreadyGetUserLocation = true;
        }
    }

    /**
     * Indica a falha na conexão com o Google Play Services.
     *
     * @param connectionResult
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, "Erro de Conexão: " + connectionResult.getErrorCode(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Indica a desconexão, em razão da perda de conexão com a Internet ou erro.
     *
     * @param flag
     */
    @Override
    public void onConnectionSuspended(int flag) {
        Toast.makeText(this, "Desconectado. Por favor, reconecte.", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Decide what to do based on the original request code
        switch (requestCode) {
            case CONNECTION_FAILURE_RESOLUTION_REQUEST:
                // O problema de conexão foi resolvido: conecta de novo.
                if (resultCode == Activity.RESULT_OK) {
                    mLocationClient.connect();
                }
                break;
            case RESULT_OCCUR_CREATED: {
                switch (resultCode) {
                    case Activity.RESULT_OK: {
                        // Diminui o mini-menu.
                        closeMiniMenu();

                        // Retorna uma mensagem com os detalhes do evento cadastrado.
                        Toast.makeText(getApplicationContext(), "Ocorrência cadastrada com sucesso!", Toast.LENGTH_SHORT).show();

                        // Recupera a ocorrência recém-cadastrada no SQLite.
                        Occurrence newOccur = new Occurrence(getApplicationContext()).getNewOccurrence();

                        // Retrieve data in the intent
                        String resultData = data.getStringExtra("result");
                        String[] categoryAndTypeArray = resultData.split("&", -1);
                        int iconId = returnOccurrenceIcon(categoryAndTypeArray[0], categoryAndTypeArray[1]);

                        MapItem newMapItem = new MapItem(newOccur.ocorrencia_id, newOccur.latitude, newOccur.longitude, iconId, newOccur.titulo, newOccur.descricao + " - Mais Detalhes");
                        mClusterManager.addItem(newMapItem);
                        mClusterManager.cluster();

                        setCenter(new LatLng(newOccur.latitude, newOccur.longitude));

                        newOccur.close();

                        break;
                    }
                }
            }
        }
    }

    /**
     * AS SEGUINTES FUNÇÕES CONTROLAM OS CICLOS DE VIDA DA ATIVIDADE
     */


    /**
     * Pausa a Atividade de Mapa, salvando as preferências.
     */
    @Override
    protected void onPause() {
        mEditor = evtatroSharedPreferences.edit();
        mEditor.putBoolean("KEY_UPDATES_ON", mUpdatesRequested);
        mEditor.apply();
        if (mAdView != null) {
            mAdView.pause();
        }


        // Verifica se o usuário está logado no Facebook ou no Twitter.
        if (evtatroSharedPreferences.getBoolean("is_logged_in_with_facebook", false)
            || evtatroSharedPreferences.getBoolean("is_logged_in_with_twitter", false)) {
            startService(new Intent(this, ContinueGPSService.class));
        }
        super.onPause();
    }

    /**
     * Desconecta ou para tudo.
     */
    @Override
    public void onDestroy() {
        handler.removeCallbacks(runnable);
        if (mLocationClient != null) {
            mLocationClient.disconnect();
        }
        if (mAdView != null) {
            mAdView.destroy();
        }
        try {
            stopService(new Intent(this, ContinueGPSService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Verifica se o usuário está logado no Facebook ou no Twitter.
        if (evtatroSharedPreferences.getBoolean("is_logged_in_with_facebook", false)
            || evtatroSharedPreferences.getBoolean("is_logged_in_with_twitter", false)) {
            startService(new Intent(this, ContinueGPSService.class));
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            stopService(new Intent(this, ContinueGPSService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sem o Google Play Services, onCreate não montou a tela.
        if (searchAddressField == null) {
            return;
        }

        // Oculta o teclado.
        InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchAddressField.getWindowToken(),0);
        searchAddressField.clearFocus();

        if (evtatroSharedPreferences.contains("KEY_UPDATES_ON")) {
            mUpdatesRequested = evtatroSharedPreferences.getBoolean("KEY_UPDATES_ON", false);
        } else {
            mEditor = evtatroSharedPreferences.edit();
            mEditor.putBoolean("KEY_UPDATES_ON", false);
            mEditor.apply();
        }

        if (googleMap == null) {
            startMap();
        }

        if (evtatroSharedPreferences.getBoolean("EDITED_OCCURRENCE", false)) {
            SharedPreferences.Editor editor = evtatroSharedPreferences.edit();
            editor.putBoolean("EDITED_OCCURRENCE", false);
            editor.apply();
            // Reinicia as ocorrências do mapa para que apareçam com os dados atualizados.
            googleMap.clear();
            mClusterManager.clearItems();
            userMarker = null;
            setCenterOnUserLocation();
            closeMiniMenu();
            new Occurrence(this).cleanOccurrences();
        }

        if (mAdView != null) {
            mAdView.resume();
        }
    }

    /**
     * FUNÇÕES VOLTADAS AO MINI-MENU
     */

    /**
     * Expressa o menu de configurações.
     *
     * @param view
     */
    public void openConfigMenu(View view) {
        if (isMiniMenuOpened == false) {
            miniMenuContainer.setVisibility(View.VISIBLE);
            isMiniMenuOpened = true;
        }

        warnMenu.setVisibility(View.INVISIBLE);
        filterMenu.setVisibility(View.INVISIBLE);
        occurrenceMenu.setVisibility(View.INVISIBLE);
        propuseMenu.setVisibility(View.INVISIBLE);
        newsMenu.setVisibility(View.INVISIBLE);
        configMenu.setVisibility(View.VISIBLE);
    }

    /**
     * Expressa o menu de alertas.
     *
     * @param view
     */
    public void openWarnMenu(View view) {
        if (isMiniMenuOpened == false) {
            miniMenuContainer.setVisibility(View.VISIBLE);
            isMiniMenuOpened = true;
        }

        configMenu.setVisibility(View.INVISIBLE);
        filterMenu.setVisibility(View.INVISIBLE);
        occurrenceMenu.setVisibility(View.INVISIBLE);
        propuseMenu.setVisibility(View.INVISIBLE);
        newsMenu.setVisibility(View.INVISIBLE);
        warnMenu.setVisibility(View.VISIBLE);
    }

    /**
     * Expressa o menu de filtros.
     *
     * @param view
     */
    public void openFilterMenu(View view) {
        if (isMiniMenuOpened == false) {
            miniMenuContainer.setVisibility(View.VISIBLE);
            isMiniMenuOpened = true;
        }

        configMenu.setVisibility(View.INVISIBLE);
        warnMenu.setVisibility(View.INVISIBLE);
        occurrenceMenu.setVisibility(View.INVISIBLE);
        propuseMenu.setVisibility(View.INVISIBLE);
        newsMenu.setVisibility(View.INVISIBLE);
        filterMenu.setVisibility(View.VISIBLE);
    }

    /**
     * Expressa o menu de levantar.
     *
     * @param view
     */
    public void openPropuseMenu(View view) {
        if (isMiniMenuOpened == false) {
            miniMenuContainer.setVisibility(View.VISIBLE);
            isMiniMenuOpened = true;
        }

        configMenu.setVisibility(View.INVISIBLE);
        warnMenu.setVisibility(View.INVISIBLE);
        filterMenu.setVisibility(View.INVISIBLE);
        occurrenceMenu.setVisibility(View.INVISIBLE);
        newsMenu.setVisibility(View.INVISIBLE);
        propuseMenu.setVisibility(View.VISIBLE);
    }

    /**
     * Expressa o menu de feeds.
     *
     * @param view
     */
    public void openNewsMenu(View view) {
        if (isMiniMenuOpened == false) {
            miniMenuContainer.setVisibility(View.VISIBLE);
            isMiniMenuOpened = true;
        }

        configMenu.setVisibility(View.INVISIBLE);
        warnMenu.setVisibility(View.INVISIBLE);
        filterMenu.setVisibility(View.INVISIBLE);
        occurrenceMenu.setVisibility(View.INVISIBLE);
        propuseMenu.setVisibility(View.INVISIBLE);
        newsMenu.setVisibility(View.VISIBLE);
    }


    /**
     * Expressa o menu de ocorrência.
     *
     * @param view
     */
    public void openOccurrenceMenu(View view) {
        if (isMiniMenuOpened == false) {
            miniMenuContainer.setVisibility(View.VISIBLE);
            isMiniMenuOpened = true;
        }

        configMenu.setVisibility(View.INVISIBLE);
        warnMenu.setVisibility(View.INVISIBLE);
        filterMenu.setVisibility(View.INVISIBLE);
        propuseMenu.setVisibility(View.INVISIBLE);
        newsMenu.setVisibility(View.INVISIBLE);
        occurrenceMenu.setVisibility(View.VISIBLE);
    }

    /**
     * Fecha o mini-menu.
     *
     * @param view
     */
    public void closeMiniMenu(View view) {
        closeMiniMenu();
    }

    /**
     * Fecha o mini-menu.
     *
     */
    public void closeMiniMenu() {
        configMenu.setVisibility(View.INVISIBLE);
        warnMenu.setVisibility(View.INVISIBLE);
        filterMenu.setVisibility(View.INVISIBLE);
        occurrenceMenu.setVisibility(View.INVISIBLE);
        propuseMenu.setVisibility(View.INVISIBLE);
        newsMenu.setVisibility(View.INVISIBLE);
        miniMenuContainer.setVisibility(View.INVISIBLE);
        isMiniMenuOpened = false;
    }

    /**
     * Retorna uma imagem para a ocorrência.
     *
     */
    public int returnOccurrenceIcon(String category, String type) {
        int ret = R.mipmap.icon_security2;
        if (category.equals("Segurança")) {
            if (type.equals("Homofobia"))
                ret = R.mipmap.icon_lgbt;
        } else if (category.equals("Saúde")) {
            if (type.equals("Pessoa com Dengue"))
                ret = R.mipmap.icon_dengue;
            else
                ret = R.mipmap.icon_health2;
        } else if (category.equals("Transporte")) {
            ret = R.mipmap.icon_transport2;
        } else if (category.equals("Educação")) {
            ret = R.mipmap.icon_education2;
        } else if (category.equals("Obras")) {
            ret = R.mipmap.icon_works2;
        } else if (category.equals("Ambiental")) {
            ret = R.mipmap.icon_environmental2;
        } else if (category.equals("Uso de Drogas")) {
            ret = R.mipmap.icon_drugs2;
        } else if (category.equals("Protestos e Manifestações")) {
            ret = R.mipmap.icon_protest2;
        }
        return ret;
    }

    /**
     * Abre a página (activity) para visualizar as minhas ocorrências
     *
     * @param view botão pressionado
     */
    public void myOccurrences(View view) {
        Intent intent = new Intent(this, MyOccurrencesActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }


    /**
     * Abre a lista de ocorrências da categoria escolhida no menu de feeds.
     *
     * @param view botão pressionado, com a categoria na tag
     */
    public void openOccurrenceList(View view) {
        Intent intent = new Intent(this, OccurrenceListActivity.class);
        intent.putExtra("category", view.getTag().toString());
        startActivity(intent);
    }

    /**
     * RUNNABLE para rodar a cada x tempo para atualizar a localização do usuário nas ocorrências
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, MILLISECONDS_PER_SECOND * 60 * 10); // executa o request a cada 10 minutos.
            if(cd.isConnectingToInternet()) {
                new getOccurrences(thisActivity, googleMap.getProjection().getVisibleRegion()).execute();
            } else {
                Toast.makeText(thisActivity, "Conexão inválida. Por favor, conecte-se à uma rede de internet.", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Busca no web service as ocorrências da região visível do mapa e as adiciona ao mapa.
     */
    class getOccurrences extends AsyncTask<String, String, String> {

        // Variaveis usadas para a requisição ao web service sobre a ocorrência.
        Context mContext;
        List<NameValuePair> getOccurParams = new ArrayList<NameValuePair>();
        String urlGetOccur = "https://203.0.113.10/webservice/getOccurrences.php";
        VisibleRegion visibleRegion;
        JSONArray occurrences;

        public getOccurrences(Context context, VisibleRegion visibleRegionCom) {
            visibleRegion = visibleRegionCom;
            mContext = context;
        }

        // Monta os parâmetros da requisição com os limites visíveis do mapa.
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            getOccurParams.add(new BasicNameValuePair("far_left_lat", "" + visibleRegion.farLeft.latitude + ""));
            getOccurParams.add(new BasicNameValuePair("far_left_lng", "" + visibleRegion.farLeft.longitude + ""));
            getOccurParams.add(new BasicNameValuePair("near_right_lat", "" + visibleRegion.nearRight.latitude + ""));
            getOccurParams.add(new BasicNameValuePair("near_right_lng", "" + visibleRegion.nearRight.longitude + ""));
            if (selectedCategory != null) {
                getOccurParams.add(new BasicNameValuePair("category", selectedCategory + ""));
            }
        }

        @Override
        protected String doInBackground(String... args) {

            // Cria um objeto para fazer o post/get das informações
            JSONParser jsonParser = new JSONParser();
            JSONObject json = jsonParser.makeHttpRequest(
                    urlGetOccur, "POST", getOccurParams);

            try {
                this.occurrences = json.getJSONArray("occurrences");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        /**
         * Após completar a(s) tarefa(s) em background, você pode atualizar a UI
         * do usuário nesse método.
         * **/
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (this.occurrences != null && this.occurrences.length() > 0) {
                boolean haveSecurityOccur = false;
                Occurrence occurrencesSaved = new Occurrence(thisActivity.getApplicationContext());
                for (int i = 0; i < this.occurrences.length(); i++) {
                    JSONObject occurObj = null;
                    try {
                        occurObj = this.occurrences.getJSONObject(i);
                        // Verifica se a ocorrência existe no SQLite
                        if (!occurrencesSaved.verifyIfExistsByOccurrenceId(occurObj.getString("id"))) {
                            // Recupera as informações JSON e cria uma nova ocorrência no SQLite
                            Occurrence occurDAO = new Occurrence(thisActivity.getApplicationContext(), occurObj);
                            int iconId = returnOccurrenceIcon(occurObj.getString("categoria"), occurObj.getString("tipo"));
                            MapItem newMapItem = new MapItem(occurDAO.ocorrencia_id, occurDAO.latitude, occurDAO.longitude, iconId, occurDAO.titulo, occurDAO.descricao + " - Mais detalhes");
                            mClusterManager.addItem(newMapItem);
                            mClusterManager.cluster();
                            occurDAO.setVisible();

                            if (occurDAO.categoria.equals("Segurança")) {
                                haveSecurityOccur = true;
                            }
                            occurDAO.close();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                occurrencesSaved.close();
                if (haveSecurityOccur) {
                    NotificationManager mNotifyMgr = (NotificationManager)getSystemService(Activity.NOTIFICATION_SERVICE);
                    if (mNotificationId >= 1) {
                        mNotifyMgr.cancel(mNotificationId);
                    }
                    Intent notifyIntent = new Intent(thisActivity, MapActivity.class);
                    notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    notifyIntent.setAction(Intent.ACTION_MAIN);
                    notifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    PendingIntent pendingIntent = PendingIntent.getActivity(thisActivity, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    mNotificationId++;
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(thisActivity)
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
}
