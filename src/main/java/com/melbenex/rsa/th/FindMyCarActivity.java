/*
 * Shows a map screen that stores a parked-car position and draws a walking route from the user's
 * current position to it. The car point is kept in shared preferences as a "latE6,lngE6" string,
 * and methods that need it reread it through getMyCarPointFromSharePref, so commandType and the
 * direction button's visibility must be kept in step with that stored value. Location fixes reach
 * onLocationChanged, which updates currentPoint and calls moveCarPin. moveCarPin either pins the
 * user's position or pins the car and asks loadRouteData to start a RouteLoader. The two flags
 * isNeedToGetCurLocation and isNeedToLoadedRouteData gate this chain so one route is fetched at a
 * time; onResume, a regained network, a failed load and a save raise them again. A shared
 * PolarisMapView is borrowed from MapViewExchanger in onCreate and stripped of this screen's
 * listeners and overlays in onDestroy.
 */
package com.melbenex.rsa.th;

import android.Manifest;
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockMapActivity;
import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.map.RouteManager;
import com.melbenex.rsa.th.map.RoutePathOverlay;
import com.melbenex.rsa.th.utilities.ConstantsUtil;
import com.melbenex.rsa.th.utilities.FontManager;
import com.melbenex.rsa.th.utilities.HelperUtil;
import com.melbenex.rsa.th.utilities.MapViewExchanger;
import com.melbenex.rsa.th.utilities.SharedPreferencesUtil;
import com.sybevo.polaris.Annotation;
import com.sybevo.polaris.PolarisMapView;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MyLocationOverlay;

import de.neofonie.mobile.app.android.widget.crouton.Crouton;

import java.util.ArrayList;
import java.util.List;

public class FindMyCarActivity extends SherlockMapActivity implements LocationListener{

	public static final String TAG = "[RSA_TH]"+FindMyCarActivity.class.getSimpleName();

