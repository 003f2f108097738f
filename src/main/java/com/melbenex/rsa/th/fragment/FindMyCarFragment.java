/*
 * Shows the user's parked-car location on a shared map, lets them save, move or clear it, and
 * draws a walking route from their current position to the car. Location fixes from the platform
 * LocationManager and the map's own location overlay fill currentPoint. The stored car point in
 * shared preferences decides where the pin goes, and any route is fetched off the UI thread by
 * RouteLoader. Two flags, isNeedToGetCurLocation and isNeedToLoadedRouteData, are shared by the
 * button, the long-click dialog, the network receiver and the loader. They control when a new fix
 * is taken and when a route is requested, so that at most one load is started per request.
 * Lifecycle order matters: onCreateView registers the network receiver and location listener,
 * onPause stops updates, and onDestroyView undoes the rest.
 */
package com.melbenex.rsa.th.fragment;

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
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockFragment;
import com.melbenex.rsa.th.MainActivity;
import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.map.RouteManager;
import com.melbenex.rsa.th.map.RoutePathOverlay;
import com.melbenex.rsa.th.utilities.HelperUtil;
import com.melbenex.rsa.th.utilities.MapViewExchanger;
import com.melbenex.rsa.th.utilities.SharedPreferencesUtil;
import com.sybevo.polaris.Annotation;
import com.sybevo.polaris.PolarisMapView;
import com.sybevo.polaris.PolarisMapView.OnMapViewLongClickListener;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MyLocationOverlay;

import de.neofonie.mobile.app.android.widget.crouton.Crouton;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own LocationListener, so registerListener passes this to requestLocationUpdates and
 * onPause removes it with the same reference.
 */
