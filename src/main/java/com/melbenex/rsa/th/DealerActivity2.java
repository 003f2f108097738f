/*
 * Shows dealers as clustered markers on a map centred on the device's location, and opens a search
 * screen or a detail screen for a dealer. onCreate asks for the map asynchronously and registers a
 * connectivity receiver. Each onResume rebuilds the action bar, checks location providers,
 * registers for updates and then loads or redraws dealers. A background task fills the dealer
 * lists, and those lists feed the markers, the search screen and the detail lookup. Markers need
 * both gmap and a filled lstDealerAnnotation, so whichever of onMapReady or the task's
 * onPostExecute finishes second draws them.
 */
package com.melbenex.rsa.th;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.map.MapClusterItem;
import com.melbenex.rsa.th.map.MapClusterRenderer;
import com.melbenex.rsa.th.polaris.DealerAnnotation;
import com.melbenex.rsa.th.utilities.ConstantsUtil;
import com.melbenex.rsa.th.utilities.FontManager;
import com.melbenex.rsa.th.utilities.HelperUtil;
import com.melbenex.rsa.th.utilities.ObjHolder;
import com.melbenex.rsa.th.utilities.SharedPreferencesUtil;
import com.melbenex.rsa.th.utilities.Utils;
import com.sybevo.polaris.Annotation;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class DealerActivity2 extends SherlockFragmentActivity implements OnMapReadyCallback, LocationListener {
    public static final String TAG = "[RSA_TH]" + DealerActivity2.class.getSimpleName();
    private ImageView absBack = null;
    private ImageButton absSearch = null;
    private ImageButton absClose = null;
    private View actionBarView = null;
    private ProgressBar absProgressBar = null;
    private TextView absTitle = null;
    private LocationManager locationManager = null;
    /**
     * Latest fix from onLocationChanged; stays null until the first fix, and the camera moves that
     * depend on it do nothing or fail until then.
     */
    private LatLng currentPoint = null;
    private Handler handlerRunOnFirstFix = null;
    private Runnable updateMapRunnable;
    private AsyncTask<Context, Void, String> getDealerAnotationsTask = null;
    /**
     * An empty list means the dealers have not loaded yet, and loadDealerToMap then starts a new
     * load on the next onResume.
     */
    private ArrayList<Annotation> lstDealerAnnotation = new ArrayList<Annotation>();
    private ArrayList<DealerAnnotation> lstDealerVOForSearch = new ArrayList<DealerAnnotation>();
    /**
     * While true, updateMapRunnable recentres on the device; opening the search screen clears it.
     */
    private boolean runOnFirstTime = true;
    private AlertDialog locationSettingDialog = null;
    private boolean isGPSOn;
    boolean isNetworkOn;
    boolean isPassiveOn;
    private GoogleMap gmap;
    private ClusterManager<MapClusterItem> mClusterManager;
    private MapClusterRenderer clusterRenderer;
    /**
     * Zoom used for the current-point and selected-dealer moves; a first fix uses 11 and a search
     * result uses 15.
     */
    private final int mapZoomLevel = 12;
    private int dealerSelectedIndex = 0;
    /**
     * Set when an info window is tapped, just before the detail screen opens; the next onResume
     * recentres on that dealer and clears it again.
     */
    private DealerAnnotation dealerAnnoSelected = null;
    private String dealerData;
    /**
     * Parsed dealer map; the info window handler looks entries up by the E6 latitude string
     * followed by the E6 longitude string.
     */
    private HashMap<String, DealerAnnotation> hashDealerAnnotations;
    private class GetDealerAnnotationsAsync extends AsyncTask<Context, Void, String> {
        private Context context;
        private final String COMPLETE = "COMPLETED";
        private final String FAIL = "FAIL";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the load, so the spinner shows while the request is in
            // flight.
            setDisplayAbsProgressBar(true);
        }

        @Override
        protected String doInBackground(Context... params) {
            Log.d(TAG, "Device registering with Gateway");
            // The context is stored, but the load itself runs on the activity's own methods.
            this.context = params[0];
            String result = FAIL;
            // Any exception leaves result as FAIL, so onPostExecute never sees null.
            try {
            	if( getDealerAnnotations() ) {
                    result = COMPLETE;
                } else {
                    result = FAIL;
                }
            } catch (Exception e) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Markers are redrawn only after a successful load; on FAIL the map keeps whatever it
            // had.
            if (result.equals(COMPLETE)) {
                setAnnotations();
            }
            // The camera recentres and the spinner hides whatever the result was, and search is
            // offered afterwards.
            moveToCurrentPoint();
            setDisplayAbsProgressBar(false);
            setDisplayAbsSearchButton(true);
            setDisplayAbsCloseButton(false);
        }
    }
    /**
     * Makes sure only the first usable fix moves the camera to zoom 11; later fixes just update
     * currentPoint.
     */
    private boolean isMoveCamera = false;
    //for network
    private Intent intentNetworkState = null;
    BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every branch keeps the newest connectivity broadcast in intentNetworkState, whether
            // the lost flag matched the stored one or not.
            final boolean isNetworkLost = intent.getBooleanExtra(
                    ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            if(intentNetworkState == null) {
                intentNetworkState = intent;
            }
            else if(intentNetworkState.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false) == isNetworkLost) {
                intentNetworkState = intent;
            }
            else {
                //Network just changed state
                intentNetworkState = intent;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dealer);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady is called later on the main thread; until then gmap and mClusterManager are
        // null.
        mapFragment.getMapAsync(this);

        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);//when connection is changed filter will receive intent and broadcast to broadcast receiver
        // Registered for the whole lifetime of the activity and unregistered in onDestroy.
        registerReceiver(networkStateReceiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The action bar views must exist before the async task's callbacks toggle the spinner and
        // the search and close buttons.
        initView();
        setBestProvider();
        // Only builds the Handler and Runnable once; later resumes reuse them.
        runOnFirstFix();
        loadDealerToMap();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Pairs with the requestLocationUpdates calls made on each onResume, so updates stop
            // while the screen is hidden; a failure here is ignored.
            locationManager.removeUpdates(this);
        }
        catch (Exception e) {
        }
    }

    private void initView() {
        initActionBar();
    }

    private void runOnFirstFix() {
        if (handlerRunOnFirstFix == null) {
            handlerRunOnFirstFix = new Handler();
        }

        if (updateMapRunnable == null) {
            updateMapRunnable = new Runnable() {

                @Override
                public void run() {
                    // Moves the camera on the first run only, as long as search has not been
                    // opened.
                    if (runOnFirstTime) {
                        moveToCurrentPoint();
                        runOnFirstTime = false;
                    }
                }
            };
        }
    }

    private void loadDealerToMap() {
        // Four cases, checked in order: no data yet, so start a load; a dealer was just opened in
        // the detail screen; a dealer was chosen on the search screen; or just redraw all dealers.
        if (lstDealerAnnotation.size() == 0) {
        	// Clearing the search choice means a fresh load always shows every dealer rather than
        	// a stale selection.
        	ObjHolder.dealerAnnoFromSearchDealerFragment = null;
            // A running load is cancelled first, so two tasks never write the lists at once.
            cancleGetDealerAnnotationsTask();
            //load dealer can be time intensive, so load by async task
            getDealerAnotationsTask = new GetDealerAnnotationsAsync();
            getDealerAnotationsTask.execute(this);
        } else if (dealerAnnoSelected != null) {
            // When the cluster manager holds a single item the map is showing a search result, so
            // close is offered instead of search.
            if (mClusterManager.getAlgorithm().getItems().size() == 1) {
                setDisplayAbsSearchButton(false);
                setDisplayAbsCloseButton(true);
            } else {
                setDisplayAbsSearchButton(true);
                setDisplayAbsCloseButton(false);
            }

            // Coordinates are stored as integer strings in millionths of a degree; for example
            // "13756331" / 1E6 gives 13.756331.
            int lat = Integer.parseInt(dealerAnnoSelected.getLat());
            int lng = Integer.parseInt(dealerAnnoSelected.getLon());
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(lat / 1E6, lng / 1E6), mapZoomLevel);
            gmap.animateCamera(cameraUpdate);
            dealerAnnoSelected = null;
        }
        //this bolck handle when user select dealer from the search dealear 
        else if (ObjHolder.dealerAnnoFromSearchDealerFragment != null) {
            setDisplayAbsSearchButton(false);
            setDisplayAbsCloseButton(true);
            // Removes all dealer markers, so only the chosen dealer is shown.
            gmap.clear();
            mClusterManager.clearItems();
            int lat = Integer.parseInt(ObjHolder.dealerAnnoFromSearchDealerFragment.getLat());
            int lng = Integer.parseInt(ObjHolder.dealerAnnoFromSearchDealerFragment.getLon());
            final LatLng tmpLatLng = new LatLng(lat / 1E6, lng / 1E6);
            Log.i("Marker Log:", tmpLatLng.latitude+", "+tmpLatLng.longitude);
            // Stored for later; getDealerIndex gives 0 when no loaded dealer has this title and
            // position.
            dealerSelectedIndex = getDealerIndex(ObjHolder.dealerAnnoFromSearchDealerFragment.getTitle(), tmpLatLng);
            // A renderer with info display on is used for the single search result.
            setRenderer(true);

            final MapClusterItem offsetItem = new MapClusterItem(tmpLatLng.latitude, tmpLatLng.longitude, ObjHolder.dealerAnnoFromSearchDealerFragment.getTitle(), "");
            mClusterManager.addItem(offsetItem);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(tmpLatLng, 15);
            gmap.animateCamera(cameraUpdate);
        } else {
            moveToCurrentPoint();
            setDisplayAbsSearchButton(true);
            setAnnotations();
        }
    }

    public void setDisplayAbsSearchButton(boolean isShow) {
        // The view fields are null until initActionBar has run, and a call made before that does
        // nothing; the same holds for the other visibility setters below.
        if (absSearch != null) {
            if (isShow) {
                absSearch.setVisibility(View.VISIBLE);
            } else {
                absSearch.setVisibility(View.GONE);
            }
        }
    }

    public void setDisplayAbsCloseButton(boolean isShow) {
        if (absClose != null) {
            if (isShow) {
                absClose.setVisibility(View.VISIBLE);
            } else {
                absClose.setVisibility(View.GONE);
            }
        }
    }

    public void setDisplayAbsProgressBar(boolean isShow) {
        if (absProgressBar != null) {
            if (isShow) {
                absProgressBar.setVisibility(View.VISIBLE);
            } else {
                absProgressBar.setVisibility(View.GONE);
            }
        }
    }

    public void setDisplayAbsBackButton(boolean isShowBackButton) {
        if (absBack != null) {
            if (isShowBackButton) {
                absBack.setVisibility(View.VISIBLE);
            } else {
                absBack.setVisibility(View.GONE);
            }
        }
    }
    //setting title on action bar
    public void setActionBarTitle(String text) {
        if (absTitle != null)
            absTitle.setText(text);

        // Both branches set the same colour, and the home title also drops any shader on its
        // paint.
        if (text.equals(this.getResources().getString(R.string.abs_home))) {
            absTitle.getPaint().setShader(null);
            absTitle.setTextColor(getResources().getColor(R.color.home_title));
        }else{
            absTitle.setTextColor(getResources().getColor(R.color.home_title));
        }

        String _langCode = SharedPreferencesUtil.getSelectedLanguage(this);
        int fontSize = 0;
        // English titles are 16sp and all other languages 25sp, for example a Thai selection gives
        // 25.
        if(_langCode.equals(ConstantsUtil.LANGUAGE_CODE.ENGLISH.toString())) {
            fontSize = 16;
        }else {
            fontSize = 25;
        }
        absTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        absTitle.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_57_CONDENSED(this));
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setBackgroundDrawable(null);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setIcon(null);
        actionBar.setLogo(null);
        actionBar.setStackedBackgroundDrawable(null);
        // Only the custom view is shown, so the title, progress bar and buttons all come from
        // abs_layout.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.abs_layout);
        actionBarView = actionBar.getCustomView();
        absTitle = (TextView) actionBarView.findViewById(R.id.absTitle);
        setActionBarTitle(this.getResources().getString(R.string.abs_dealer_search));
        absProgressBar = (ProgressBar) actionBarView.findViewById(R.id.absProgressBar);
        absBack = (ImageView) actionBarView.findViewById(R.id.absBack);
        absBack.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Tints the back arrow grey while it is pressed; any other action, including a
                // move, clears the tint.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    absBack.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                } else {
                    absBack.setColorFilter(null);
                }
                // Returning false lets the event go on to the click listener below.
                return false;
            }
        });
        absBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                HelperUtil.hideKeyboard(DealerActivity2.this, v);
                // Hides the soft keyboard before leaving, so it does not stay open over the
                // previous screen.
                onBackPressed();
            }
        });

        setDisplayAbsBackButton(true);
        setDisplayAbsSearchButton(false);
        setDisplayAbsCloseButton(false);

        absSearch = (ImageButton) actionBarView.findViewById(R.id.absSearch);
        absSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goToSearchDealerFragment();
                // Stops the first-fix runnable from moving the camera after returning from search.
                runOnFirstTime = false;
            }
        });

        absClose = (ImageButton) actionBarView.findViewById(R.id.absClose);
        absClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaves the single search-result view and redraws every dealer with info display
                // off.
                ObjHolder.dealerAnnoFromSearchDealerFragment = null;
                setDisplayAbsSearchButton(true);
                setDisplayAbsCloseButton(false);
                setAnnotations();
            }
        });
    }

    private void moveToCurrentPoint() {
        // Does nothing until both a fix and the map exist.
        if (currentPoint != null && gmap != null) {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(currentPoint, mapZoomLevel);
            gmap.animateCamera(cameraUpdate);
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onLocationChanged(Location location) {
        currentPoint = new LatLng(location.getLatitude(), location.getLongitude());

        try {
            // When the map is not ready, gmap is null and the exception is caught, so the fix is
            // only stored and isMoveCamera stays false; the next fix tries again.
            gmap.setMyLocationEnabled(true);
            if (!isMoveCamera) {
                // The first camera move uses zoom 11, a little wider than mapZoomLevel.
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(currentPoint, 11);
                gmap.animateCamera(cameraUpdate);
                isMoveCamera = true;
            }
        } catch (Exception e) {
        }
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

    private void openLocationSettingMenu() {
        Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(myIntent);
    }

    private void setBestProvider() {
        // Reads whether each provider is enabled on every resume, so a change made in system
        // settings is picked up on return.
        isGPSOn = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        isPassiveOn = locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
        isNetworkOn = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (!isGPSOn) {
            Log.d(TAG, "GPS is not on!!!!");

            // The dialog is built once and reused; it cannot be cancelled, so the user must choose
            // skip or open settings.
            if (locationSettingDialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(DealerActivity2.this);
                builder.setMessage(R.string.dialog_gps_setting_desc)
                        .setTitle(R.string.dialog_gps_setting_title)
                        .setCancelable(false)
                        .setNegativeButton(R.string.skip, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        openLocationSettingMenu();
                        dialog.dismiss();
                    }
                });

                locationSettingDialog = builder.create();
            }
            // Keeps a second resume from showing the same dialog again while it is already up.
            if (!locationSettingDialog.isShowing()) {
                locationSettingDialog.show();
            }
        }
        // Registration runs whether GPS is on or not; network and passive providers can still give
        // fixes.
        registerListener();
    }

    private void registerListener() {
        // On Android 6.0 and later, if neither coarse nor fine location is granted, no updates are
        // requested.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // The permission screen opens only when the stored result is not PERMISSION_GRANTED.
            if (SharedPreferencesUtil.getLocationPermissionResult(getApplicationContext()) != ConstantsUtil.PERMISSION_GRANTED) {
                Intent permissionActivity = new Intent(DealerActivity2.this, PermissionActivity.class);
                permissionActivity.putExtra(ConstantsUtil.REQUEST_PERMISSION, ConstantsUtil.REQUEST_LOCATION_PERMISSION);
                startActivity(permissionActivity);
            }
        } else {
            if (isGPSOn) {
                // A minimum time and distance of 0 ask each enabled provider for every update, and
                // each one calls onLocationChanged.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
            }
            if (isNetworkOn) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
            }
            if (isPassiveOn) {
                locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, this);
            }
        }
    }

    //loads dealers from the web service, falling back to the bundled asset file
    private boolean getDealerAnnotations() {
        // Runs on the background thread. Fields are replaced only after parsing succeeds, so a
        // failure leaves the earlier lists in place.
        boolean success = false;
        try {
            ArrayList<Annotation> tmpDealerAnnotation = new ArrayList<Annotation>();
            ArrayList<DealerAnnotation> tmpDealerVOForSearch = new ArrayList<DealerAnnotation>();
            try {
                // Only an IOException falls back to the bundled asset copy; any other exception
                // ends the load with false.
                dealerData = Utils.requestApiWithGet("https://ws.dealer-service.example/rsa/retrievecontent/ford/dealer");
            } catch (IOException ioe) {
                dealerData = Utils.getJsonFileFromAssets(this, "json_dealer.txt");
            }
            hashDealerAnnotations = Utils.getDealerListFromJson(dealerData);
            Iterator entries = hashDealerAnnotations.keySet().iterator();

            // Both lists get the same dealer objects, in the key iteration order of the map.
            while (entries.hasNext()) {
                String key = (String) entries.next();
                DealerAnnotation value = hashDealerAnnotations.get(key);

                tmpDealerAnnotation.add(value);
                tmpDealerVOForSearch.add(value);

            }
            // The new lists replace the old ones in one assignment each rather than being filled
            // in place.
            lstDealerAnnotation = tmpDealerAnnotation;
            lstDealerVOForSearch = tmpDealerVOForSearch;
            success = true;
        } catch (Exception e) {
            success = false;
        }
        return success;
    }

    private void setAnnotations() {
        // The map may not be ready yet; onMapReady calls this again once it is, if dealers have
        // loaded.
        if (gmap == null) {
            return;
        }
        gmap.clear();
        mClusterManager.clearItems();
        // Info display is off when all dealers are shown.
        setRenderer(false);
        try {
            for (Annotation dealer : lstDealerAnnotation) {
                // E6 integer coordinates become degrees; for example 13756331 / 1E6 gives
                // 13.756331.
                final LatLng tmpLoc = new LatLng(dealer.getPoint().getLatitudeE6() / 1E6, dealer.getPoint().getLongitudeE6() / 1E6);
                final MapClusterItem offsetItem = new MapClusterItem(tmpLoc.latitude, tmpLoc.longitude, dealer.getTitle(), "");
                mClusterManager.addItem(offsetItem);
            }
            // Recentres on the device at zoom 12; any exception in the loop or here is only
            // logged, and the items added so far stay.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(currentPoint, mapZoomLevel);
            gmap.animateCamera(cameraUpdate);
        } catch (Exception e) {
            Log.i("setAnnotations error: ", e.toString());
        }
    }

    /**
     * Returns 0 when no dealer matches, including when the list is empty. Callers then fall back
     * to the first dealer. The match needs the same title, ignoring case, and the E6
     * coordinates of the marker's position, rounded.
     */
    private int getDealerIndex(String title, LatLng position) {
        int index = 0;
        for (int i = 0; i < lstDealerAnnotation.size(); i++) {
            if (lstDealerAnnotation.get(i).getTitle().equalsIgnoreCase(title)
                    && lstDealerAnnotation.get(i).getPoint().getLatitudeE6() == Math.round(position.latitude * 1E6)
                    && lstDealerAnnotation.get(i).getPoint().getLongitudeE6() == Math.round(position.longitude * 1E6)) {
                index = i;
                break;
            }
        }
        return index;
    }

    private void dismissLocationDialog() {
        if (locationSettingDialog != null) {
            if (locationSettingDialog.isShowing()) {
                locationSettingDialog.dismiss();
            }
            locationSettingDialog = null;
        }
    }

    private void cancleGetDealerAnnotationsTask() {
        // Only a task that has not finished is cancelled and forgotten; a finished task keeps its
        // reference until the next load replaces it.
        if (getDealerAnotationsTask != null && getDealerAnotationsTask.getStatus() != AsyncTask.Status.FINISHED) {
            // Passing true lets a running request be interrupted.
            getDealerAnotationsTask.cancel(true);
            getDealerAnotationsTask = null;
        }
    }
    //making an intent to detail act
    private void goToDealerDetailFragment(DealerAnnotation dealerAnnoSelected ) {
        Intent intent = new Intent(this, DealerDetailActivity2.class);

        // The detail screen gets each field as a separate extra, keyed by the getter name.
        intent.putExtra("getCompanyNameEn", dealerAnnoSelected.getCompanyNameEn());
        intent.putExtra("getAddressEn", dealerAnnoSelected.getAddressEn());
        intent.putExtra("getRemarkEn", dealerAnnoSelected.getRemarkEn());
        intent.putExtra("getCompanyNameTh", dealerAnnoSelected.getCompanyNameTh());
        intent.putExtra("getAddressTh", dealerAnnoSelected.getAddressTh());
        intent.putExtra("getCompanyNameEn", dealerAnnoSelected.getCompanyNameEn());
        intent.putExtra("getPhone", dealerAnnoSelected.getPhone());
        intent.putExtra("getPhones", dealerAnnoSelected.getPhones());
        intent.putExtra("getLat", dealerAnnoSelected.getLat());
        intent.putExtra("getLon", dealerAnnoSelected.getLon());

        startActivity(intent);
    }
    //searching dealer by name or loaction
    private void goToSearchDealerFragment() {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(DealerAnnotation.TAG, lstDealerVOForSearch);
        Intent intent = new Intent(this, SearchDealerActivity.class);
        // The search screen receives the raw dealer text stored by the last load, which is null if
        // no load has finished.
        intent.putExtra(DealerAnnotation.TAG, dealerData);
        startActivity(intent);
        runOnFirstTime = false;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        gmap = googleMap;
        // The cluster manager is bound to this map, and every marker drawn here goes through it.
        mClusterManager = new ClusterManager<MapClusterItem>(this, gmap);
        // Traffic is shown and buildings are hidden, and the location button stays enabled for the
        // my-location layer turned on in onLocationChanged.
        gmap.setTrafficEnabled(true);
        gmap.setBuildingsEnabled(false);
        UiSettings uiSettings = gmap.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(true);
        uiSettings.setMapToolbarEnabled(false);
        uiSettings.setCompassEnabled(false);
        uiSettings.setZoomGesturesEnabled(true);
        gmap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                try {
                    // Finds the dealer behind the tapped marker, then builds the E6 lat and lng
                    // strings used as the map key; for example 13756331 and 100501765 give
                    // "13756331100501765".
                    dealerSelectedIndex = getDealerIndex(marker.getTitle(), marker.getPosition());
                    Annotation tmpAnnonation = lstDealerAnnotation.get(dealerSelectedIndex);
                    String lat = String.valueOf(tmpAnnonation.getPoint().getLatitudeE6());
                    String lng = String.valueOf(tmpAnnonation.getPoint().getLongitudeE6());

                    // Remembered so that onResume recentres on this dealer after the detail screen
                    // closes.
                    dealerAnnoSelected = hashDealerAnnotations.get(lat + lng);
                    goToDealerDetailFragment(dealerAnnoSelected);
                } catch (Exception e) {
                }
            }

        });

        // The cluster manager reclusters the markers each time the camera stops moving.
        gmap.setOnCameraIdleListener(mClusterManager);
        // Covers the case where dealers finished loading before the map was ready.
        if (lstDealerAnnotation.size() > 0) {
            setAnnotations();
        }
    }

    private void setRenderer(boolean displayInfo) {
        if (clusterRenderer != null) {
            clusterRenderer = null;
        }
        // A new renderer is built on each call with the dealer pin and black as its arguments;
        // displayInfo decides its info display.
        clusterRenderer = new MapClusterRenderer(this,  gmap, mClusterManager,  displayInfo, R.drawable.map_pin_dealer_normal, Color.BLACK);
         mClusterManager.setRenderer(clusterRenderer);
    }

    @Override
    public void onDestroy() {
        // Cancels any running load, closes the GPS dialog and unregisters the receiver from
        // onCreate before the activity goes away.
        cancleGetDealerAnnotationsTask();
        dismissLocationDialog();
        unregisterReceiver(networkStateReceiver);
        super.onDestroy();
    }
}