	/**
	 * Written by RouteLoader.doInBackground on a worker thread and read in onPostExecute on the UI
	 * thread.
	 */
	private List<GeoPoint> pathToDraw;	
	private MapController mapController;
	private ImageView absBack;
	private View actionBarView;
	private TextView absTitle;
	/**
	 * Both dialogs are built lazily on first need, then reused; onDestroy dismisses them and sets
	 * the fields back to null.
	 */
	private AlertDialog locationSettingDialog,moveCarDialog;
	private ProgressBar absProgressBar;
	private Button btnSaveLocation,btnDirection;
	private MyLocationOverlay pMyLocationOverlay; 
	private PolarisMapView pMapView;
	private ViewGroup mapContainer;	
	private RoutePathOverlay routeOverlay;
	/**
	 * Reused list that is cleared before each pin is added, so the map shows at most one pin.
	 */
	private ArrayList<Annotation> annotations = new ArrayList<Annotation>();
	private LocationManager locationManager; 
	/**
	 * currentPoint is the user's last known position in microdegrees; tmpMyCarPoint holds the
	 * long-pressed point until the move dialog's Yes button reads it.
	 */
	private GeoPoint currentPoint,tmpMyCarPoint;
	private Location currentLocation;
	/**
	 * Chooses what btnSaveLocation does: save while no car point is stored, reset once one is.
	 */
	private CommandType commandType;
	/**
	 * The three provider flags are refreshed by setBestProvider and read by registerListener.
	 */
	private boolean isGPSOn;
	boolean isNetworkOn;
	boolean isPassiveOn;
	/**
	 * At most one route load is meant to run; cancelRouteLoaderTask is called before a new one
	 * starts.
	 */
	private AsyncTask<GeoPoint, String, String> routeLoaderTask;
	private final String TRAVEL_MODES_WALKING = "walking";
	/**
	 * While false, onLocationChanged ignores fixes; loadRouteData clears it when a load starts.
	 */
	private boolean isNeedToGetCurLocation =true;
	/**
	 * loadRouteData only fetches while this is true, and it clears the flag before starting the
	 * task.
	 */
	private boolean isNeedToLoadedRouteData =true; 
	/**
	 * Request code passed with the runtime location permission request.
	 */
	private int MY_PERMISSION_LOCATION = 1;
	private enum CommandType
	{
		save,
		reset
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_find_mycar);
		IntentFilter networkFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		// Registered for the activity's whole life, not per resume; onDestroy unregisters it.
		registerReceiver(networkStateReceiver, networkFilter);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// The map and its location overlay must exist before setBestProvider registers listeners,
		// because onLocationChanged uses pMyLocationOverlay.
		initView();
		setBestProvider();
	}


	@Override
	public void onResume() 
	{
		super.onResume();	   
		// onPause removed the listeners, so resuming raises both flags and re-registers providers;
		// the next fix then redraws the pin and reloads the route.
		isNeedToGetCurLocation =true;	
		isNeedToLoadedRouteData =true;
		setBestProvider();
		pMyLocationOverlay.enableMyLocation();
		// The spinner is shown until a pin or route update hides it; with no network it is hidden
		// at once, because loadRouteData will not fetch.
		setDisplayAbsProgressBar(true);
		if(!HelperUtil.IsNetworkAvailable(this)){
			setDisplayAbsProgressBar(false);
		}
	}

	private Handler handlerRunOnFirstFix;
	private Runnable updateMapRunnable;
	/**
	 * After the overlay's first fix, waits 3 seconds, then copies the overlay's position into
	 * currentPoint and redraws through moveCarPin. The handler and runnable are created once, so
	 * onPause can remove the same pending runnable.
	 */
	private void runOnFirstFix(){
		if (handlerRunOnFirstFix==null){
			handlerRunOnFirstFix = new Handler(); 
		}
		if(updateMapRunnable ==null){
			updateMapRunnable = new Runnable() {    
				public void run() {
					currentPoint = pMyLocationOverlay.getMyLocation();
					moveCarPin();
				}    
			}; 
		}
		pMyLocationOverlay.runOnFirstFix(new Runnable() {    
			public void run() { 
				if(pMyLocationOverlay.getMyLocation()!=null){
					handlerRunOnFirstFix.postDelayed(updateMapRunnable,3*1000);
				}
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		if (handlerRunOnFirstFix!=null){
			// Drops a pending delayed update so it cannot run while paused.
			handlerRunOnFirstFix.removeCallbacks(updateMapRunnable);
		}
		locationManager.removeUpdates(this);
		pMyLocationOverlay.disableMyLocation();
	}

	private void initView() 
	{
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false); // set false to hide default title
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
		setActionBarTitle(getResources().getString(R.string.abs_find_my_car));
		absProgressBar = (ProgressBar)actionBarView.findViewById(R.id.absProgressBar);
		absBack = (ImageView) actionBarView.findViewById(R.id.absBack);
		// The press tint is on while the finger is down; returning false lets the click still
		// reach onClick.
		absBack.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_DOWN){
					absBack.setColorFilter(Color.GRAY,PorterDuff.Mode.MULTIPLY);
				}else{
					absBack.setColorFilter(null);
				}
				return false;
			}

		});
		absBack.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
		    	HelperUtil.hideKeyboard(FindMyCarActivity.this, v);
		    	FindMyCarActivity.this.onBackPressed();
			}
		});

		btnSaveLocation = (Button) findViewById(R.id.btnSaveLocation);
		btnDirection = (Button) findViewById(R.id.btnDirection);
		// The starting mode follows the stored point: with none, the button saves and directions
		// are hidden.
		if(getMyCarPointFromSharePref()==null)
		{
			commandType = CommandType.save;
			btnSaveLocation.setText(R.string.save_location);
			btnDirection.setVisibility(View.GONE);
		}
		else
		{
			commandType = CommandType.reset;
			btnSaveLocation.setText(R.string.reset_location);
			btnDirection.setVisibility(View.VISIBLE);
		}

		btnSaveLocation.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					btnSaveLocation.getBackground().setColorFilter(Color.GRAY,PorterDuff.Mode.MULTIPLY);
				}
				else
					btnSaveLocation.getBackground().setColorFilter(null);

				return false;
			}
		});

		btnSaveLocation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (commandType) {
				case save:

					// In save mode the stored point is normally absent, so this is null and
					// saveMyCarPointCommand falls back to currentPoint.
					GeoPoint newMyCarPoint = getMyCarPointFromSharePref();

					setDisplayAbsProgressBar(true);
					
					cancelRouteLoaderTask();
					removeRouteOverlay();
					// Refreshes the user's position: the overlay's fix is preferred; otherwise the
					// last listener location is replayed into the overlay; otherwise the next fix
					// is awaited. Each branch raises isNeedToLoadedRouteData so a route can load
					// afterwards.
					if(pMyLocationOverlay.getMyLocation()!=null){
						currentPoint = pMyLocationOverlay.getMyLocation();
						isNeedToLoadedRouteData = true;
					}else if(currentPoint!=null && currentLocation!=null){
						pMyLocationOverlay.onLocationChanged(currentLocation);
						isNeedToLoadedRouteData = true;
					}else{
						isNeedToGetCurLocation =true;
						isNeedToLoadedRouteData =true;
					}
					saveMyCarPointCommand(newMyCarPoint);
					break;
				case reset:
					resetMyCarPointCommand();
					break;
				default:
					break;
				}
			}
		});

		// direction
		btnDirection.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				try { 
					// Builds a maps URL with saddr set to the current position in degrees and
					// daddr set to the car point converted from microdegrees, e.g. 13756331 /
					// 1000000 gives 13.756331.
					GeoPoint tmpCar = getMyCarPointFromSharePref();
					String source = "http://maps.google.com/maps?saddr="+String.valueOf(currentLocation.getLatitude())+","+String.valueOf(currentLocation.getLongitude());
					String destination = "&daddr="+String.valueOf((double)tmpCar.getLatitudeE6()/1000000)+","+String.valueOf((double)tmpCar.getLongitudeE6()/1000000);
					String type = "&travelmode=walking";								
					String url = source + destination +type;
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				} catch (Exception e) {
					// no location or car point yet: nothing to open
				}

			}
		});

		initPolarisMapView();
	}

	public void setActionBarTitle(String title){
		if (absTitle!=null){
			absTitle.setText(title);
		}
		if (title.equals(getResources().getString(R.string.abs_home))){
			absTitle.getPaint().setShader(null);
			absTitle.setTextColor(getResources().getColor(R.color.home_title));
		}else{
			absTitle.setTextColor(getResources().getColor(R.color.home_title));
		}

		// English titles use 16sp; any other selected language uses 25sp.
		String langCode = SharedPreferencesUtil.getSelectedLanguage(this);
		int fontSize;
		if(langCode.equals(ConstantsUtil.LANGUAGE_CODE.ENGLISH.toString()))
		{
			fontSize =16;
		}
		else
		{
			fontSize =25;
		}
		absTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		absTitle.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_57_CONDENSED(this));
	}

	/**
	 * A non-null argument (a long-pressed or already stored point) is stored and redrawn through
	 * moveCarPin. A null argument stores currentPoint without calling moveCarPin and only hides
	 * the spinner. If both are null, nothing is stored and the button stays in save mode.
	 */
	private void saveMyCarPointCommand(GeoPoint newMyCarPoint)
	{
		boolean isMoveCarPin = true;
		if(newMyCarPoint == null)
		{
			newMyCarPoint = currentPoint;
			isMoveCarPin = false;
		}
		if(newMyCarPoint == null)
		{
			setDisplayAbsProgressBar(false);
			return;
		}

		// store to preferences
		saveMyCarPointToSharePref(newMyCarPoint);
		// reset to reset command type
		commandType = CommandType.reset;
		btnSaveLocation.setText(R.string.reset_location);

		// move my car pin
		if (isMoveCarPin){
			moveCarPin();	
		}else{
			setDisplayAbsProgressBar(false);
		}

		btnDirection.setVisibility(View.VISIBLE);
	}

	/**
	 * Clears the stored point to an empty string, so the following moveCarPin finds no car and
	 * pins the user's position instead.
	 */
	private void resetMyCarPointCommand()
	{
		cancelRouteLoaderTask();
		// remove route overlay
		removeRouteOverlay();

		// remove car pin
		saveMyCarPointToSharePref(null);
		moveCarPin();

		// back to save command type
		commandType = CommandType.save;
		btnSaveLocation.setText(R.string.save_location);

		btnDirection.setVisibility(View.GONE);
	}

	/**
	 * Reuses the single map view held by MapViewExchanger. Because a view can have only one
	 * parent, it is detached from its previous container before addView. Overlays and annotations
	 * left by earlier use are cleared first.
	 */
	private void initPolarisMapView()
	{
		mapContainer = (ViewGroup) findViewById(R.id.lvMap);
		if(MapViewExchanger.pMapView == null)
			MapViewExchanger.CreatePolarisMapView(this);
		removePolarisMapViewInPreviousParent();

		pMapView = MapViewExchanger.pMapView;

		pMapView.removeAllOverlays();
		pMapView.removeAllViews();
		pMapView.setAnnotations(new ArrayList<Annotation>(), R.drawable.map_pin_holed_blue_alt);
		pMapView.invalidate();

		try{
			mapController = pMapView.getController();
			mapController.setZoom(17);
			pMapView.setClickable(true);
			pMapView.setDisplayUserTrackingButton(true);
			pMapView.setUserTrackingButtonEnabled(true);
			pMyLocationOverlay = pMapView.getMyLocationOveray();
			pMapView.setOnMapViewLongClickListener(new PolarisMapView.OnMapViewLongClickListener() {

				@Override
				public void onLongClick(PolarisMapView mapView, GeoPoint geoPoint) {
					// The dialog is built once but reads tmpMyCarPoint when Yes is pressed, so the
					// latest long-press wins.
					tmpMyCarPoint = geoPoint;
					if (tmpMyCarPoint!=null){
						if(moveCarDialog==null){
							AlertDialog.Builder builder = new AlertDialog.Builder(FindMyCarActivity.this);
							builder.setMessage(R.string.dialog_move_my_car_location_desc)
							.setTitle(R.string.dialog_move_my_car_location_title)
							.setCancelable(false)
							.setNegativeButton(R.string.no,
									new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

									dialog.cancel();

								}
							})
							.setPositiveButton(R.string.yes,
									new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

									setDisplayAbsProgressBar(true);
									cancelRouteLoaderTask();
									removeRouteOverlay();
									if(pMyLocationOverlay.getMyLocation()!=null){
										currentPoint = pMyLocationOverlay.getMyLocation();
										isNeedToLoadedRouteData = true;
									}else if(currentPoint!=null && currentLocation!=null){
										pMyLocationOverlay.onLocationChanged(currentLocation);
										isNeedToLoadedRouteData = true;
									}else{
										isNeedToGetCurLocation =true;
										isNeedToLoadedRouteData =true;
									}
									// A non-null point makes saveMyCarPointCommand store it and
									// call moveCarPin, which pins the car and requests a route.
									saveMyCarPointCommand(tmpMyCarPoint);
									dialog.dismiss();

								}
							});
							moveCarDialog = builder.create();
						}
						if ((!moveCarDialog.isShowing())){
							moveCarDialog.show();
						}	
					}
				}
			});
			// This runs inside the try; if any setup step throws, the error is logged and the map
			// is not attached.
			mapContainer.addView(pMapView);
		}
		catch(Exception ex)
		{
			Log.e(TAG, "PolarisMapView Error", ex);
		}			
	}


	/**
	 * Reads the state of the GPS, passive and network providers. If GPS is off, it offers the
	 * location settings screen, and Skip continues with the other providers. It ends with
	 * registerListener in both cases.
	 */
	private void setBestProvider(){
		isGPSOn = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		isPassiveOn = locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
		isNetworkOn = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		// GPS
		if(!isGPSOn)
		{
			Log.d(TAG,"GPS is not on!!!!");
			if(locationSettingDialog==null){
				AlertDialog.Builder builder = new AlertDialog.Builder(FindMyCarActivity.this);
				builder.setMessage(R.string.dialog_gps_setting_desc)
				.setTitle(R.string.dialog_gps_setting_title)
				.setCancelable(false)
				.setNegativeButton(R.string.skip,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						dialog.cancel();

					}
				})
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						openLocationSettingMenu();
						dialog.dismiss();

					}
				});
				locationSettingDialog = builder.create();

			}
			if((!locationSettingDialog.isShowing())){
				locationSettingDialog.show();
			}
		}
		registerListener();
	}

	private void registerListener(){
		// On API 23 and above, permission is requested only when neither coarse nor fine access is
		// granted. Otherwise each enabled provider is registered with zero minimum time and
		// distance, so every update is delivered.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSION_LOCATION);
		}else{
			if (isGPSOn)
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
			if (isNetworkOn)
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
			if (isPassiveOn)
				locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, this);
		}
	}

	private void openLocationSettingMenu(){
		Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(myIntent);
	}

	/**
	 * Parses "latE6,lngE6", e.g. "13756331,100501765" becomes GeoPoint(13756331, 100501765). An
	 * empty string gives null; a string without a comma, a non-integer part or a null string
	 * throws inside the try, so point stays null.
	 */
	private GeoPoint getMyCarPointFromSharePref()
	{
		GeoPoint point = null;
		try
		{
			String strMyCarPoint = SharedPreferencesUtil.getMyCarPoint(this);
			if(!strMyCarPoint.equals(""))
			{
				int lat = Integer.parseInt(strMyCarPoint.split(",")[0]);
				int lng = Integer.parseInt(strMyCarPoint.split(",")[1]);		
				point = new GeoPoint(lat,lng);
			}
			else
			{
				point = null;
			}
		}
		catch (Exception e) {
			// unreadable stored value: treat as no car point
		}	

		return point;
	}	

	/**
	 * Central redraw. Without a stored car, it clears the route, pins the user's position and
	 * hides the spinner. With a car, it pins the car and goes on to the route.
	 */
	private void moveCarPin()
	{  
		GeoPoint carPoint = getMyCarPointFromSharePref();
		if (carPoint == null)
		{   
			removeRouteOverlay();
			moveCarPinToCurrentPoint();
			setDisplayAbsProgressBar(false);
		}
		else
		{
			moveCarPinToMyCarPoint();
		}
	}

	private void moveCarPinToCurrentPoint(){
		// The overlay's fix is preferred over currentPoint; if both are null, nothing is drawn.
		if(pMyLocationOverlay.getMyLocation()!=null){
			currentPoint = pMyLocationOverlay.getMyLocation();
		}

		if (currentPoint != null){
			Log.i(TAG, "Add requset problem at point : ["+currentPoint.getLatitudeE6()+","+currentPoint.getLongitudeE6()+"]");
			annotations.clear();

			Annotation carAnnotation = new Annotation(currentPoint,null);
			annotations.add(carAnnotation);
			pMapView.setAnnotations(annotations, R.drawable.map_pin_holed_blue);
			pMapView.invalidate();		

			mapController.animateTo(currentPoint);
		}
	}

	public void moveCarPinToMyCarPoint()
	{   
		GeoPoint carPoint = getMyCarPointFromSharePref();
		if (carPoint != null)
		{
			// Dividing by 1000000 converts microdegrees to degrees for the log.
			Log.i(TAG, "Move my car pin at point : ["+((double)carPoint.getLatitudeE6()/1000000)+","+((double)carPoint.getLongitudeE6()/1000000)+"]");
			annotations.clear();			
			Annotation reqAnnotation = new Annotation(carPoint, "");
			annotations.add(reqAnnotation);					
			pMapView.setAnnotations(annotations, R.drawable.map_pin_holed_blue);		
			pMapView.invalidate();
			// The spinner is hidden later by loadRouteData or RouteLoader when a load is
			// attempted.
			showRoute();
		}	
	}

	/**
	 * Stores "latE6,lngE6"; null is stored as an empty string, which getMyCarPointFromSharePref
	 * reads back as no car.
	 */
	private void saveMyCarPointToSharePref(GeoPoint newCarPoint)
	{
		try {
			if (newCarPoint != null) {
				String strMyCarPoint = String.valueOf(newCarPoint.getLatitudeE6()) + "," + String.valueOf(newCarPoint.getLongitudeE6());
				SharedPreferencesUtil.saveMyCarPoint(this, strMyCarPoint);
				Log.d(TAG, "Save new car location to SharePreference is not null");
			} else {
				SharedPreferencesUtil.saveMyCarPoint(this, "");
				Log.d(TAG, "Save new car location to SharePreference is null");
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	public void showRoute(){
		GeoPoint carPoint = getMyCarPointFromSharePref();
		// A route needs both ends, the user's position and the stored car point.
		if (currentPoint!=null){
			if (carPoint!=null){
				loadRouteData();
			}
		}
	}

	public void loadRouteData() 
	{
		if (isNeedToLoadedRouteData){
			if (HelperUtil.IsNetworkAvailable(this)){
				// Both flags are cleared before the task starts, so later fixes do not restart the
				// load. Without a network the flag stays set and a later call can retry.
				isNeedToLoadedRouteData =false;	
				isNeedToGetCurLocation =false;
				GeoPoint startPoint = currentPoint;
				GeoPoint endPoint = getMyCarPointFromSharePref();
				cancelRouteLoaderTask();
				routeLoaderTask = new RouteLoader();
				routeLoaderTask.execute(startPoint, endPoint);
			}else{
				setDisplayAbsProgressBar(false);
			}
		}
	}


	public void setDisplayAbsProgressBar(boolean isShow){
		if (absProgressBar!=null){
			if (isShow){
				absProgressBar.setVisibility(View.VISIBLE);
			}else{
				absProgressBar.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Required by the map activity base class; this screen reports no route display to it.
	 */
	protected boolean isRouteDisplayed() 
	{
		return false;
	}

	/**
	 * Fetches a walking route between the two points on a worker thread, passing the map's current
	 * zoom level. It reports only a status string; the path itself goes through pathToDraw.
	 */
	private class RouteLoader extends AsyncTask<GeoPoint, String, String> 
	{

		final String SUCCESS = "SUCCESS";
		final String ERROR = "FAIL";

		@Override
		protected String doInBackground(GeoPoint... params) 
		{
			String status;
			try 
			{
				GeoPoint gStart = params[0];
				GeoPoint gEnd = params[1];
				pathToDraw = RouteManager.LoadRouteData(gStart, gEnd, pMapView.getZoomLevel(), TRAVEL_MODES_WALKING);
				status = SUCCESS;
			} catch (Exception e) {
				status = ERROR;
				Log.e("RouteLoader", "Failed in parsing XML", e);

			}
			return status;
		}

		@Override
		protected void onPostExecute(String result) 
		{
			// On FAIL nothing is redrawn; the spinner is hidden and the next fix retries the route.
			if (result.equals(SUCCESS)) {
				try {
					removeRouteOverlay();
					if(result.equals(SUCCESS))
					{
						drawRouteOverlay(pathToDraw, 0xFFFF00FF, pMapView);
					}


					setDisplayAbsProgressBar(false);
				} catch (Exception e) {
					Log.e(TAG, "RouteLoader:onPostExecute -> "+e.toString());
				}
			} else {
				setDisplayAbsProgressBar(false);
				isNeedToGetCurLocation =true;
				isNeedToLoadedRouteData =true;
			}
		}

	}

	/**
	 * Acts only when the no-connectivity extra differs from the previous broadcast; the first
	 * broadcast is only recorded. For example, off then on triggers a reload, and on then on is
	 * ignored.
	 */
	BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {

		private Intent intentNetworkState=null;

		@Override
		public void onReceive(Context context, Intent intent) {
			boolean isNetworkOff = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY,false);	
			if (intentNetworkState ==null ){
				intentNetworkState = intent;
			}else {
				if (intentNetworkState.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY,false) == isNetworkOff){						
					intentNetworkState = intent;					
				}else{
					intentNetworkState = intent;
					if (isNetworkOff) {
						setDisplayAbsProgressBar(false);
					} else {
						setDisplayAbsProgressBar(true);
						if (pMapView!=null){
							pMapView.invalidate();
						}
						// On reconnect, the same position refresh as the save button runs, then
						// moveCarPin draws at once when a position is known.
						if(pMyLocationOverlay.getMyLocation()!=null){
							currentPoint = pMyLocationOverlay.getMyLocation();
							isNeedToLoadedRouteData = true;
							moveCarPin();
						}else if(currentPoint!=null && currentLocation!=null){
							pMyLocationOverlay.onLocationChanged(currentLocation);
							isNeedToLoadedRouteData = true;
							moveCarPin();
						}else{						
							isNeedToGetCurLocation =true;
							isNeedToLoadedRouteData =true;	
						}
					}
				}					
			}		
		}
	};

	/**
	 * Draws only while a car is stored. A non-empty path becomes an overlay and the view is zoomed
	 * to fit both ends; a null or empty path just centres on the car.
	 */
	public void drawRouteOverlay(List<GeoPoint> path, int rgb, PolarisMapView pMapView)
	{
		GeoPoint carPoint = getMyCarPointFromSharePref();
		if(carPoint!=null){
			if (path!=null && path.size()>0){
				routeOverlay = new RoutePathOverlay(path, 0xFF00FFFF, true);
				pMapView.addOverlay(routeOverlay);
				zoomToFit();
				pMapView.invalidate();
			}else{
				mapController.animateTo(carPoint);
			}
		}		
	}

	private void removeRouteOverlay()
	{
		if (routeOverlay != null){
			pMapView.removeOverlay(routeOverlay);
		}		
	}	

	/**
	 * Folds the car point and current point into a bounding box in microdegrees, then zooms to its
	 * span and centres on its middle. For example, car (13750000, 100500000) and user (13760000,
	 * 100520000) give a span of 10000 by 20000 and a centre at (13755000, 100510000). Without a
	 * car, it zooms to 17 on the user's position.
	 */
	public void zoomToFit(){

		int minLat = 81*1000000;
		int maxLat = -81*1000000;
		int minLong = 181*1000000;
		int maxLong = -181*1000000; 

		GeoPoint carPoint = getMyCarPointFromSharePref();		
		if(carPoint!=null){	
			minLat = HelperUtil.GetMin(minLat, carPoint			
					.getLatitudeE6());
			maxLat = HelperUtil.GetMax(maxLat, carPoint

					.getLatitudeE6());
			minLong = HelperUtil.GetMin(minLong, carPoint

					.getLongitudeE6());
			maxLong = HelperUtil.GetMax(maxLong, carPoint

					.getLongitudeE6());
			if(currentPoint!=null){
				minLat = HelperUtil.GetMin(minLat, currentPoint
						.getLatitudeE6());
				maxLat = HelperUtil.GetMax(maxLat, currentPoint
						.getLatitudeE6());
				minLong = HelperUtil.GetMin(minLong, currentPoint
						.getLongitudeE6());
				maxLong = HelperUtil.GetMax(maxLong, currentPoint
						.getLongitudeE6());
			}			


			mapController.zoomToSpan(Math.abs(minLat - maxLat), Math.abs(minLong

					- maxLong));
			mapController.animateTo(new GeoPoint((minLat + maxLat) / 2,(minLong + maxLong) / 2));
		}else{
			if(currentPoint!=null){
				mapController.setZoom(17); 
				mapController.animateTo(currentPoint);
			}
		}			
	}

	@Override
	public void onLocationChanged(Location location) {

		if(isNeedToGetCurLocation){
			double lat = location.getLatitude();
			double lng = location.getLongitude();
			Log.d(TAG, "onLocationChanged lat:"+lat+" lng:"+lng);
			currentLocation= location;
			currentPoint = new GeoPoint((int) (lat * 1e6), (int) (lng * 1e6));
			pMyLocationOverlay.onLocationChanged(location);
			moveCarPin();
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
	 * Nulls the field as well, so a later setBestProvider builds a fresh dialog.
	 */
	private void dismissLocationDialog(){
		if(locationSettingDialog!=null){
			if (locationSettingDialog.isShowing()){
				locationSettingDialog.dismiss();
			}
			locationSettingDialog=null;
		}
	}

	private void dismissMoveCarDialog(){
		if (moveCarDialog!=null){
			if (moveCarDialog.isShowing()){
				moveCarDialog.dismiss();
			}
			moveCarDialog=null;
		}
	}

	/**
	 * Needed because the shared map view may still be attached to another screen's container.
	 */
	private void removePolarisMapViewInPreviousParent()
	{
		ViewGroup parent = (ViewGroup) MapViewExchanger.pMapView.getParent();	
		if(parent != null)
			parent.removeView(MapViewExchanger.pMapView);
	}

	/**
	 * The map view outlives this activity through MapViewExchanger, so listeners that refer to
	 * this activity are removed and overlays and annotations are cleared.
	 */
	private void clearStateOfMapView(){
		pMapView.setOnRegionChangedListenerListener(null);
		pMapView.setOnAnnotationSelectionChangedListener(null);
		pMapView.setOnMapViewLongClickListener(null);
		pMapView.setClickable(false);
		pMapView.setDisplayUserTrackingButton(false);
		pMapView.setUserTrackingButtonEnabled(false);	
		pMapView.removeAllOverlays();
		pMapView.removeAllViews();
		pMapView.setAnnotations(new ArrayList<Annotation>(), R.drawable.map_pin_holed_blue_alt);
		pMapView.invalidate();
	}
	/**
	 * Only a task that has not finished is cancelled with interruption and forgotten.
	 */
	private void cancelRouteLoaderTask(){
		if (routeLoaderTask!=null){
			if (routeLoaderTask.getStatus()!=AsyncTask.Status.FINISHED){
				routeLoaderTask.cancel(true);	
				routeLoaderTask =null;
			}

		}
	}

	@Override
	public void onDestroy() 
	{
		// Showing dialogs are dismissed first; the receiver registered in onCreate is unregistered
		// before the superclass call.
		dismissLocationDialog();
		dismissMoveCarDialog();
		Crouton.cancelAllCroutons();
		clearStateOfMapView();
		cancelRouteLoaderTask();
		unregisterReceiver(networkStateReceiver);
		super.onDestroy();
	}
}