public class FindMyCarFragment extends SherlockFragment implements
		LocationListener {
	public final static String TAG = "[RSA_TH]"
			+ FindMyCarFragment.class.getSimpleName();
	/**
	 * Reused list for the single pin; it is cleared before each setAnnotations call, so the map
	 * never shows more than the one pin set from here.
	 */
	private ArrayList<Annotation> annotations = new ArrayList<Annotation>();
	private View rootView;
	private PolarisMapView pMapView;
	private ViewGroup mapContainer;
	private MapController mc;
	private MyLocationOverlay pMyLocationOverlay;
	private Button btnSaveLocation;
	/**
	 * Current meaning of btnSaveLocation: save when no car point is stored, reset once one is.
	 * initView sets it from preferences and the save and reset commands switch it.
	 */
	private CommandType commandType;
	private AlertDialog locationSettingDialog;
	/**
	 * tmpMyCarPoint holds the last long-clicked point until the Yes button of the reused move
	 * dialog reads it. currentPoint is the user's position in microdegrees.
	 */
	private GeoPoint tmpMyCarPoint,currentPoint;
	private AlertDialog moveCarDialog;
	private Handler handlerRunOnFirstFix;
	private Runnable updateMapRunnable;
	/**
	 * Last raw fix from the listener; kept so it can be pushed back into the location overlay when
	 * the overlay itself has no fix.
	 */
	private Location currentLocation;
	private final String TRAVEL_MODES_WALKING = "walking";
	private RoutePathOverlay routeOverlay;
	private List<GeoPoint> pathToDraw;
	private AsyncTask<GeoPoint,String,String> routeLoaderTask;
	/**
	 * Gate for loadRouteData. It is cleared when a load starts and set again by save, move,
	 * resume, network recovery or a failed load, so each request triggers one route fetch.
	 */
	private boolean isNeedToLoadedRouteData = true;
	private enum CommandType {
		save, reset
	}
	private LocationManager locationManager;

	private boolean isGPSOn;
	boolean isNetworkOn;

	boolean isPassiveOn;
	private int MY_PERMISSION_LOCATION = 1;
    private MainActivity mainAct;
    /**
     * Last connectivity broadcast seen, used to react only when the offline state changes between
     * two broadcasts.
     */
    private Intent intentNetworkState  = null;
    /**
     * Gate for onLocationChanged. It is cleared when a route load starts, so later fixes are
     * ignored until something sets it again.
     */
    private boolean isNeedToGetCurLocation = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
        // The receiver registered here on the activity is unregistered in onDestroyView; the two
        // calls must stay paired.
        mainAct = (MainActivity) getActivity();
        IntentFilter filter;
        filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        getActivity().registerReceiver(networkStateReceiver, filter);

		rootView = inflater.inflate(R.layout.fragment_find_mycar, container,
				false);
		// locationManager must be assigned before setBestProvider, which reads provider states
		// from it.
		locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		// initView needs rootView already inflated, and it also attaches the shared map view and
		// sets pMyLocationOverlay, which onResume uses.
		initView();
		setBestProvider();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
        // Resetting both flags makes the first fix after returning update currentPoint and start a
        // fresh route load.
        isNeedToGetCurLocation =true;
        isNeedToLoadedRouteData = true;
		setBestProvider();
		pMyLocationOverlay.enableMyLocation();
   	 	// The bar is shown while a fix and route are pending. Without network no route load will
   	 	// run to hide it, so it is hidden at once.
   	 	mainAct.setDisplayAbsProgressBar(true);
        if(!HelperUtil.IsNetworkAvailable(getActivity()))
        {
            mainAct.setDisplayAbsProgressBar(false);
        }
	}

	/**
	 * Lazily creates one Handler and one Runnable and registers a first-fix callback on the
	 * overlay. The callback posts the map update three seconds later, and onPause removes any
	 * update still pending.
	 */
	private void runOnFirstFix() {
        if(handlerRunOnFirstFix==null)
        {
            handlerRunOnFirstFix = new Handler();
        }
        if(updateMapRunnable==null)
        {
            updateMapRunnable = new Runnable() {
                @Override
                public void run() {
                    currentPoint = pMyLocationOverlay.getMyLocation();
                    moveCarPin();
                }
            };
        }
        pMyLocationOverlay.runOnFirstFix(new Runnable() {
            @Override
            public void run() {
                // update the map 3 seconds after the first fix
                if (pMyLocationOverlay.getMyLocation() != null)
                {
                    handlerRunOnFirstFix.postDelayed(updateMapRunnable, 3000);
                }
            }
        });
    }

	@Override
	public void onPause() 
	{
		super.onPause();
        // Stops a delayed map update that would otherwise run after the fragment is paused.
        if(handlerRunOnFirstFix!=null)
        {
            handlerRunOnFirstFix.removeCallbacks(updateMapRunnable);
        }
		locationManager.removeUpdates(this);
		pMyLocationOverlay.disableMyLocation();
	}
	
	/*
	 * --------------------------- 
	 * helper methods 
	 * ---------------------------
	 */
	private void initView() {
		
		btnSaveLocation = (Button) rootView
				.findViewById(R.id.btnSaveLocation);
		// An unreadable or empty stored value yields null here, so the button starts in save mode.
		GeoPoint savedPos = getMyCarPointFromSharePref();
		if (savedPos == null) {
			commandType = CommandType.save;
			btnSaveLocation.setText(R.string.save_location);
		} else {
			commandType = CommandType.reset;
			btnSaveLocation.setText(R.string.reset_location);
		}
		// Returning false lets the click listener still receive the touch; this listener only
		// tints the button gray while it is pressed.
		btnSaveLocation.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnSaveLocation.getBackground().setColorFilter(Color.GRAY,
							PorterDuff.Mode.MULTIPLY);
				} else {
					btnSaveLocation.getBackground().setColorFilter(null);
				}
				return false;
			}
		});
		btnSaveLocation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (commandType) {
				// In save mode the stored point is normally empty, so newMyCarPoint is null and
				// saveMyCarPointCommand falls back to currentPoint.
				case save: {
					GeoPoint newMyCarPoint = getMyCarPointFromSharePref();
                    mainAct.setDisplayAbsProgressBar(true);
					// Any running route load and drawn route belong to the old car point, so they
					// are dropped before saving.
					cancelRouteLoaderTask();
					removeRouteOverlay();
                    // Picks the freshest position: the overlay's fix first, then the last listener
                    // fix fed back into the overlay. With neither, the next onLocationChanged is
                    // allowed to set currentPoint.
                    if(pMyLocationOverlay.getMyLocation()!=null){
                        currentPoint = pMyLocationOverlay.getMyLocation();
                        isNeedToLoadedRouteData = true;
                    }else if(currentPoint!=null&&currentLocation!=null){
                        pMyLocationOverlay.onLocationChanged(currentLocation);
                        isNeedToLoadedRouteData = true;
                    }else{
                        isNeedToGetCurLocation = true;
                        isNeedToLoadedRouteData = true;
                    }
					saveMyCarPointCommand(newMyCarPoint);
					break;
				}
				case reset:
					resetMyCarPointCommand();
					break;
				}
			}
		});
		initActionBar();
		initPolarisMapView();
	}

	private void initActionBar() {
		MainActivity mainActivity = (MainActivity) getActivity();
		mainActivity.setActionBarTitle(getActivity().getResources().getString(
				R.string.abs_find_my_car));
		mainActivity.setDisplayAbsBackButton(true);
	}

	private void saveMyCarPointCommand(GeoPoint newMyCarPoint) {
		// Decides whether saving should redraw the pin and route or only hide the progress bar.
		boolean isMoveCarPin = true;
		// A null point means the current position is saved as the car. The pin is already there,
		// so only the progress bar is hidden. Without a current position nothing is saved.
		if(newMyCarPoint==null)
		{
			newMyCarPoint =currentPoint;
			isMoveCarPin = false;
		}
		if(newMyCarPoint==null)
		{
			mainAct.setDisplayAbsProgressBar(false);
			return;
		}
		saveMyCarPointToSharePref(newMyCarPoint);
		// After a successful save the button switches to reset; an early return above leaves it in
		// save mode.
		commandType = CommandType.reset;
		btnSaveLocation.setText(R.string.reset_location);
		
		if (isMoveCarPin) {
			moveCarPin();
		} 
        else {
            mainAct.setDisplayAbsProgressBar(false);
		}
	}

	/**
	 * Clearing the stored point makes moveCarPin take its null branch, which puts the pin on the
	 * user's position and hides the progress bar.
	 */
	private void resetMyCarPointCommand() {
		cancelRouteLoaderTask();
		removeRouteOverlay();
		saveMyCarPointToSharePref(null);
		moveCarPin();
		commandType = CommandType.save;
		btnSaveLocation.setText(R.string.save_location);
	}

	

	/**
	 * Attaches the shared PolarisMapView to this fragment and shows a dialog
	 * for moving the car pin when the map is long-clicked.
	 */
	private void initPolarisMapView() {
		// MapViewExchanger holds one map view reused across screens. It is created on first use
		// here and must be detached from any previous parent before addView, because a view can
		// have only one parent.
		mapContainer = (ViewGroup) rootView.findViewById(R.id.lvMap);
		if(MapViewExchanger.pMapView==null)
		{
			MapViewExchanger.CreatePolarisMapView(getActivity());
		}
		removePolarisMapViewInPreviousParent();
		pMapView = MapViewExchanger.pMapView;
		// Clears overlays, child views and pins left by the previous owner of the shared map view,
		// so this screen starts empty.
		pMapView.removeAllOverlays();
		pMapView.removeAllViews();
		pMapView.setAnnotations(new ArrayList<Annotation>(),R.drawable.map_pin_holed_blue_alt);
		pMapView.invalidate();
		try {
			mc = pMapView.getController();
			mc.setZoom(17);
			pMapView.setClickable(true);
			pMapView.setDisplayUserTrackingButton(true);
			pMapView.setUserTrackingButtonEnabled(true);
			// The overlay comes from the map view, so location calls elsewhere in this class go to
			// the shared map's own overlay.
			pMyLocationOverlay = pMapView.getMyLocationOveray();
			pMapView.setOnMapViewLongClickListener(new OnMapViewLongClickListener() {
				@Override
				public void onLongClick(PolarisMapView mapView, GeoPoint geoPoint) {
					// Stored in a field because the dialog is built once and its Yes handler must
					// read the latest long-clicked point, not the one from when it was built.
					tmpMyCarPoint = geoPoint;
					if(tmpMyCarPoint!=null)
					{
						if (moveCarDialog == null) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									getActivity());
							builder.setMessage(R.string.dialog_move_my_car_location_desc)
									.setTitle(
											R.string.dialog_move_my_car_location_title)
									.setCancelable(false)
									.setNegativeButton(
											R.string.no,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													dialog.cancel();
												}
											})
									.setPositiveButton(
											R.string.yes,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int id) {
                                                    // Repeats the save button's steps: drop the old
                                                    // route, refresh currentPoint by the same fallbacks,
                                                    // then save the long-clicked point. That point is
                                                    // non-null, so the pin moves and a route is
                                                    // requested.
                                                    mainAct.setDisplayAbsProgressBar(true);
                                                    cancelRouteLoaderTask();
                                                    removeRouteOverlay();
                                                    if (pMyLocationOverlay.getMyLocation() != null) {
                                                        currentPoint = pMyLocationOverlay.getMyLocation();
                                                        isNeedToLoadedRouteData = true;
                                                    } else if (currentPoint != null && currentLocation != null) {
                                                        pMyLocationOverlay.onLocationChanged(currentLocation);
                                                        isNeedToLoadedRouteData = true;
                                                    } else {
                                                        isNeedToGetCurLocation = true;
                                                        isNeedToLoadedRouteData = true;
                                                    }
													saveMyCarPointCommand(tmpMyCarPoint);
													dialog.dismiss();
												}
											});
							moveCarDialog = builder.create();
						}
						// The same dialog is reused, so repeated long clicks while it is open do
						// not stack dialogs.
						if(!moveCarDialog.isShowing())
							moveCarDialog.show();
					}
				}
			});
			
			mapContainer.addView(pMapView);
		} catch (Exception ex) {
			Log.e(TAG,"PolarisMapView Error",ex);
		}
		
	}

	/**
	 * Runs from onCreateView and onResume, so the GPS prompt can appear on every resume while GPS
	 * is off. Skip only closes it, and OK opens the system location settings.
	 */
	private void setBestProvider() {
		isGPSOn = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		isPassiveOn = locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
		isNetworkOn = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if(!isGPSOn)
		{
			Log.d(TAG,"GPS is not on!!!!");
			if (locationSettingDialog == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setMessage(R.string.dialog_gps_setting_desc)
						.setTitle(R.string.dialog_gps_setting_title)
						.setCancelable(false)
						.setNegativeButton(
								R.string.skip,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								})
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int id) {
										openLocationSettingMenu();
										dialog.dismiss();
									}
								});
				locationSettingDialog = builder.create();
			}
			if(!locationSettingDialog.isShowing())
				locationSettingDialog.show();
		}
		// Listeners are registered even when GPS is off; network and passive providers can still
		// deliver fixes.
		registerListener();
	}

	private void registerListener() 
	{
        // From API 23 location access needs a runtime grant. If neither coarse nor fine is
        // granted, the request goes to the activity with code MY_PERMISSION_LOCATION and no
        // updates are registered on this pass.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Marshmallow+
            if (mainAct.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    && mainAct.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                mainAct.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSION_LOCATION);
                return;
            }else{
                if(isGPSOn){
                    // A minimum time and distance of 0 ask for every update the provider produces;
                    // each one reaches onLocationChanged.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
                }
                if(isNetworkOn){
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
                }
                if(isPassiveOn){
                    locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, this);
                }
            }
        }else{
            if(isGPSOn){
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
            }
            if(isNetworkOn){
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
            }
            if(isPassiveOn){
                locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, this);
            }
        }
	}

	private void openLocationSettingMenu() {
		Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(myIntent);
	}
	
	/**
	 * Reads the stored string written by saveMyCarPointToSharePref, "latE6,lngE6"; for example
	 * "1500000,2500000" gives a GeoPoint at 1.5, 2.5 degrees.
	 */
	private GeoPoint getMyCarPointFromSharePref()
	{
		GeoPoint mycarPoint = null;
		try 
		{
			String strMyCarPoint = SharedPreferencesUtil.getMyCarPoint(getActivity()); 
			// An empty string marks no saved car.
			if (!strMyCarPoint.equals("")) {
				int lat = Integer.parseInt(strMyCarPoint.split(",")[0]);
				int lng = Integer.parseInt(strMyCarPoint.split(",")[1]);

				mycarPoint = new GeoPoint(lat, lng);
			} else {
				mycarPoint = null;
			}
		} catch (Exception ex) {
		}
		return mycarPoint;
	}
	/**
	 * If myCarPoint == null -> move pin to current user location AND draw nothing
	 */
	private void moveCarPin()
	{
		GeoPoint carPoint = getMyCarPointFromSharePref();
		if(carPoint==null)
		{
			removeRouteOverlay();
			// The route overlay is removed first, so the pin sits on the user without a stale
			// route.
			moveCarPinToCurrentPoint();
            mainAct.setDisplayAbsProgressBar(false);
		}
		else
		{
			moveCarPinToMyCarPoint();
		}
		
	}
	private void moveCarPinToCurrentPoint() {
        // Prefers the overlay's fix and otherwise keeps the last currentPoint; if both are missing
        // nothing is drawn.
        if(pMyLocationOverlay.getMyLocation()!=null){
            currentPoint = pMyLocationOverlay.getMyLocation();
        }
        if (currentPoint != null) {
            Log.i(TAG,"Add requset problem at point : [" +  currentPoint.getLatitudeE6() + "," + currentPoint.getLongitudeE6() + "]");
			annotations.clear();
			Annotation carAnnotation = new Annotation(
					currentPoint, null);
			annotations.add(carAnnotation);
			// Replaces whatever pin was shown with the single pin at the user's position.
			pMapView.setAnnotations(annotations, R.drawable.map_pin_holed_blue);
			pMapView.invalidate();
			mc.animateTo(currentPoint);
		}
	}
	public void  moveCarPinToMyCarPoint()
	{
		GeoPoint carPoint = getMyCarPointFromSharePref();
		if(carPoint!=null)
		{
			// The stored values are microdegrees, so dividing by 1E6 logs degrees: 1500000 is
			// logged as 1.5.
			Log.i(TAG,"Move my car pin at point : [" + (carPoint.getLatitudeE6() / 1E6) + "," + (carPoint.getLongitudeE6() / 1E6) + "]");
			annotations.clear();
			Annotation reqAnnotation = new Annotation(carPoint,"");
			annotations.add(reqAnnotation);
			
			
			pMapView.setAnnotations(annotations, R.drawable.map_pin_holed_blue);
			pMapView.invalidate();
            // Route drawing follows every pin move to the car, but showRoute loads only when
            // currentPoint is known.
            showRoute();
		}
	}

    private void saveMyCarPointToSharePref(GeoPoint newCarPoint)
	{
		try {
			if(newCarPoint!=null){
				// Microdegrees are stored as integers joined by a comma, the exact format
				// getMyCarPointFromSharePref splits and parses back.
				String strMyCarPoint = String
						.valueOf(newCarPoint.getLatitudeE6())
						+ ","
						+ String.valueOf(newCarPoint
								.getLongitudeE6());
				SharedPreferencesUtil.saveMyCarPoint(
						getActivity(), strMyCarPoint);
				Log.d(TAG, "Save new car location to SharePreference is not null");
			}else{
				// An empty string is what getMyCarPointFromSharePref reads as no saved car.
				SharedPreferencesUtil.saveMyCarPoint(
						getActivity(), "");
				Log.d(TAG, "Save new car location to SharePreference is null");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/* ===========================
	 * Show route. Loads route data when both the current point and the car point are known
	 * =============================
	 */
	public void showRoute()
	{
        // The car point is read again from preferences, so a reset made just before this call
        // stops the load.
        GeoPoint carPoint = getMyCarPointFromSharePref();
        if (currentPoint != null && carPoint != null) {
            loadRouteData();
        }
	}
	/* ===========================
	 * Load route data in the background with the inner class RouteLoader()
	 * =============================
	 */
    public void loadRouteData() {
        //Load data if need to load
        if(isNeedToLoadedRouteData)
        {
            // Without network the flag stays set, so a later resume or the network receiver can
            // retry the load.
            if (!HelperUtil.IsNetworkAvailable(getActivity())) {
                mainAct.setDisplayAbsProgressBar(false);
            } else {
                // Both flags are cleared before starting, so more location fixes neither move the
                // pin again nor start a second load for the same request.
                isNeedToLoadedRouteData = false;
                isNeedToGetCurLocation = false;
                GeoPoint startPoint = currentPoint;
                GeoPoint endPoint = getMyCarPointFromSharePref();
                // Only one loader runs at a time; starting a new one cancels the previous one.
                cancelRouteLoaderTask();
                routeLoaderTask = new RouteLoader();
                routeLoaderTask.execute(new GeoPoint[]{startPoint, endPoint});
            }
        }
    }

    public void drawRouteOverlay(List<GeoPoint> path,int backgroundColor,PolarisMapView pMapView) 
	{
		// The car may have been reset while the route loaded; then nothing is drawn.
		GeoPoint carPoint = getMyCarPointFromSharePref();
        if(carPoint!=null)
        {
    		if (path != null && path.size() > 0) 
    		{
    			// The route is always drawn in cyan, and routeOverlay keeps the reference that
    			// removeRouteOverlay needs later.
    			routeOverlay = new RoutePathOverlay(path, Color.CYAN,true);
    			pMapView.addOverlay(routeOverlay);
    			zoomToFit();
    			pMapView.invalidate();
    		}
    		else
    		{
    			// An empty route still centres the map on the car.
    			mc.animateTo(carPoint);
    		}
        }
	}
	private void removeRouteOverlay()
	{
		if(routeOverlay!=null)
			pMapView.removeOverlay(routeOverlay);
	}

	// Determine the span of latitude and longitude and set the
	// MapController to show the whole reference area
	public void zoomToFit() {
		
		// Bounds start at extreme values so the first point compared replaces them.
		int minLat = 81000000;
		int maxLat = -81000000;
		int minLong = 181000000;
		int maxLong = -181000000;
		GeoPoint carPoint = getMyCarPointFromSharePref();
		if(carPoint!=null)
		{
			// If GetMin and GetMax pick the smaller and larger value, a car at (1000000, 2000000)
			// and a user at (1002000, 2004000) give spans of 2000 and 4000 and a centre at
			// (1001000, 2002000).
			minLat = HelperUtil.GetMin(minLat, carPoint.getLatitudeE6());
	        maxLat = HelperUtil.GetMax(maxLat, carPoint.getLatitudeE6());
	        minLong = HelperUtil.GetMin(minLong, carPoint.getLongitudeE6());
	        maxLong = HelperUtil.GetMax(maxLong, carPoint.getLongitudeE6());
	        if(currentPoint!=null){
		        minLat = HelperUtil.GetMin(minLat, currentPoint.getLatitudeE6());
		        maxLat = HelperUtil.GetMax(maxLat, currentPoint.getLatitudeE6());
		        minLong = HelperUtil.GetMin(minLong, currentPoint.getLongitudeE6());
		        maxLong = HelperUtil.GetMax(maxLong, currentPoint.getLongitudeE6());
	
	        }
	        // The span in both axes is passed as microdegrees, the unit GeoPoint uses.
	        mc.zoomToSpan(Math.abs(minLat - maxLat), Math.abs(minLong
	                - maxLong));
	        mc.animateTo(new GeoPoint((maxLat + minLat) / 2, (maxLong + minLong) / 2));
		}
		else if(currentPoint!=null){
			// With no saved car but a known position, the map falls back to the fixed zoom used at
			// startup.
			mc.setZoom(17);
			mc.animateTo(currentPoint);
		}
		
    }
	/* 
	 * --------------------
	 * Location listener
	 * --------------------
	 * */
    @Override
    public void onLocationChanged(Location location) 
    {
        // Fixes are taken only while a location is wanted; after a route load starts they are
        // ignored until a flag reset.
        if(isNeedToGetCurLocation){
            double lat = location.getLatitude();
            double lng = location.getLongitude();
            Log.d(TAG, "onLocationChanged lat:" + lat + " lng:" + lng);
            currentLocation = location;
                // Degrees are converted to the microdegree integers GeoPoint takes: 13.5 becomes
                // 13500000; the cast drops any fraction beyond that.
                currentPoint = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
                // Feeding the fix to the overlay keeps its getMyLocation in step with currentPoint
                // for the fallbacks used elsewhere.
                pMyLocationOverlay.onLocationChanged(location);
                // Update the car pin and the route
               moveCarPin();
        }
    }

	@Override
	public void onProviderDisabled(String provider) 
	{
	}
	@Override
	public void onProviderEnabled(String provider) 
	{
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) 
	{
	}
	
	/* =====================
	 * dismiss dialog
	 * =====================
	 */
	private void dismissLocationDialog()
	{
		// The dialog is nulled as well as dismissed, because it was built with the old activity
		// and setBestProvider rebuilds it when null.
		if(locationSettingDialog!=null)
		{
			if(locationSettingDialog.isShowing())
				locationSettingDialog.dismiss();
			locationSettingDialog = null;
		}
	}
	private void dismissMoveCarDialog()
	{
		if(moveCarDialog!=null)
		{
			if(moveCarDialog.isShowing())
				moveCarDialog.dismiss();
			moveCarDialog = null;
		}
	}
	
	
	
	/**
	 * custom async task
	 */
	private class RouteLoader extends AsyncTask<GeoPoint, String, String>
	{
		final String SUCCESS = "SUCCESS";
		final String ERROR   = "FAIL";
		@Override
		protected String doInBackground(GeoPoint... id) {
			String statusMessage = null;
			try {
				GeoPoint gStart   = id[0];
				GeoPoint gEnd     = id[1];
				// Runs off the UI thread; AsyncTask makes this write visible to onPostExecute,
				// which reads pathToDraw on the UI thread.
				pathToDraw = RouteManager.LoadRouteData(gStart, gEnd,pMapView.getZoomLevel(), TRAVEL_MODES_WALKING);
				statusMessage = SUCCESS;
			} catch (Exception e) {
				// Any exception from the route request ends as ERROR, so result is never null in
				// onPostExecute.
				Log.e("RouteLoader", "Failed in parsing XML", e);
				statusMessage = ERROR;
			}
			return statusMessage;
		}
		@Override
		protected void onPostExecute(String result) 
		{
            
			if (result.equals(SUCCESS)) 
			{
				try {
					// The old route is removed before the new one is drawn, so only one route
					// overlay is shown.
					removeRouteOverlay();
					if (result.equals(SUCCESS)) {
						drawRouteOverlay(pathToDraw,Color.MAGENTA,pMapView);
                    }
                    mainAct.setDisplayAbsProgressBar(false);
                }
                catch (Exception ex){
                    Log.e(TAG,"RouteLoader:onPostExecute -> " + ex.toString());
                }
			}
			else
			{
				mainAct.setDisplayAbsProgressBar(false);
				// After a failure both flags are set again, so the next location fix starts a
				// fresh load.
				isNeedToLoadedRouteData = true;
				isNeedToGetCurLocation = true;
			}

		}
			
	}
	/* 
	 * =======================
	 * PolarisMapView
	 * =======================
	 */
	private void removePolarisMapViewInPreviousParent() {
		// A view can have only one parent, so the shared map view is detached from the screen that
		// used it last.
		ViewGroup parent = (ViewGroup) MapViewExchanger.pMapView.getParent();
		if (parent != null) {
			parent.removeView(MapViewExchanger.pMapView);
		}
	}
	/**
	 * The shared map view outlives this fragment, so listeners that refer to this fragment are
	 * cleared and the map is left without overlays or pins for the next owner.
	 */
	private void clearStateOfMapView() {
		pMapView.setOnRegionChangedListenerListener(null);
		pMapView.setOnAnnotationSelectionChangedListener(null);
		pMapView.setOnMapViewLongClickListener(null);
		
		pMapView.setClickable(false);
		pMapView.setDisplayUserTrackingButton(false);
		pMapView.setUserTrackingButtonEnabled(false);
		pMapView.removeAllOverlays();
		pMapView.removeAllViews();
		pMapView.setAnnotations(new ArrayList<Annotation>(),R.drawable.map_pin_holed_blue_alt);
		pMapView.invalidate();

		
	}

	/**
	 * BroadcastReceiver of Network State
	 */
    BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Compares the no-connectivity flag with the previous broadcast and acts only on a
            // change; the first broadcast is just recorded.
            boolean isOffline = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY,false);
            if (intentNetworkState == null) {
                intentNetworkState = intent;
            }else{
                boolean isOffPrev = intentNetworkState.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY,false);
                if(isOffPrev==isOffline){
                    intentNetworkState =intent;
                }else{
                    intentNetworkState =intent;
                    if(isOffline){
                        // Going offline hides the bar, since no route load can finish.
                        mainAct.setDisplayAbsProgressBar(false);
                    }else{
                        mainAct.setDisplayAbsProgressBar(true);
                        if(pMapView!=null)
                            pMapView.invalidate();
                        // Coming back online refreshes the position by the same fallbacks as
                        // saving and redraws the pin and route at once when a position is known.
                        // Otherwise it waits for the next fix.
                        if(pMyLocationOverlay.getMyLocation()!=null){
                            currentPoint = pMyLocationOverlay.getMyLocation();
                            isNeedToLoadedRouteData = true;
                            moveCarPin();
                        }else if(currentPoint!=null&&currentLocation!=null){
                            pMyLocationOverlay.onLocationChanged(currentLocation);
                            isNeedToLoadedRouteData = true;
                            moveCarPin();
                        }else{
                            isNeedToGetCurLocation = true;
                            isNeedToLoadedRouteData = true;
                        }
                    }
                }
            }
        }
    };
    /* 
	 * =======================
	 * ON DESTROY STATE
	 * =======================
	 */
	private void cancelRouteLoaderTask() 
	{
    // A finished task is left alone; a running one is cancelled with interruption. AsyncTask then
    // runs onCancelled instead of onPostExecute, so no stale route is drawn.
    if (routeLoaderTask != null && routeLoaderTask.getStatus() != Status.FINISHED) {
        routeLoaderTask.cancel(true);
		routeLoaderTask=null;

       }
	}
	@Override
	public void onDestroyView() {
		// Tears down in reverse of setup: dialogs and croutons first, then the shared map's state,
		// the route task and the network receiver.
		dismissLocationDialog();
		dismissMoveCarDialog();
		Crouton.cancelAllCroutons();
		clearStateOfMapView();
		cancelRouteLoaderTask();
        getActivity().unregisterReceiver(networkStateReceiver);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	
}
