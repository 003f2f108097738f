/*
 * Shows a map where the user records where the car is parked, keeps that spot in shared
 * preferences as a "lat,lng" string and draws a single pin for it. Location fixes from the GPS,
 * network and passive providers fill currentPoint and currentLocation. Each fix calls moveCarPin,
 * which puts the pin at the stored spot, or at the current fix when nothing is stored. commandType
 * switches the main button between saving and resetting, and a long press on the map offers to
 * move the car there. Updates are requested in onCreate and onResume and removed in onPause; the
 * connectivity receiver is registered in onCreate and unregistered in onDestroy.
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.utilities.ConstantsUtil;
import com.melbenex.rsa.th.utilities.FontManager;
import com.melbenex.rsa.th.utilities.HelperUtil;
import com.melbenex.rsa.th.utilities.SharedPreferencesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.neofonie.mobile.app.android.widget.crouton.Crouton;

public class FindMyCarActivity2 extends SherlockFragmentActivity implements OnMapReadyCallback, LocationListener {

	public static final String TAG = "[RSA_TH]"+FindMyCarActivity2.class.getSimpleName();
	/**
	 * save while no spot is stored, reset once one is; btnSaveLocation's click handler switches on
	 * this value.
	 */
	private enum CommandType{save, reset};
	private ProgressBar absProgressBar;
	private TextView absTitle;
	private ImageView absBack;
	private GoogleMap gmap;
	/**
	 * Zoom used by both camera moves that centre on the pin.
	 */
	private final int mapZoomLevel = 17;
	private Button btnSaveLocation;
	private Button btnDirection;
	/**
	 * currentPoint is the latest fix (or the map's own location when a long-press move is
	 * confirmed); myCarPoint is the most recent long-pressed point.
	 */
	private LatLng currentPoint, myCarPoint;
	private CommandType commandType;
	private Marker carMarker;
	private AlertDialog moveCarDialog, locationSettingDialog;
	private View actionBarView;
	private LocationManager locationManager;
	private boolean isGPSOn;
	private Location currentLocation;
	boolean isNetworkOn, isPassiveOn;
	/**
	 * Last connectivity broadcast seen, so the receiver reacts only when the no-connectivity flag
	 * changes.
	 */
	private Intent intentNetworkState = null;
	/**
	 * Keeps PermissionActivity from being launched more than once between pauses; onPause clears
	 * it.
	 */
	private boolean isPermissionRequested;
	
    /**
     * The first broadcast after registering is only stored. Later ones act only when the flag
     * flips: losing connection hides the spinner; regaining it shows the spinner, clears the map
     * (markers included) and redraws the pin if the map has no location dot yet.
     */
    BroadcastReceiver networkStateReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
        	boolean isServerDownOrLostConnection = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        	if(intentNetworkState==null){
        		intentNetworkState = intent;
        	}else{
        		boolean isPreServerDownOrLostConnection = intentNetworkState.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        		if(isPreServerDownOrLostConnection==isServerDownOrLostConnection){
        			intentNetworkState = intent;
        		}else{
        			intentNetworkState = intent;
    				if(isServerDownOrLostConnection){//no connection
    					setDisplayAbsProgressBar(false);
    				}else{//connectable
    					setDisplayAbsProgressBar(true);
    					
    					if(gmap!=null){
    						gmap.clear();
    					}
    					if(gmap!=null && gmap.getMyLocation()==null){
    						moveCarPin();
    					}
    				}
        		}
        		
        	}
        }
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_my_car);

		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		// gmap stays null until onMapReady runs, so code that reaches gmap before then depends on
		// that callback having fired.
		mapFragment.getMapAsync(this);

		IntentFilter intentFilter = new IntentFilter(
				  ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkStateReceiver,intentFilter);
		
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		initView();
		// Checks the providers, may prompt for GPS or permission, then registers for updates.
		setBestProvider();
	}

	@Override
	public void onResume() {
		super.onResume();
		setBestProvider();
		// The spinner stays up until a fix arrives and onLocationChanged hides it; with no network
		// it is hidden at once.
		setDisplayAbsProgressBar(true);
		if(!HelperUtil.IsNetworkAvailable(FindMyCarActivity2.this)){
			setDisplayAbsProgressBar(false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Lets the next resume launch PermissionActivity again if permission is still missing.
		isPermissionRequested = false;
		try {
			// Removes this listener from every provider it was registered with.
			locationManager.removeUpdates(this);
		} catch (Exception e) {
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		gmap = googleMap;

		gmap.setTrafficEnabled(true);
		gmap.setBuildingsEnabled(false);
		UiSettings uiSettings = gmap.getUiSettings();
		
		uiSettings.setMyLocationButtonEnabled(true);
		uiSettings.setMapToolbarEnabled(false);
		uiSettings.setCompassEnabled(false);
		uiSettings.setZoomGesturesEnabled(true);
		
		// The dialog is built only once, but its yes handler reads the myCarPoint field when
		// clicked, so it always uses the latest long press.
		gmap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
			@Override
			public void onMapLongClick(final LatLng latLng) {
				myCarPoint = latLng;
				if (myCarPoint != null) {
					if (moveCarDialog == null) {
						AlertDialog.Builder builder = new AlertDialog.Builder(FindMyCarActivity2.this);
						builder.setMessage(R.string.dialog_move_my_car_location_desc)
								.setTitle(R.string.dialog_move_my_car_location_title).setCancelable(false)
								.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								})
								.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										setDisplayAbsProgressBar(true);
										// The map's own location takes precedence over the last
										// listener fix for currentPoint.
										if (gmap.getMyLocation() != null) {
											currentPoint = new LatLng(gmap.getMyLocation().getLatitude(), gmap.getMyLocation().getLongitude());
										}
										// Draws the pin from whatever is stored now;
										// saveMyCarPointCommand then stores myCarPoint and moves
										// the pin to it.
										moveCarPin();
										saveMyCarPointCommand(myCarPoint);
										dialog.dismiss();
									}
								});
						moveCarDialog = builder.create();
					}
					// Repeated long presses reuse the dialog that is already showing instead of
					// stacking new ones.
					if(!moveCarDialog.isShowing()){
						moveCarDialog.show();
					}
				}
			}
		});	
	}

	private void initView() {
		final ActionBar abs = getSupportActionBar();
		abs.setDisplayShowHomeEnabled(false);
		abs.setDisplayShowTitleEnabled(false);
		abs.setBackgroundDrawable(null);
		abs.setDisplayUseLogoEnabled(false);
		abs.setHomeButtonEnabled(false);
		abs.setIcon(null);
		abs.setLogo(null);
		abs.setStackedBackgroundDrawable(null);
		abs.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		abs.setCustomView(R.layout.abs_layout);
		actionBarView = abs.getCustomView();
		absTitle = (TextView) actionBarView.findViewById(R.id.absTitle);
		setActionBarTitle(getResources().getString(R.string.abs_find_my_car));
		absProgressBar = (ProgressBar) actionBarView.findViewById(R.id.absProgressBar);

		absBack = (ImageView) actionBarView.findViewById(R.id.absBack);
		// Greys the icon on press and clears the tint on any other action; returning false lets
		// the click listener still fire.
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
		absBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HelperUtil.hideKeyboard(FindMyCarActivity2.this, v);
				onBackPressed();
			}
		});

		btnSaveLocation = (Button) findViewById(R.id.btnSaveLocation);
		btnDirection = (Button) findViewById(R.id.btnDirection);
		// The initial mode comes from what is stored: with nothing saved, only the save button
		// shows; with a saved spot, reset and directions show.
		if(getMyCarPointFromSharePref()==null){
			commandType = CommandType.save;
			btnSaveLocation.setText(R.string.save_location);
			btnDirection.setVisibility(View.GONE);
		}else{
			commandType = CommandType.reset;
			btnSaveLocation.setText(R.string.reset_location);
			btnDirection.setVisibility(View.VISIBLE);
		}
		
		btnSaveLocation.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnSaveLocation.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
				} else {
					btnSaveLocation.getBackground().setColorFilter(null);
				}
				return false;
			}
		});
		btnSaveLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch(commandType){
					case save:
						// In save mode nothing is stored, so this is normally null and
						// saveMyCarPointCommand falls back to the current fix without moving the
						// pin.
						LatLng newMyCarPoint = getMyCarPointFromSharePref();
						setDisplayAbsProgressBar(true);
						saveMyCarPointCommand(newMyCarPoint);
						break;
					case reset:
						resetMyCarPointCommand();
						break;
					default: break;
				}
			}
		});
		btnDirection.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// If there is no fix yet, or no stored point, the exception is caught and nothing
				// opens.
				try {
					LatLng tmpCar = getMyCarPointFromSharePref();
					// The walking route runs from the current fix (saddr) to the stored car spot
					// (daddr).
					String uri = "http://maps.google.com/maps?saddr=" + currentLocation.getLatitude()+"," + currentLocation.getLongitude() + "&daddr=" + tmpCar.latitude+","+tmpCar.longitude+"&travelmode=walking";
				    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
				    Uri.parse(uri));
				    startActivity(intent);
				}
				catch (Exception e) {
				}
			}
		});
	}

	/**
	 * The home title also drops its text shader; both branches use the same colour. Text is 16 sp
	 * for English and 25 sp for any other selected language.
	 */
	public void setActionBarTitle(String title) {
		if (absTitle != null) {
			absTitle.setText(title);
		}
		if (title.equals(getResources().getString(R.string.abs_home))) {
			absTitle.getPaint().setShader(null);
			absTitle.setTextColor(getResources().getColor(R.color.home_title));
		} else {
			absTitle.setTextColor(getResources().getColor(R.color.home_title));
		}
		String languageCode = SharedPreferencesUtil.getSelectedLanguage(FindMyCarActivity2.this);
		int fontSize = languageCode.equals(ConstantsUtil.LANGUAGE_CODE.ENGLISH.toString()) ? 16 : 25;
		absTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		absTitle.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_57_CONDENSED(this));
	}
	
	/**
	 * On success the screen switches to reset mode and shows the directions button. The spinner is
	 * hidden here only when the pin is not moved; moveCarPin hides it otherwise.
	 */
	private void saveMyCarPointCommand(LatLng newMyCarPoint){
		boolean isMoveCarPin = true;
		// With no point given, the current fix is stored and the pin is not moved. If there is no
		// fix yet, nothing is stored and the screen stays in save mode.
		if(newMyCarPoint==null){
			newMyCarPoint = currentPoint;
			isMoveCarPin = false;
		}
		if(newMyCarPoint==null){
			setDisplayAbsProgressBar(false);
			return;
		}
		saveMyCarPointToSharePref(newMyCarPoint);
		commandType = CommandType.reset;
		btnSaveLocation.setText(R.string.reset_location);
		if(isMoveCarPin){
			moveCarPin();
		}else{
			setDisplayAbsProgressBar(false);
		}
		btnDirection.setVisibility(View.VISIBLE);
	}

	/**
	 * Clearing the preference first makes moveCarPin move the camera to the current fix and place
	 * a pin there, which is then removed. The map ends centred on the user with no pin.
	 */
	private void resetMyCarPointCommand() {
		saveMyCarPointToSharePref(null);
		moveCarPin();
		if (carMarker != null) {
			carMarker.remove();
		}
		commandType = CommandType.save;
		btnSaveLocation.setText(R.string.save_location);
		btnDirection.setVisibility(View.GONE);
	}

	/**
	 * Both update paths run through here. If GPS is off, the settings dialog is built once and
	 * shown if it is not already up; updates are still requested from the network and passive
	 * providers.
	 */
	private void setBestProvider() {
		isGPSOn = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		isPassiveOn = locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
		isNetworkOn = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if (!isGPSOn) {
			Log.d(TAG, "GPS is not on!!!!");

			if (locationSettingDialog == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(FindMyCarActivity2.this);
				builder.setMessage(R.string.dialog_gps_setting_desc).setTitle(R.string.dialog_gps_setting_title)
						.setCancelable(false).setNegativeButton(R.string.skip, new DialogInterface.OnClickListener() {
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
			if(!locationSettingDialog.isShowing()){
				locationSettingDialog.show();
			}
		}
		registerListener();
	}

	/**
	 * On API 23 and above, with neither coarse nor fine location granted, PermissionActivity is
	 * launched at most once unless the stored permission result says granted. No updates are
	 * registered in that case.
	 */
	private void registerListener() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if ((checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
					&& (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
				if(!isPermissionRequested && SharedPreferencesUtil.getLocationPermissionResult(getApplicationContext())!=ConstantsUtil.PERMISSION_GRANTED){
					isPermissionRequested = true;
					Intent permissionActivity = new Intent(this, PermissionActivity.class);
					permissionActivity.putExtra(ConstantsUtil.REQUEST_PERMISSION, ConstantsUtil.REQUEST_LOCATION_PERMISSION);
					startActivity(permissionActivity);
				}
				return;
			}
		}
		// Zero time and distance mean every update from each enabled provider reaches
		// onLocationChanged.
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
	
	/**
	 * Parses the stored "lat,lng" string. For example, "13.75,100.5" gives LatLng(13.75, 100.5).
	 * An empty string gives null, and a null or malformed value throws inside the try and also
	 * returns null.
	 */
	private LatLng getMyCarPointFromSharePref(){
		LatLng tmpCar = null;
		try{
			String strMyCarPoint = SharedPreferencesUtil.getMyCarPoint(FindMyCarActivity2.this);
			if(!strMyCarPoint.equals("")){
				double lat = Double.parseDouble(strMyCarPoint.split(",")[0]);
				double lng = Double.parseDouble(strMyCarPoint.split(",")[1]);
				tmpCar = new LatLng(lat, lng);
			}else{
				tmpCar = null;
			}			
		}catch(Exception e){

		}
		return tmpCar;
	}
	
	/**
	 * A stored spot wins over the current fix. With nothing stored, the spinner is hidden even if
	 * there is no fix to draw.
	 */
	private void moveCarPin(){
		
		LatLng carPoint = getMyCarPointFromSharePref();
		
		if(carPoint==null){
			moveCarPinToCurrentPoint();
			setDisplayAbsProgressBar(false);
		}else{
			moveCarPinToMyCarPoint();
		}
	}
	
	/**
	 * Does nothing until a fix exists. Removing the old marker first keeps at most one pin on the
	 * map.
	 */
	private void moveCarPinToCurrentPoint() {
		if (currentPoint != null) {
			Log.i(TAG, "Move my car pin at point moveCarPinToCurrentPoint : [" + currentPoint.latitude + "," + currentPoint.longitude + "]");
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(currentPoint,mapZoomLevel);
			gmap.animateCamera(cameraUpdate);
			
			// Set marker
			if(carMarker!=null){
				carMarker.remove();
			}
			carMarker = gmap.addMarker(new MarkerOptions().position(currentPoint)
					.title("My Car")
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin_holed_blue_alt)));
			setDisplayAbsProgressBar(false);
		}
	}
	
	/**
	 * Re-reads the preference, so it always draws the stored spot and never myCarPoint directly.
	 */
	public void moveCarPinToMyCarPoint() {
		LatLng carPoint = getMyCarPointFromSharePref();
		if(carPoint!=null){
			Log.i(TAG, "Move my car pin at point : [" + carPoint.latitude + "," + carPoint.longitude + "]");
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(carPoint,mapZoomLevel);
			gmap.animateCamera(cameraUpdate);
			
			// Set marker
			if(carMarker!=null){
				carMarker.remove();
			}
			carMarker = gmap.addMarker(new MarkerOptions().position(carPoint)
					.title("My Car")
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin_holed_blue_alt)));
			setDisplayAbsProgressBar(false);
		}
	}

	/**
	 * Null is written as an empty string, which getMyCarPointFromSharePref reads as no car.
	 */
	private void saveMyCarPointToSharePref(LatLng newCarPoint){
		try{
			if(newCarPoint!=null){
				// Uses Java's default double-to-string form, which Double.parseDouble reads back.
				String strMyCarPoint = newCarPoint.latitude + "," + newCarPoint.longitude;
				SharedPreferencesUtil.saveMyCarPoint(FindMyCarActivity2.this,strMyCarPoint);
				Log.d(TAG, "Save new car location to SharePreference is not null");
			}else{
				SharedPreferencesUtil.saveMyCarPoint(FindMyCarActivity2.this,"");
				Log.d(TAG, "Save new car location to SharePreference is null");
			}			
		}catch (Exception e) {
			e.printStackTrace();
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

	private void openLocationSettingMenu(){
		Intent myIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(myIntent);
	}
	
	/**
	 * Each fix updates both current fields, turns on the map's location layer and reruns
	 * moveCarPin, so the camera animates back to the pin on every update. Any failure, such as the
	 * map not being ready, is swallowed.
	 */
	@SuppressLint("MissingPermission")
	@Override
	public void onLocationChanged(Location location) {
		double lat = location.getLatitude();
		double lng = location.getLongitude();
		Log.d(TAG, "onLocationChanged lat:" + lat + " lng:" + lng);
		currentLocation = location;
		currentPoint = new LatLng(location.getLatitude(), location.getLongitude());
		try {
			gmap.setMyLocationEnabled(true);
			moveCarPin();
		} catch (Exception e) {
		}
		setDisplayAbsProgressBar(false);
	}

	@Override
	public void onStatusChanged(String s, int i, Bundle bundle) {

	}

	@Override
	public void onProviderEnabled(String s) {

	}

	@Override
	public void onProviderDisabled(String s) {

	}
	
	/**
	 * Setting the field to null means the next setBestProvider builds a new dialog.
	 */
	private void dismissLocationDialog(){
		if(locationSettingDialog!=null){
			if(locationSettingDialog.isShowing()){
				locationSettingDialog.dismiss();
			}
			locationSettingDialog = null;
		}
	}
	
	/**
	 * Same as above for the long-press dialog, which onMapReady rebuilds when it is next needed.
	 */
	private void dismissMoveCarDialog(){
		if(moveCarDialog!=null){
			if(moveCarDialog.isShowing()){
				moveCarDialog.dismiss();
			}
			moveCarDialog = null;
		}
	}
	
	/**
	 * Detaches the long-press listener; the catch covers gmap being null when the map never became
	 * ready.
	 */
	private void clearStateOfMapView(){
		try{
			gmap.setOnMapLongClickListener(null);
			gmap.setTrafficEnabled(true);
			gmap.setBuildingsEnabled(false);
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Dialogs are closed before the activity goes away. The receiver registered in onCreate is
	 * unregistered here.
	 */
	@Override
	public void onDestroy() {
		dismissLocationDialog();
		dismissMoveCarDialog();
		Crouton.cancelAllCroutons();
		clearStateOfMapView();
		unregisterReceiver(networkStateReceiver);
		super.onDestroy();
	}

	
}
