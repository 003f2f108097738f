/*
 * Shows service dealers as clustered pins on a shared map view, centred on the user's position.
 * Each onResume builds a custom action bar, moves the single map view held by MapViewExchanger
 * into this screen, checks the location providers (offering the location settings when GPS is off)
 * and registers for updates. It then either starts a background download of the dealer list or
 * redraws dealers it already holds. The download task fills the dealer lists on the UI thread, and
 * the Clusterer groups them into cluster pins, which give way to single pins once the zoom goes
 * past 15. Tapping a cluster zooms to fit its members, tapping a dealer callout opens the detail
 * screen, and onDestroy detaches everything this screen put on the shared map view.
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
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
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
import com.melbenex.rsa.th.polaris.DealerAnnotation;
import com.melbenex.rsa.th.utilities.ConstantsUtil;
import com.melbenex.rsa.th.utilities.FontManager;
import com.melbenex.rsa.th.utilities.HelperUtil;
import com.melbenex.rsa.th.utilities.MapViewExchanger;
import com.melbenex.rsa.th.utilities.ObjHolder;
import com.melbenex.rsa.th.utilities.SharedPreferencesUtil;
import com.melbenex.rsa.th.utilities.Utils;
import com.sybevo.polaris.Annotation;
import com.sybevo.polaris.MapCalloutView;
import com.sybevo.polaris.PolarisMapView;
import com.sybevo.polaris.cluster.ClusterConfig;
import com.sybevo.polaris.cluster.Clusterer;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MyLocationOverlay;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Serves as its own location listener and map listener. pMapView, mc, pMyLocationOverlay and
 * mClusterer are only assigned in initView during onResume, so the callbacks that use them depend
 * on onResume having run first.
 */
public class DealerActivity extends SherlockMapActivity implements LocationListener, PolarisMapView.OnRegionChangedListener, PolarisMapView.OnAnnotationSelectionChangedListener {
	public final static String TAG = "[RSA_TH]" + DealerActivity.class.getSimpleName();

	private ViewGroup mapContainer;

	private PolarisMapView pMapView;
	private MapController mc;
	private MyLocationOverlay pMyLocationOverlay;
	private AlertDialog locationSettingDialog;
	private LocationManager locationManager;
	private AsyncTask<Context, Void, String> getDealerAnotationsTask;
	private ProgressDialog progLoadDealer;
	/**
	 * Written on the background thread by getDealerAnnotations and read in onAnnotationClicked to
	 * find the dealer behind a tapped pin; it stays null until a load succeeds.
	 */
	private HashMap<String, DealerAnnotation> hashDealerAnnotations;
	/**
	 * Last known position in microdegrees, taken from the overlay's first fix, moveToCurrentPoint
	 * or onLocationChanged; it stays null until one of these has a location.
	 */
	private GeoPoint currentPoint;

	/**
	 * These three provider flags are refreshed by setBestProvider on each resume and read by
	 * registerListener to choose which providers to request.
	 */
	private boolean isGPSOn;
	boolean isNetworkOn;
	boolean isPassiveOn;
	boolean isShowTraffic = false;

	/**
	 * Set when a dealer pin is clicked; on the next onResume, loadDealerToMap centres on this
	 * dealer and then clears the field.
	 */
	private DealerAnnotation dealerAnnoSelected;
	/**
	 * An empty list means no dealers are loaded yet, which makes loadDealerToMap start a download
	 * instead of redrawing.
	 */
	private ArrayList<Annotation> lstDealerAnnotation = new ArrayList<Annotation>();
	/**
	 * Appended with the loaded dealers on each successful download.
	 */
	private ArrayList<DealerAnnotation> lstDealerVOForSearch = new ArrayList<DealerAnnotation>();

	private Clusterer mClusterer;
	/**
	 * Switched by onRegionChangeConfirmed according to the zoom level and read by setAnnotations.
	 */
	private boolean mUseClustering = true;

	private View actionBarView;

