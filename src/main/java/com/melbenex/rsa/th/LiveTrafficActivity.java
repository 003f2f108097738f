/*
 * Shows CCTV and VMS points from TraffyManager on a shared Polaris map, clusters them when zoomed
 * out, and opens an image dialog when a single pin's callout is clicked. onCreate registers a
 * connectivity receiver, sets up the action bar, and attaches the map view held by
 * MapViewExchanger. setBestProvider then registers for location updates. onResume starts
 * LoadPlacesFromTraffyAsync until one fetch succeeds. That task fills the two TraffyAnnotation
 * lists, and loadTraffyToMap turns them into markers, either by the saved type preference or as
 * the single searched place in ObjHolder. onPause and onDestroy cancel the tasks, timer and
 * dialogs, and onDestroy also strips this activity's listeners and pins from the shared map view.
 */
package com.melbenex.rsa.th;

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
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockMapActivity;
import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.polaris.TraffyAnnotation;
import com.melbenex.rsa.th.traffy.TraffyManager;
import com.melbenex.rsa.th.utilities.ConstantsUtil;
import com.melbenex.rsa.th.utilities.FontManager;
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

/**
 * The activity is its own listener for location fixes, map region changes and annotation
 * selection, so each of these callbacks below runs on it.
 */
public class LiveTrafficActivity extends SherlockMapActivity implements LocationListener,
		PolarisMapView.OnRegionChangedListener, PolarisMapView.OnAnnotationSelectionChangedListener {

	public static final String TAG = "[RSA_TH]"
			+ LiveTrafficActivity.class.getSimpleName();

	/**
	 * Borrowed from MapViewExchanger.pMapView, which is kept across activities; this activity
	 * detaches it from its old parent and adds it to its own container.
	 */
	private PolarisMapView pMapView;
	private MapController mc;
	/**
	 * Built once per activity instance, with ClusterConfig(4, 8), on top of pMapView.
	 */
	private Clusterer mClusterer;
	private MyLocationOverlay pMyLocationOverlay;
	private LocationManager locationManager;

	/**
	 * Toggled by onRegionChangeConfirmed: false above zoom 15 so raw pins are shown, true
	 * otherwise so clusters are shown.
	 */
	private boolean mUseClustering = true;
	/**
	 * The pins currently handed to the clusterer; loadTraffyToMap clears and rebuilds it each
	 * time.
	 */
	private ArrayList<Annotation> arrlstAnnotation = new ArrayList<Annotation>();
	/**
	 * Null until a fetch succeeds; written on the background thread in doInBackground and read on
	 * the UI thread afterwards.
	 */
	private ArrayList<TraffyAnnotation> arrlstTraffyCCTVAnnotation, arrlstTraffyVMSAnnotation;

	private Drawable cctvIcon;
	private Drawable vmsIcon;
	private AsyncTask<String, String, String> loadPlaceFromTraffyTask;
	private AsyncTask<Void, Void, String> loadCCTVImageTask;
	private AsyncTask<Void, Void, String> loadVMSImageTask;
	private ProgressDialog progLoadPOI;
	private GeoPoint currentPoint;
	private Location currentLocation;
	private Dialog imageCCTVDialog;
	private Dialog imageVMSDialog;
	private ImageView imgViewCCTV;
	private ImageView imgViewVMS;
	private AlertDialog dialogLocationSetting;
	private AlertDialog imageNotAvailableDialog;
	/**
	 * Frames for the selected camera; cleared in onPreExecute and filled in the background,
	 * holding only images that downloaded.
	 */
	private List<Bitmap> lstImgCCTV;
	private Bitmap imgVMS;
	private Timer timer;
	private TimerTask timerTaskShowCCTVImage;
	private Handler handlerShowCCTVImage;
	/**
	 * Index into lstImgCCTV of the frame on screen; it wraps to 0 when it reaches the list size.
	 */
	private int cctvImageCounter = 0;
	private TraffyAnnotation traffyCCTVAnnotationSelected;
	private TraffyAnnotation traffyVMSAnnotationSelected;
	
	/**
	 * Set when the search button is tapped so that onResume redraws the map from ObjHolder's
	 * searched place; cleared by the close button.
	 */
	private boolean isActionSearch = false;

	private Runnable updateMapRunnable;
	private Handler handlerRunOnFirstFix;
	private boolean isNeedToMoveToCurlocation = true;
	/**
	 * Stays true until a fetch succeeds, which stops onResume from refetching; the network
	 * receiver sets it back to true when connectivity returns.
	 */
	private boolean isNeedToGetPlaceFromTraffy = true;

	private boolean isGPSOn;
	private ViewGroup mapContainer;
	/**
	 * Request code passed to requestPermissions for the two location permissions.
	 */
	private int MY_PERMISSION_LOCATION = 1;
	
	private ImageView absBack;
	private ImageButton absSearch;
	private ImageButton absClose;
	private ImageView absRefresh;
	private View actionBarView;
	private TextView absTitle;
	private ProgressBar absProgressBar;

	/**
	 * The last connectivity broadcast seen; the receiver compares against it to act only on real
	 * changes.
	 */
	private Intent intentNetworkState = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_around_me);

		// Registered here and paired with unregisterReceiver in onDestroy.
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkStateReceiver, filter);
		// Must be assigned before setBestProvider, which reads provider state from it.
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		initView();
		setBestProvider();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs again on every resume because onPause removes all location updates. It also
		// re-shows the GPS dialog if GPS is still off.
		setBestProvider();
		// Needed here as well as at setup because onPause disables it.
		pMyLocationOverlay.enableMyLocation();
		// Fetches only while no fetch has succeeded, and only when a network is present; otherwise
		// it shows an alert instead of starting a task that would fail.
		if (isNeedToGetPlaceFromTraffy) {
			if (HelperUtil.IsNetworkAvailable(LiveTrafficActivity.this)) {
				loadPlaceFromTraffy();
			} else {
				Crouton.makeText(LiveTrafficActivity.this,
						getResources().getString(R.string.UnableLoadLiveTraffic),
						Style.ALERT_INPUT_FORM).show();
			}
		}
		// After a search, redraws the map so the place in ObjHolder becomes the only pin.
		if(isActionSearch){
			loadTraffyToMap();
		}
		
	}

	@Override
	public void onPause() {
		super.onPause();
		// Undoes the registrations made by registerListener. A cancelled AsyncTask skips
		// onPostExecute, so no dialog or map update runs after pause. If the fetch is cancelled
		// before it clears isNeedToGetPlaceFromTraffy, onResume starts it again.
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

	private void initView() {
		initActionBar();
		initPolarisMapView();
	}

	/**
	 * Replaces the stock action bar with the abs_layout custom view and hides every default
	 * element, so only the custom back, search, close, refresh and progress views appear.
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
		absTitle = (TextView) actionBarView.findViewById(R.id.absTitle);
		absProgressBar = (ProgressBar) actionBarView
				.findViewById(R.id.absProgressBar);
		setActionBarTitle(getResources().getString(R.string.abs_live_traffic));
		absRefresh = (ImageView) actionBarView.findViewById(R.id.absRefresh);
		absBack = (ImageView) actionBarView.findViewById(R.id.absBack);
		// Darkens the back icon while pressed and clears the tint on any other event. It returns
		// false so the click listener below still fires.
		absBack.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					absBack.setColorFilter(Color.GRAY,
							android.graphics.PorterDuff.Mode.MULTIPLY);
				} else {
					absBack.setColorFilter(null);
				}

				return false;
			}
		});
		absBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the soft keyboard before leaving so it does not stay open over the
				// previous screen.
				HelperUtil.hideKeyboard(LiveTrafficActivity.this, v);
				onBackPressed();
			}
		});
		absBack.setVisibility(View.VISIBLE);
		setDisplayAbsSearchButton(false);
		setDisplayAbsCloseButton(false);
		setDisplayAbsProgressBar(false);
		absSearch = (ImageButton) actionBarView.findViewById(R.id.absSearch);
		absSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isActionSearch = true;
				goToSearchLiveTrafficActivity();
			}
		});
		absClose = (ImageButton) actionBarView.findViewById(R.id.absClose);
		absClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Drops the searched place and the selected pins, then redraws the full set.
				// loadTraffyToMap sets zoom 15 in that branch, so the setZoom(17) after it decides
				// the final zoom.
				isActionSearch = false;
				ObjHolder.placeFromSearchLiveTrafficFragment = null;
				traffyCCTVAnnotationSelected = null;
				traffyVMSAnnotationSelected = null;
				setDisplayAbsCloseButton(false);
				setDisplayAbsSearchButton(false);
				loadTraffyToMap();
				mc.setZoom(17);
			}
		});
	}

	/**
	 * Each of these visibility helpers is a no-op while its view field is still null. Hiding uses
	 * GONE, so the layout reclaims the space.
	 */
	public void setDisplayAbsRefreshButton(boolean isShow) {
		if (absRefresh != null) {
			if (isShow) {
				absRefresh.setVisibility(View.VISIBLE);
			} else {
				absRefresh.setVisibility(View.GONE);
			}
		}
	}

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

	public void setActionBarTitle(String text) {
		if (absTitle != null) {
			absTitle.setText(text);
		}
		// The home title also clears any shader on the text paint; both branches apply the same
		// colour.
		if (text.equals(getResources().getString(R.string.abs_home))) {
			TextPaint paint = absTitle.getPaint();
			paint.setShader(null);
			absTitle.setTextColor(getResources()
					.getColor(R.color.home_title));
		} else {
			absTitle.setTextColor(getResources().getColor(
					R.color.home_title));
		}
		String _langCode = SharedPreferencesUtil.getSelectedLanguage(this);
		int fontSize;
		// English titles use 16 sp and every other language uses 25 sp.
		if (_langCode.equals(ConstantsUtil.LANGUAGE_CODE.ENGLISH.toString())) {
			fontSize = 16;
		} else {
			fontSize = 25;
		}
		absTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		absTitle.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_57_CONDENSED(this));
	}
	
	/**
	 * The map view is a singleton in MapViewExchanger, created on first use. A View can have only
	 * one parent, so it is removed from its previous container before addView; otherwise addView
	 * throws IllegalStateException.
	 */
	private void initPolarisMapView() {

		mapContainer = (ViewGroup) findViewById(R.id.lvMap);

		if (MapViewExchanger.pMapView == null) {
			MapViewExchanger.CreatePolarisMapView(this);
		}
		removePolarisMapViewInPreviousParent();
		pMapView = MapViewExchanger.pMapView;

		// Any exception during setup is logged, and the remaining steps, including attaching the
		// view, are skipped.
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

			// Location display is also enabled here at setup and toggled again in onResume and
			// onPause.
			pMyLocationOverlay = pMapView.getMyLocationOveray();
			pMyLocationOverlay.enableMyLocation();
			if (mClusterer == null) {
				mClusterer = new Clusterer(pMapView, new ClusterConfig(4, 8));
			}

			// Each icon is prepared once and shared by every marker of that type in
			// loadTraffyToMap.
			cctvIcon = MapViewUtils.boundMarkerCenterBottom(getResources()
					.getDrawable(R.drawable.map_pin_cctv));
			vmsIcon = MapViewUtils.boundMarkerCenterBottom(getResources()
					.getDrawable(R.drawable.map_pin_vms));

			mapContainer.addView(pMapView);
		} catch (Exception ex) {
			Log.e(TAG, "PolarisMapView Error", ex);
		}
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	private void openLocationSettingMenu() {
		Intent myIntent = new Intent(
				Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(myIntent);
	}

	/**
	 * From API 23 on, location permissions are runtime permissions. If either coarse or fine is
	 * granted, the activity registers with every provider that setBestProvider found enabled.
	 * Otherwise it asks for both. Zero time and distance mean every update is delivered.
	 */
	private void registerListener() {

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			if (checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
					checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				if(isGPSOn){
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0f,
							this);
				}
				if(isNetworkOn){
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L,
							0.0f, this);
				}
				if(isPassiveOn){
					locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0L,
							0.0f, this);
				}
			} else {
				requestPermissions(new String[]
						{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION}
						, MY_PERMISSION_LOCATION);
			}
		} else {
			if(isGPSOn){
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0f, this);
			}
			if(isNetworkOn){
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0f, this);
			}
			if(isPassiveOn){
				locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0L, 0.0f, this);
			}
		}
	}
	
	/**
	 * Filled by setBestProvider along with isGPSOn and read by registerListener.
	 */
	boolean isNetworkOn;
	boolean isPassiveOn;
	/**
	 * Chooses no single provider: it records whether GPS, passive and network are enabled, prompts
	 * when GPS is off, then registers with every enabled one.
	 */
	private void setBestProvider() {

		// getting provider status
		isGPSOn = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);

		isPassiveOn = locationManager
				.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);

		isNetworkOn = locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		if (!isGPSOn) {
			// GPS provider is not enabled
			Log.d(TAG, "GPS is not on!!!!");
			// The dialog is built once and reused, and the isShowing check keeps each resume from
			// stacking another copy.
			if (dialogLocationSetting == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						LiveTrafficActivity.this);
				// Not cancelable, so the user must pick Skip or OK.
				builder.setMessage(R.string.dialog_gps_setting_desc)
						.setTitle(R.string.dialog_gps_setting_title)
						.setCancelable(false)
						.setNegativeButton(R.string.skip,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										// User cancelled the dialog
										dialog.cancel();
									}
								})
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										// Opens system location settings; on return onResume reads
										// the provider flags again.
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

	/**
	 * Prefers the overlay's fix and falls back to the last point from onLocationChanged; it does
	 * nothing when neither is known.
	 */
	private void moveToCurrentPoint() {
		if(pMyLocationOverlay.getMyLocation() != null){
			currentPoint = pMyLocationOverlay.getMyLocation();
		}
		if (currentPoint != null) {
			mc.animateTo(currentPoint);
		}
	}

	/**
	 * Shows the spinner, hides search and close, clears any searched place, and replaces a running
	 * fetch. An AsyncTask can execute only once, so each fetch needs a new instance.
	 */
	private void loadPlaceFromTraffy() {
		if (isNeedToGetPlaceFromTraffy) {
			setDisplayAbsSearchButton(false);
			setDisplayAbsCloseButton(false);
			setDisplayAbsProgressBar(true);
			ObjHolder.placeFromSearchLiveTrafficFragment = null;
			cancleLoadPlaceFromTraffyTask();
			loadPlaceFromTraffyTask = new LoadPlacesFromTraffyAsync();
			loadPlaceFromTraffyTask.execute();
		}
	}
	
	/**
	 * These cancel helpers clear the field only when the task is still pending or running; a
	 * finished task stays referenced until it is replaced.
	 */
	private void cancleLoadPlaceFromTraffyTask(){
		if (loadPlaceFromTraffyTask != null
				&& loadPlaceFromTraffyTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadPlaceFromTraffyTask.cancel(true);
			loadPlaceFromTraffyTask = null;
		}
	}
	
	private void cancleLoadLoadCCTVImageTask(){
		if (loadCCTVImageTask != null
				&& loadCCTVImageTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadCCTVImageTask.cancel(true);
			loadCCTVImageTask = null;
		}
	}
	private void cancleLoadLoadVMSImageTask(){
		if (loadVMSImageTask != null
				&& loadVMSImageTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadVMSImageTask.cancel(true);
			loadVMSImageTask = null;
		}
	}

	/**
	 * Fetches the CCTV and VMS lists off the UI thread and draws them on the map when both load.
	 */
	class LoadPlacesFromTraffyAsync extends
			AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Both calls must succeed. If GetVMS throws, the CCTV list has already been replaced but
		 * the flag stays true, so a later resume refetches both. The returned string is checked in
		 * onPostExecute.
		 */
		protected String doInBackground(String... args) {
			TraffyManager traffyManage = new TraffyManager();
			try {
				arrlstTraffyCCTVAnnotation = traffyManage.GetCCTV();
				arrlstTraffyVMSAnnotation = traffyManage.GetVMS();
				isNeedToGetPlaceFromTraffy = false;
				return "SUCCESS";
			} catch (Exception e) {
				e.printStackTrace();
				return "ERROR";
			}
		}

		/**
		 * Runs on the UI thread. Success draws the pins and failure shows an alert, and in both
		 * cases the map recentres on the current point. Any exception shows the same alert.
		 */
		protected void onPostExecute(String result) {
			try {
				setDisplayAbsProgressBar(false);
				if (result.equals("SUCCESS")) {
					loadTraffyToMap();
				} else {
					Crouton.makeText(
							LiveTrafficActivity.this,
							getResources().getString(
									R.string.UnableLoadLiveTraffic),
							Style.ALERT_INPUT_FORM).show();
				}
				moveToCurrentPoint();
			} catch (Exception e) {
				Log.e(TAG,
						"LoadPlacesFromTraffyAsync:onPostExecute -> " + e.toString());
				Crouton.makeText(LiveTrafficActivity.this,
						getResources().getString(R.string.UnableLoadLiveTraffic),
						Style.ALERT_INPUT_FORM).show();
			}
		}
	}

	/**
	 * Rebuilds every pin from scratch. With no searched place, preferences are checked in order:
	 * ALL, then CCTV only, then VMS only. If none is set, the map is left empty.
	 */
	private void loadTraffyToMap() {

		mClusterer.clearAnnotations();
		arrlstAnnotation.clear();
		if (ObjHolder.placeFromSearchLiveTrafficFragment == null) {
			mc.setZoom(15);
			if (SharedPreferencesUtil
					.getTypeTraffyALLSelected(LiveTrafficActivity.this)) {
				if (arrlstTraffyCCTVAnnotation != null) {
					for (TraffyAnnotation anno : arrlstTraffyCCTVAnnotation) {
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
			} else if (SharedPreferencesUtil
					.getTypeTraffyCCTVSelected(LiveTrafficActivity.this)) {
				if (arrlstTraffyCCTVAnnotation != null) {
					for (TraffyAnnotation anno : arrlstTraffyCCTVAnnotation) {
						anno.setMarker(cctvIcon);
						arrlstAnnotation.add(anno);
					}
				}
			} else if (SharedPreferencesUtil
					.getTypeTraffyVMSSelected(LiveTrafficActivity.this)) {
				if (arrlstTraffyVMSAnnotation != null) {
					for (TraffyAnnotation anno : arrlstTraffyVMSAnnotation) {
						anno.setMarker(vmsIcon);
						arrlstAnnotation.add(anno);
					}
				}
			}
			setDisplayAbsSearchButton(false);
			setDisplayAbsCloseButton(false);
		} else if (ObjHolder.placeFromSearchLiveTrafficFragment != null) {
			mc.setZoom(17);
			String name;
			if (SharedPreferencesUtil.getSelectedLanguage(
					LiveTrafficActivity.this).equals("en")) {
				name = ObjHolder.placeFromSearchLiveTrafficFragment.getName();
			} else {
				name = ObjHolder.placeFromSearchLiveTrafficFragment.getNameTH();
			}
			Annotation anno = new Annotation(
					ObjHolder.placeFromSearchLiveTrafficFragment.getPoint(),
					name);
			if (ObjHolder.placeFromSearchLiveTrafficFragment.getType().equals(
					"cctv")) {
				anno.setMarker(cctvIcon);
			} else if (ObjHolder.placeFromSearchLiveTrafficFragment.getType()
					.equals("vms")) {
				anno.setMarker(vmsIcon);
			}
			arrlstAnnotation.add(anno);
			mc.animateTo(ObjHolder.placeFromSearchLiveTrafficFragment.getPoint());
			setDisplayAbsSearchButton(false);
			setDisplayAbsCloseButton(true);
		}

		// The clusterer gets the same list that setAnnotations draws directly when clustering is
		// off.
		mClusterer.add(arrlstAnnotation);
		setAnnotations();
	}

	private void setAnnotations() {
		// Picks clusters or raw pins by mUseClustering, and invalidates the map so the change is
		// redrawn.
		if (mUseClustering) {
			pMapView.setAnnotations(mClusterer.getClusters(),
					R.drawable.map_pin_holed_blue_alt);
		} else {
			pMapView.setAnnotations(arrlstAnnotation,
					R.drawable.map_pin_holed_blue_alt);
		}
		pMapView.invalidate();
	}

	/**
	 * Zoom in/out and scroll to fit all clustered Annotations
	 */
	private void zoomToFit(List<Annotation> clusteredAnnotation) {
		Log.v(TAG, "Map:zoomToFit");

		if (clusteredAnnotation == null || clusteredAnnotation.size() <= 0)
			return;

		// Calculate the box for ALL pins with some margin

		int minLat = 81000000;
		int maxLat = -81000000;
		int minLong = 181000000;
		int maxLong = -181000000;

		for (int i = 0; i < clusteredAnnotation.size(); i++) {
			GeoPoint temp = clusteredAnnotation.get(i).getPoint();
			if (temp == null)
				break;
			Log.v(TAG,
					"Add point: " + temp.getLatitudeE6() + "/"
							+ temp.getLongitudeE6());
			minLat = HelperUtil.GetMin(minLat, temp.getLatitudeE6());
			maxLat = HelperUtil.GetMax(maxLat, temp.getLatitudeE6());
			minLong = HelperUtil.GetMin(minLong, temp.getLongitudeE6());
			maxLong = HelperUtil.GetMax(maxLong, temp.getLongitudeE6());
		}

		double hpadding = 0.10; // 10%
		double vpadding = 0.10; // 10%
		maxLat = maxLat + (int) ((maxLat - minLat) * hpadding);
		minLat = minLat - (int) ((maxLat - minLat) * hpadding);
		maxLong = maxLong + (int) ((maxLong - minLong) * vpadding);
		minLong = minLong - (int) ((maxLong - minLong) * vpadding);

		MapController mc = pMapView.getController();
		// Zooms to the padded span in each axis, then centres on the midpoint of the box.
		mc.zoomToSpan(Math.abs(minLat - maxLat), Math.abs(minLong - maxLong));
		mc.animateTo(new GeoPoint((minLat + maxLat) / 2,
				(minLong + maxLong) / 2));
	}

	/**
	 * Copies both lists, or empty lists when they are null, into a Bundle under two keys. New
	 * ArrayLists are used so the bundle does not hold the field lists themselves.
	 */
	private void goToSearchLiveTrafficActivity() {
		Bundle bundle = new Bundle();
		ArrayList<TraffyAnnotation> arrlstTraffyAnnoCCTV = new ArrayList<TraffyAnnotation>();
		ArrayList<TraffyAnnotation> arrlstTraffyAnnoVMS = new ArrayList<TraffyAnnotation>();
		if (arrlstTraffyCCTVAnnotation != null) {
			arrlstTraffyAnnoCCTV.addAll(arrlstTraffyCCTVAnnotation);
		}
		if (arrlstTraffyVMSAnnotation != null) {
			arrlstTraffyAnnoVMS.addAll(arrlstTraffyVMSAnnotation);
		}
		bundle.putParcelableArrayList("arrlst_traffy_annotation_cctv", arrlstTraffyAnnoCCTV);
		bundle.putParcelableArrayList("arrlst_traffy_annotation_vms", arrlstTraffyAnnoVMS);
	}

	/**
	 * Expects MapViewExchanger.pMapView to be non-null, which initPolarisMapView ensures just
	 * before calling it.
	 */
	private void removePolarisMapViewInPreviousParent() {
		ViewGroup parent = (ViewGroup) MapViewExchanger.pMapView.getParent();
		if (parent != null) {
			parent.removeView(MapViewExchanger.pMapView);
		}
	}

	/**
	 * The map view outlives this activity, so listeners, overlays, child views and pins are
	 * removed so the next activity that takes it gets no callbacks into this destroyed one.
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
		pMapView.setAnnotations(new ArrayList<Annotation>(),
				R.drawable.map_pin_holed_blue_alt);
		pMapView.invalidate();
	}

	/**
	 * Each dismiss helper nulls its field, so the next show builds a fresh dialog.
	 */
	private void dismissLocationDialog() {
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

	/**
	 * The field is cleared only when the dialog was showing; a hidden one is kept and reused by
	 * showLoadingDialog.
	 */
	private void dismissLoadingDialog() {
		if (progLoadPOI != null && progLoadPOI.isShowing()) {
			progLoadPOI.dismiss();
			progLoadPOI = null;
		}
	}

	/**
	 * Built once and not cancelable, so the user waits for the image download to finish.
	 */
	private void showLoadingDialog() {
		if (progLoadPOI == null) {
			progLoadPOI = new ProgressDialog(LiveTrafficActivity.this);
			progLoadPOI.setMessage(Html.fromHtml("<b>"
					+ getResources().getString(R.string.Loading) + " ...</b>"));
			progLoadPOI.setIndeterminate(false);
			progLoadPOI.setCancelable(false);
		}
		if (!progLoadPOI.isShowing()) {
			progLoadPOI.show();
		}
	}

	/**
	 * Callers ensure the frame list is non-empty and the counter is 0. Cancelling the dialog by
	 * back or an outside tap stops the slideshow timer.
	 */
	private void showCCTVImageDialog() {
		if (imageCCTVDialog == null) {
			imageCCTVDialog = new Dialog(LiveTrafficActivity.this);
			imageCCTVDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			imageCCTVDialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(android.graphics.Color.TRANSPARENT));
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
		imgViewCCTV.setImageBitmap(resizeBitmap(lstImgCCTV.get(cctvImageCounter)));
		imageCCTVDialog.show();
		doUpdateCCTVImageTimerTask();
	}

	/**
	 * One AlertDialog is reused, and its message is replaced on each call.
	 */
	private void showNotAvailableDialog(final int string_id) {
		if (imageNotAvailableDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					LiveTrafficActivity.this);
			imageNotAvailableDialog = builder.create();
			imageNotAvailableDialog.setCancelable(true);
			imageNotAvailableDialog.setCanceledOnTouchOutside(true);
		}
		imageNotAvailableDialog.setMessage(getResources().getString(
				string_id));
		imageNotAvailableDialog.show();
	}

	/**
	 * Shows the single VMS image; unlike CCTV, there is no timer.
	 */
	private void ShowVMSImageDialog() {
		if (imageVMSDialog == null) {
			imageVMSDialog = new Dialog(LiveTrafficActivity.this);
			imageVMSDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			imageVMSDialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(android.graphics.Color.TRANSPARENT));
			imageVMSDialog.setContentView(R.layout.custom_image_dialog);
			imageVMSDialog.setCancelable(true);
			imageVMSDialog.setCanceledOnTouchOutside(true);
			imgViewVMS = (ImageView) imageVMSDialog.findViewById(R.id.imgView);
			imgViewVMS.setAdjustViewBounds(true);
		}
		imgViewVMS.setImageBitmap(resizeBitmap(imgVMS));
		imageVMSDialog.show();
	}

	/**
	 * Timer ticks run on a background thread, so each tick posts to a Handler created on the UI
	 * thread before touching views. With delay 0, the first tick moves from frame 0 to 1 at once.
	 * With three frames the sequence is 1, 2, 0, 1, one per second.
	 */
	private void doUpdateCCTVImageTimerTask() {
		if (handlerShowCCTVImage == null) {
			handlerShowCCTVImage = new Handler();
		}
		// A cancelled Timer cannot be reused; the stop method nulls it so a new one is made here.
		if (timer == null) {
			timer = new Timer();
		}

		timerTaskShowCCTVImage = new TimerTask() {
			@Override
			public void run() {
				handlerShowCCTVImage.post(new Runnable() {
					@Override
					public void run() {
						if (imageCCTVDialog != null && imageCCTVDialog.isShowing()) {
							cctvImageCounter++;
							try {
								if (cctvImageCounter == lstImgCCTV.size()) {
									cctvImageCounter = 0;
								}
								imgViewCCTV
										.setImageBitmap(resizeBitmap(lstImgCCTV
												.get(cctvImageCounter)));
							} catch (Exception e) {
							}
						} else {
							// Once the dialog is gone, the tick stops the timer itself.
							stopUpdateCCTVImageTimerTask();
						}
					}
				});
			}
		};

		timer.schedule(timerTaskShowCCTVImage, 0, 1000);
	}

	/**
	 * Removes pending posts, stops the timer thread and cancels the task. It is called on dialog
	 * cancel, on pause, on destroy, and from inside a tick.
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

	/**
	 * Tapping a cluster blanks its callout and zooms to fit its members. A single pin gets a
	 * clickable callout with disclosure enabled.
	 */
	@Override
	public void onAnnotationSelected(PolarisMapView mapView,
			MapCalloutView balloonView, int position, Annotation annotation) {
		if (annotation.isCluster()) {
			balloonView.setTitle(null);
			balloonView.setSubtitle(null);
			balloonView.setLeftAccessoryView(null);
			balloonView.setCustomView(null);
			zoomToFit(annotation.getClusteredAnnotations());
		} else {
			balloonView.setDisclosureEnabled(true);
			balloonView.setClickable(true);
			balloonView.setLeftAccessoryView(null);
		}

	}

	@Override
	public void onAnnotationDeselected(PolarisMapView mapView,
			MapCalloutView balloonView, int position, Annotation annotation) {

	}

	/**
	 * Matches the map pin to a fetched entry by title, either the Thai or the English name, plus
	 * exact E6 coordinates. The CCTV list is searched first and the first match starts the
	 * download. Clusters and unmatched pins do nothing.
	 */
	@Override
	public void onAnnotationClicked(PolarisMapView mapView,
			MapCalloutView balloonView, int position, Annotation annotation) {
		if (annotation.isCluster()) {
		} else {
			if (arrlstTraffyCCTVAnnotation != null) {
				for (TraffyAnnotation anno : arrlstTraffyCCTVAnnotation) {
					if ((annotation.getTitle().equals(anno.getNameTH()) || annotation
							.getTitle().equals(anno.getName()))
							&& (annotation.getPoint().getLatitudeE6() == anno
									.getPoint().getLatitudeE6() && annotation
									.getPoint().getLongitudeE6() == anno
									.getPoint().getLongitudeE6())) {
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
					if ((annotation.getTitle().equals(anno.getNameTH()) || annotation
							.getTitle().equals(anno.getName()))
							&& (annotation.getPoint().getLatitudeE6() == anno
									.getPoint().getLatitudeE6() && annotation
									.getPoint().getLongitudeE6() == anno
									.getPoint().getLongitudeE6())) {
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

	/**
	 * onPreExecute resets the counter and the frame list on the UI thread before the background
	 * thread fills it.
	 */
	class LoadCCTVImageAsync extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			cctvImageCounter = 0;
			if (lstImgCCTV == null) {
				lstImgCCTV = new ArrayList<Bitmap>();
			} else {
				lstImgCCTV.clear();
			}
			showLoadingDialog();
		}

		protected String doInBackground(Void... params) {
			// URLs whose download returns null or throws are skipped, so the list holds only the
			// successful frames, in URL order.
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
		 * The loading dialog is closed first. At least one frame opens the slideshow; none shows
		 * the not-available message.
		 */
		protected void onPostExecute(String file_url) {
			progLoadPOI.dismiss();
			if (lstImgCCTV.size() > 0) {
				showCCTVImageDialog();
			} else {
				showNotAvailableDialog(R.string.cctv_not_available);
			}

		}

	}

	class LoadVMSImageAsync extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			imgVMS = null;
			showLoadingDialog();
		}

		/**
		 * TextUtils.isEmpty is true for null or empty URLs, so no download runs and imgVMS stays
		 * null from onPreExecute, which leads to the not-available message.
		 */
		protected String doInBackground(Void... params) {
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

		protected void onPostExecute(String file_url) {
			progLoadPOI.dismiss();
			if (imgVMS != null) {
				ShowVMSImageDialog();
			} else {
				showNotAvailableDialog(R.string.vms_not_available);
			}
		}
	}

	/**
	 * Scales both axes by scaledDensity, so a 320x240 image at 2.0 becomes 640x480. On any
	 * exception the original bitmap is returned.
	 */
	private Bitmap resizeBitmap(Bitmap bitmapOrg) {
		
		Bitmap resizedBitmap = bitmapOrg;
		try {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);

			int width = bitmapOrg.getWidth();
			int height = bitmapOrg.getHeight();

			float scaleWidth = metrics.scaledDensity;
			float scaleHeight = metrics.scaledDensity;

			// create a matrix for the manipulation
			Matrix matrix = new Matrix();
			// resize the bit map
			matrix.postScale(scaleWidth, scaleHeight);

			// recreate the new Bitmap
			resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height,
					matrix, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resizedBitmap;
	}

	@Override
	public void onRegionChanged(PolarisMapView mapView) {

	}

	/**
	 * Zoom 16 or 17 shows individual pins; the default zoom 15 or below shows clusters.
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

	@Override
	public void onLocationChanged(Location location) {
		// Forwards the fix to the overlay and stores it in E6 units. The int cast truncates, so
		// latitude 13.7563 becomes 13,756,300.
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

	/**
	 * Repeats the onPause teardown, then also closes the location dialog, clears the shared map
	 * view and unregisters the receiver, calling super last.
	 */
	@Override
	public void onDestroy() {
		stopUpdateCCTVImageTimerTask();
		cancleLoadPlaceFromTraffyTask();
		cancleLoadLoadCCTVImageTask();
		cancleLoadLoadVMSImageTask();
		dismissLocationDialog();
		dismissCCTVImgDialog();
		dismissVMSImgDialog();
		dismissImgNotAvailableDialog();
		clearStateOfMapView();
		unregisterReceiver(networkStateReceiver);
		Crouton.cancelAllCroutons();
		super.onDestroy();
	}
	
	/**
	 * The first broadcast only becomes the baseline, and repeats of the same state are ignored.
	 * Losing connectivity hides the spinner, and regaining it clears the map and forces a refetch.
	 */
	BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			boolean noConnectivity = intent.getBooleanExtra(
					ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			if (intentNetworkState == null) {
				intentNetworkState = intent;
				return;
			} else {
				if (intentNetworkState.getBooleanExtra(
						ConnectivityManager.EXTRA_NO_CONNECTIVITY, false) == noConnectivity) {
					// same result.
					intentNetworkState = intent;
					return;
				} else {
					intentNetworkState = intent;
					if (noConnectivity) {
						setDisplayAbsProgressBar(false);
						return;
					}
				}
			}
			// connectivity restored: reload the places
			if (pMapView != null) {
				pMapView.invalidate();
			}
			// Stale pins are removed so the map is empty while the refetch runs.
			pMapView.removeAllOverlays();
			pMapView.removeAllViews();
			pMapView.setAnnotations(
					new ArrayList<Annotation>(),
					R.drawable.map_pin_holed_blue_alt);
			pMapView.invalidate();
			// Resetting the flag lets loadPlaceFromTraffy's guard pass even after an earlier fetch
			// succeeded.
			isNeedToGetPlaceFromTraffy = true;
			loadPlaceFromTraffy();
		}
	};

}
