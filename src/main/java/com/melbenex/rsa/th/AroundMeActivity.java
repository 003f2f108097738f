/*
 * Shows places near the user as pins on a map and opens a detail or search screen from them.
 * Location fixes from the enabled providers arrive in onLocationChanged. The first fix while
 * isNeedToGetPlaceFromGooglePlace is set starts LoadPlacesFromGoogleAsync, which asks for a
 * further page two seconds after each response until a page brings no token, the status is not OK,
 * or 60 places are held. loadPlacesToMap then filters the places by the saved type preference and
 * hands them to the clusterer; a place held in ObjHolder replaces them with a single pin. The map
 * view lives in MapViewExchanger, is moved into this screen on every resume and is stripped of
 * this screen's listeners on every pause, while a connectivity receiver cancels loading when the
 * network drops and re-arms the load flag two seconds after it returns.
 */
package com.melbenex.rsa.th;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.os.AsyncTask.Status;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockMapActivity;
import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.googleplaces.GooglePlacesManager;
import com.melbenex.rsa.th.googleplaces.Place;
import com.melbenex.rsa.th.googleplaces.PlacesList;
import com.melbenex.rsa.th.polaris.AroundMeAnnotation;
import com.melbenex.rsa.th.utilities.ConstantsUtil;
import com.melbenex.rsa.th.utilities.FontManager;
import com.melbenex.rsa.th.utilities.HelperUtil;
import com.melbenex.rsa.th.utilities.MapViewExchanger;
import com.melbenex.rsa.th.utilities.ObjHolder;
import com.melbenex.rsa.th.utilities.SharedPreferencesUtil;
import com.sybevo.polaris.Annotation;
import com.sybevo.polaris.MapCalloutView;
import com.sybevo.polaris.PolarisMapView;
import com.sybevo.polaris.cluster.ClusterConfig;
import com.sybevo.polaris.cluster.Clusterer;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MyLocationOverlay;

import de.neofonie.mobile.app.android.widget.crouton.Crouton;
import de.neofonie.mobile.app.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives location fixes from LocationManager, and region and pin events from the PolarisMapView
 * it attaches to in initPolarisMapView; the map callbacks stop once clearStateOfMapView detaches
 * them on pause.
 */
public class AroundMeActivity extends SherlockMapActivity implements LocationListener, PolarisMapView.OnRegionChangedListener, PolarisMapView.OnAnnotationSelectionChangedListener {
    public static final String TAG = "[RSA_TH]" + AroundMeActivity.class.getSimpleName();
    private ProgressBar absProgressBar;
    private TextView absTitle;
    private ImageView absBack;
    private ImageButton absSearch;
    private ImageButton absClose;
    private View actionBarView;
    private MyLocationOverlay pMyLocationOverlay;
    private GeoPoint currentPoint;
    private LocationManager locationManager;
    private ProgressDialog progLoadPOI;
    private PolarisMapView pMapView;
    private ViewGroup mapContainer;
    /**
     * When true, setAnnotations draws the clusterer's groups; onRegionChangeConfirmed sets it
     * false above zoom level 15 so single pins are drawn instead.
     */
    private boolean mUseClustering = true;
    private Clusterer mClusterer;
    private boolean isGPSOn;
    boolean isNetworkOn, isPassiveOn;
    private boolean runOnFirstTime = true;
    private AlertDialog dialogLocationSetting;
    private MapController mc;
    private Handler handlerRunOnFirstFix, handlerLoadPlaceWithNextPageToken, handlerLoadPlaceAfterOpenInternet;
    private Runnable updateMapRunnable;
    private GooglePlacesManager googlePlaces;
    /**
     * Last Places response, written by the background task and read in onPostExecute.
     */
    private PlacesList placesList;
    /**
     * Pins actually handed to the clusterer: either the filtered nearby places or the single
     * search result.
     */
    private ArrayList<Annotation> arrlstAnnotation = new ArrayList<Annotation>();
    /**
     * Every nearby place gathered across result pages; it is cleared only when loadPlaceFromGoogle
     * starts a fresh load.
     */
    private ArrayList<AroundMeAnnotation> arrlstAroundMeAnnotation = new ArrayList<AroundMeAnnotation>();
    /**
     * Set when a pin opens the detail screen; the next loadPlacesToMap recentres on it at zoom 17
     * and then clears it.
     */
    private AroundMeAnnotation aroundMeAnnotationSelected = null;

