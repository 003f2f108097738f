/*
 * Shows CCTV and VMS points on a shared Polaris map and lets the user open their images. When the
 * view is built, the fragment reuses the one map view held in MapViewExchanger, checks the
 * location providers and registers for fixes. onResume then starts LoadPlacesFromTraffyAsync; its
 * result goes to loadTraffyToMap, which filters by the saved type preference, feeds the Clusterer
 * and hands the annotations to the map. Clicking a marker's callout matches it back to a loaded
 * Traffy entry and starts a CCTV or VMS image download that ends in a dialog, with CCTV frames
 * cycled each second by a Timer. A connectivity receiver reloads the points when the device comes
 * back online, and onPause and onDestroyView stop the tasks, timers and dialogs.
 */
package com.melbenex.rsa.th.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockFragment;
import com.melbenex.rsa.th.MainActivity;
import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.polaris.TraffyAnnotation;
import com.melbenex.rsa.th.traffy.TraffyManager;
import com.melbenex.rsa.th.utilities.HelperUtil;
import com.melbenex.rsa.th.utilities.MapViewExchanger;
import com.melbenex.rsa.th.utilities.MediaDownloader;
import com.melbenex.rsa.th.utilities.ObjHolder;
import com.melbenex.rsa.th.utilities.SharedPreferencesUtil;
import com.sybevo.polaris.Annotation;
import com.sybevo.polaris.MapCalloutView;
import com.sybevo.polaris.MapViewUtils;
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
import java.util.Timer;
import java.util.TimerTask;