	/**
	 * Lets the first location fix pan the map only once. The search button also clears it, so
	 * coming back from search does not jump to the user.
	 */
	private boolean runOnFirstTime = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_dealer);
		// Registered once per activity instance here and unregistered in onDestroy, so the
		// registration spans the activity's whole lifetime rather than each resume.
		IntentFilter f = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(networkStateReceiver, f);

	}

	public void onResume() {
		super.onResume();

		// The location service handle is fetched again on every resume.
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

		// initView must run first, because it assigns pMyLocationOverlay, mc and mClusterer, which
		// each of the following calls uses.
		initView();
		pMyLocationOverlay.enableMyLocation();
		setBestProvider();
		runOnFirstFix();
		loadDealerToMap();

	}

	public void onPause() {
		super.onPause();
		// Drops the updates that registerListener added; the next onResume registers them again.
		locationManager.removeUpdates(this);

		pMyLocationOverlay.disableMyLocation();

	}

	public void onDestroy() {
		// Cancelling first means a pending download will not reach onPostExecute while the shared
		// map view is being cleared.
		cancleGetDealerAnnotationsTask();
		dismissLocationDialog();
		clearStateOfMapView();

		unregisterReceiver(networkStateReceiver);
		super.onDestroy();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Request code passed to requestPermissions.
	 */
	private int MY_PERMISSION_LOCATION = 1;

	private void initView() {
		initActionBar();
		initPolarisMapView();
	}

	private Handler handlerRunOnFirstFix;
	private Runnable updateMapRunnable;

	/**
	 * The overlay can run its first-fix runnable off the UI thread. The handler is created here
	 * during onResume on the main thread, so posting updateMapRunnable to it moves the map
	 * animation back onto the UI thread.
	 */
	private void runOnFirstFix() {
		if (handlerRunOnFirstFix == null) {
			handlerRunOnFirstFix = new Handler();
		}
		if (updateMapRunnable == null) {
			updateMapRunnable = new Runnable() {
				public void run() {
					// Later fixes, or a fix after the search button was pressed, leave the map
					// where it is.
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
	 * Has three paths when dealers are already loaded: centre on the dealer just opened in the
	 * detail screen, show only the dealer picked on the search screen, or show every dealer around
	 * the user.
	 */
	private void loadDealerToMap() {
		if (lstDealerAnnotation.size() == 0) {
			// A fresh download discards any dealer picked on the search screen.
			ObjHolder.dealerAnnoFromSearchDealerFragment = null;
			cancleGetDealerAnnotationsTask();
			getDealerAnotationsTask = new GetDealerAnnotationsAsync();
			getDealerAnotationsTask.execute(new Context[] { DealerActivity.this });
		} else {
			// Zoom 17 applies to the two selection paths; the last path sets it back to 15.
			mc.setZoom(17);
			mClusterer.clearAnnotations();

			if (dealerAnnoSelected != null) {
				setDisplayAbsSearchButton(true);
				setDisplayAbsCloseButton(false);
				mClusterer.add(lstDealerAnnotation);
				pMapView.invalidate();
				// Coordinates are stored as whole-number microdegree strings, so "13756331"
				// becomes a GeoPoint latitude of 13.756331 degrees. A string with a decimal point
				// would throw NumberFormatException here.
				int lat = Integer.parseInt(dealerAnnoSelected.getLat());
				int lng = Integer.parseInt(dealerAnnoSelected.getLon());
				mc.animateTo(new GeoPoint(lat, lng));
				// Cleared so that a later resume falls back to the default view.
				dealerAnnoSelected = null;
			} else if (ObjHolder.dealerAnnoFromSearchDealerFragment != null) {
				setDisplayAbsSearchButton(false);
				setDisplayAbsCloseButton(true);
				Annotation anno = ObjHolder.dealerAnnoFromSearchDealerFragment;
				mClusterer.add(anno);
				pMapView.invalidate();
				int lat = Integer.parseInt(ObjHolder.dealerAnnoFromSearchDealerFragment.getLat());
				int lng = Integer.parseInt(ObjHolder.dealerAnnoFromSearchDealerFragment.getLon());
				mc.animateTo(new GeoPoint(lat, lng));
			} else {

				// Default path: zoom 15 around the user with every dealer clustered.
				mc.setZoom(15);
				moveToCurrentPoint();
				setDisplayAbsSearchButton(true);
				mClusterer.add(lstDealerAnnotation);
				setAnnotations();
			}
		}
	}

	/**
	 * The null check matters because initActionBar calls this before it looks up absSearch, so on
	 * the first resume that call changes nothing.
	 */
	public void setDisplayAbsSearchButton(boolean isShow) {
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

	private ImageView absBack;
	private ImageButton absSearch;
	private ImageButton absClose;

	public void setActionBarTitle(String text) {
		if (absTitle != null) {
			absTitle.setText(text);
		}
		// Both branches set the same colour; only the home title also has its shader removed.
		if (text.equals(getResources().getString(R.string.abs_home))) {
			absTitle.getPaint().setShader(null);
			absTitle.setTextColor(getResources().getColor(R.color.home_title));
		} else {
			absTitle.setTextColor(getResources().getColor(R.color.home_title));
		}
		int fontSize;
		String _langCode = SharedPreferencesUtil.getSelectedLanguage(DealerActivity.this);
		// Titles use 16 sp when English is the stored language and 25 sp for any other language.
		if (_langCode.equals(ConstantsUtil.LANGUAGE_CODE.ENGLISH.toString())) {
			fontSize = 16;
		} else {
			fontSize = 25;
		}
		absTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		absTitle.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_57_CONDENSED(DealerActivity.this));
	}

	private ProgressBar absProgressBar;
	private TextView absTitle;

	/**
	 * Runs on every resume, replacing the custom action bar view and looking up its children
	 * again.
	 */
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

		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.abs_layout);

		actionBarView = actionBar.getCustomView();

		// Title
		{
			absTitle = (TextView) this.actionBarView.findViewById(R.id.absTitle);
			setActionBarTitle(getResources().getString(R.string.abs_dealer_search));
		}
		// Progress bar
		{
			absProgressBar = (ProgressBar) this.actionBarView.findViewById(R.id.absProgressBar);
		}
		// Back
		{
			absBack = (ImageView) this.actionBarView.findViewById(R.id.absBack);
			// Dims the back icon while it is pressed. Returning false lets the click listener
			// still fire.
			absBack.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						absBack.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
					} else {
						absBack.setColorFilter(null);
					}
					return false;
				}
			});
			absBack.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					HelperUtil.hideKeyboard(DealerActivity.this, v);
					onBackPressed();
				}
			});
			setDisplayAbsBackButton(true);
		}
		// Navigation
		{
			setDisplayAbsSearchButton(false);
			setDisplayAbsCloseButton(false);
		}

		absSearch = (ImageButton) this.actionBarView.findViewById(R.id.absSearch);
		absSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToSearchDealerFragment();
				// Keeps the first-fix pan from moving the map after the user returns from search.
				runOnFirstTime = false;
			}
		});

		absClose = (ImageButton) this.actionBarView.findViewById(R.id.absClose);
		absClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Discards the search result and puts every dealer back into the clusterer.
				ObjHolder.dealerAnnoFromSearchDealerFragment = null;

				setDisplayAbsSearchButton(true);
				setDisplayAbsCloseButton(false);
				mClusterer.clearAnnotations();
				mClusterer.add(lstDealerAnnotation);
				setAnnotations();

			}
		});

	}

	/**
	 * A single map view is shared through MapViewExchanger and created only when it does not exist
	 * yet. A view can have only one parent, so it is detached from the previous screen's container
	 * before it is added here.
	 */
	private void initPolarisMapView() {
		mapContainer = (ViewGroup) findViewById(R.id.lvMap);

		if (MapViewExchanger.pMapView == null) {
			MapViewExchanger.CreatePolarisMapView(this);
		}
		removePolarisMapViewInPreviousParent();
		pMapView = MapViewExchanger.pMapView;
		// Clears the overlays, child views and annotations left by whichever screen used the map
		// view last.
		pMapView.removeAllOverlays();
		pMapView.removeAllViews();
		pMapView.setAnnotations(new ArrayList<Annotation>(), R.drawable.map_pin_dealer);
		pMapView.invalidate();
		// If any call in this block throws, the exception is logged and the remaining setup steps,
		// including adding the view to mapContainer, are skipped.
		try {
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
			// The clusterer is built once per activity instance and reused on later resumes.
			if (mClusterer == null) {
				mClusterer = new Clusterer(pMapView, new ClusterConfig(4, 8));
			}
			mapContainer.addView(pMapView);

		} catch (Exception ex) {
			Log.e(TAG, "PolarisMapView Error", ex);
		}
	}

	/**
	 * Checks the GPS, passive and network providers. The settings dialog is created only once,
	 * shown only when GPS is off and the dialog is not already visible, and registerListener runs
	 * in every case.
	 */
	private void setBestProvider() {
		isGPSOn = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		isPassiveOn = locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
		isNetworkOn = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		if (!isGPSOn) {
			Log.d(TAG, "GPS is not on!!!!");
			if (locationSettingDialog == null) {

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// The dialog cannot be dismissed by back or by touching outside it. Skip only
				// closes it, and OK opens the system location settings.
				builder.setMessage(R.string.dialog_gps_setting_desc).setTitle(R.string.dialog_gps_setting_title).setCancelable(false)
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

			if (!locationSettingDialog.isShowing()) {
				locationSettingDialog.show();
			}

		}
		registerListener();
	}

	/**
	 * On API 23 and above, both location permissions are requested when neither is granted, and no
	 * updates are registered during that call; the next onResume runs the check again.
	 */
	private void registerListener() {

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
					&& checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

				requestPermissions(new String[] { Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION },
						MY_PERMISSION_LOCATION);

			} else {
				if (isGPSOn) {
					// A minimum time and distance of 0 deliver every update each enabled provider
					// produces.
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
				}
				if (isNetworkOn) {
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
				}
				if (isPassiveOn) {
					locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, this);
				}
			}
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
	 * Prefers the overlay's fix and falls back to the last stored point; the map does not move
	 * when neither exists.
	 */
	private void moveToCurrentPoint() {
		if (pMyLocationOverlay.getMyLocation() != null) {
			currentPoint = pMyLocationOverlay.getMyLocation();
		}

		if (currentPoint != null) {
			mc.animateTo(currentPoint);
		}
	}

	private void openLocationSettingMenu() {
		Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(myIntent);
	}

	/**
	 * Zooms in to level 17 on the last known position, and does nothing before a position is
	 * known.
	 */
	public void zoomToFit() {
		if (currentPoint != null) {
			mc.setZoom(17);
			mc.animateTo(currentPoint);
		}
	}

	private String dealerData;
	private ArrayList<DealerAnnotation> loadedDealerAnnotations;

	/**
	 * Runs on the AsyncTask's background thread. Only an IOException from the request falls back
	 * to the bundled asset list. Any other failure is logged and returns false.
	 */
	private boolean getDealerAnnotations() {
		boolean isResult = false;
		try {
			ArrayList<DealerAnnotation> loaded = new ArrayList<DealerAnnotation>();
			String myUrl = "https://ws.roadside-service.example/rsa/retrievecontent/ford/dealer";
			String dealerJson;
			try {
				dealerJson = Utils.requestApiWithGet(myUrl);
			} catch (IOException exc) {
				// Fall back to the dealer list bundled in the assets
				dealerJson = Utils.getJsonFileFromAssets(this, "json_dealer.txt");
			}
			// The raw JSON is kept so that the search screen can receive it unchanged.
			dealerData = dealerJson;
			hashDealerAnnotations = Utils.getDealerListFromJson(dealerJson);
			// Copies every map value into a list for the clusterer, in the HashMap's iteration
			// order.
			Iterator<String> iter = hashDealerAnnotations.keySet().iterator();
			String key = "";
			DealerAnnotation value;
			while (iter.hasNext()) {
				key = iter.next();
				value = hashDealerAnnotations.get(key);
				loaded.add(value);
			}
			// The field is assigned only after the whole list is built, so onPostExecute reads a
			// complete list. On failure it keeps its earlier value.
			loadedDealerAnnotations = loaded;
			isResult = true;
		} catch (Exception exec) {
			Log.e(TAG, "Dealer list load failed", exec);
		}
		return isResult;
	}

	/**
	 * Clustering shows the Clusterer's grouped pins, while high zoom shows one pin per dealer.
	 */
	private void setAnnotations() {
		if (mUseClustering) {
			pMapView.setAnnotations(mClusterer.getClusters(), R.drawable.map_pin_dealer_normal);
		} else {
			pMapView.setAnnotations(lstDealerAnnotation, R.drawable.map_pin_dealer_normal);
		}
		pMapView.invalidate();
	}

	@Override
	public void onLocationChanged(Location location) {
		double lat = location.getLatitude();
		double lng = location.getLongitude();
		Log.d(TAG, "onLocationChanged lat:" + lat + " lng:" + lng);

		// Degrees times 1E6, truncated to an int, give the GeoPoint microdegrees; for example,
		// latitude 13.7563 becomes 13756300.
		currentPoint = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
		// Passes the fix on to the overlay so that its location follows these updates as well.
		pMyLocationOverlay.onLocationChanged(location);
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onAnnotationSelected(PolarisMapView mapView, MapCalloutView calloutView, int position, Annotation annotation) {
		// A cluster gets an empty callout, and the map zooms to fit its members instead.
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

	@Override
	public void onAnnotationDeselected(PolarisMapView mapView, MapCalloutView calloutView, int position, Annotation annotation) {
	}

	@Override
	public void onAnnotationClicked(PolarisMapView mapView, MapCalloutView calloutView, int position, Annotation annotation) {
		// Clusters are ignored here; only a single dealer opens the detail screen.
		if (!annotation.isCluster()) {
			GeoPoint point = annotation.getPoint();
			String lat = String.valueOf(point.getLatitudeE6());
			String lng = String.valueOf(point.getLongitudeE6());
			// Dealers are keyed by their latitude and longitude strings joined together
			dealerAnnoSelected = hashDealerAnnotations.get(lat + lng);
			calloutView.setVisibility(View.GONE);
			goToDealerDetailFragment(dealerAnnoSelected);
		}
	}

	/**
	 * onPreExecute shows the action bar spinner, doInBackground loads the dealers off the UI
	 * thread, and onPostExecute installs them on the UI thread. The two marker strings tell
	 * success from failure.
	 */
	private class GetDealerAnnotationsAsync extends AsyncTask<Context, Void, String> {
		private Context context;

		private final String COMPLETE = "COMPLETED";
		private final String FAIL = "FAIL";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setDisplayAbsProgressBar(true);
		}

		@Override
		protected String doInBackground(Context... params) {
			Log.d(TAG, "Device registering with Gateway");
			context = params[0];
			String result = FAIL;
			try {
				if (getDealerAnnotations()) {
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
			// On FAIL the lists and map pins stay as they were, but the map still centres and the
			// buttons are reset.
			if (result.equals(COMPLETE)) {
				// Clearing first stops a repeat load from duplicating pins.
				lstDealerAnnotation.clear();
				lstDealerAnnotation.addAll(loadedDealerAnnotations);
				lstDealerVOForSearch.addAll(loadedDealerAnnotations);
				mClusterer.clearAnnotations();
				mClusterer.add(lstDealerAnnotation);
				setAnnotations();
			}
			moveToCurrentPoint();

			setDisplayAbsProgressBar(false);
			setDisplayAbsSearchButton(true);
			setDisplayAbsCloseButton(false);
		}

	}

	/**
	 * Finds the bounding box of the cluster's members, pads it, and then zooms to that span and
	 * centres on it.
	 */
	private void zoomToFit(List<Annotation> clusteredAnnotation) {
		Log.v(TAG, "Map:zoomToFit");
		if (clusteredAnnotation != null && clusteredAnnotation.size() > 0) {

			// The start values are inverted, so for points within ±81° latitude the first point
			// sets both ends of each range.
			int minLat = 81000000, maxLat = -81000000, minLong = 181000000, maxLong = -181000000;

			for (int i = 0; i < clusteredAnnotation.size(); i++) {
				GeoPoint temp = clusteredAnnotation.get(i).getPoint();
				// A null point ends the scan, and any points after it are left out of the box.
				if (temp == null) {
					break;
				} else {
					Log.v(TAG, "Add point: " + temp.getLatitudeE6() + "/" + temp.getLongitudeE6());
					minLat = HelperUtil.GetMin(minLat, temp.getLatitudeE6());
					maxLat = HelperUtil.GetMax(maxLat, temp.getLatitudeE6());
					minLong = HelperUtil.GetMin(minLong, temp.getLongitudeE6());
					maxLong = HelperUtil.GetMax(maxLong, temp.getLongitudeE6());
				}
			}

			// Add padding
			{
				double hpadding = 0.10;
				double vpadding = 0.10;
				{
					// Each side is padded by 10% of the span, and the max side is updated first,
					// so the min side uses the enlarged span. With a latitude span of 1,000,000,
					// maxLat grows by 100,000 and minLat then drops by 110,000.
					maxLat += (int) ((maxLat - minLat) * hpadding);
					minLat -= (int) ((maxLat - minLat) * hpadding);
					maxLong += (int) ((maxLong - minLong) * vpadding);
					minLong -= (int) ((maxLong - minLong) * vpadding);
				}
			}

			MapController mc = pMapView.getController();
			// The integer midpoint of the padded box becomes the new map centre.
			mc.zoomToSpan(Math.abs(minLat - maxLat), Math.abs(minLong - maxLong));
			mc.animateTo(new GeoPoint((minLat + maxLat) / 2, (minLong + maxLong) / 2));
		}
	}

	/**
	 * Sends the dealer's fields as string extras keyed by their getter names.
	 */
	private void goToDealerDetailFragment(DealerAnnotation dealerAnnoSelected) {
		Intent intent = new Intent(DealerActivity.this, DealerDetailActivity.class);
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

	private void goToSearchDealerFragment() {
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList(DealerAnnotation.TAG, lstDealerVOForSearch);
		Intent intent = new Intent(DealerActivity.this, SearchDealerActivity.class);
		// The raw dealer JSON goes to the search screen under DealerAnnotation.TAG.
		intent.putExtra(DealerAnnotation.TAG, dealerData);
		startActivity(intent);

		runOnFirstTime = false;
	}

	@Override
	public void onRegionChanged(PolarisMapView mapView) {
	}

	@Override
	public void onRegionChangeConfirmed(PolarisMapView mapView) {
		// For example, zoom 16 shows single pins, while zoom 15 and below show clusters.
		if (pMapView.getZoomLevel() > 15) {
			mUseClustering = false;
		} else {
			mUseClustering = true;
		}

		setAnnotations();
	}

	/**
	 * The map view outlives this activity in MapViewExchanger, so listeners pointing at this
	 * activity are removed and its content is cleared before another screen takes the view.
	 */
	private void clearStateOfMapView() {
		// Interface
		pMapView.setOnMyLocationOverlayListener(null);
		pMapView.setOnRegionChangedListenerListener(null);
		pMapView.setOnAnnotationSelectionChangedListener(null);
		pMapView.setOnMapViewLongClickListener(null);

		// Function
		pMapView.setClickable(false);
		pMapView.setDisplayUserTrackingButton(false);
		pMapView.setUserTrackingButtonEnabled(false);
		pMapView.setTrafficButtonEnabled(false);

		// Content
		pMapView.removeAllOverlays();
		pMapView.removeAllViews();
		pMapView.setAnnotations(new ArrayList<Annotation>(), R.drawable.map_pin_dealer_normal);
		pMapView.invalidate();
	}

	private void dismissLocationDialog() {
		if (locationSettingDialog != null) {
			if (locationSettingDialog.isShowing()) {
				locationSettingDialog.dismiss();
			}
			// Clearing the reference makes the next setBestProvider build a new dialog.
			locationSettingDialog = null;
		}
	}

	/**
	 * Dismisses the progress dialog when it is showing and drops the reference.
	 */
	private void dismissProgDealer() {
		if (progLoadDealer != null) {
			if (progLoadDealer.isShowing()) {
				progLoadDealer.dismiss();
				progLoadDealer = null;
			}
		}
	}

	private void removePolarisMapViewInPreviousParent() {
		ViewGroup parent = (ViewGroup) MapViewExchanger.pMapView.getParent();
		if (parent != null) {
			parent.removeView(MapViewExchanger.pMapView);
		}
	}

	private void cancleGetDealerAnnotationsTask() {
		if (getDealerAnotationsTask != null) {
			// cancel(true) may interrupt the background thread while the download is in progress.
			if (getDealerAnotationsTask.getStatus() != android.os.AsyncTask.Status.FINISHED) {
				getDealerAnotationsTask.cancel(true);
				getDealerAnotationsTask = null;
			}
		}
	}

	private Intent intentNetworkState = null;
	/**
	 * Remembers the last connectivity broadcast and compares it with the new one. The first
	 * broadcast is only stored, and the map is redrawn only when the state flips from no
	 * connectivity to connected.
	 */
	BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			if (intentNetworkState == null) {
				intentNetworkState = intent;
			} else {
				boolean isOldNoConnect = intentNetworkState.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
				if (isOldNoConnect == noConnectivity) {
					intentNetworkState = intent;
				} else {
					intentNetworkState = intent;
					// Redraw the map once the connection comes back
					if (!noConnectivity) {
						if (pMapView != null) {
							pMapView.invalidate();
						}
					}
				}
			}
		}
	};
}
