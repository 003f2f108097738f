/*
 * Shows nearby places from the Google Places API as clustered markers on a map centred on the
 * device location, and links to a place search screen and a place detail screen. On resume,
 * location listeners are registered; when isNeedToGetPlaceFromGooglePlace is set, the next
 * location fix starts LoadPlacesFromGoogleAsync. That task pages through results, two seconds
 * apart, until no token comes back or 60 places are held, then loadPlacesToMap filters them and
 * setAnnotations hands them to the ClusterManager. ObjHolder.placeFromSearchAroundMeFragment
 * switches every step between showing the filtered nearby list and showing the one place picked in
 * search. A connectivity receiver cancels loading when the network drops and sets the fetch flag
 * again when it returns.
 */
package com.melbenex.rsa.th;

import android.Manifest;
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
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.googleplaces.GooglePlacesManager;
import com.melbenex.rsa.th.googleplaces.Place;
import com.melbenex.rsa.th.googleplaces.PlacesList;
import com.melbenex.rsa.th.map.MapClusterItem;
import com.melbenex.rsa.th.map.MapClusterRenderer;
import com.melbenex.rsa.th.polaris.AroundMeAnnotation;
import com.melbenex.rsa.th.utilities.ConstantsUtil.LANGUAGE_CODE;
import com.melbenex.rsa.th.utilities.FontManager;
import com.melbenex.rsa.th.utilities.HelperUtil;
import com.melbenex.rsa.th.utilities.ObjHolder;
import com.melbenex.rsa.th.utilities.SharedPreferencesUtil;
import com.melbenex.rsa.th.utilities.ConstantsUtil;
import com.sybevo.polaris.Annotation;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterManager;

import de.neofonie.mobile.app.android.widget.crouton.Crouton;
import de.neofonie.mobile.app.android.widget.crouton.Style;

import java.util.ArrayList;

public class AroundMeActivity2 extends SherlockFragmentActivity implements LocationListener, OnMapReadyCallback {

	public static final String TAG = "[RSA_TH]" + AroundMeActivity2.class.getSimpleName();
	private LocationManager locationManager;
	/**
	 * Null until onLocationChanged delivers the first fix; search, recentring and the places
	 * request all read it.
	 */
	private LatLng currentPoint; // current geo point : lat-lng
	/**
	 * Null until onMapReady runs, because the map is obtained asynchronously in onCreate.
	 */
	private GoogleMap gmap;

	private ClusterManager<MapClusterItem> mClusterManager;
	/**
	 * The markers actually drawn, rebuilt by loadPlacesToMap from the cache below or from the
	 * search result.
	 */
	private ArrayList<Annotation> arrlstAnnotation = new ArrayList<Annotation>();
	/**
	 * Cache of every place fetched from Google across all pages; cleared only when a fresh fetch
	 * starts.
	 */
	private ArrayList<AroundMeAnnotation> arrlstAroundMeAnnotation = new ArrayList<AroundMeAnnotation>();
	/**
	 * Place whose info window was last tapped; while set, the next redraw zooms to it instead of
	 * to the current point.
	 */
	private AroundMeAnnotation aroundMeAnnotationSelected = null;
	private MapClusterRenderer clusterRenderer;

	private View actionBarView;
	private ImageView absBack; // action bar back button
	private TextView absTitle; // action bar title
	private ImageButton absSearch;//action bar search button
	private ImageButton absClose;//action bar close button
	private ProgressBar absProgressBar;//action bar progress bar
	
	private AsyncTask<String, String, String> LoadPlacesFromGoogleTask;
	private GooglePlacesManager googlePlaces;
	private PlacesList placesList;
	private final int LIMIT_PLACE = 60;//limit places from google
	/**
	 * Empty before the first page, so doInBackground runs a nearby search; non-empty makes it
	 * request that page instead.
	 */
	private String nextPage = null;//next page token