public class LiveTrafficFragment extends SherlockFragment implements
		LocationListener, PolarisMapView.OnRegionChangedListener,
		PolarisMapView.OnAnnotationSelectionChangedListener {
	public static final String TAG = "[RSA_TH]"
			+ LiveTrafficFragment.class.getSimpleName();

	// Variable
	private MainActivity mainAct;
	private View rootView;
	/**
	 * Controller of the shared map view, set in initPolarisMapView and used here for zoom and pan;
	 * zoomToFit uses a local controller of the same name.
	 */
	private MapController mc;
	private ViewGroup mapContainer;
	/**
	 * The single PolarisMapView kept in MapViewExchanger; it outlives this fragment's view, so it
	 * is detached from its old parent on creation and stripped of listeners in
	 * clearStateOfMapView.
	 */
	private PolarisMapView pMapView;
	private MyLocationOverlay pMyLocationOverlay;

	// Process Bar
	private ProgressDialog progLoadPOI;

	// ActionBar
	private ImageButton btnSearch;
	private ImageButton btnClose;

	// Location
	private AlertDialog dialogLocationSetting;
	/**
	 * Provider states read by setBestProvider and consumed by registerListener; they are read
	 * again on every onResume.
	 */
	boolean isNetworkOn;
	boolean isPassiveOn;
	private LocationManager locationManager;
	private boolean isGPSOn;
	/**
	 * Last known position in microdegrees, written by onLocationChanged or taken from the overlay
	 * in moveToCurrentPoint; null until a first fix arrives.
	 */
	private GeoPoint currentPoint;
	private Location currentLocation;

	// Obj Handler
	private Handler handlerRunOnFirstFix;
	private Runnable updateMapRunnable;
	/**
	 * Created on the UI thread so that Timer ticks, which run on the Timer's own thread, can post
	 * frame changes back to the UI thread.
	 */
	private Handler handlerShowCCTVImage;
	private TimerTask timerTaskShowCCTVImage;
	private Timer timer;

	// Traffy Annotation
	private ArrayList<TraffyAnnotation> arrlstTraffyCCTVAnnotation;
	private ArrayList<TraffyAnnotation> arrlstTraffyVMSAnnotation;
	/**
	 * The entry whose images the CCTV and VMS tasks download; set in onAnnotationClicked just
	 * before the task starts and cleared by the close button.
	 */
	private TraffyAnnotation traffyCCTVAnnotationSelected;
	private TraffyAnnotation traffyVMSAnnotationSelected;

	// Traffy Marker
	private Drawable cctvIcon;
	private Drawable vmsIcon;

	// Cluster
	private boolean mUseClustering = true;
	/**
	 * Built once per fragment instance over the shared map; loadTraffyToMap clears and refills it
	 * on each call.
	 */
	private Clusterer mClusterer;
	/**
	 * The annotations currently offered to the map; refilled by loadTraffyToMap and drawn directly
	 * when clustering is off.
	 */
	private ArrayList<Annotation> arrlstAnnotation = new ArrayList<Annotation>();

	// CCTV Image
	private Dialog imageCCTVDialog;
	private ImageView imgViewCCTV;
	/**
	 * Index into lstImgCCTV of the frame on screen; reset to 0 before each download and wrapped by
	 * the timer.
	 */
	private int cctvImageCounter = 0;
	private List<Bitmap> lstImgCCTV;

	// Traffy Image
	private Bitmap imgVMS;
	private Dialog imageVMSDialog;
	private ImageView imgViewVMS;
	private AlertDialog imageNotAvailableDialog; 
	
	// AsyncTask
	private AsyncTask<String, String, String> loadPlaceFromTraffyTask;
	private AsyncTask<Void, Void, String> loadCCTVImageTask;
	private AsyncTask<Void, Void, String> loadVMSImageTask;


	/**
	 * Set when the user leaves for the search screen, so the next onResume redraws the map from
	 * the search result.
	 */
	private boolean isActionSearch = false;
	private boolean isNeedToMoveToCurlocation = true;
	/**
	 * True until a Traffy load succeeds; loadPlaceFromTraffy fetches only while it is true, and
	 * the connectivity receiver sets it back to true on reconnect.
	 */
	private boolean isNeedToGetPlaceFromTraffy = true;

	/**
	 * Request code sent with the location permission request.
	 */
	private int MY_PERMISSION_LOCATION = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainAct = (MainActivity) getActivity();
		
		IntentFilter networkStateFilter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered here and unregistered in onDestroyView, so the receiver lives as long as the
		// view.
		mainAct.registerReceiver(networkStateReceiver, networkStateFilter);

		rootView = inflater.inflate(R.layout.fragment_around_me, container, false);
		
		locationManager = (LocationManager) mainAct.getSystemService(Context.LOCATION_SERVICE);
		
		initView();
		setBestProvider();

		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Provider states are read again because the user may have changed them in system
		// settings, for example after the GPS dialog's OK button.
		setBestProvider();
		pMyLocationOverlay.enableMyLocation();
		// Only the first resume, or a resume after a failed load, fetches from Traffy; later
		// resumes keep the lists already loaded.
		if (isNeedToGetPlaceFromTraffy) {
			if (HelperUtil.IsNetworkAvailable(mainAct)) {
				loadPlaceFromTraffy();
			} else {
				Crouton.makeText(
						mainAct,
						mainAct.getResources().getString(R.string.UnableLoadLiveTraffic),
						Style.ALERT_INPUT_FORM).show();
			}
		}
		// Back from the search screen: redraw from the loaded lists, narrowed to the chosen search
		// result if one was left in ObjHolder.
		if (isActionSearch) {
			loadTraffyToMap();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Every background source of UI work is stopped here so that no callback touches dialogs
		// or the map while paused; setBestProvider registers the listener again in onResume.
		locationManager.removeUpdates(this);
		pMyLocationOverlay.disableMyLocation();
		stopUpdateCCTVImageTimerTask();
		cancleLoadPlaceFromTraffyTask();
		cancleLoadLoadCCTVImageTask();
		cancleLoadLoadVMSImageTask();
		dismissLoadingDialog();
		dismissCCTVImgDialog();
		dismissVMSImgDialog();
		dismissImgNotAvailableDialog();
	}

	// Intialize View
	private void initView() {
		initActionBar();
		initPolarisMapView();
	}

	/**
	 * Search starts hidden; loadTraffyToMap later turns Search on and Close off, or the reverse
	 * when it shows a search result.
	 */
	private void initActionBar() {
		mainAct.setActionBarTitle(mainAct.getResources().getString(
				R.string.abs_live_traffic));
		mainAct.setDisplayAbsBackButton(true);
		mainAct.setDisplayAbsSearchButton(false);
		mainAct.setDisplayAbsCloseButton(false);
		mainAct.setDisplayAbsProgressBar(false);
		btnSearch = mainAct.getAbsSearchButton();
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Remembered so that onResume redraws the map when the user comes back.
				isActionSearch = true;
				goToSearchLiveTrafficFragment();
			}
		});
		btnClose = mainAct.getAbsCloseButton();
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clears the search result and both selections, then redraws all points of the
				// selected type. The zoom of 17 is set after loadTraffyToMap, so it overrides the
				// 15 that method sets.
				isActionSearch = false;
				ObjHolder.placeFromSearchLiveTrafficFragment = null;
				traffyCCTVAnnotationSelected = null;
				traffyVMSAnnotationSelected = null;
				mainAct.setDisplayAbsCloseButton(false);
				mainAct.setDisplayAbsSearchButton(true);
				loadTraffyToMap();
				mc.setZoom(17);
			}
		});
	}

	// PolarisMapView
	private void initPolarisMapView() {
		mapContainer = (ViewGroup) rootView.findViewById(R.id.lvMap);
		// The map view is created once and reused. A view can have only one parent, so it is
		// removed from whatever container held it before it is added to this layout.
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
			pMapView.setTrafficButtonEnabled(false);
			pMapView.setTraffic(true);
			pMapView.setClickable(true);
			pMyLocationOverlay = pMapView.getMyLocationOveray();
			pMyLocationOverlay.enableMyLocation();

			// Clusterer is built only on the first view creation of this fragment instance; later
			// views reuse it over the same shared map.
			if (mClusterer == null) {
				mClusterer = new Clusterer(pMapView, new ClusterConfig(4, 8));
			}

			// Marker
			cctvIcon = MapViewUtils.boundMarkerCenterBottom(
					getResources().getDrawable(R.drawable.map_pin_cctv));
			vmsIcon = MapViewUtils.boundMarkerCenterBottom(
					getResources().getDrawable(R.drawable.map_pin_vms));

			mapContainer.addView(pMapView);
		} catch (Exception ex) {
			Log.e(TAG, "PolarisMapView Error", ex);
		}

	}

	private void openLocationSettingMenu() {
		Intent myIntent = new Intent(
				android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		LiveTrafficFragment.this.startActivity(myIntent);
	}

	/**
	 * On API 23 or later, when neither coarse nor fine location is granted, both are requested and
	 * nothing is registered on this pass. Otherwise this fragment is registered with each enabled
	 * provider with a minimum time and distance of 0, so every fix reaches onLocationChanged.
	 */
	private void registerListener() {
		// If the Android version is Marshmallow
		// and the android app is not granted the permission, request it.
			if(Build.VERSION.SDK_INT>=23 && 
					mainAct.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED 
					&& mainAct.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
	        {
				mainAct.requestPermissions(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION,
						android.Manifest.permission.ACCESS_FINE_LOCATION},
						MY_PERMISSION_LOCATION);
	        } else {
		        if (isGPSOn) {
		            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
		                    0, 0, this);
		        }

		        if (isNetworkOn) {
		            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
		                    0, 0, this);
		        }
		        if (isPassiveOn) {
		            locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER,
		                    0, 0, this);
		        }
			}
	}

	/**
	 * Reads which providers are enabled, asks the user to turn on GPS when it is off, then
	 * registers for updates without waiting for the dialog's answer.
	 */
	private void setBestProvider() {

		isGPSOn = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		isPassiveOn = locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
		isNetworkOn = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		if (!isGPSOn) {
			Log.d(TAG, "GPS is not on!!!!");
			// The dialog is built lazily and reused across resumes until dismissLocationDialog
			// drops it; the isShowing check keeps a second resume from showing it twice.
			if (dialogLocationSetting == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mainAct);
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
			if (!dialogLocationSetting.isShowing()) {
				dialogLocationSetting.show();
			}
		}
		registerListener();
	}

	// Control Map View
	private void moveToCurrentPoint() {
		if (pMyLocationOverlay.getMyLocation() != null) {
			currentPoint = pMyLocationOverlay.getMyLocation();
		}
		if (currentPoint != null) {
			mc.animateTo(currentPoint);
		}
	}

	// Load Place from Traffy
	private void loadPlaceFromTraffy() {
		// With the flag already false the call does nothing, so a caller must set it to true to
		// force a reload.
		if (isNeedToGetPlaceFromTraffy) {

			mainAct.setDisplayAbsSearchButton(false);
			mainAct.setDisplayAbsCloseButton(false);
			mainAct.setDisplayAbsProgressBar(true);

			// Drops any old search result so the reloaded map shows the full filtered set.
			ObjHolder.placeFromSearchLiveTrafficFragment = null;

			// An earlier load still running is cancelled before the new one starts, so loads
			// started here do not overlap.
			cancleLoadPlaceFromTraffyTask();
			this.loadPlaceFromTraffyTask = new LoadPlacesFromTraffyAsync();
			this.loadPlaceFromTraffyTask.execute();
		}
	}

	private void cancleLoadPlaceFromTraffyTask() {
		// A finished task is left in place; only an unfinished one is cancelled with interruption
		// and its reference dropped.
		if (loadPlaceFromTraffyTask != null) {
			if (loadPlaceFromTraffyTask.getStatus() != AsyncTask.Status.FINISHED) {
				loadPlaceFromTraffyTask.cancel(true);
				loadPlaceFromTraffyTask = null;
			}
		}
	}

	/**
	 * Background Async Task to Load CCTV Image
	 */
	class LoadCCTVImageAsync extends AsyncTask<Void, Void, String> {

		/**
		 * Before starting background thread Show Progress Bar Dialog
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the download: the frame list is emptied in place and
			// the timer's index restarts at the first frame.
			cctvImageCounter = 0;
			if (lstImgCCTV == null) {
				lstImgCCTV = new ArrayList<Bitmap>();
			} else {
				lstImgCCTV.clear();
			}
			showLoadingDialog();
		}

		/**
		 * Downloads every image of the selected CCTV
		 */
		protected String doInBackground(Void... params) {

			// Downloads each image URL of the selected camera in order; a URL that yields null or
			// throws is skipped, so the list holds only the frames that loaded, in URL order.
			for (String imgUrl : traffyCCTVAnnotationSelected.getList()) {
				try {
					if (MediaDownloader.StreamBitmap(imgUrl) != null) {
						lstImgCCTV.add(MediaDownloader.StreamBitmap(imgUrl));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			progLoadPOI.dismiss();
			// An empty list means no frame loaded, which shows the not-available message instead
			// of the image dialog.
			if (lstImgCCTV.size() > 0) {
				showCCTVImageDialog();
			} else {
				showNotAvailableDialog(R.string.cctv_not_available);
			}
		}

	}

	private void cancleLoadLoadCCTVImageTask() {
		if (loadCCTVImageTask != null) {
			if (loadCCTVImageTask.getStatus() != AsyncTask.Status.FINISHED) {
				loadCCTVImageTask.cancel(true);
				loadCCTVImageTask = null;
			}
		}
	}

	class LoadVMSImageAsync extends AsyncTask<Void, Void, String> {

		/**
		 * Before starting background thread Show Progress Bar Dialog
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cleared first so that a previous sign's image is not shown if this download fails.
			imgVMS = null;
			showLoadingDialog();
		}

		/**
		 * Downloads the image of the selected VMS
		 */
		protected String doInBackground(Void... params) {
			// A null or empty URL skips the download and leaves imgVMS null, which onPostExecute
			// reports as not available.
			String imgUrl = traffyVMSAnnotationSelected.getUrl();
			if (!TextUtils.isEmpty(traffyVMSAnnotationSelected.getUrl())) {
				try {
					imgVMS = MediaDownloader.StreamBitmap(imgUrl);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			progLoadPOI.dismiss();
			if (imgVMS != null) {
				ShowVMSImageDialog();
			} else {
				showNotAvailableDialog(R.string.vms_not_available);
			}
		}
	}

	private void cancleLoadLoadVMSImageTask() {
		if (loadVMSImageTask != null) {
			if (loadVMSImageTask.getStatus() != AsyncTask.Status.FINISHED) {
				loadVMSImageTask.cancel(true);
				loadVMSImageTask = null;
			}
		}
	}

	class LoadPlacesFromTraffyAsync extends
			AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Loads the CCTV and VMS places from Traffy
		 */
		@Override
		protected String doInBackground(String... args) {

			// Both lists are fetched on the background thread and assigned straight to the fields;
			// if GetVMS throws, the CCTV list assigned just before stays and the result is ERROR.
			TraffyManager traffyManage = new TraffyManager();
			try {
				arrlstTraffyCCTVAnnotation = traffyManage.GetCCTV();
				arrlstTraffyVMSAnnotation = traffyManage.GetVMS();
				// Cleared only after both lists load without throwing, so a failed load leaves
				// the flag set and the next onResume or reconnect tries again.
				isNeedToGetPlaceFromTraffy = false;
				return "SUCCESS";
			} catch (Exception e) {
				e.printStackTrace();
			}

			return "ERROR";
		}

		/**
		 * After completing background task hide the progress bar
		 * **/
		@Override
		protected void onPostExecute(String result) {
			// Whatever the result, the spinner is hidden and the map moves to the user's position;
			// an exception while drawing is logged and shown as the same load-failed message.
			try {
				mainAct.setDisplayAbsProgressBar(false);
				if (result.equals("SUCCESS")) {
					loadTraffyToMap();
				} else {
					Crouton.makeText(
							mainAct,
							mainAct.getResources().getString(
									R.string.UnableLoadLiveTraffic),
							Style.ALERT_INPUT_FORM).show();
				}

				moveToCurrentPoint();
			} catch (Exception e) {
				Log.e(TAG,
						"LoadPlacesFromTraffyAsync:onPostExecute -> "
								+ e.toString());
				Crouton.makeText(
						mainAct,
						mainAct.getResources().getString(
								R.string.UnableLoadLiveTraffic),
						Style.ALERT_INPUT_FORM).show();
			}
		}
	}

	private void loadTraffyToMap() {

		// Both the clusterer and the buffer are emptied first, so repeated calls never duplicate
		// markers.
		mClusterer.clearAnnotations();
		arrlstAnnotation.clear();

		// No search result: show every loaded point of the type chosen in preferences. The checks
		// run ALL, then CCTV, then VMS, and the first true one wins; when none is set, nothing is
		// added.
		if (ObjHolder.placeFromSearchLiveTrafficFragment == null) {
			mc.setZoom(15);
			if (SharedPreferencesUtil.getTypeTraffyALLSelected(mainAct)) {
				if (arrlstTraffyCCTVAnnotation != null) {
					for (TraffyAnnotation anno : arrlstTraffyCCTVAnnotation) {
						// Each annotation receives its type's marker here, so the same objects
						// carry the marker into the clusterer.
						anno.setMarker(cctvIcon);
						arrlstAnnotation.add(anno);
					}
				}
				if (arrlstTraffyVMSAnnotation != null) {
					for (TraffyAnnotation anno : arrlstTraffyVMSAnnotation) {
						anno.setMarker(vmsIcon);
						arrlstAnnotation.add(anno);
					}
				}
			} else if (SharedPreferencesUtil.getTypeTraffyCCTVSelected(
					mainAct)) {
				if (arrlstTraffyCCTVAnnotation != null) {
					for (TraffyAnnotation anno : arrlstTraffyCCTVAnnotation) {
						anno.setMarker(cctvIcon);
						arrlstAnnotation.add(anno);
					}
				}
			} else if (SharedPreferencesUtil.getTypeTraffyVMSSelected(
					mainAct)) {
				if (arrlstTraffyVMSAnnotation != null) {
					for (TraffyAnnotation anno : arrlstTraffyVMSAnnotation) {
						anno.setMarker(vmsIcon);
						arrlstAnnotation.add(anno);
					}
				}
			}
			mainAct.setDisplayAbsSearchButton(true);
			mainAct.setDisplayAbsCloseButton(false);
		} else {
			// Zoom to place searched
			if (ObjHolder.placeFromSearchLiveTrafficFragment != null) {
				mc.setZoom(17);
				
				String name;
				// Title language follows the saved setting: exactly "en" picks getName, any other
				// value picks getNameTH.
				if (SharedPreferencesUtil.getSelectedLanguage(mainAct).equals("en"))
					name = ObjHolder.placeFromSearchLiveTrafficFragment.getName();
				else
					name = ObjHolder.placeFromSearchLiveTrafficFragment.getNameTH();
				Annotation anno = new Annotation(
						ObjHolder.placeFromSearchLiveTrafficFragment.getPoint(),
						name);

				// Marker follows the type string "cctv" or "vms"; any other type leaves the
				// annotation without a marker of its own.
				if (ObjHolder.placeFromSearchLiveTrafficFragment.getType().equals("cctv")) {
					anno.setMarker(cctvIcon);
				} else if (ObjHolder.placeFromSearchLiveTrafficFragment.getType().equals("vms")) {
					anno.setMarker(vmsIcon);
				}
				arrlstAnnotation.add(anno);
				mc.animateTo(ObjHolder.placeFromSearchLiveTrafficFragment
						.getPoint());
				mainAct.setDisplayAbsSearchButton(false);
				mainAct.setDisplayAbsCloseButton(true);
			}
		}
		// The clusterer gets the list in both modes; setAnnotations then decides whether clusters
		// or the raw buffer are drawn.
		mClusterer.add(arrlstAnnotation);
		setAnnotations();
	}

	private void setAnnotations() {
		// Clusters are drawn while mUseClustering is true, otherwise the unclustered buffer; the
		// same drawable resource is passed in both cases.
		if (mUseClustering) {
			pMapView.setAnnotations(mClusterer.getClusters(),
					R.drawable.map_pin_holed_blue_alt);
		} else {
			pMapView.setAnnotations(arrlstAnnotation, R.drawable.map_pin_holed_blue_alt);
		}

		pMapView.invalidate();

	}

	/**
	 * Frames all members of a tapped cluster: finds their bounding box in microdegrees, widens it,
	 * zooms to its span and centres on its middle. A null or empty list does nothing.
	 */
	private void zoomToFit(List<Annotation> clusteredAnnotation) {
		Log.v(TAG, "Map:zoomToFit");

		if (clusteredAnnotation == null || clusteredAnnotation.size() <= 0)
			return;

		// Start values for the min and max search; each point's coordinates replace them through
		// HelperUtil.GetMin and GetMax.
		int minLat = 81000000;
		int maxLat = -81000000;
		int minLong = 181000000;
		int maxLong = -181000000;

		for (int i = 0; i < clusteredAnnotation.size(); i++) {
			GeoPoint temp = clusteredAnnotation.get(i).getPoint();
			// A member with no point ends the scan, so only the points before it are framed.
			if (temp == null) {
				break;
			}
			Log.v(TAG,
					"Add point: " + temp.getLatitudeE6() + "/"
							+ temp.getLongitudeE6());
			minLat = HelperUtil.GetMin(minLat, temp.getLatitudeE6());
			maxLat = HelperUtil.GetMax(maxLat, temp.getLatitudeE6());
			minLong = HelperUtil.GetMin(minLong, temp.getLongitudeE6());
			maxLong = HelperUtil.GetMax(maxLong, temp.getLongitudeE6());
		}

		double hpadding = 0.1;
		double vpadding = 0.1;

		// Widens the box by a tenth of its span at each edge; the lower edge uses the span already
		// grown at the top. Example: latitudes 13,700,000 to 13,800,000 become 13,689,000 to
		// 13,810,000.
		maxLat += (int) ((maxLat - minLat) * hpadding);
		minLat -= (int) ((maxLat - minLat) * hpadding);
		maxLong += (int) ((maxLong - minLong) * vpadding);
		minLong -= (int) ((maxLong - minLong) * vpadding);

		MapController mc = pMapView.getController();

		// zoomToSpan takes the latitude and longitude spans, and Math.abs keeps them positive
		// whatever their order; the centre is the integer midpoint of the widened box.
		mc.zoomToSpan(Math.abs(minLat - maxLat), Math.abs(minLong - maxLong));
		mc.animateTo(new GeoPoint((minLat + maxLat) / 2,
				(minLong + maxLong) / 2));
	}

	/**
	 * Scales the image by the display's scaledDensity in both directions; for example, a 320 by
	 * 240 frame on a screen with 2.0 becomes 640 by 480. On any failure the original bitmap is
	 * returned unchanged.
	 */
	private Bitmap resizeBitmap(Bitmap bitmapOrg) {
		Bitmap resizedBitmap = bitmapOrg;
		try {
			DisplayMetrics dm = new DisplayMetrics();
			mainAct.getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width = bitmapOrg.getWidth();
			int height = bitmapOrg.getHeight();
			// Scale by the screen density
			float scaleWidth = dm.scaledDensity;
			float scaleHeight = dm.scaledDensity;
			// CREATE A MATRIX FOR THE MANIPULATION
			Matrix matrix = new Matrix();
			// RESIZE THE BIT MAP
			matrix.postScale(scaleWidth, scaleHeight);
			// "RECREATE" THE NEW BITMAP
			resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height,
					matrix, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resizedBitmap;
	}

	// Search Place
	private void goToSearchLiveTrafficFragment() {
		// The search screen gets copies of both lists as parcelable arrays under fixed keys, with
		// null lists sent as empty ones. The replace is added to the back stack, so Back returns
		// here and onResume, with isActionSearch set, redraws from the result left in ObjHolder.
		Bundle bundle = new Bundle();
		ArrayList<TraffyAnnotation> arrlstTraffyAnnoCCTV = new ArrayList<TraffyAnnotation>();
		ArrayList<TraffyAnnotation> arrlstTraffyAnnoVMS = new ArrayList<TraffyAnnotation>();

		if (arrlstTraffyCCTVAnnotation != null) {
			arrlstTraffyAnnoCCTV.addAll(arrlstTraffyCCTVAnnotation);
		}
		if (arrlstTraffyVMSAnnotation != null) {
			arrlstTraffyAnnoVMS.addAll(arrlstTraffyVMSAnnotation);
		}
		
		bundle.putParcelableArrayList("arrlst_traffy_annotation_cctv",
				arrlstTraffyAnnoCCTV);
		bundle.putParcelableArrayList("arrlst_traffy_annotation_vms",
				arrlstTraffyAnnoVMS);

		FragmentManager fragmentManager = mainAct.getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		SearchLiveTrafficFragment searchLiveTrafficFragment = new SearchLiveTrafficFragment();
		searchLiveTrafficFragment.setArguments(bundle);
		ft.replace(R.id.frameContent, searchLiveTrafficFragment,
				SearchLiveTrafficFragment.TAG);
		ft.addToBackStack(SearchLiveTrafficFragment.TAG);
		ft.commit();
	}

	// Clear Controller
	private void removePolarisMapViewInPreviousParent() {
		// A map view with no parent is left as it is.
		ViewGroup parent = (ViewGroup) MapViewExchanger.pMapView.getParent();
		if (parent != null) {
			parent.removeView(MapViewExchanger.pMapView);
		}
	}

	/**
	 * Because the map view outlives this fragment, its listeners are removed and its overlays,
	 * child views and annotations are cleared before another screen takes it.
	 */
	private void clearStateOfMapView() {
		pMapView.setOnRegionChangedListenerListener(null);
		pMapView.setOnAnnotationSelectionChangedListener(null);
		pMapView.setOnMapViewLongClickListener(null);
		pMapView.setClickable(false);
		pMapView.setDisplayUserTrackingButton(false);
		pMapView.setUserTrackingButtonEnabled(false);
		pMapView.setTrafficButtonEnabled(false);
		pMapView.removeAllOverlays();
		pMapView.removeAllViews();
		pMapView.setAnnotations(new ArrayList<Annotation>(), R.drawable.map_pin_holed_blue_alt);
		pMapView.invalidate();
	}

	// Dismiss Dialog
	private void dismissLocationDialog() {
		// Dropping the reference makes the next show build a fresh dialog for the current
		// activity.
		if (dialogLocationSetting != null) {
			if (dialogLocationSetting.isShowing()) {
				dialogLocationSetting.dismiss();
			}
			dialogLocationSetting = null;
		}
	}

	private void dismissCCTVImgDialog() {
		if (imageCCTVDialog != null) {
			if (imageCCTVDialog.isShowing()) {
				imageCCTVDialog.dismiss();
			}
			imageCCTVDialog = null;
		}
	}

	private void dismissVMSImgDialog() {
		if (imageVMSDialog != null) {
			if (imageVMSDialog.isShowing()) {
				imageVMSDialog.dismiss();
			}
			imageVMSDialog = null;
		}
	}
	
	private void dismissImgNotAvailableDialog() {
		if (imageNotAvailableDialog != null) {
			if (imageNotAvailableDialog.isShowing()) {
				imageNotAvailableDialog.dismiss();
			}
			imageNotAvailableDialog = null;
		}
	}

	private void dismissLoadingDialog() {
		// A showing dialog is dismissed and dropped; a hidden one is kept for showLoadingDialog to
		// reuse.
		if (progLoadPOI != null) {
			if (progLoadPOI.isShowing()) {
				progLoadPOI.dismiss();

				progLoadPOI = null;
			}
		}
	}

	private void showLoadingDialog() {
		// Built on first use as a non-cancelable dialog with a bold Loading message, then shown
		// unless already visible, so both image tasks share it.
		if (progLoadPOI == null) {
			progLoadPOI = new ProgressDialog(mainAct);
			progLoadPOI.setMessage(Html.fromHtml("<b>"
					+ mainAct.getResources().getString(R.string.Loading)
					+ " ...</b>"));
			progLoadPOI.setIndeterminate(false);
			progLoadPOI.setCancelable(false);
		}
		if (!progLoadPOI.isShowing()) {
			progLoadPOI.show();
		}
	}

	private void showCCTVImageDialog() {
		// The dialog and its ImageView are built once and reused; cancelling by Back or an outside
		// touch stops the frame timer.
		if (imageCCTVDialog == null) {
			imageCCTVDialog = new Dialog(mainAct);
			imageCCTVDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			imageCCTVDialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));
			imageCCTVDialog.setContentView(R.layout.custom_image_dialog);
			imageCCTVDialog.setCancelable(true);
			imageCCTVDialog.setCanceledOnTouchOutside(true);
			imageCCTVDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					stopUpdateCCTVImageTimerTask();
				}
			});
			imgViewCCTV = (ImageView) imageCCTVDialog
					.findViewById(R.id.imgView);
			imgViewCCTV.setAdjustViewBounds(true);
		}
		// Shows the frame at cctvImageCounter, which onPreExecute reset to 0, then starts the
		// timer that cycles the frames.
		imgViewCCTV.setImageBitmap(resizeBitmap(lstImgCCTV
				.get(cctvImageCounter)));
		imageCCTVDialog.show();
		doUpdateCCTVImageTimerTask();
	}
	
	/**
	 * The dialog is reused and its message is set on every call, so the CCTV and VMS cases share
	 * one dialog with different text.
	 */
	private void showNotAvailableDialog(int string_id) {
		if (imageNotAvailableDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mainAct);
			imageNotAvailableDialog = builder.create();
			imageNotAvailableDialog.setCancelable(true);
			imageNotAvailableDialog.setCanceledOnTouchOutside(true);
		}
		imageNotAvailableDialog.setMessage(mainAct.getResources()
				.getString(string_id));
		imageNotAvailableDialog.show();
	}

	/**
	 * Same layout as the CCTV dialog, but it shows the single sign image and starts no timer.
	 */
	private void ShowVMSImageDialog() {
		if (imageVMSDialog == null) {
			imageVMSDialog = new Dialog(mainAct);
			imageVMSDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			imageVMSDialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));
			imageVMSDialog.setContentView(R.layout.custom_image_dialog);
			imageVMSDialog.setCancelable(true);
			imageVMSDialog.setCanceledOnTouchOutside(true);
			
			imgViewVMS = (ImageView) imageVMSDialog
					.findViewById(R.id.imgView);
			imgViewVMS.setAdjustViewBounds(true);
		}
		imgViewVMS.setImageBitmap(resizeBitmap(imgVMS));
		imageVMSDialog.show();
	}

	// Update CCTV Image Timer
	private void doUpdateCCTVImageTimerTask() {
		// Schedules a tick every 1000 ms starting at once. With 3 frames, index 0 is shown first,
		// the immediate tick moves to 1, the next second to 2, and the one after wraps to 0.
		if (handlerShowCCTVImage == null) {
			handlerShowCCTVImage = new Handler();
		}
		if (timer == null) {
			timer = new Timer();
		}
		timerTaskShowCCTVImage = new TimerTask() {
			@Override
			public void run() {
				// The Timer runs on its own thread and views may only be touched on the UI thread,
				// so each tick posts its work to the handler.
				handlerShowCCTVImage.post(new Runnable() {
					public void run() {
						if (imageCCTVDialog != null && imageCCTVDialog.isShowing()) {
							cctvImageCounter++;
							try {
								// Wraps to the first frame after the last; any error while setting
								// the image is ignored and the next tick tries again.
								if (cctvImageCounter == lstImgCCTV.size()) {
									cctvImageCounter = 0;
								}
								imgViewCCTV.setImageBitmap(resizeBitmap(lstImgCCTV
										.get(cctvImageCounter)));
							} catch (Exception e) {
							}
						} else {
							// Once the dialog is gone or hidden, the ticks stop themselves.
							stopUpdateCCTVImageTimerTask();
						}
					}
				});
			}
		};
		timer.schedule(timerTaskShowCCTVImage, 0, 1000);
	}

	/**
	 * Each part is null-checked, so repeated calls do nothing more. A cancelled Timer cannot
	 * schedule again, which is why doUpdateCCTVImageTimerTask builds a new one when the field is
	 * null.
	 */
	public void stopUpdateCCTVImageTimerTask() {
		if (handlerShowCCTVImage != null) {
			handlerShowCCTVImage.removeCallbacksAndMessages(null);
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (timerTaskShowCCTVImage != null) {
			timerTaskShowCCTVImage.cancel();
			timerTaskShowCCTVImage = null;
		}
	}

	// Event Handler
	@Override
	public void onAnnotationSelected(PolarisMapView mapView,
			MapCalloutView calloutView, int position, Annotation annotation) {
		// A cluster gets an empty callout and the map zooms to frame its members; a single point
		// gets a clickable callout with disclosure, whose click arrives in onAnnotationClicked.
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

	@Override
	public void onAnnotationClicked(PolarisMapView mapView,
			MapCalloutView calloutView, int position, Annotation annotation) {
		// Clusters are ignored. The clicked annotation is matched to a loaded Traffy entry by
		// title (either name) and exact microdegree coordinates, which also covers the new
		// Annotation built for a search result. CCTV entries are searched before VMS ones, and the
		// first match starts its image task, replacing any unfinished one of the same kind.
		if (!annotation.isCluster()) {
			if (arrlstTraffyCCTVAnnotation != null) {
				for (TraffyAnnotation anno : arrlstTraffyCCTVAnnotation) {
					if ((annotation.getTitle().equals(anno.getNameTH())
							|| annotation.getTitle().equals(anno.getName()))
							&& annotation.getPoint().getLatitudeE6() == anno
									.getPoint().getLatitudeE6()
							&& annotation.getPoint().getLongitudeE6() == anno
									.getPoint().getLongitudeE6()) {
						traffyCCTVAnnotationSelected = anno;
						cancleLoadLoadCCTVImageTask();
						loadCCTVImageTask = new LoadCCTVImageAsync();
						loadCCTVImageTask.execute();
						return;
					}
				}
			}
			if (arrlstTraffyVMSAnnotation != null) {
				for (TraffyAnnotation anno : arrlstTraffyVMSAnnotation) {
					if ((annotation.getTitle().equals(anno.getNameTH())
							|| annotation.getTitle().equals(anno.getName()))
							&& annotation.getPoint().getLatitudeE6() == anno
									.getPoint().getLatitudeE6()
							&& annotation.getPoint().getLongitudeE6() == anno
									.getPoint().getLongitudeE6()) {
						traffyVMSAnnotationSelected = anno;
						cancleLoadLoadVMSImageTask();
						loadVMSImageTask = new LoadVMSImageAsync();
						loadVMSImageTask.execute();
						return;
					}
				}
			}
		}
	}

	@Override
	public void onRegionChanged(PolarisMapView mapView) {
	}

	@Override
	public void onRegionChangeConfirmed(PolarisMapView mapView) {
		// Above zoom 15 markers are drawn unclustered, at 15 or below as clusters; for example,
		// the zoom 17 set for a search result shows markers unclustered.
		if (pMapView.getZoomLevel() > 15) {
			mUseClustering = false;
		} else {
			mUseClustering = true;
		}
		setAnnotations();
	}

	@Override
	public void onLocationChanged(Location location) {
		// Forwards the fix to the overlay, then stores it in microdegrees; for example, latitude
		// 13.75 becomes 13,750,000.
		pMyLocationOverlay.onLocationChanged(location);
		double lat = location.getLatitude();
		double lng = location.getLongitude();
		currentPoint = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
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
	public void onDestroyView() {
		// Undoes what onCreateView set up: tasks, timer and dialogs, including the GPS dialog kept
		// across pauses, are stopped, and the shared map is cleared before the receiver is
		// unregistered.
		stopUpdateCCTVImageTimerTask();
		cancleLoadPlaceFromTraffyTask();
		cancleLoadLoadCCTVImageTask();
		cancleLoadLoadVMSImageTask();
		dismissLocationDialog();
		dismissCCTVImgDialog();
		dismissVMSImgDialog();
		dismissImgNotAvailableDialog();
		clearStateOfMapView();
		
		mainAct.unregisterReceiver(networkStateReceiver);
		Crouton.cancelAllCroutons();
		super.onDestroyView();
	}

	// BroadCast Receiver
	private Intent intentNetworkState = null;
	BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			boolean isOffline = intent.getBooleanExtra(
					ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			// Acts only when the offline flag differs from the last broadcast seen; the first
			// broadcast after registration just becomes the baseline, and repeats of the same
			// state only replace it.
			if (intentNetworkState == null) {
				intentNetworkState = intent;
			} else if (intentNetworkState
					.getBooleanExtra(
							ConnectivityManager.EXTRA_NO_CONNECTIVITY, false) == isOffline) {
				intentNetworkState = intent;
			} else {
				intentNetworkState = intent;
				// Going offline only hides the spinner. Coming back online clears the shared map
				// and sets the flag first, since loadPlaceFromTraffy does nothing unless it is
				// true.
				if (isOffline) {
					mainAct.setDisplayAbsProgressBar(false);
				} else {
					if (pMapView != null) {
						pMapView.invalidate();
					}
					
					pMapView.removeAllOverlays();
					pMapView.removeAllViews();
					pMapView.setAnnotations(new ArrayList<Annotation>(), R.drawable.map_pin_holed_blue_alt);
					pMapView.invalidate();

					isNeedToGetPlaceFromTraffy = true;
					loadPlaceFromTraffy();
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
