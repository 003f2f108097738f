/*
 * Shows places near the device on a shared map view, with clustering, a type filter, a search
 * screen and a detail screen. onCreateView registers a connectivity receiver, attaches the map
 * view held by MapViewExchanger and registers for location updates. The first location update
 * after a load is requested starts LoadPlacesFromGoogleAsync, which adds result pages to
 * arrlstAroundMeAnnotation until no page token is left or LIMIT_PLACE is reached, and then
 * loadPlacesToMap filters and draws them. A place picked on the search screen is passed back
 * through the static ObjHolder.placeFromSearchAroundMeFragment and, while set, replaces the nearby
 * list with one pin.
 */
package com.melbenex.rsa.th.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.actionbarsherlock.app.SherlockFragment;
import com.melbenex.rsa.th.MainActivity;
import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.googleplaces.GooglePlacesManager;
import com.melbenex.rsa.th.googleplaces.Place;
import com.melbenex.rsa.th.googleplaces.PlacesList;
import com.melbenex.rsa.th.polaris.AroundMeAnnotation;
import com.melbenex.rsa.th.utilities.HelperUtil;
import com.melbenex.rsa.th.utilities.MapViewExchanger;
import com.melbenex.rsa.th.utilities.ObjHolder;
import com.melbenex.rsa.th.utilities.SharedPreferencesUtil;
import com.sybevo.polaris.Annotation;
import com.sybevo.polaris.MapCalloutView;
import com.sybevo.polaris.PolarisMapView;
import com.sybevo.polaris.PolarisMapView.OnAnnotationSelectionChangedListener;
import com.sybevo.polaris.PolarisMapView.OnRegionChangedListener;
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
 * Receives location updates from LocationManager, and region and annotation callbacks from the map
 * view.
 */