	private Handler handlerLoadPlaceWithNextPageToken;
	private Handler handlerLoadPlaceAfterOpenInternet;

	private AlertDialog locationSettingDialog;
	private AlertDialog dialogLocationSetting;
	
	/**
	 * Once true, loadPlaceFromGoogle does nothing, so later location fixes reuse the cached list.
	 */
	private boolean isGetPlaceFromGooglePlaceSuccess = false;//flag check success of get place from google
	/**
	 * Gates the fetch in onLocationChanged, which clears it so only one fix starts a fetch; the
	 * network receiver sets it again after reconnecting.
	 */
	private boolean isNeedToGetPlaceFromGooglePlace = true;//flag force getting place from google
	
	/**
	 * Zoom used when focusing a single place; the current location uses 15.
	 */
	private final int mapZoomLevel = 17;
	
	/**
	 * Last connectivity broadcast seen, kept so the receiver reacts only when the no-connectivity
	 * state flips.
	 */
	private Intent intentNetworkState = null;//check network state
	
	/**
	 * Broadcast receiving objects 
	 */
	BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {
		// The first broadcast only records a baseline, and a broadcast with the same
		// no-connectivity value as the last one is ignored. Only a real change between online and
		// offline reaches the code below.
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			if (intentNetworkState==null) {
				intentNetworkState = intent;
				return;
			}else {
				boolean wasNoConnectivity = intentNetworkState.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
				if (wasNoConnectivity == noConnectivity) {
					intentNetworkState = intent;
					return;
				}else {
					intentNetworkState = intent;
				}
			}
			
			// Going offline cancels the running task and both pending runnables via
			// cancleLoadPlacesFromGoogleTask.
			if (noConnectivity) {//no internet
				setDisplayAbsProgressBar(false);
				cancleLoadPlacesFromGoogleTask();
			}else {//internet available
				setDisplayAbsProgressBar(true);
				setDisplayAbsSearchButton(false);
				setDisplayAbsCloseButton(false);
				
				if (handlerLoadPlaceAfterOpenInternet == null)
					handlerLoadPlaceAfterOpenInternet = new Handler();

				// This only sets the flag, two seconds later; the fetch itself starts on the next
				// location fix. Losing the connection within those two seconds removes this
				// runnable again.
				handlerLoadPlaceAfterOpenInternet.postDelayed(new Runnable() {
					@Override
					public void run() {
						isNeedToGetPlaceFromGooglePlace = true;
					}
				}, 2000);
			}
		}
	};

	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		// The map fragment calls onMapReady later, so gmap stays null during the rest of onCreate.
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.activity_around_me);

		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		mapFragment.getMapAsync(this);

		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		
		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered here and unregistered in onDestroy, so it listens for the whole life of the
		// activity, including while paused.
		registerReceiver(networkStateReceiver, intentFilter);
	}

	@Override
	public void onResume() {
		super.onResume();
		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

		 // Rebuilt on every resume, which resets the buttons to their hidden default.
		 initActionBar();

		// Shows the GPS prompt if needed and registers the location listeners that drive loading.
		setBestProvider();

		// When a fetch is pending, this only shows progress; the request waits for
		// onLocationChanged. Without a network, the alert is shown and loading waits for the
		// receiver.
		if (isNeedToGetPlaceFromGooglePlace) {
			if (HelperUtil.IsNetworkAvailable(AroundMeActivity2.this)){
				setDisplayAbsProgressBar(true);
			}else {
				Crouton.cancelAllCroutons();
				Crouton.makeText(AroundMeActivity2.this, getResources().getString(R.string.UnableLoadPOI), Style.ALERT_INPUT_FORM)
						.show();
				return;
			}
			
		}else {
			// Covers returning from search or detail screens: redraws from the cache, or from a
			// search result left in ObjHolder.
			loadPlacesToMap();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			// Stops location updates while paused so no fetch starts in the background; errors
			// here, such as the map not being ready, are ignored.
			locationManager.removeUpdates(this);
			clearStateOfMapView();
		} catch (Exception e) {}
	}

	@Override
	public void onDestroy() {
		// Clears pending paging and reconnect runnables and cancels an unfinished task before the
		// activity goes away.
		cancleLoadPlacesFromGoogleTask();
		dismissLocationDialog();
		
		unregisterReceiver(networkStateReceiver);
		super.onDestroy();
	}
	
	/**
	 * Replaces the default action bar with a custom layout, then wires the back, search and close
	 * controls.
	 */
	private void initActionBar(){
		ActionBar ab = getSupportActionBar();
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayShowTitleEnabled(false);
		ab.setBackgroundDrawable(null);
		ab.setDisplayUseLogoEnabled(false);
		ab.setHomeButtonEnabled(false);
		ab.setIcon(null);
		ab.setLogo(null);
		ab.setStackedBackgroundDrawable(null);
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		ab.setCustomView(R.layout.abs_layout);//set your custom layout
		actionBarView = ab.getCustomView();

		absTitle = (TextView) actionBarView.findViewById(R.id.absTitle);
		absProgressBar = (ProgressBar) actionBarView.findViewById(R.id.absProgressBar);
		setActionBarTitle(getResources().getString(R.string.abs_around_me));

		absBack = (ImageView) actionBarView.findViewById(R.id.absBack);
		// Tints the back image grey while pressed; returning false lets the click listener still
		// fire.
		absBack.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					absBack.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
				} else {
					absBack.setColorFilter(null);
				}
				return false;
			}
		});
		absBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HelperUtil.hideKeyboard(AroundMeActivity2.this, v);
				onBackPressed();
			}
		});
		absBack.setVisibility(View.VISIBLE);

		// On the first call absSearch and absClose are not looked up yet, so the null checks make
		// only the progress bar call take effect here.
		setDisplayAbsSearchButton(false);
		setDisplayAbsCloseButton(false);
		setDisplayAbsProgressBar(false);
		absSearch = (ImageButton) actionBarView.findViewById(R.id.absSearch);
		absClose = (ImageButton) actionBarView.findViewById(R.id.absClose);

		absSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears any earlier search result before opening the search screen.
				ObjHolder.placeFromSearchAroundMeFragment = null;
				goToSearchAroundMeFragment();
			}
		});
		absClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves search-result mode: drops the searched place and selection, swaps close
				// for search, and redraws the filtered nearby list.
				ObjHolder.placeFromSearchAroundMeFragment = null;
				aroundMeAnnotationSelected = null;
				setDisplayAbsCloseButton(false);
				setDisplayAbsSearchButton(true);
				
				loadPlacesToMap();
			}
		});
	}
	
	/**
	 * Manage display of 'absSearch' button
	 * @param isShow
	 */
	public void setDisplayAbsSearchButton(boolean isShow) {
		// The null check lets callers such as the network receiver or the task use this before the
		// action bar views are looked up.
		if (absSearch != null) {
			if (isShow)
				absSearch.setVisibility(View.VISIBLE);
			else
				absSearch.setVisibility(View.GONE);
		}
	}

	/**
	 * Manage display of 'absClose' button
	 * @param isShow
	 */
	public void setDisplayAbsCloseButton(boolean isShow) {
		if (absClose != null) {
			if (isShow)
				absClose.setVisibility(View.VISIBLE);
			else
				absClose.setVisibility(View.GONE);
		}
	}

	/**
	 * Manage display of 'absProgressBar'
	 * @param isShow
	 */
	public void setDisplayAbsProgressBar(boolean isShow) {
		if (absProgressBar != null) {
			if (isShow)
				absProgressBar.setVisibility(View.VISIBLE);
			else
				absProgressBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Change title of actionbar by text of parameter
	 * @param _title
	 */
	public void setActionBarTitle(String _title) {
		if (absTitle != null)
			absTitle.setText(_title);

		// Both branches use the same colour; the home title additionally drops any shader on the
		// text paint.
		if (_title.equals(getResources().getString(R.string.abs_home))) {
			absTitle.getPaint().setShader(null);
			absTitle.setTextColor(getResources().getColor(R.color.home_title));
		} else
			absTitle.setTextColor(getResources().getColor(R.color.home_title));

		int textSize = 25;
		String selectedLanguage = SharedPreferencesUtil.getSelectedLanguage(this);

		// English titles use 16sp; every other language uses 25sp.
		if (selectedLanguage.equals(LANGUAGE_CODE.ENGLISH.toString())) {
			textSize = 16;
		} else {
			textSize = 25;
		}
		
		absTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		absTitle.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_57_CONDENSED(this));
	}

	private void openLocationSettingMenu() {
		// Opens the system location settings; nothing here checks the result on return.
		Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(myIntent);
	}

	private boolean isGPSOn;
	boolean isPassiveOn;
	boolean isNetworkOn;

	private void setBestProvider() {
		// Records the enabled state of the GPS, passive and network providers; registerListener
		// reads these fields.
		isGPSOn = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		isPassiveOn = locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
		isNetworkOn = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		if (isGPSOn == false) {
			Log.d(TAG, "GPS is not on!!!!");
			// The dialog is built once and reused, so repeated resumes do not stack copies; it
			// cannot be dismissed by back or outside taps.
			if (locationSettingDialog == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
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

		// Runs whether or not GPS is on, so network and passive fixes can still arrive.
		registerListener();
	}

	/**
	 * get and register location provider 
	 */
	private void registerListener() {
		// On Android 6 and later, when neither coarse nor fine location is granted, this opens
		// PermissionActivity unless a granted result is stored. It then returns without
		// registering, so no fix arrives on this resume.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && 
			checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED 
		   && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			
			if(SharedPreferencesUtil.getLocationPermissionResult(getApplicationContext()) != ConstantsUtil.PERMISSION_GRANTED){
				 Intent intent = new Intent(this, PermissionActivity.class);
				 intent.putExtra(ConstantsUtil.REQUEST_PERMISSION, ConstantsUtil.REQUEST_LOCATION_PERMISSION);
				 startActivity(intent);
			}
			
			return;		
		}
		
		if(isGPSOn){
			// A minimum time of 0 and distance of 0 send every update to onLocationChanged, and
			// each enabled provider feeds the same listener.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
		}

		if(isNetworkOn){
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
		}

		if(isPassiveOn){
			locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, this);
		}
	}

	/**
	 * move map to current point
	 */
	private void moveToCurrentPoint() {
		// Skipped until a first fix has set currentPoint.
		if (currentPoint != null) {
			CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(currentPoint, 15);
			gmap.animateCamera(cu);
		}
	}

	/**
	 * get next paging places from google place API
	 */
	private void loadPlaceNextPageFromGoogle() {

		if (handlerLoadPlaceWithNextPageToken == null)
			handlerLoadPlaceWithNextPageToken = new Handler();

		// Waits two seconds, then replaces the finished task with a new one. Because nextPage is
		// non-empty, the new task asks for the next page. cancleLoadPlacesFromGoogleTask can
		// remove this runnable before it runs.
		handlerLoadPlaceWithNextPageToken.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				LoadPlacesFromGoogleTask.cancel(true);
				LoadPlacesFromGoogleTask = null;
				LoadPlacesFromGoogleTask = new LoadPlacesFromGoogleAsync();
				LoadPlacesFromGoogleTask.execute();
			}
		}, 2000);
		
	}

	/**
	 * render map markers by places list
	 */
	@SuppressWarnings("deprecation")
	private void loadPlacesToMap() {
		// Errors are logged and swallowed, so the map may keep showing its previous markers.
		try {
			// clear all annotations
			arrlstAnnotation.clear();

			//case no place selected from search
			if (ObjHolder.placeFromSearchAroundMeFragment == null) {

				// With an empty cache nothing is added, and setAnnotations still clears the map
				// and recentres on the current point.
				if (arrlstAroundMeAnnotation.size() > 0) {
					String strTypeFilter = SharedPreferencesUtil.getTypeFilter(this);
					
					// An empty filter adds no places. A filter other than "all" keeps a place if
					// any of its types occurs as a substring of the filter string; for example, a
					// filter of "cafe,bank" keeps a place typed "bank".
					if (!TextUtils.isEmpty(strTypeFilter)) {
						if (strTypeFilter.equals("all"))//Display all types
							for (AroundMeAnnotation anno : arrlstAroundMeAnnotation) {
								arrlstAnnotation.add(anno);
							}
						else {//Display specific types from preference setting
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

					//camera update and zoom to focus annotation only
					if (aroundMeAnnotationSelected != null) {
						// Points are stored as integer micro-degrees, so dividing by 1E6 gives
						// degrees; for example, 13500000 becomes 13.5.
						CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
								new LatLng(aroundMeAnnotationSelected.getPoint().getLatitudeE6() / 1E6, aroundMeAnnotationSelected.getPoint().getLongitudeE6() / 1E6),
								mapZoomLevel);
						gmap.animateCamera(cameraUpdate);
					}

					//change button display
					setDisplayAbsProgressBar(false);
					setDisplayAbsCloseButton(false);
					setDisplayAbsSearchButton(true);
				}
				
			}else {//case call from Search feature
				//add selected annotation only
				if (ObjHolder.placeFromSearchAroundMeFragment != null) {

					//set point
					Annotation anno = new Annotation(ObjHolder.placeFromSearchAroundMeFragment.getGeoMetryLocationPoint(),
							ObjHolder.placeFromSearchAroundMeFragment.name);

					//add selected to annotations
					arrlstAnnotation.add(anno);

					//camera update and zoom to focus selected annotation only
					CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
							new LatLng(ObjHolder.placeFromSearchAroundMeFragment.getGeoMetryLocationPoint().getLatitudeE6() / 1E6, ObjHolder.placeFromSearchAroundMeFragment.getGeoMetryLocationPoint().getLongitudeE6() / 1E6),
							mapZoomLevel);
					gmap.animateCamera(cameraUpdate);

					//change button display
					setDisplayAbsProgressBar(false);
					setDisplayAbsSearchButton(false);
					setDisplayAbsCloseButton(true);
				}
			}

			//render annotations
			setAnnotations();
			if (ObjHolder.placeFromSearchAroundMeFragment == null)
				aroundMeAnnotationSelected = null;
		} catch (Exception e) {
			Log.d(TAG, "Error in loadPlacesToMap()");
			e.printStackTrace();
		}
	}
	
	/**
	 * render markers to map
	 */
	private void setAnnotations() {
		// Removes all markers and cluster items and installs a fresh renderer before re-adding
		// every annotation.
		gmap.clear();
		mClusterManager.clearItems();
		setRenderer(false);
		try {
			for (Annotation place : arrlstAnnotation) {

				LatLng tmpLoc = new LatLng(place.getPoint().getLatitudeE6() / 1E6, place.getPoint().getLongitudeE6() / 1E6);
				// Adds each place with its title and an empty snippet; clusters are drawn when the
				// camera settles, because onMapReady registered mClusterManager as the camera-idle
				// listener.
				MapClusterItem offsetItem = new MapClusterItem(tmpLoc.latitude, tmpLoc.longitude, place.getTitle(), "");
				mClusterManager.addItem(offsetItem);
			}

			// Recentres on the device only when nothing is focused; otherwise loadPlacesToMap has
			// already animated to the chosen place.
			if (ObjHolder.placeFromSearchAroundMeFragment == null && aroundMeAnnotationSelected == null) {
				CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(currentPoint, 15);
				gmap.animateCamera(cameraUpdate);
			}
		} catch (Exception e) {
			Log.i("setAnnotations error: ",e.toString());
		}
	}
	
	private void goToSearchAroundMeFragment() {
		Intent intent = new Intent(this, SearchAroundMeActivity.class);
		// currentPoint must already be set by a location fix; the coordinates travel as doubles
		// under these two keys.
		intent.putExtra("double_cur_lat", currentPoint.latitude);
		intent.putExtra("double_cur_lng", currentPoint.longitude);
		startActivity(intent);
	}

	private void clearStateOfMapView(){
		// Restores the same traffic and buildings settings that onMapReady applies.
		gmap.setOnMapLongClickListener(null);
		gmap.setTrafficEnabled(true);
		gmap.setBuildingsEnabled(false);
	}

	/**
	 * start AroundMeDetailActivity
	 * @param aroundMeAnnoSelected
	 */
	private void goToAroundMeDetailActivity(AroundMeAnnotation aroundMeAnnoSelected) {
		Intent intent = new Intent(this, AroundMeDetailActivity2.class);
		// The place reference goes under AroundMeAnnotation.TAG; the coordinates go as integer
		// micro-degrees under "getLat" and "getLon".
		intent.putExtra(AroundMeAnnotation.TAG, aroundMeAnnoSelected.getReference());
		intent.putExtra("getLat", aroundMeAnnoSelected.getPoint().getLatitudeE6());
		intent.putExtra("getLon", aroundMeAnnoSelected.getPoint().getLongitudeE6());
		startActivity(intent);
	}

	private void dismissLocationDialog() {
		if (locationSettingDialog != null) {
			if (locationSettingDialog.isShowing()) {
				locationSettingDialog.dismiss();
			}
			// Dropping the reference makes the next setBestProvider build a new dialog.
			locationSettingDialog = null;
		}
	}

	@Override
	@SuppressLint("MissingPermission")
	public void onLocationChanged(Location location) {
		// Every fix updates currentPoint; enabling the my-location layer fails silently if the map
		// is not ready.
		currentPoint = new LatLng(location.getLatitude(), location.getLongitude());
		try {
			gmap.setMyLocationEnabled(true);
		} catch (Exception e) {
		
		}

		if (isNeedToGetPlaceFromGooglePlace) {
			// Both flags are reset before loading, so later fixes do not restart the fetch and
			// loadPlaceFromGoogle is not skipped.
			isNeedToGetPlaceFromGooglePlace = false;
			isGetPlaceFromGooglePlaceSuccess = false;
			loadPlaceFromGoogle();
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onProviderDisabled(String provider) {}
	
	@Override
	public void onMapReady(GoogleMap googleMap) {
		gmap = googleMap;
		// Bound to this map; markers are added to it rather than directly to gmap.
		mClusterManager = new ClusterManager<MapClusterItem>(this, gmap);
		gmap.setTrafficEnabled(true);
		gmap.setBuildingsEnabled(false);
		
		UiSettings uiSettings = gmap.getUiSettings();
		uiSettings.setMyLocationButtonEnabled(true);
		uiSettings.setMapToolbarEnabled(false);
		uiSettings.setZoomGesturesEnabled(true);
		
		gmap.setOnInfoWindowClickListener(new OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				// In nearby mode, the tapped marker is matched to a cached place by
				// case-insensitive title and by position rounded back to micro-degrees. For
				// example, a latitude of 13.5000004 rounds to 13500000, matching an E6 value of
				// 13500000.
				if (ObjHolder.placeFromSearchAroundMeFragment == null) {
					// check existing annotation by title and position
					for (AroundMeAnnotation anno : arrlstAroundMeAnnotation)
						if (marker.getTitle().equalsIgnoreCase(anno.getName()) 
								&& Math.round(marker.getPosition().latitude * 1E6) == anno.getPoint().getLatitudeE6() 
								&& Math.round(marker.getPosition().longitude * 1E6) == anno.getPoint().getLongitudeE6()) {
							Log.i("onInfoWindowClick if", (marker.getPosition().latitude * 1E6) +" : "+ (anno.getPoint().getLatitudeE6()));
							aroundMeAnnotationSelected = anno;
							goToAroundMeDetailActivity(anno);
							break;
						}
				}else{
					// In search mode, a detail annotation is built from the searched place's
					// fields, since that place is not in the cache.
					AroundMeAnnotation annoNew = new AroundMeAnnotation(ObjHolder.placeFromSearchAroundMeFragment.getGeoMetryLocationPoint(), ObjHolder.placeFromSearchAroundMeFragment.name);
					annoNew.setName(ObjHolder.placeFromSearchAroundMeFragment.name);
					annoNew.setFormattedAddress(ObjHolder.placeFromSearchAroundMeFragment.formatted_address);
					annoNew.setFormattedPhoneNumber(ObjHolder.placeFromSearchAroundMeFragment.formatted_phone_number);
					annoNew.setGeometryLocationLat(ObjHolder.placeFromSearchAroundMeFragment.geometry.location.lat);
					annoNew.setGeometryLocationLng(ObjHolder.placeFromSearchAroundMeFragment.geometry.location.lng);
					annoNew.setTypes(ObjHolder.placeFromSearchAroundMeFragment.types);
					annoNew.setReference(ObjHolder.placeFromSearchAroundMeFragment.reference);
					
					aroundMeAnnotationSelected = annoNew;
					goToAroundMeDetailActivity(annoNew);
				}
			}
		});
		
		// Lets the cluster manager regroup markers whenever the camera stops moving.
		gmap.setOnCameraIdleListener(mClusterManager);
	}

	/**
	 * Render of marker via map cluster
	 * @param isRenderAfterLoadFromServer = flag passed to the cluster renderer
	 */
	private void setRenderer(boolean isRenderAfterLoadFromServer) {
		// Each call creates a new MapClusterRenderer with the POI pin drawable, black colour and
		// the given flag, replacing the old one.
		if(clusterRenderer != null){
			clusterRenderer = null;
		}
		clusterRenderer = new MapClusterRenderer(
				this, gmap, mClusterManager, 
				isRenderAfterLoadFromServer, R.drawable.map_pin_poi, 
				Color.BLACK);
		
		mClusterManager.setRenderer(clusterRenderer);
	}
	
	/**
	 * Load places around me from google Places API
	 */
	private void loadPlaceFromGoogle() {

		// After a completed fetch this does nothing. Otherwise it leaves search mode, cancels any
		// earlier task, resets the token so the first request is a nearby search, and clears the
		// cache before starting.
		if (!isGetPlaceFromGooglePlaceSuccess) {
			setDisplayAbsSearchButton(false);
			setDisplayAbsCloseButton(false);

			ObjHolder.placeFromSearchAroundMeFragment = null;
			cancleLoadPlacesFromGoogleTask();
			nextPage = null;
			arrlstAroundMeAnnotation.clear();
			
			LoadPlacesFromGoogleTask = new LoadPlacesFromGoogleAsync();
			LoadPlacesFromGoogleTask.execute();
		}
	}

	/**
	 * cancel downloading places location from google 
	 */
	private void cancleLoadPlacesFromGoogleTask(){
		// Removes pending next-page and reconnect runnables so neither fires after a cancel.
		if (handlerLoadPlaceWithNextPageToken != null)
			handlerLoadPlaceWithNextPageToken.removeCallbacksAndMessages(null);
		if (handlerLoadPlaceAfterOpenInternet != null)
			handlerLoadPlaceAfterOpenInternet.removeCallbacksAndMessages(null);
		if (LoadPlacesFromGoogleTask != null) {
			// Only an unfinished task is cancelled, with interruption allowed, and its reference
			// cleared; a finished task stays referenced.
			if (LoadPlacesFromGoogleTask.getStatus() != AsyncTask.Status.FINISHED) {
				LoadPlacesFromGoogleTask.cancel(true);
				LoadPlacesFromGoogleTask = null;
			}
		}
	}

	/**
	 * load places location from google API
	 *
	 */
	class LoadPlacesFromGoogleAsync extends AsyncTask<String, String, String> {

		/**
		 * Result codes passed from doInBackground to onPostExecute; FAIL means an exception
		 * occurred, not a bad API status.
		 */
		private String SUCCESS = "SUCCESS";
		private String FAIL = "FAIL";
		
		@Override
		protected String doInBackground(String... args) {//fetch places from google
			googlePlaces = new GooglePlacesManager();

			String types = null; // all types
			// Searches within 2000 metres of currentPoint, with null types meaning no type
			// restriction.
			double radius = 2000; // in meters

			try {
				// get nearest places
				if (HelperUtil.IsEmpty(nextPage)) {
					// placesList and nextPage are shared fields written here on the worker thread
					// and read in onPostExecute on the UI thread.
					placesList = googlePlaces.search(currentPoint.latitude, currentPoint.longitude, radius, types);
					nextPage = placesList.next_page_token;
				} else {
					placesList = googlePlaces.getNextPageToken(nextPage);
					nextPage = placesList.next_page_token;
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
				// Any exception, including a missing currentPoint, ends the run as FAIL.
				return FAIL;
			}
			
			return SUCCESS;
		}

		protected void onPostExecute(String result) {//Add place reference, place point to the ArrayList<>
			if (result.equals(SUCCESS)) {
				
				String status = placesList.status;

				// Only "OK" adds places; each place without a location point is skipped.
				if (status.equals("OK")) {
					if (placesList.results != null) {
						// loop through each place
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

					// The limit is checked after adding, so the cache can pass 60. For example, 40
					// places plus a token schedules another page; at 60 or more, or with no token,
					// paging stops and the map is drawn.
					if (HelperUtil.IsNotNullOrEmpty(nextPage) && arrlstAroundMeAnnotation.size() < LIMIT_PLACE)
						loadPlaceNextPageFromGoogle();//get next page
					else {//no place more
						// Marks the fetch done so later location fixes and resumes reuse the
						// cache.
						isGetPlaceFromGooglePlaceSuccess = true;
						moveToCurrentPoint();
						
						loadPlacesToMap();
					}
				} else if (status.equals("ZERO_RESULTS")) {

					setDisplayAbsProgressBar(false);

				}else if (status.equals("UNKNOWN_ERROR")) {

					setDisplayAbsProgressBar(false);

				}else if (status.equals("OVER_QUERY_LIMIT")) {

					setDisplayAbsProgressBar(false);

				}else if (status.equals("REQUEST_DENIED")) {

					setDisplayAbsProgressBar(false);

				}else if (status.equals("INVALID_REQUEST")) {

					setDisplayAbsProgressBar(false);

				}else{

					setDisplayAbsProgressBar(false);

				}
			} else {
				setDisplayAbsProgressBar(false);

				// Only an exception during the request shows the unable-to-load alert.
				Crouton.cancelAllCroutons();
				Crouton.makeText(AroundMeActivity2.this, getResources().getString(R.string.UnableLoadPOI), Style.ALERT_INPUT_FORM)
						.show();

			}
			// When a later page fails or returns a non-OK status, places from earlier pages are
			// still drawn; for example, 20 places from page one remain visible if page two fails.
			// On FAIL the short-circuit skips reading placesList.status.
			if ((!result.equals(SUCCESS) || !placesList.status.equals("OK")) && arrlstAroundMeAnnotation.size() > 0) {
				loadPlacesToMap();
			}
		}

	}
}