    /**
     * Paging stops once at least this many places are held, but the page that crosses it is kept
     * whole, so 55 held plus a page of 20 leaves 75.
     */
    private final int LIMIT_PLACE = 60;
    /**
     * Page token of the last response; null or empty makes the background task run a fresh nearby
     * search instead of a next-page request.
     */
    private String nextPage = null;
    private boolean isActionSearch = false;
    /**
     * Set when paging ends with an OK status; while it is true, loadPlaceFromGoogle does nothing.
     */
    private boolean isGetPlaceFromGooglePlaceSuccess = false;
    /**
     * Armed at start and again by the connectivity receiver after the network returns; the next
     * location fix clears it and starts a load.
     */
    private boolean isNeedToGetPlaceFromGooglePlace = true;
    private Location currentLocation;
    private AsyncTask<String, String, String> LoadPlacesFromGoogleTask;
    private int MY_PERMISSION_LOCATION = 1;
    /**
     * Last connectivity broadcast seen, used to tell a real change of connection state from a
     * repeat.
     */
    private Intent intentNetworkState = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_around_me);
        // Registered here and unregistered in onDestroy, so the receiver stays active for the
        // whole life of the activity, including while it is paused.
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkStateReceiver, intentFilter);
    }

    @Override
    public void onResume() {
        super.onResume();
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        initView();
        // Checks the providers, may show the GPS dialog and registers this activity for location
        // updates; onPause removes those updates again.
        setBestProvider();
        pMyLocationOverlay.enableMyLocation();
        setBestProvider();
        // A pending load only shows the progress bar here, because the request itself starts in
        // onLocationChanged once a fix arrives. With places already loaded, the stored list is
        // redrawn instead, which also shows a search result held in ObjHolder.
        if (isNeedToGetPlaceFromGooglePlace) {
            if (HelperUtil.IsNetworkAvailable(this)) {
                setDisplayAbsProgressBar(true);
            } else {
                Crouton.cancelAllCroutons();
                Crouton.makeText(AroundMeActivity.this, getResources().getString(R.string.UnableLoadPOI), Style.ALERT_INPUT_FORM).show();
            }
        } else {
            loadPlacesToMap();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops location updates so no fix reaches onLocationChanged while paused;
        // clearStateOfMapView then detaches the shared map view from this activity.
        locationManager.removeUpdates(this);
        pMyLocationOverlay.disableMyLocation();
        clearStateOfMapView();
    }

    private void initView() {
        // The action bar is built first so that the progress bar calls in initPolarisMapView find
        // absProgressBar already set.
        initActionBar();
        initPolarisMapView();
    }

    @SuppressWarnings("deprecation")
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
        // Only the custom view is shown, so the inflated abs_layout replaces the default title,
        // icon and home button.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        actionBar.setCustomView(R.layout.abs_layout);
        actionBarView = actionBar.getCustomView();
        absTitle = (TextView) actionBarView.findViewById(R.id.absTitle);
        absProgressBar = (ProgressBar) actionBarView.findViewById(R.id.absProgressBar);
        setActionBarTitle(getResources().getString(R.string.abs_around_me));
        absBack = (ImageView) actionBarView.findViewById(R.id.absBack);
        // Tints the back arrow gray while a finger is down and clears the tint on any other touch
        // event; returning false lets the click listener below still fire.
        absBack.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    absBack.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                } else {
                    absBack.setColorFilter(null);
                }
                return false;
            }
        });
        absBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                HelperUtil.hideKeyboard(AroundMeActivity.this, v);
                onBackPressed();
            }
        });
        absBack.setVisibility(View.VISIBLE);
        setDisplayAbsSearchButton(false);
        setDisplayAbsCloseButton(false);
        setDisplayAbsProgressBar(false);
        absSearch = (ImageButton) actionBarView.findViewById(R.id.absSearch);
        absClose = (ImageButton) actionBarView.findViewById(R.id.absClose);
        // Opens the search screen after clearing any earlier search result; if ObjHolder holds a
        // place when this screen resumes, loadPlacesToMap draws only that place.
        absSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runOnFirstTime = false;
                isActionSearch = true;
                ObjHolder.placeFromSearchAroundMeFragment = null;
                goToSearchAroundMeFragment();
            }
        });
        // Leaves search mode: drops the search result and the selection, swaps the close button
        // back to search and redraws the nearby pins.
        absClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isActionSearch = false;
                ObjHolder.placeFromSearchAroundMeFragment = null;
                aroundMeAnnotationSelected = null;
                setDisplayAbsCloseButton(false);
                setDisplayAbsSearchButton(true);
                loadPlacesToMap();
                // Applied after loadPlacesToMap, which sets zoom 15 when places exist, so the
                // final zoom is 17.
                mc.setZoom(17);
            }
        });
    }

    public void setDisplayAbsSearchButton(boolean isShow) {
        if (absSearch != null) {
            if (isShow) {
                absSearch.setVisibility(View.VISIBLE);
            } else
                absSearch.setVisibility(View.GONE);
        }
    }

    public void setDisplayAbsCloseButton(boolean isShow) {
        if (absClose != null) {
            if (isShow) {
                absClose.setVisibility(View.VISIBLE);
            } else
                absClose.setVisibility(View.GONE);
        }
    }

    public void setDisplayAbsProgressBar(boolean isShow) {
        if (absProgressBar != null) {
            if (isShow) {
                absProgressBar.setVisibility(View.VISIBLE);
            } else
                absProgressBar.setVisibility(View.GONE);
        }
    }

    public void setActionBarTitle(String text) {
        if (absTitle != null) {
            absTitle.setText(text);
        }
        // Both branches set the same color; only the home title also has its paint shader removed.
        if (text.equals(getResources().getString(R.string.abs_home))) {
            absTitle.getPaint().setShader(null);
            absTitle.setTextColor(getResources().getColor(R.color.home_title));
        } else {
            absTitle.setTextColor(getResources().getColor(R.color.home_title));
        }

        // Titles are 16sp when the saved language is English and 25sp for every other language.
        String _langCode = SharedPreferencesUtil.getSelectedLanguage(this);
        int fontSize = 25;
        if (_langCode.equals(ConstantsUtil.LANGUAGE_CODE.ENGLISH.toString())) {
            fontSize = 16;
        } else {
            fontSize = 25;
        }
        absTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        absTitle.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_57_CONDENSED(this));
    }

    private void initPolarisMapView() {
        setDisplayAbsProgressBar(true);
        mapContainer = (ViewGroup) findViewById(R.id.lvMap);
        // One map view is kept in MapViewExchanger and reused across screens; a new one is created
        // only if none exists yet.
        if (MapViewExchanger.pMapView == null) {
            MapViewExchanger.CreatePolarisMapView(this);
        }

        // An Android view can have only one parent, so the shared map view is detached from
        // wherever it was last shown before the addView below.
        removePolarisMapViewInPreviousParent();

        pMapView = MapViewExchanger.pMapView;
        try {
            // Listeners and buttons are set again on every resume because clearStateOfMapView
            // removes them on pause.
            mc = pMapView.getController();
            mc.setZoom(15);
            pMapView.setDisplayUserTrackingButton(true);
            pMapView.setUserTrackingButtonEnabled(true);
            pMapView.setOnRegionChangedListenerListener(this);
            pMapView.setOnAnnotationSelectionChangedListener(this);
            pMapView.setTrafficButtonEnabled(true);
            pMapView.setClickable(true);
            pMyLocationOverlay = pMapView.getMyLocationOveray();
            pMyLocationOverlay.enableMyLocation();
            // Create the clusterer

            if (mClusterer == null) {
                // The clusterer is made once per activity instance and reused on later resumes;
                // loadPlacesToMap clears its contents before each refill.
                mClusterer = new Clusterer(pMapView, new ClusterConfig(4, 8));
            }
            mapContainer.addView(pMapView);
            setDisplayAbsProgressBar(false);

        } catch (Exception ex) {
            // Any failure while wiring the map is logged and the rest of the setup is skipped,
            // which leaves the progress bar shown.
            Log.e(TAG, "PolarisMapView Error", ex);
        }
    }

    private void openLocationSettingMenu() {
        Intent myIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(myIntent);
    }

    /**
     * On API 23 and later, when neither coarse nor fine location is granted, only a permission
     * request is made and no updates are registered in this call. With either one granted, updates
     * are requested from each provider found enabled, with 0 ms and 0 m minimums so every fix is
     * delivered.
     */
    private void registerListener() {
        if (Build.VERSION.SDK_INT >= 23 && (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSION_LOCATION);

        } else {
            if (isGPSOn) {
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

    /**
     * Reads which providers are enabled before registerListener uses the flags. When GPS is off, a
     * non-cancelable dialog is built once, kept in dialogLocationSetting and shown unless already
     * showing; Skip only closes it and OK opens the system location settings. Registration goes
     * ahead either way, so network or passive updates still arrive if those are enabled.
     */
    private void setBestProvider() {
        isGPSOn = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        isPassiveOn = locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
        isNetworkOn = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (!isGPSOn) {
            Log.d(TAG, "GPS is not on!!!!");
            if (dialogLocationSetting == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.dialog_gps_setting_desc).setTitle(R.string.dialog_gps_setting_title).setCancelable(false).setNegativeButton(R.string.skip, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        openLocationSettingMenu();
                        dialog.dismiss();
                    }
                });
                dialogLocationSetting = builder.create();
            }

            if (!dialogLocationSetting.isShowing()) {
                dialogLocationSetting.show();
            }
        }
        registerListener();
    }

    private void runOnFirstFix() {
        if (handlerRunOnFirstFix == null) {
            handlerRunOnFirstFix = new Handler();
        }
        if (updateMapRunnable == null) {
            updateMapRunnable = new Runnable() {
                @Override
                public void run() {
                    if (runOnFirstTime) {
                        moveToCurrentPoint();
                        runOnFirstTime = false;
                    }
                }
            };
        }
        pMyLocationOverlay.runOnFirstFix(new Runnable() {
            public void run() {
                if (pMyLocationOverlay.getMyLocation() != null) {
                    currentPoint = pMyLocationOverlay.getMyLocation();
                    handlerRunOnFirstFix.post(updateMapRunnable);
                }
            }
        });
    }

    /**
     * Prefers the overlay's own fix and falls back to the point last set by onLocationChanged;
     * with neither, the map is not moved.
     */
    private void moveToCurrentPoint() {
        if (pMyLocationOverlay.getMyLocation() != null) {
            currentPoint = pMyLocationOverlay.getMyLocation();
        }
        if (currentPoint != null) {
            mc.animateTo(currentPoint);
        }
    }

    /**
     * Called from onPostExecute while a page token remains. Waits two seconds before the next
     * request, giving the token time to become valid; nextPage is kept, so doInBackground asks for
     * the next page instead of a new search.
     */
    private void loadPlaceNextPageFromGoogle() {
        if (handlerLoadPlaceWithNextPageToken == null) {
            handlerLoadPlaceWithNextPageToken = new Handler();
        }
        handlerLoadPlaceWithNextPageToken.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The previous task has finished by the time this runs, so cancelling it has no
                // effect; a fresh task is created because an AsyncTask instance can be executed
                // only once.
                LoadPlacesFromGoogleTask.cancel(true);
                LoadPlacesFromGoogleTask = null;
                LoadPlacesFromGoogleTask = new LoadPlacesFromGoogleAsync();
                LoadPlacesFromGoogleTask.execute();
            }
        }, 2000);
    }

    /**
     * Rebuilds arrlstAnnotation and the clusterer from scratch on each call. Without a search
     * result in ObjHolder the nearby places are filtered; with one, only that place is drawn at
     * zoom 17 and the close button replaces search.
     */
    private void loadPlacesToMap() {
        try {
            mClusterer.clearAnnotations();
            arrlstAnnotation.clear();
            if (ObjHolder.placeFromSearchAroundMeFragment == null) {
                // With no places loaded yet, nothing is added, the progress bar and buttons are
                // left as they are, and the map ends up with no pins.
                if (arrlstAroundMeAnnotation.size() > 0) {
                    mc.setZoom(15);
                    String strTypeFilter = SharedPreferencesUtil.getTypeFilter(AroundMeActivity.this);
                    // An empty filter keeps no place; "all" keeps every place; any other value
                    // keeps a place when the filter string contains one of its types as a
                    // substring. For example, filter "atm,bank" and types [cafe, atm] keep the
                    // place on the match with atm.
                    if (!TextUtils.isEmpty(strTypeFilter)) {
                        if (strTypeFilter.equals("all")) {
                            for (AroundMeAnnotation anno : arrlstAroundMeAnnotation) {
                                arrlstAnnotation.add(anno);
                            }
                        } else {
                            for (AroundMeAnnotation anno : arrlstAroundMeAnnotation) {
                                for (String annoType : anno.getTypes()) {
                                    if (strTypeFilter.contains(annoType)) {
                                        arrlstAnnotation.add(anno);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // Returning from a detail screen recentres on the pin that was opened, then
                    // forgets it so later redraws keep the zoom of 15.
                    if (aroundMeAnnotationSelected != null) {
                        mc.setZoom(17);
                        mc.animateTo(aroundMeAnnotationSelected.getPoint());
                        aroundMeAnnotationSelected = null;
                    }
                    setDisplayAbsProgressBar(false);
                    setDisplayAbsCloseButton(false);
                    setDisplayAbsSearchButton(true);
                }
            } else {
                if (ObjHolder.placeFromSearchAroundMeFragment != null) {
                    mc.setZoom(17);
                    Annotation anno = new Annotation(ObjHolder.placeFromSearchAroundMeFragment.getGeoMetryLocationPoint(), ObjHolder.placeFromSearchAroundMeFragment.name);
                    arrlstAnnotation.add(anno);
                    mc.animateTo(ObjHolder.placeFromSearchAroundMeFragment.getGeoMetryLocationPoint());
                    setDisplayAbsProgressBar(false);
                    setDisplayAbsSearchButton(false);
                    setDisplayAbsCloseButton(true);
                }

            }

            // The clusterer receives whichever list was built above; setAnnotations then picks
            // clusters or raw pins according to mUseClustering.
            mClusterer.add(arrlstAnnotation);
            setAnnotations();

        } catch (Exception e) {
            // Failures, such as mClusterer or mc never having been set because the map setup
            // failed, are only logged.
            Log.d(TAG, "Error in loadPlacesToMap()");
            e.printStackTrace();
        }
    }

    /**
     * Both paths use the same pin drawable; invalidate makes the map redraw with the new set.
     */
    private void setAnnotations() {
        if (mUseClustering)
            pMapView.setAnnotations(mClusterer.getClusters(), R.drawable.map_pin_poi);
        else
            pMapView.setAnnotations(arrlstAnnotation, R.drawable.map_pin_poi);
        pMapView.invalidate();
    }


    /**
     * Called when a cluster pin is selected. Finds the bounding box of the grouped points in
     * microdegrees, pads it, then zooms and centres the map on it.
     */
    private void zoomToFit(final List<Annotation> clusteredAnnotation) {
        Log.v(TAG, "Map:zoomToFit");
        if (clusteredAnnotation != null && clusteredAnnotation.size() > 0) {

            int minLat = 81000000;
            int maxLat = -81000000;
            int minLong = 181000000;
            int maxLong = -181000000;


            for (int i = 0; i < clusteredAnnotation.size(); i++) {
                GeoPoint temp = clusteredAnnotation.get(i).getPoint();
                // A null point ends the scan, so points after it are left out of the box.
                if (temp == null)
                    break;
                Log.v(TAG, "Add point: " + temp.getLatitudeE6() + "/" + temp.getLongitudeE6());

                minLat = HelperUtil.GetMin(minLat, temp.getLatitudeE6());
                maxLat = HelperUtil.GetMax(maxLat, temp.getLatitudeE6());
                minLong = HelperUtil.GetMin(minLong, temp.getLongitudeE6());
                maxLong = HelperUtil.GetMax(maxLong, temp.getLongitudeE6());
            }

            double hpadding = .1; // 10% padding
            double vpadding = .1; // 10% padding
            // Each bound moves by a tenth of the span, and the lower bound is computed from the
            // already widened upper bound: latitudes 1,000,000 to 2,000,000 become 890,000 to
            // 2,100,000.
            maxLat = maxLat + (int) ((maxLat - minLat) * hpadding);
            minLat = minLat - (int) ((maxLat - minLat) * hpadding);
            maxLong = maxLong + (int) ((maxLong - minLong) * vpadding);
            minLong = minLong - (int) ((maxLong - minLong) * vpadding);


            // This local controller hides the mc field but comes from the same map view.
            MapController mc = pMapView.getController();
            // zoomToSpan takes the latitude and longitude spans in microdegrees; the centre is the
            // midpoint of the padded box.
            mc.zoomToSpan(Math.abs(minLat - maxLat), Math.abs(minLong - maxLong));
            mc.animateTo(new GeoPoint((minLat + maxLat) / 2, (minLong + maxLong) / 2));

        }
    }

    private void goToSearchAroundMeFragment() {
        Intent intent = new Intent(this, SearchAroundMeActivity.class);
        // Sends the position in degrees, so latitude 13756330 microdegrees becomes 13.75633;
        // currentPoint must already have been set by a location fix.
        intent.putExtra("double_cur_lat", currentPoint.getLatitudeE6() / 1E6);
        intent.putExtra("double_cur_lng", currentPoint.getLongitudeE6() / 1E6);
        startActivity(intent);
    }

    private void removePolarisMapViewInPreviousParent() {
        ViewGroup parent = (ViewGroup) MapViewExchanger.pMapView.getParent();
        // A null parent means the view is not attached anywhere, so nothing is removed.
        if (parent != null) {
            parent.removeView(MapViewExchanger.pMapView);
        }
    }

    private void clearStateOfMapView() {
        // Called from onPause. Removes this activity's listeners along with all overlays, child
        // views and pins from the shared map view, so a screen that reuses it starts from a blank
        // map and none of these listeners reaches this paused activity.
        pMapView.setOnMyLocationOverlayListener(null);
        pMapView.setOnRegionChangedListenerListener(null);
        pMapView.setOnAnnotationSelectionChangedListener(null);
        pMapView.setOnMapViewLongClickListener(null);
        pMapView.setClickable(false);
        pMapView.setDisplayUserTrackingButton(false);
        pMapView.setUserTrackingButtonEnabled(false);
        pMapView.setTrafficButtonEnabled(false);
        pMapView.removeAllOverlays();
        pMapView.removeAllViews();
        pMapView.setAnnotations(new ArrayList<Annotation>(), R.drawable.map_pin_poi);
        pMapView.invalidate();
    }

    private void goToAroundMeDetailActivity(AroundMeAnnotation aroundMeAnnoSelected) {
        Intent intent = new Intent(this, AroundMeDetailActivity.class);
        intent.putExtra(AroundMeAnnotation.TAG, aroundMeAnnoSelected.getReference());
        // Latitude and longitude go as integer microdegrees here, unlike the degree values sent to
        // the search screen.
        intent.putExtra("getLat", aroundMeAnnoSelected.getPoint().getLatitudeE6());
        intent.putExtra("getLon", aroundMeAnnoSelected.getPoint().getLongitudeE6());
        startActivity(intent);
    }

    private void dismissLocationDialog() {
        if (dialogLocationSetting != null) {
            if (dialogLocationSetting.isShowing()) {
                dialogLocationSetting.dismiss();
            }
            // Setting the field to null makes setBestProvider build a new dialog if one is needed
            // again.
            dialogLocationSetting = null;
        }
    }

    public void onAnnotationSelected(PolarisMapView mapView, MapCalloutView calloutView, int position, Annotation annotation) {
        // Selecting a cluster blanks its callout and zooms to fit the places it groups; selecting
        // a single place makes its callout clickable with a disclosure so onAnnotationClicked can
        // open its details.
        if (annotation.isCluster()) {
            calloutView.setTitle(null);
            calloutView.setSubtitle(null);
            calloutView.setLeftAccessoryView(null);
            calloutView.setCustomView(null);
            zoomToFit(annotation.getClusteredAnnotations());
        } else {
            calloutView.setDisclosureEnabled(true);
            calloutView.setClickable(true);
            calloutView.setLeftAccessoryView(null);
        }
    }

    public void onAnnotationDeselected(PolarisMapView mapView, MapCalloutView calloutView, int position, Annotation annotation) {
    }

    /**
     * Nearby places are matched by title and exact microdegree coordinates. The first match opens
     * a detail screen. A search result is rebuilt from ObjHolder instead.
     */
    public void onAnnotationClicked(PolarisMapView mapView, MapCalloutView calloutView, int position, Annotation annotation) {
        if (!annotation.isCluster()) {
            if (ObjHolder.placeFromSearchAroundMeFragment == null) {
                for (AroundMeAnnotation anno : arrlstAroundMeAnnotation) {
                    if (annotation.getTitle().equals(anno.getName()) && annotation.getPoint().getLatitudeE6() == anno.getPoint().getLatitudeE6()
                            && annotation.getPoint().getLongitudeE6() == anno.getPoint().getLongitudeE6()) {
                        // Remembered so that loadPlacesToMap recentres on this pin when the screen
                        // resumes.
                        aroundMeAnnotationSelected = anno;
                        goToAroundMeDetailActivity(anno);
                        break;
                    }
                }
            } else {
                // The callout is hidden before leaving; the rebuilt annotation also carries the
                // address and phone number, which the nearby annotations built in onPostExecute do
                // not set.
                calloutView.setVisibility(View.GONE);
                AroundMeAnnotation anno = new AroundMeAnnotation(ObjHolder.placeFromSearchAroundMeFragment.getGeoMetryLocationPoint(), ObjHolder.placeFromSearchAroundMeFragment.name);
                anno.setName(ObjHolder.placeFromSearchAroundMeFragment.name);
                anno.setFormattedAddress(ObjHolder.placeFromSearchAroundMeFragment.formatted_address);
                anno.setFormattedPhoneNumber(ObjHolder.placeFromSearchAroundMeFragment.formatted_phone_number);
                anno.setGeometryLocationLat(ObjHolder.placeFromSearchAroundMeFragment.geometry.location.lat);
                anno.setGeometryLocationLng(ObjHolder.placeFromSearchAroundMeFragment.geometry.location.lng);
                anno.setTypes(ObjHolder.placeFromSearchAroundMeFragment.types);
                anno.setReference(ObjHolder.placeFromSearchAroundMeFragment.reference);
                aroundMeAnnotationSelected = anno;
                goToAroundMeDetailActivity(anno);
            }
        }
    }

    public void onRegionChanged(PolarisMapView mapView) {
    }

    public void onRegionChangeConfirmed(PolarisMapView mapView) {
        // A zoom level above 15 shows every pin on its own and 15 or below shows clusters; for
        // example, zoom 17 after opening a place turns clustering off.
        if (pMapView.getZoomLevel() > 15) {
            mUseClustering = false;
        } else {
            mUseClustering = true;
        }
        setAnnotations();
    }

    @Override
    public void onLocationChanged(Location location) {
        double lat = location.getLatitude();
        double lng = location.getLongitude();
        Log.d(TAG, "onLocationChanged lat:" + lat + " lng:" + lng);
        currentLocation = location;
        // Degrees are converted to truncated microdegrees, so 13.7563309 becomes 13756330; the fix
        // is also passed on to the map's location overlay.
        currentPoint = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
        pMyLocationOverlay.onLocationChanged(location);

        // Only the first fix after the flag is armed starts a load, and clearing the flag first
        // keeps later fixes from restarting it. The success flag is reset so loadPlaceFromGoogle
        // does not skip the request.
        if (isNeedToGetPlaceFromGooglePlace) {
            isNeedToGetPlaceFromGooglePlace = false;
            isGetPlaceFromGooglePlaceSuccess = false;
            moveToCurrentPoint();
            loadPlaceFromGoogle();
        }
    }

    private void loadPlaceFromGoogle() {
        // Resets the search state, cancels any running task or delayed load, empties the gathered
        // places and clears nextPage, so the new task starts with a nearby search rather than a
        // next page.
        if (!isGetPlaceFromGooglePlaceSuccess) {
            setDisplayAbsSearchButton(false);
            setDisplayAbsCloseButton(false);
            ObjHolder.placeFromSearchAroundMeFragment = null;
            cancleLoadPlacesFromGoogleTask();
            arrlstAroundMeAnnotation.clear();
            nextPage = null;
            LoadPlacesFromGoogleTask = new LoadPlacesFromGoogleAsync();
            LoadPlacesFromGoogleTask.execute();
        }
    }

    private void cancleLoadPlacesFromGoogleTask() {
        // removeCallbacksAndMessages(null) drops every pending runnable on each handler, so no
        // delayed next-page request or delayed re-arm runs afterwards. A running task is cancelled
        // and forgotten; a finished one is left in the field.
        if (handlerLoadPlaceWithNextPageToken != null) {
            handlerLoadPlaceWithNextPageToken.removeCallbacksAndMessages(null);
        }
        if (handlerLoadPlaceAfterOpenInternet != null) {
            handlerLoadPlaceAfterOpenInternet.removeCallbacksAndMessages(null);
        }
        if ((LoadPlacesFromGoogleTask != null) && (LoadPlacesFromGoogleTask.getStatus() != Status.FINISHED)) {
            LoadPlacesFromGoogleTask.cancel(true);
            LoadPlacesFromGoogleTask = null;
        }
    }

    @Override
    public void onProviderDisabled(String arg0) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onDestroy() {
        // Stops pending work and dismisses the dialog before the window goes away; unregistering
        // pairs with the registration in onCreate.
        cancleLoadPlacesFromGoogleTask();
        dismissLocationDialog();
        Crouton.cancelAllCroutons();
        unregisterReceiver(networkStateReceiver);
        super.onDestroy();
    }

    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }

    /**
     * Acts only when the no-connectivity extra differs from the previous broadcast's value. The
     * first broadcast, which for this sticky action arrives right after registration, just records
     * the current state, and repeats of the same state are ignored.
     */
    BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            if (intentNetworkState == null) {
                intentNetworkState = intent;
                return;
            } else {
                if (intentNetworkState.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false) == noConnectivity) {
                    intentNetworkState = intent;
                    return;
                } else {
                    intentNetworkState = intent;
                }
            }
            intentNetworkState = intent;

            // On loss, loading stops. On return, the progress bar is shown and the search and
            // close buttons are hidden; two seconds later the pins are cleared and the load flag
            // is re-armed, so the next location fix fetches places again.
            if (noConnectivity) {
                setDisplayAbsProgressBar(false);
                cancleLoadPlacesFromGoogleTask();
            } else {
                setDisplayAbsProgressBar(true);
                setDisplayAbsSearchButton(false);
                setDisplayAbsCloseButton(false);
                if (pMapView != null)
                    pMapView.invalidate();
                if (handlerLoadPlaceAfterOpenInternet == null) {
                    handlerLoadPlaceAfterOpenInternet = new Handler();
                }
                handlerLoadPlaceAfterOpenInternet.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Only clears the pins and re-arms the flag; the request itself waits for
                        // onLocationChanged.
                        pMapView.setAnnotations(new ArrayList<Annotation>(), R.drawable.map_pin_holed_blue_alt);
                        pMapView.invalidate();
                        isNeedToGetPlaceFromGooglePlace = true;
                    }
                }, 2000);

            }
        }

    };

    /**
     * Each execution makes one Places request: a nearby search for the first page and a next-page
     * request afterwards. Results are gathered across executions in arrlstAroundMeAnnotation.
     */
    class LoadPlacesFromGoogleAsync extends AsyncTask<String, String, String> {
        /**
         * Result codes passed from doInBackground to onPostExecute.
         */
        private String SUCCESS = "SUCCESS";
        private String FAIL = "FAIL";

        @Override
        protected String doInBackground(String... args) {
            googlePlaces = new GooglePlacesManager();
            String types = null;
            // The search is centred on currentPoint, converted from microdegrees to degrees, with
            // this radius and no type restriction.
            double radius = 2000; // meters

            try {
                if (HelperUtil.IsEmpty(nextPage)) {
                    placesList = googlePlaces.search(currentPoint.getLatitudeE6() / 1E6, currentPoint.getLongitudeE6() / 1E6, radius, types);
                    nextPage = placesList.next_page_token;
                } else {
                    placesList = googlePlaces.getNextPageToken(nextPage);
                    nextPage = placesList.next_page_token;
                }
            } catch (Exception e) {
                // Any exception, network failures included, yields FAIL, which onPostExecute
                // reports with a Crouton message.
                Log.e(TAG, e.toString());
                return FAIL;
            }

            return SUCCESS;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals(SUCCESS)) {
                String status = placesList.status;
                // Only an OK status adds places; every other status just hides the progress bar.
                if (status.equals("OK")) {
                    if (placesList.results != null) {
                        // Places without a geometry point are skipped. New annotations are
                        // appended to arrlstAroundMeAnnotation, which is cleared when a new
                        // load starts.
                        for (Place p : placesList.results) {
                            if (p.getGeoMetryLocationPoint() != null) {
                                AroundMeAnnotation aroundMeAnno = new AroundMeAnnotation(p.getGeoMetryLocationPoint(), p.name);
                                aroundMeAnno.setName(p.name);
                                aroundMeAnno.setReference(p.reference);
                                aroundMeAnno.setTypes(p.types);
                                arrlstAroundMeAnnotation.add(aroundMeAnno);
                            }
                        }
                    }
                    // For example, 40 places held with a token fetches another page, while 60 held
                    // stops paging and draws the places even if a token remains.
                    if (HelperUtil.IsNotNullOrEmpty(nextPage) && arrlstAroundMeAnnotation.size() < LIMIT_PLACE) {
                        loadPlaceNextPageFromGoogle();
                    } else {
                        // Marks the load as complete, so a later loadPlaceFromGoogle does nothing
                        // until onLocationChanged resets the flag.
                        isGetPlaceFromGooglePlaceSuccess = true;
                        moveToCurrentPoint();
                        loadPlacesToMap();
                    }
                } else if (status.equals("ZERO_RESULTS")) setDisplayAbsProgressBar(false);
                else if (status.equals("UNKNOWN_ERROR")) setDisplayAbsProgressBar(false);
                else if (status.equals("OVER_QUERY_LIMIT")) setDisplayAbsProgressBar(false);
                else if (status.equals("REQUEST_DENIED")) setDisplayAbsProgressBar(false);
                else if (status.equals("INVALID_REQUEST")) setDisplayAbsProgressBar(false);
                else setDisplayAbsProgressBar(false);
            } else {
                setDisplayAbsProgressBar(false);
                Crouton.cancelAllCroutons();
                Crouton.makeText(AroundMeActivity.this, getResources().getString(R.string.UnableLoadPOI), Style.ALERT_INPUT_FORM).show();
            }
            // After a failure or a non-OK status, places gathered from earlier pages are still
            // drawn. The result check comes first so that a failed request, which may leave
            // placesList unset, never has its status read.
            if ((!result.equals(SUCCESS) || !placesList.status.equals("OK")) && arrlstAroundMeAnnotation.size() > 0) {
                loadPlacesToMap();
            }
        }
    }

}