public class AroundMeFragmentNew extends SherlockFragment implements
		LocationListener, OnRegionChangedListener,
		OnAnnotationSelectionChangedListener {

	public static final String TAG = "[RSA_TH]"
			+ AroundMeFragmentNew.class.getSimpleName();

	// private variation
	private MainActivity mainAct;
	
	private View rootView;
	/**
	 * The single map view from MapViewExchanger, moved into this fragment's container each time
	 * the view is created, because it outlives the fragment.
	 */
	private PolarisMapView pMapView;

	private MapController mc;
	private MyLocationOverlay pMyLocationOverlay;
	/**
	 * Set by onRegionChangeConfirmed: raw pins above zoom 15, clusters at 15 or lower.
	 */
	private boolean mUseClustering = true;
	/**
	 * Built once per fragment instance and reused whenever the view is created again;
	 * loadPlacesToMap empties it before refilling it.
	 */
	private Clusterer mClusterer;
	private Handler handlerRunOnFirstFix;
	private Handler handlerLoadPlaceAfterOpenInternet;

	private ImageButton btnSearch, btnClose;
	private ProgressDialog progLoadPOI;

	private boolean runOnFirstTime = true;
	private ViewGroup mapContainer;

	/**
	 * The filtered annotations currently handed to the clusterer, rebuilt from scratch by each
	 * loadPlacesToMap.
	 */
	private ArrayList<Annotation> arrlstAnnotation = new ArrayList<Annotation>();
	private GooglePlacesManager googlePlaces;
	private LocationManager locationManager;
	private GeoPoint currentPoint;
	private Location currentLocation;
	private boolean isGPSOn;
	boolean isPassiveOn, isNetworkOn;
	private AlertDialog dialogLocationSetting;
	/**
	 * Places gathered across all result pages of the current load; loadPlaceFromGoogle clears it
	 * when a fresh load starts.
	 */
	private ArrayList<AroundMeAnnotation> arrlstAroundMeAnnotation = new ArrayList<AroundMeAnnotation>();
	private ArrayList<AroundMeAnnotation> arrlstAroundMeAnnotationTemp = new ArrayList<AroundMeAnnotation>();
	/**
	 * Set when a detail screen is opened, so the next loadPlacesToMap zooms to it on return; it is
	 * cleared after use.
	 */
	private AroundMeAnnotation aroundMeAnnotationSelected = null;
	/**
	 * Paging stops once the gathered list reaches this size. Whole pages are appended, so the
	 * count can go past it: with 40 places a further page is fetched, and with 60 or more loading
	 * ends.
	 */
	private final int LIMIT_PLACE = 60;
	/**
	 * Empty means the next task runs a fresh nearby search. Otherwise the task continues with this
	 * page token, which every successful task replaces with the token from its own response.
	 */
	private String nextPage = null;
	private AsyncTask<String, String, String> LoadPlacesFromGoogleTask;
	/**
	 * Written by doInBackground and read by onPostExecute of the same task.
	 */
	private PlacesList placesList;
	private Runnable updateMapRunnable;
	private boolean isActionSearch = false;
	/**
	 * Set only when paging finishes with OK results. While it is true, loadPlaceFromGoogle starts
	 * nothing.
	 */
	private boolean isGetPlaceFromGooglePlaceSuccess = false;
	/**
	 * Starts true so that the first location update starts a load. It is cleared by that update
	 * and set again after connectivity returns, and onResume reads it to choose between waiting
	 * for a load and redrawing cached places.
	 */
	private boolean isNeedToGetPlaceFromGooglePlace = true;
	private Handler handlerLoadPlaceWithNextPageToken;
	
	/**
	 * Request code passed with the runtime location permission request.
	 */
	private int MY_PERMISSION_LOCATION = 1;
	
	/**
	 * The last connectivity broadcast seen; each new one is compared with it to detect a change in
	 * connection state.
	 */
	private Intent intentNetworkState = null;
	/**
	 * The first broadcast is only stored as a baseline. After that, only a switch between
	 * connected and disconnected triggers work.
	 */
	BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			boolean isNoConnected = intent.getBooleanExtra(
					ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			if (intentNetworkState == null) {
				intentNetworkState = intent;
			} else {
				boolean wasNoConnected = intentNetworkState
						.getBooleanExtra(
								ConnectivityManager.EXTRA_NO_CONNECTIVITY,
								false);
				if (wasNoConnected == isNoConnected) {
					// Avoid sending the same state twice
					intentNetworkState = intent;
				} else {
					intentNetworkState = intent;
					// Connection lost: hide the spinner and stop the running task and any pending
					// next-page or reload callbacks.
					if (isNoConnected) {
						mainAct.setDisplayAbsProgressBar(false);
						cancleLoadPlacesFromGoogleTask();
					} else {
						// Connection regained: show the spinner and hide search and close while
						// places are reloaded.
						mainAct.setDisplayAbsProgressBar(true);
						mainAct.setDisplayAbsSearchButton(false);
						mainAct.setDisplayAbsCloseButton(false);
						if (pMapView != null)
							pMapView.invalidate();

						if (handlerLoadPlaceAfterOpenInternet == null)
							handlerLoadPlaceAfterOpenInternet = new Handler();
						// After 2 seconds, empty the map and raise the reload flag. The reload
						// itself starts on the next onLocationChanged, not here.
						handlerLoadPlaceAfterOpenInternet.postDelayed(
								new Runnable() {

									@Override
									public void run() {
										pMapView.setAnnotations(
												new ArrayList<Annotation>(),
												R.drawable.map_pin_holed_blue_alt);
										pMapView.invalidate();
										isNeedToGetPlaceFromGooglePlace = true;
									}
								}, 2000);
					}

				}

			}
		}
	};

	/**
	 * The receiver registered here is unregistered in onDestroyView. locationManager must be
	 * assigned before setBestProvider, which reads it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainAct = (MainActivity) getActivity();
		// regerister for network connection
		final IntentFilter theFilter = new IntentFilter();
		theFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mainAct.registerReceiver(this.networkStateReceiver, theFilter);

		rootView = inflater
				.inflate(R.layout.fragment_around_me, container, false);
		locationManager = (LocationManager) mainAct
				.getSystemService(Context.LOCATION_SERVICE);
		initView();
		setBestProvider();
		return rootView;
	}

	/**
	 * Location updates removed in onPause are registered again here. If places are still needed,
	 * this only shows the spinner or an error and waits for the next location update to load.
	 * Otherwise, for example when returning from a detail or search screen, the cached places are
	 * redrawn.
	 */
	@Override
	public void onResume() {
		super.onResume();
		pMyLocationOverlay.enableMyLocation();
		setBestProvider();

		if (isNeedToGetPlaceFromGooglePlace) {
			if (HelperUtil.IsNetworkAvailable(mainAct)) {
				mainAct.setDisplayAbsProgressBar(true);
			} else {
				Crouton.cancelAllCroutons();
				Crouton.makeText(mainAct,
						mainAct.getResources().getString(R.string.UnableLoadPOI),
						Style.ALERT_INPUT_FORM).show();
			}
		} else {
			loadPlacesToMap();
		}

	}

	/**
	 * Stops location updates while the fragment is not visible; onResume registers them again.
	 */
	@Override
	public void onPause() {
		super.onPause();
		locationManager.removeUpdates(AroundMeFragmentNew.this);
		pMyLocationOverlay.disableMyLocation();
	}

	private void initView() {
		initActionBar();
		initPolarisMapView();
	}

	/**
	 * The search and close buttons belong to the activity's action bar, so their listeners are set
	 * again each time this view is created.
	 */
	private void initActionBar() {
		mainAct.setActionBarTitle(mainAct.getResources().getString(
				R.string.abs_around_me));
		mainAct.setDisplayAbsBackButton(true);
		mainAct.setDisplayAbsSearchButton(false);
		mainAct.setDisplayAbsCloseButton(false);
		mainAct.setDisplayAbsProgressBar(false);
		btnSearch = mainAct.getAbsSearchButton();
		btnSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the current search result before opening the search screen.
				// goToSearchAroundMeFragment reads currentPoint, which the location update that
				// started the load has set by the time loadPlacesToMap shows this button.
				runOnFirstTime = false;
				isActionSearch = true;
				ObjHolder.placeFromSearchAroundMeFragment = null;
				goToSearchAroundMeFragment();
			}
		});

		btnClose = mainAct.getAbsCloseButton();
		btnClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves single-result mode and redraws the filtered nearby list. loadPlacesToMap
				// sets zoom 15, so the later setZoom(17) is the zoom that remains.
				isActionSearch = false;
				ObjHolder.placeFromSearchAroundMeFragment = null;
				aroundMeAnnotationSelected = null;
				mainAct.setDisplayAbsCloseButton(false);
				mainAct.setDisplayAbsSearchButton(true);
				loadPlacesToMap();
				mc.setZoom(17);
			}
		});
	}

	/**
	 * A view can have only one parent, so the shared map view is detached from its previous
	 * container before it is added here. Any exception is logged, which can leave the map
	 * unconfigured or not attached.
	 */
	private void initPolarisMapView() {
		mapContainer = (ViewGroup) rootView.findViewById(R.id.lvMap);
		if (MapViewExchanger.pMapView == null) {
			MapViewExchanger.CreatePolarisMapView(mainAct);
		}
		removePolarisMapViewInPreviousParent();
		pMapView = MapViewExchanger.pMapView;
		
		try {
			mc = pMapView.getController();
			mc.setZoom(15);
			pMapView.setDisplayUserTrackingButton(true);
			pMapView.setUserTrackingButtonEnabled(true);
			pMapView.setOnRegionChangedListenerListener(this);
			pMapView.setOnAnnotationSelectionChangedListener(this);
			pMapView.setTrafficButtonEnabled(true);
			pMapView.setClickable(true);
			// This overlay is used later by onResume, onPause and moveToCurrentPoint.
			pMyLocationOverlay = pMapView.getMyLocationOveray();
			pMyLocationOverlay.enableMyLocation();
			if (mClusterer == null) {
				mClusterer = new Clusterer(pMapView, new ClusterConfig(4, 8));
			}
			
			mapContainer.addView(pMapView);
		} catch (Exception ex) {
			Log.e(TAG, "PolarisMapView Error", ex);
		}
	}

	/**
	 * Opens the system location settings screen from the GPS dialog.
	 */
	private void openLocationSettingMenu() {
		Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(myIntent);
	}

	/**
	 * On Android M and later, if neither coarse nor fine location is granted, it requests both and
	 * returns without registering. A later setBestProvider call, such as the one in onResume,
	 * registers once one of them is granted.
	 */
	private void registerListener() {
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M ){
			if (mainAct.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
			        != PackageManager.PERMISSION_GRANTED && mainAct
			        .checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
			        != PackageManager.PERMISSION_GRANTED) {
				mainAct.requestPermissions(new String[] { Manifest.permission.ACCESS_COARSE_LOCATION,
				        Manifest.permission.ACCESS_FINE_LOCATION }, MY_PERMISSION_LOCATION);
				return;
	        }else{
	        	// A min time and min distance of 0 ask for updates as often as the provider sends
	        	// them. Each enabled provider is registered with this fragment as its listener.
	        	if (isGPSOn)
					locationManager.requestLocationUpdates(
							LocationManager.GPS_PROVIDER, 0, 0,
							AroundMeFragmentNew.this);
				if (isNetworkOn)
					locationManager.requestLocationUpdates(
							LocationManager.NETWORK_PROVIDER, 0, 0,
							AroundMeFragmentNew.this);
				if (isPassiveOn)
					locationManager.requestLocationUpdates(
							LocationManager.PASSIVE_PROVIDER, 0, 0,
							AroundMeFragmentNew.this);
	        }
		}else{
			// Before Android M, location permissions are granted at install, so no runtime check
			// is made here.
			if (isGPSOn)
				locationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 0, 0,
						AroundMeFragmentNew.this);
			if (isNetworkOn)
				locationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 0, 0,
						AroundMeFragmentNew.this);
			if (isPassiveOn)
				locationManager.requestLocationUpdates(
						LocationManager.PASSIVE_PROVIDER, 0, 0,
						AroundMeFragmentNew.this);
		}
	}

	/**
	 * Reads which providers are enabled on every call. The GPS prompt is built once and reused,
	 * and registerListener runs whether or not GPS is on.
	 */
	private void setBestProvider() {

		isGPSOn = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		isPassiveOn = locationManager
				.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
		isNetworkOn = locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		if (!isGPSOn) {
			Log.d(TAG, "GPS is not on!!!!");
			if (dialogLocationSetting == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mainAct);
				// The dialog cannot be cancelled by tapping outside it. Skip only closes it, and
				// OK opens the location settings.
				builder.setMessage(R.string.dialog_gps_setting_desc)
						.setTitle(R.string.dialog_gps_setting_title)
						.setCancelable(false)
						.setNegativeButton(R.string.skip,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								})
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										openLocationSettingMenu();
										dialog.dismiss();
									}
								});

				dialogLocationSetting = builder.create();
			}
			// onCreateView and onResume both call this method, so the check keeps the prompt from
			// showing twice.
			if (!dialogLocationSetting.isShowing())
				dialogLocationSetting.show();
		}
		registerListener();
	}

	private void runOnFirstFix() {
		if (handlerRunOnFirstFix == null)
			handlerRunOnFirstFix = new Handler();

		if (updateMapRunnable == null)
			updateMapRunnable = new Runnable() {

				@Override
				public void run() {
					if (runOnFirstTime) {
						moveToCurrentPoint();
						runOnFirstTime = false;
					}
				}
			};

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
	 * Uses the overlay's fix if it has one, and otherwise the point from the last
	 * onLocationChanged. With neither, the map is not moved.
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
	 * Called from onPostExecute, so the old task has already finished when the new one replaces
	 * it. The 2 second delay is posted on a handler so that cancleLoadPlacesFromGoogleTask can
	 * drop the call before it runs.
	 */
	private void loadPlaceNextPageFromGoogle() {
		if (handlerLoadPlaceWithNextPageToken == null)
			handlerLoadPlaceWithNextPageToken = new Handler();

		Runnable loadPlaceNextTokenFromGoogleRunnable = new Runnable() {

			@Override
			public void run() {
				LoadPlacesFromGoogleTask.cancel(true);
				LoadPlacesFromGoogleTask = null;
				LoadPlacesFromGoogleTask = new LoadPlacesFromGoogleAsync();
				LoadPlacesFromGoogleTask
						.execute(new String[0]);
			}
		};

		handlerLoadPlaceWithNextPageToken.postDelayed(
				loadPlaceNextTokenFromGoogleRunnable, 2000);

	}

	/**
	 * The search result, when set, takes priority and yields one pin at zoom 17. Otherwise the
	 * cached places are filtered by the type filter preference. With an empty cached list the map
	 * is cleared, and the spinner and buttons are left as they are.
	 */
	private void loadPlacesToMap() {
		try {
			mClusterer.clearAnnotations();
			arrlstAnnotation.clear();

			if (ObjHolder.placeFromSearchAroundMeFragment == null) {
				if (arrlstAroundMeAnnotation.size() > 0) {
					mc.setZoom(15);
					
					String strTypeFilter = SharedPreferencesUtil
							.getTypeFilter(mainAct);
					// An empty filter adds nothing. The value "all" keeps every place. Any other
					// value keeps a place if at least one of its types occurs as a substring of
					// the filter: a filter containing "atm" keeps a place whose types include
					// "atm".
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

					// Returning from a detail screen zooms to the place that was opened, then
					// forgets it so later redraws stay at zoom 15.
					if (aroundMeAnnotationSelected != null) {
						 mc.setZoom(17);
						 mc.animateTo(aroundMeAnnotationSelected.getPoint());
						aroundMeAnnotationSelected = null;
					}

					mainAct.setDisplayAbsProgressBar(false);
					mainAct.setDisplayAbsCloseButton(false);
					mainAct.setDisplayAbsSearchButton(true);
				}
			} else if (ObjHolder.placeFromSearchAroundMeFragment != null) {

				mc.setZoom(17);
				Annotation anno = new Annotation(
						ObjHolder.placeFromSearchAroundMeFragment
								.getGeoMetryLocationPoint(),
						ObjHolder.placeFromSearchAroundMeFragment.name);
				arrlstAnnotation.add(anno);
				mc.animateTo(ObjHolder.placeFromSearchAroundMeFragment
						.getGeoMetryLocationPoint());

				mainAct.setDisplayAbsProgressBar(false);
				mainAct.setDisplayAbsSearchButton(false);
				mainAct.setDisplayAbsCloseButton(true);
			}

			// The clusterer gets the full list, and setAnnotations decides whether clusters or raw
			// pins are shown.
			mClusterer.add(arrlstAnnotation);
			setAnnotations();
		} catch (Exception e) {
			Log.d(TAG, "Error in loadPlacesToMap()");
			e.printStackTrace();
		}

	}

	/**
	 * Shows either the clusterer's groups or the plain list, depending on the zoom flag set by
	 * onRegionChangeConfirmed.
	 */
	private void setAnnotations() {
		if (mUseClustering) {
			pMapView.setAnnotations(mClusterer.getClusters(),
					R.drawable.map_pin_poi);
		} else {
			pMapView.setAnnotations(arrlstAnnotation, R.drawable.map_pin_poi);
		}
		pMapView.invalidate();
	}

	/**
	 * Builds a bounding box in microdegrees from the cluster members, pads it, then zooms to its
	 * span and centres on its middle.
	 */
	private void zoomToFit(List<Annotation> clusteredAnnotation) {
		Log.v(TAG, "Map:zoomToFit");
		if (clusteredAnnotation == null || clusteredAnnotation.size() <= 0) {
			return;
		}
		// The start values lie outside the valid coordinate range, so the first point sets both
		// ends of each bound.
		int minLat = 81000000;
		int maxLat = -81000000;
		int minLong = 181000000;
		int maxLong = -181000000;
		for (int i = 0; i < clusteredAnnotation.size(); i++) {
			GeoPoint temp = clusteredAnnotation.get(i).getPoint();
			// A member without a point ends the scan, and the box uses the points read up to then.
			if (temp == null)
				break;
			Log.v(TAG, "Add point: " + temp.getLatitudeE6() + "/"
					+ temp.getLongitudeE6());

			minLat = HelperUtil.GetMin(minLat, temp.getLatitudeE6());
			maxLat = HelperUtil.GetMax(maxLat, temp.getLatitudeE6());
			minLong = HelperUtil.GetMin(minLong, temp.getLongitudeE6());
			maxLong = HelperUtil.GetMax(maxLong, temp.getLongitudeE6());
		}

		final double hpadding = 0.10;
		final double vpadding = 0.10;
		// The upper bound is padded first, so the lower padding uses the already enlarged span.
		// For latitudes from 10,000,000 to 20,000,000, max becomes 21,000,000 and min becomes
		// 10,000,000 minus 1,100,000, which is 8,900,000.
		maxLat += (int) ((maxLat - minLat) * hpadding);
		minLat -= (int) ((maxLat - minLat) * hpadding);
		maxLong += (int) ((maxLong - minLong) * vpadding);
		minLong -= (int) ((maxLong - minLong) * vpadding);

		MapController mc = pMapView.getController();
		mc.zoomToSpan(Math.abs(minLat - maxLat), Math.abs(minLong - maxLong));
		mc.animateTo(new GeoPoint((minLat + maxLat) / 2, (minLong + maxLong) / 2));
	}

	/**
	 * Passes the current position in degrees, so 13756300 microdegrees becomes 13.7563. The
	 * fragment is added to the back stack, so Back returns here and this view is created again.
	 */
	private void goToSearchAroundMeFragment() {
		Bundle bundle = new Bundle();
		bundle.putDouble("double_cur_lat",
				(currentPoint.getLatitudeE6() / 1E6));
		bundle.putDouble("double_cur_lng",
				(currentPoint.getLongitudeE6() / 1E6));

		FragmentTransaction ft = mainAct.getSupportFragmentManager()
				.beginTransaction();
		SearchAroundMeFragment sAroundMeFrg = new SearchAroundMeFragment();
		sAroundMeFrg.setArguments(bundle);
		ft.replace(R.id.frameContent, sAroundMeFrg, SearchAroundMeFragment.TAG);
		ft.addToBackStack(SearchAroundMeFragment.TAG);
		ft.commit();
	}

	private void removePolarisMapViewInPreviousParent() {
		ViewGroup parent = (ViewGroup) MapViewExchanger.pMapView.getParent();
		if (parent != null) {
			parent.removeView(MapViewExchanger.pMapView);
		}
	}

	/**
	 * The map view outlives this fragment. Listeners that point to this fragment are removed and
	 * the overlays and annotations are cleared, so the next screen that uses the view starts
	 * blank.
	 */
	private void clearStateOfMapView() {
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

		pMapView.setAnnotations(new ArrayList<Annotation>(),
				R.drawable.map_pin_poi);
		pMapView.invalidate();
	}

	/**
	 * Selecting a cluster blanks its callout and zooms to fit its members. Selecting a single
	 * place enables the disclosure, so a click on the callout reaches onAnnotationClicked.
	 */
	@Override
	public void onAnnotationSelected(PolarisMapView mapView,
			MapCalloutView calloutView, int position, Annotation annotation) {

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
	public void onAnnotationDeselected(PolarisMapView mapView,
			MapCalloutView calloutView, int position, Annotation annotation) {
	}

	/**
	 * For a nearby place, it finds the cached entry with the same title and the exact same
	 * microdegree coordinates; the first match wins, and with no match nothing happens. In search
	 * mode it builds a full annotation from the search result, with address and phone, and hides
	 * the callout before leaving the screen.
	 */
	@Override
	public void onAnnotationClicked(PolarisMapView mapView,
			MapCalloutView calloutView, int position, Annotation annotation) {
		if (!annotation.isCluster()) {
			if (ObjHolder.placeFromSearchAroundMeFragment == null) {
				for (AroundMeAnnotation anno : arrlstAroundMeAnnotation) {
					if (annotation.getTitle().equals(anno.getName())
							&& annotation.getPoint().getLatitudeE6() == anno
									.getPoint().getLatitudeE6()
							&& annotation.getPoint().getLongitudeE6() == anno
									.getPoint().getLongitudeE6()) {
						aroundMeAnnotationSelected = anno;
						goToAroundMeDetailFragment(anno);
						break;
					}
				}
			} else {
				calloutView.setVisibility(View.GONE);

				AroundMeAnnotation anno = new AroundMeAnnotation(
						ObjHolder.placeFromSearchAroundMeFragment
								.getGeoMetryLocationPoint(),
						ObjHolder.placeFromSearchAroundMeFragment.name);
				anno.setName(ObjHolder.placeFromSearchAroundMeFragment.name);
				anno.setFormattedAddress(ObjHolder.placeFromSearchAroundMeFragment.formatted_address);
				anno.setFormattedPhoneNumber(ObjHolder.placeFromSearchAroundMeFragment.formatted_phone_number);
				anno.setGeometryLocationLat(ObjHolder.placeFromSearchAroundMeFragment.geometry.location.lat);
				anno.setGeometryLocationLng(ObjHolder.placeFromSearchAroundMeFragment.geometry.location.lng);
				anno.setTypes(ObjHolder.placeFromSearchAroundMeFragment.types);
				anno.setReference(ObjHolder.placeFromSearchAroundMeFragment.reference);

				aroundMeAnnotationSelected = anno;
				goToAroundMeDetailFragment(anno);
			}
		}
	}

	@Override
	public void onRegionChanged(PolarisMapView mapView) {
	}

	/**
	 * Uses the same threshold as mUseClustering. The default zoom of 15 shows clusters, and the
	 * zoom of 17 used after a selection shows single pins.
	 */
	@Override
	public void onRegionChangeConfirmed(PolarisMapView mapView) {
		if (pMapView.getZoomLevel() > 15) {
			mUseClustering = false;
		} else {
			mUseClustering = true;
		}

		setAnnotations();

	}

	/**
	 * Stores the fix both as a Location and in microdegrees, so 13.7563 becomes 13756300, and
	 * forwards it to the overlay. Only the first update after the reload flag is raised starts a
	 * load; later updates only track the position.
	 */
	@Override
	public void onLocationChanged(Location location) {
		double lat = location.getLatitude();
		double lng = location.getLongitude();
		Log.d(TAG, "onLocationChanged lat:" + lat + " lng:" + lng);

		currentLocation = location;
		currentPoint = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));

		pMyLocationOverlay.onLocationChanged(location);

		if (isNeedToGetPlaceFromGooglePlace) {
			isNeedToGetPlaceFromGooglePlace = false;
			isGetPlaceFromGooglePlaceSuccess = false;
			moveToCurrentPoint();
			loadPlaceFromGoogle();
		}

	}

	/**
	 * Starts a fresh load: clears the search result, stops pending work, empties the gathered list
	 * and the page token so that the task runs a nearby search. onLocationChanged clears the
	 * success flag just before calling this, so from there the guard always passes.
	 */
	private void loadPlaceFromGoogle() {
		if (!isGetPlaceFromGooglePlaceSuccess) {
			mainAct.setDisplayAbsSearchButton(false);
			mainAct.setDisplayAbsCloseButton(false);
			ObjHolder.placeFromSearchAroundMeFragment = null;
			cancleLoadPlacesFromGoogleTask();
			arrlstAroundMeAnnotation.clear();
			nextPage = null;
			LoadPlacesFromGoogleTask = new LoadPlacesFromGoogleAsync();
			LoadPlacesFromGoogleTask
					.execute(new String[0]);
		}
	}

	/**
	 * Drops pending next-page and reload callbacks and cancels a running task. A task that has
	 * already finished keeps its reference.
	 */
	private void cancleLoadPlacesFromGoogleTask() {
		if (handlerLoadPlaceWithNextPageToken != null)
			handlerLoadPlaceWithNextPageToken.removeCallbacksAndMessages(null);
		if (handlerLoadPlaceAfterOpenInternet != null)
			handlerLoadPlaceAfterOpenInternet.removeCallbacksAndMessages(null);
		if (LoadPlacesFromGoogleTask != null
				&& LoadPlacesFromGoogleTask.getStatus() != Status.FINISHED) {
			LoadPlacesFromGoogleTask.cancel(true);
			LoadPlacesFromGoogleTask = null;
		}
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

	/**
	 * Background work is stopped first so that a cancelled task does not redraw a map that is
	 * about to be cleared. Unregistering the receiver balances the registration in onCreateView.
	 */
	@Override
	public void onDestroyView() {
		cancleLoadPlacesFromGoogleTask();
		dismissLocationDialog();
		clearStateOfMapView();
		Crouton.cancelAllCroutons();
		mainAct.unregisterReceiver(this.networkStateReceiver);
		super.onDestroyView();
	}

	/**
	 * Nulling the dialog makes the next view build a fresh one for its own activity context.
	 */
	private void dismissLocationDialog() {
		if (dialogLocationSetting != null) {

			if (dialogLocationSetting.isShowing())
				dialogLocationSetting.dismiss();

			dialogLocationSetting = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Background Async Task to Load all Places by making HTTP Request
	 * */
	class LoadPlacesFromGoogleAsync extends AsyncTask<String, String, String> {

		/**
		 * Markers returned by doInBackground and compared with equals in onPostExecute.
		 */
		private String SUCCESS = "SUCCESS";
		private String FAIL = "FAIL";

		/**
		 * Runs off the main thread and reads currentPoint and nextPage. With no token it searches
		 * around the current point with radius 2000 and null types; otherwise it fetches the page
		 * for the token. Any exception returns FAIL.
		 */
		@Override
		protected String doInBackground(String... args) {
			googlePlaces = new GooglePlacesManager();
			double radius = 2000.0;
			String types = null;
			try {
				if (HelperUtil.IsEmpty(nextPage)) {
					// get nearest places
					placesList = googlePlaces.search(currentPoint.getLatitudeE6() / 1E6,
							currentPoint.getLongitudeE6() / 1E6, radius, types);
					nextPage = placesList.next_page_token;
				} else {
					placesList = googlePlaces.getNextPageToken(nextPage);
					nextPage = placesList.next_page_token;
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
				return FAIL;
			}
			return SUCCESS;
		}

		/**
		 * On OK, places that have a location are appended. Paging continues while a token remains
		 * and fewer than LIMIT_PLACE places are held; otherwise the load is marked successful, the
		 * map is recentred and the places are drawn. Any other status only hides the spinner, and
		 * FAIL also shows an alert.
		 */
		protected void onPostExecute(String result) {

			if (result.equals(SUCCESS)) {
				String status = placesList.status;

				if (status.equals("OK")) {
					// Places found
					if (placesList.results != null) {
						for (Place p : placesList.results) {

							if (p.getGeoMetryLocationPoint() != null) {
								AroundMeAnnotation aroundMeAnno = new AroundMeAnnotation(
										p.getGeoMetryLocationPoint(), p.name);
								aroundMeAnno.setName(p.name);
								aroundMeAnno.setReference(p.reference);
								aroundMeAnno.setTypes(p.types);

								arrlstAroundMeAnnotation.add(aroundMeAnno);
							}

						}
					}

					if (HelperUtil.IsNotNullOrEmpty(nextPage)
							&& arrlstAroundMeAnnotation.size() < LIMIT_PLACE) {
						loadPlaceNextPageFromGoogle();
					} else {
						isGetPlaceFromGooglePlaceSuccess = true;
						moveToCurrentPoint();
						loadPlacesToMap();
					}

				} else if (status.equals("ZERO_RESULTS")) {
					// Zero results found
					mainAct.setDisplayAbsProgressBar(false);
				} else if (status.equals("UNKNOWN_ERROR")) {
					mainAct.setDisplayAbsProgressBar(false);
				} else if (status.equals("OVER_QUERY_LIMIT")) {
					mainAct.setDisplayAbsProgressBar(false);
				} else if (status.equals("REQUEST_DENIED")) {
					mainAct.setDisplayAbsProgressBar(false);
				} else if (status.equals("INVALID_REQUEST")) {
					mainAct.setDisplayAbsProgressBar(false);
				} else {
					mainAct.setDisplayAbsProgressBar(false);
				}
			} else {
				mainAct.setDisplayAbsProgressBar(false);
				Crouton.cancelAllCroutons();
				Crouton.makeText(
						mainAct,
						mainAct.getResources().getString(
								R.string.UnableLoadPOI),
						Style.ALERT_INPUT_FORM).show();
			}
			// After a failed or non-OK page, places from earlier pages are still drawn. If the
			// first page gave 20 places and the second failed, those 20 are shown. With FAIL the
			// check stops before reading placesList.
			if ((!result.equals(SUCCESS) || !placesList.status.equals("OK")) && arrlstAroundMeAnnotation.size() > 0) {
				loadPlacesToMap();
			}

		}
	}

	/**
	 * Passes the annotation as a Parcelable under AroundMeAnnotation.TAG and adds the screen to
	 * the back stack. On return, loadPlacesToMap zooms to aroundMeAnnotationSelected.
	 */
	private void goToAroundMeDetailFragment(AroundMeAnnotation aroundMeAnno) {
		Bundle b = new Bundle();
		b.putParcelable(AroundMeAnnotation.TAG, aroundMeAnno);

		AroundMeDetailFragment aroundMeDetailFragment = new AroundMeDetailFragment();
		FragmentTransaction ft = mainAct.getSupportFragmentManager()
				.beginTransaction();
		aroundMeDetailFragment.setArguments(b);
		ft.replace(R.id.frameContent, aroundMeDetailFragment,
				AroundMeDetailFragment.TAG);
		ft.addToBackStack(AroundMeDetailFragment.TAG);
		ft.commit();
	}

}
