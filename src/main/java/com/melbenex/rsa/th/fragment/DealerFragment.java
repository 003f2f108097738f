/*
 * Shows dealers on a map view that is shared across screens and held by MapViewExchanger, and lets
 * the user open a dealer's detail or the dealer search screen. onCreateView borrows that map view
 * and registers the connectivity receiver. It checks the location providers, shows a GPS prompt
 * when GPS is off, and requests location updates. On each resume loadDealerToMap either starts
 * GetDealerAnnotationsAsync or redraws the cached annotations, centring on the last clicked dealer
 * or on the one in ObjHolder. Zooming past 15 switches from clusters to raw pins. onDestroyView
 * strips this fragment's listeners from the shared view, because the view outlives the fragment.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.actionbarsherlock.app.SherlockFragment;
import com.melbenex.rsa.th.MainActivity;
import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.polaris.DealerAnnotation;
import com.melbenex.rsa.th.utilities.HelperUtil;
import com.melbenex.rsa.th.utilities.MapViewExchanger;
import com.melbenex.rsa.th.utilities.ObjHolder;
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
 * Dealer data survives in these fields while the fragment sits on the back stack, because only its
 * view is destroyed. This is why the list and the clicked dealer are still there after returning
 * from the detail or search screen.
 */
public class DealerFragment extends SherlockFragment implements
		LocationListener, PolarisMapView.OnRegionChangedListener,
		PolarisMapView.OnAnnotationSelectionChangedListener {

	public static final String TAG = "[RSA_TH]" + DealerFragment.class.getSimpleName();
	private View rootView;
	private LocationManager locationManager;
	/**
	 * The three provider flags are refreshed by every setBestProvider call and decide which
	 * providers registerListener subscribes to.
	 */
	private boolean isGPSOn;
	private PolarisMapView pMapView;
	private ViewGroup mapContainer;
	/**
	 * Last known position in microdegrees. It stays null until a fix arrives from
	 * onLocationChanged, the first-fix callback or moveToCurrentPoint.
	 */
	private GeoPoint currentPoint;
	private MyLocationOverlay pMyLocationOverlay;
	private AlertDialog locationSettingDialog;
	private MainActivity mainAct;
	private AsyncTask<Context, Void, String> getDealerAnotationsTask;
	boolean isNetworkOn;
	boolean isPassiveOn;
	private ImageButton btnSearch;
	private ImageButton btnClose;
	/**
	 * onAnnotationClicked looks dealers up here by the latitudeE6 string joined to the longitudeE6
	 * string, so a dealer is found only if its key uses the same joined form.
	 */
	private HashMap<String, DealerAnnotation> hashDealerAnnotations;
	/**
	 * Set when a dealer pin is clicked. loadDealerToMap reads it on the next resume to re-centre
	 * on that dealer, then clears it.
	 */
	private DealerAnnotation dealerAnnoSelected;
	private MapController mc;
	private Clusterer mClusterer;
	/**
	 * An empty list means no load has succeeded yet, and loadDealerToMap then starts a fetch
	 * instead of drawing.
	 */
	private ArrayList<Annotation> lstDealerAnnotation = new ArrayList<Annotation>();
	/**
	 * Filled in the same loop as lstDealerAnnotation and passed whole to the search fragment.
	 */
	private ArrayList<DealerAnnotation> lstDealerVOForSearch = new ArrayList<DealerAnnotation>();
	/**
	 * Chosen by onRegionChangeConfirmed from the zoom level and read by setAnnotations.
	 */
	private boolean mUseClustering = true;
	private Handler handlerRunOnFirstFix;
	private Runnable updateMapRunnable;
	/**
	 * The first-fix runnable re-centres the map only while this is true. It turns false after that
	 * one jump, or when the user opens search, so returning from search does not snap back to the
	 * user.
	 */
	private boolean runOnFirstTime = true;
	private ProgressDialog progLoadDealer;
	/**
	 * Request code passed to requestPermissions for the location permission pair.
	 */
	private int MY_PERMISSION_LOCATION = 1;
	
	boolean isShowTraffic = false; 
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	
		// mainAct must be set first, because initView and setBestProvider both use it. The
		// receiver registered here is unregistered in onDestroyView.
		mainAct = (MainActivity) getActivity();
		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		mainAct.registerReceiver(networkStateReceiver, intentFilter);
		rootView = inflater.inflate(R.layout.fragment_dealer, container, false);
		locationManager = (LocationManager) mainAct.getSystemService(Context.LOCATION_SERVICE);
		initView();
		setBestProvider();
		
		return rootView;
	}

	private void initView() {
		initActionBar();
		initPolarisMapView();
	}

	/**
	 * Three cases: no dealers yet starts a fetch; a dealer opened from the map redraws all pins
	 * around it at zoom 17; a dealer in ObjHolder shows that single pin with the close button.
	 * Otherwise all pins are drawn at zoom 15 around the user.
	 */
	private void loadDealerToMap() {
		// Clears any search pick and cancels an earlier fetch, so only one task fills the shared
		// lists.
		if (lstDealerAnnotation.size() == 0) {
			ObjHolder.dealerAnnoFromSearchDealerFragment = null;
			cancleGetDealerAnnotationsTask();
			getDealerAnotationsTask = new GetDealerAnnotationsAsync();
			getDealerAnotationsTask.execute(mainAct);
		} else {
			mc.setZoom(17);
			mClusterer.clearAnnotations();
			int lat;
			int lng;
			// Cleared after the move, so the next resume falls through to the later branches.
			if (dealerAnnoSelected != null) {
				// Returning after a dealer was opened from the map
				mainAct.setDisplayAbsSearchButton(true);
				mainAct.setDisplayAbsCloseButton(false);
				mClusterer.add(lstDealerAnnotation);
				pMapView.invalidate();
				// Latitude and longitude are held as integer microdegree strings. Text that is not
				// an integer throws NumberFormatException here.
				lat = Integer.parseInt(dealerAnnoSelected.getLat());
				lng = Integer.parseInt(dealerAnnoSelected.getLon());
				mc.animateTo(new GeoPoint(lat, lng));
				dealerAnnoSelected = null;
			} else if (ObjHolder.dealerAnnoFromSearchDealerFragment != null) {
				mainAct.setDisplayAbsSearchButton(false);
				mainAct.setDisplayAbsCloseButton(true);
				Annotation searchedAnnotation = ObjHolder.dealerAnnoFromSearchDealerFragment;
				mClusterer.add(searchedAnnotation);
				pMapView.invalidate();
				lat = Integer
						.parseInt(ObjHolder.dealerAnnoFromSearchDealerFragment
								.getLat());
				lng = Integer
						.parseInt(ObjHolder.dealerAnnoFromSearchDealerFragment
								.getLon());
				mc.animateTo(new GeoPoint(lat, lng));
			} else {
				mc.setZoom(15);
				moveToCurrentPoint();
				mainAct.setDisplayAbsSearchButton(true);
				mClusterer.add(lstDealerAnnotation);
				setAnnotations();

			}
		}
	}

	private void initActionBar() {
		mainAct.setActionBarTitle(mainAct.getResources().getString(
				R.string.abs_dealer_search));
		mainAct.setDisplayAbsBackButton(true);
		mainAct.setDisplayAbsSearchButton(false);
		mainAct.setDisplayAbsCloseButton(false);
		btnSearch = mainAct.getAbsSearchButton();
		// Leaving for search disables the first-fix jump, so the map keeps its place when the user
		// comes back.
		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goToSearchDealerFragment();
				runOnFirstTime = false;
			}
		});
		btnClose = mainAct.getAbsCloseButton();
		// Close drops the search pick and restores every dealer through the clusterer, with the
		// search button shown again.
		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ObjHolder.dealerAnnoFromSearchDealerFragment = null;
				mainAct.setDisplayAbsSearchButton(true);
				mainAct.setDisplayAbsCloseButton(false);
				mClusterer.clearAnnotations();
				mClusterer.add(lstDealerAnnotation);
				setAnnotations();
			}
		});
	}

	/**
	 * The shared map view must be detached from its old parent before addView, or Android throws
	 * IllegalStateException for a child that already has a parent. Overlays, child views and
	 * annotations left by the previous screen are removed first.
	 */
	private void initPolarisMapView() {
		mapContainer = (ViewGroup) rootView.findViewById(R.id.lvMap);
		if (MapViewExchanger.pMapView == null) {
			MapViewExchanger.CreatePolarisMapView(mainAct);
		}
		removePolarisMapViewInPreviousParent();
		pMapView = MapViewExchanger.pMapView;
		pMapView.removeAllOverlays();
		pMapView.removeAllViews();
		pMapView.setAnnotations(new ArrayList<Annotation>(), R.drawable.map_pin_dealer);
		pMapView.invalidate();
		// Any failure is only logged, so mc or mClusterer can stay null and later map calls would
		// then fail.
		try {
			mc = pMapView.getController();
			mc.setZoom(15);
			pMapView.setDisplayUserTrackingButton(true);
			pMapView.setUserTrackingButtonEnabled(true);
			pMapView.setOnRegionChangedListenerListener(DealerFragment.this);
			pMapView.setOnAnnotationSelectionChangedListener(DealerFragment.this);
			pMapView.setTrafficButtonEnabled(true);			
			pMapView.setClickable(true);

			pMyLocationOverlay = pMapView.getMyLocationOveray();
			
			pMyLocationOverlay.enableMyLocation();
			// Made once per fragment instance and reused across view recreations, so its
			// annotations must be cleared before each refill.
			if (mClusterer == null) {
				mClusterer = new Clusterer(pMapView, new ClusterConfig(4, 8));
			}
			mapContainer.addView(pMapView);
		} catch (Exception ex) {
			Log.e(TAG, "PolarisMapView Error", ex);
		}
	}

	/**
	 * Order matters: location is enabled and providers registered before the first-fix hook is set
	 * up, and dealers are drawn last.
	 */
	@Override
	public void onResume() {
		super.onResume();
		pMyLocationOverlay.enableMyLocation();
		setBestProvider();
		runOnFirstFix();
		loadDealerToMap();
		
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration made from onResume, so updates stop while the screen is
		// hidden.
		locationManager.removeUpdates(this);
		pMyLocationOverlay.disableMyLocation();
	}

	/**
	 * When GPS is off, one non-cancelable dialog is built and reused: Skip only closes it and OK
	 * opens system location settings. Listener registration follows in every case.
	 */
	private void setBestProvider() {

		isGPSOn = locationManager
				.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
		isPassiveOn = locationManager
				.isProviderEnabled(android.location.LocationManager.PASSIVE_PROVIDER);
		isNetworkOn = locationManager
				.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);

		if (!isGPSOn) {
			Log.d(TAG, "GPS is not on!!!!");
			if (locationSettingDialog == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mainAct);
				builder.setMessage(R.string.dialog_gps_setting_desc)
						.setTitle(R.string.dialog_gps_setting_title)
						.setCancelable(false)
						.setNegativeButton(R.string.skip,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										dialog.cancel();
									}
								})
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										// open location setting menu and close
										// the dialog
										openLocationSettingMenu();
										dialog.dismiss();
									}
								});
				locationSettingDialog = builder.create();
			}
			// Avoids stacking a second copy when resume runs while the dialog is still up.
			if (!locationSettingDialog.isShowing())
				locationSettingDialog.show();
		}
		registerListener();

	}

	/**
	 * On API 23 and later, with neither coarse nor fine location granted, it only requests both
	 * and registers nothing. The next setBestProvider call, such as from the next onResume, tries
	 * again.
	 */
	private void registerListener() {
		if(Build.VERSION.SDK_INT >= 23 &&
				mainAct.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) 
					!= PackageManager.PERMISSION_GRANTED  && 
				mainAct.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) 
					!= PackageManager.PERMISSION_GRANTED ) {
				// ask for permission
				mainAct.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, 
						Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSION_LOCATION);
		} else {
			// permission already granted, or not needed before Marshmallow
			if (isGPSOn)
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
						this);
			// Each enabled provider is subscribed with 0 ms and 0 m minimums, so every fix reaches
			// onLocationChanged.
			if (isNetworkOn)
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
						0, 0, this);
			if (isPassiveOn)
				locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER,
						0, 0, this);
		}
	}

	/**
	 * Prefers the overlay's fix and falls back to the stored currentPoint. With neither, the map
	 * stays where it is.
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

	public void zoomToFit() {
		if (currentPoint != null) {
			mc.setZoom(17);
			mc.animateTo(currentPoint);
		}
	}

	/**
	 * Runs on the background thread. An IOException from the request falls back to the bundled
	 * asset file. Any other exception, such as a parse failure, returns false and leaves
	 * hashDealerAnnotations unchanged.
	 */
	private boolean getDealerAnnotations() {
		boolean isSuccess = false;
		try {
			// The lists and the clusterer are filled on the main thread once the task completes.
			String respond = "";
			try{
				respond = Utils.requestApiWithGet("http://api.roadside.example/retrievecontent/dealer");
			} catch (IOException e) { 
				// fall back to the bundled dealer list
				respond = Utils.getJsonFileFromAssets(getActivity(), "json_dealer.txt");
			}
			hashDealerAnnotations = Utils.getDealerListFromJson(respond);
			isSuccess = true;

		} catch (Exception e) {
			
		}

		return isSuccess;
	}

	/**
	 * Clustering draws the clusterer's groups; otherwise each dealer gets its own pin.
	 */
	private void setAnnotations() {
		if (mUseClustering) { // clustering
			pMapView.setAnnotations(mClusterer.getClusters(), R.drawable.map_pin_dealer_normal);
		} else {
			pMapView.setAnnotations(lstDealerAnnotation, R.drawable.map_pin_dealer_normal);
		}
		pMapView.invalidate();
	}

	/**
	 * Only the first broadcast is recorded. A redraw happens just when the no-connectivity flag
	 * flips and the device is now connected, e.g. stored true, new false.
	 */
	BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			boolean noConnectivity = intent.getBooleanExtra(
					ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			if (intentNetworkState == null) {
				intentNetworkState = intent;
			} else {
				if (intentNetworkState.getBooleanExtra(
						ConnectivityManager.EXTRA_NO_CONNECTIVITY,
						false) == noConnectivity) {
					intentNetworkState = intent;
				} else {
					intentNetworkState = intent;
					if (!noConnectivity) { // has internet
						if (pMapView != null) {
							pMapView.invalidate();
						}

					}
				}
			}

		}
	};

	// /--------------- Location listener --------------- /
	@Override
	public void onLocationChanged(Location location) {
		double lat = location.getLatitude();
		double lng = location.getLongitude();
		Log.d(TAG, "onLocationChanged lat:" + lat + " lng:" + lng);
		// Degrees become the integer microdegrees GeoPoint expects, e.g. 13.7563 becomes 13756300.
		currentPoint = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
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

	// /--------------- Annotation Listener ---------------/
	@Override
	public void onAnnotationSelected(PolarisMapView mapView,
			MapCalloutView calloutView, int index, Annotation annotation) {
		// A cluster gets an empty callout and a zoom that fits its members. A single dealer gets a
		// clickable callout with disclosure.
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
			MapCalloutView calloutView, int index, Annotation annotation) {

	}

	@Override
	public void onAnnotationClicked(PolarisMapView mapView,
			MapCalloutView calloutView, int index, Annotation annotation) {
		if (!annotation.isCluster()) {
			GeoPoint g = annotation.getPoint();
			String lat = String.valueOf(g.getLatitudeE6());
			String lon = String.valueOf(g.getLongitudeE6());
			// Builds the lookup key, e.g. lat 13756300 and lon 100501800 give "13756300100501800".
			// A miss yields null, which is then passed on to the detail fragment.
			dealerAnnoSelected = hashDealerAnnotations.get(lat + lon);
			calloutView.setVisibility(View.GONE);
			goToDealerDetailFragment(dealerAnnoSelected);
		}
	}

	/**
	 * Replaces the content frame and adds to the back stack, so Back returns here and onResume
	 * re-centres on dealerAnnoSelected.
	 */
	private void goToDealerDetailFragment(DealerAnnotation anno) {
		Bundle b = new Bundle();
		b.putParcelable(DealerAnnotation.TAG, anno);

		DealerDetailFragment dealerSearchDetailFragment = new DealerDetailFragment();
		FragmentTransaction ft = mainAct.getSupportFragmentManager()
				.beginTransaction();
		dealerSearchDetailFragment.setArguments(b);
		ft.replace(R.id.frameContent, dealerSearchDetailFragment,
				DealerDetailFragment.TAG);
		ft.addToBackStack(DealerDetailFragment.TAG);
		ft.commit();
	}

	private void goToSearchDealerFragment() {

		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList(DealerAnnotation.TAG, lstDealerVOForSearch);

		FragmentTransaction ft = mainAct.getSupportFragmentManager()
				.beginTransaction();
		SearchDealerFragment sDealerFrg = new SearchDealerFragment();
		sDealerFrg.setArguments(bundle);
		ft.replace(R.id.frameContent, sDealerFrg, SearchDealerFragment.TAG);
		ft.addToBackStack(SearchDealerFragment.TAG);
		ft.commit();
		runOnFirstTime = false;
	}

	// /------------ On Region Change -----------------/
	@Override
	public void onRegionChanged(PolarisMapView mapView) {

	}

	/**
	 * Zoom above 15 shows individual pins and zoom 15 or below shows clusters, e.g. zoom 17 after
	 * returning from a detail draws raw pins.
	 */
	@Override
	public void onRegionChangeConfirmed(PolarisMapView mapView) {
		int zoomLv = pMapView.getZoomLevel();
		if (zoomLv > 15) {
			mUseClustering = false;
		} else {
			mUseClustering = true;
		}
		setAnnotations();
	}

	/**
	 * The handler and runnable are made once on the main thread. The overlay's first-fix callback
	 * posts through the handler, so the map moves on the UI thread.
	 */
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
			@Override
			public void run() {
				if (pMyLocationOverlay.getMyLocation() != null) {
					currentPoint = pMyLocationOverlay.getMyLocation();
					handlerRunOnFirstFix.post(updateMapRunnable);
				}
			}
		});
	}

	/**
	 * Because the map view is shared, listeners pointing at this fragment are removed so later
	 * screens never call back into a destroyed view.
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
		pMapView.setAnnotations(new ArrayList<Annotation>(), R.drawable.map_pin_dealer_normal);
		pMapView.invalidate();
	}

	private void showLoadProgDealer(Context c) {
		progLoadDealer = new ProgressDialog(mainAct);
		progLoadDealer.setMessage("Loading...");
		progLoadDealer.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progLoadDealer.setCancelable(false);
		progLoadDealer.show();
	}

	/**
	 * Nulled after dismissal, so a later call does nothing until a new dialog is shown.
	 */
	private void dismissProgDealer() {
		if (progLoadDealer != null && progLoadDealer.isShowing()) {
			progLoadDealer.dismiss();
			progLoadDealer = null;
		}
	}

	/**
	 * Nulled so the next view builds a fresh dialog bound to the current activity.
	 */
	private void dismissLocationDialog() {
		if (locationSettingDialog != null) {
			if (locationSettingDialog.isShowing()) {
				locationSettingDialog.dismiss();
			}
			locationSettingDialog = null;
		}
	}

	// /------------- Get dealer task -----------/
	private class GetDealerAnnotationsAsync extends
			AsyncTask<Context, Void, String> {

		/**
		 * onPostExecute compares against these markers. Any result other than COMPLETE skips the
		 * rebuild.
		 */
		private final String COMPLETE = "COMPLETED";
		private final String FAIL = "FAIL";
		private Context context;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mainAct.setDisplayAbsProgressBar(true);
		}

		@Override
		protected String doInBackground(Context... params) {
			Log.d(TAG, "Device registering with Gateway");
			// params[0] is mainAct, as passed by loadDealerToMap's execute call.
			context = params[0];
			String isSuccess = FAIL;
			try {
				isSuccess = getDealerAnnotations() ? COMPLETE : FAIL;
			} catch (Exception e) {

			} 
			return isSuccess;
		}

		@Override
		protected void onPostExecute(String result) {
			// On success both lists are rebuilt from the map values in its iteration order and
			// redrawn. On failure lists stay empty, so the next resume retries.
			if (result.equals(COMPLETE)) {
				lstDealerAnnotation.clear();
				Iterator <String> iter = hashDealerAnnotations.keySet().iterator(); 
				while (iter.hasNext()) {
					String key = iter.next();
					DealerAnnotation dealer = hashDealerAnnotations.get(key);
					lstDealerAnnotation.add(dealer);
					lstDealerVOForSearch.add(dealer);
				}
				mClusterer.clearAnnotations();
				mClusterer.add(lstDealerAnnotation);
				setAnnotations();
			} 
			// Runs whatever the outcome, so the progress bar always stops and search is offered.
			moveToCurrentPoint();
			mainAct.setDisplayAbsProgressBar(false);
			mainAct.setDisplayAbsSearchButton(true);
			mainAct.setDisplayAbsCloseButton(false);
		}
	}

	@Override
	public void onDestroyView() {
		// Cancelling first keeps a running task from drawing after the view is gone.
		cancleGetDealerAnnotationsTask();
		dismissLocationDialog();
		clearStateOfMapView();
		mainAct.unregisterReceiver(networkStateReceiver);
		super.onDestroyView();
	}

	private void removePolarisMapViewInPreviousParent() {
		 ViewGroup parentViewGroup = (ViewGroup) MapViewExchanger.pMapView.getParent();
	        if (parentViewGroup != null) {
	        	parentViewGroup.removeView(MapViewExchanger.pMapView);
	        }
	}	
	
	/**
	 * cancel(true) may interrupt the background work, and a cancelled AsyncTask skips
	 * onPostExecute. A finished task is left in place.
	 */
	private void cancleGetDealerAnnotationsTask() {
		if (getDealerAnotationsTask != null
				&& getDealerAnotationsTask.getStatus() != AsyncTask.Status.FINISHED) {
			getDealerAnotationsTask.cancel(true);
			getDealerAnotationsTask = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Builds a bounding box around the members, pads it and zooms to that span at its centre.
	 */
	private void zoomToFit(List<Annotation> annotations) {
		Log.v(TAG, "Map:zoomToFit");

		if (annotations == null || annotations.size() <= 0)
			return;

		// The starting values lie beyond any valid microdegree coordinate, so the first point
		// replaces all four.
		int down = 81000000;
		int up = -81000000;
		int left = 181000000;
		int right = -181000000;

		GeoPoint temp;

		for (int i = 0; i < annotations.size(); i++) {
			temp = annotations.get(i).getPoint();
			// A member without a point ends the scan, so only the points before it count.
			if (temp == null)
				break;
			Log.v(TAG, "Add point: " + temp.getLatitudeE6() + "/"
					+ temp.getLongitudeE6());
			down = HelperUtil.GetMin(down, temp.getLatitudeE6());
			up = HelperUtil.GetMax(up, temp.getLatitudeE6());
			left = HelperUtil.GetMin(left, temp.getLongitudeE6());
			right = HelperUtil.GetMax(right, temp.getLongitudeE6());
		}
		double hpadding = 0.1;
		double vpadding = 0.1;

		// The second padding uses the already widened top. E.g. latitudes 13700000 and 13800000
		// give up 13810000 and down 13689000, a span of 121000 centred on 13749500.
		up += (int) ((up - down) * hpadding);
		down -= (int) ((up - down) * hpadding);

		right += (int) ((right - left) * vpadding);
		left -= (int) ((right - left) * vpadding);

		MapController mc = pMapView.getController();

		mc.zoomToSpan(Math.abs(down - up), Math.abs(left - right));
		mc.animateTo(new GeoPoint((down + up) / 2, (left + right) / 2));
	}

	/**
	 * Last connectivity broadcast seen by networkStateReceiver, null until the first one arrives.
	 */
	private Intent intentNetworkState = null;

}
