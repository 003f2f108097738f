/*
 * Lets the user pick a breakdown location on a Google map, add a note, and save both into the
 * shared ObjHolder.creatFileRequest before finishing. onCreate asks for the map asynchronously,
 * builds the views and prompts for GPS. Each onResume re-checks the providers and registers for
 * location updates, and the first fix sets currentPoint, moves the camera and pin, then stops
 * updates. A long-press on the map sets reqPoint, which takes priority over the device fix.
 * Placing the pin needs both gmap and a point, so whichever of onMapReady and onLocationChanged
 * runs second is the one that draws it.
 */
package com.melbenex.rsa.th;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.utilities.ConstantsUtil;
import com.melbenex.rsa.th.utilities.FontManager;
import com.melbenex.rsa.th.utilities.HelperUtil;
import com.melbenex.rsa.th.utilities.ObjHolder;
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

public class ProblemMapActivity2 extends SherlockFragmentActivity implements OnMapReadyCallback, LocationListener {
	public static final String TAG = "[RSA_TH]" + ProblemMapActivity2.class.getSimpleName();
	
	private GoogleMap gmap;

	/**
	 * Obtained once in onCreate; every provider check, update registration and removal goes
	 * through it.
	 */
	private LocationManager locacationManager;
	
	/**
	 * Refreshed by setBestProvider on every resume; registerListener requests updates only from
	 * the providers flagged on here.
	 */
	private boolean isGPSOn;
	boolean isNetworkOn;
	boolean isPassiveOn;
	
	/**
	 * One dialog, built lazily by whichever of openGPSSetting or setBestProvider runs first and
	 * then reused, so its negative button reads cancel or skip depending on that order.
	 */
	private AlertDialog alertLocationSetting;

	/**
	 * Latest device fix, null until onLocationChanged runs.
	 */
	private LatLng currentPoint;
	/**
	 * Point chosen by long-press, null until then; the Next button falls back to currentPoint.
	 */
	private LatLng reqPoint;
	/**
	 * The only pin on the map; it is removed before each re-add, so at most one exists.
	 */
	private Marker carMarker;

	private View actionBarView;
	private ImageView absBack;
	private TextView absTitle;

	private Button btnNext;	
	private EditText txtNote;
	
	private final int mapZoomLevel = 15;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_problem_map);
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		// onMapReady is called later, so gmap stays null until then and every pin method must cope
		// with that.
		mapFragment.getMapAsync(this);
		locacationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		initView();
		openGPSSetting();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-checking here means a user returning from the location settings screen gets updates
		// from newly enabled providers.
		setBestProvider();
	}

	@Override
	public void onPause() {
		super.onPause();
		try{
			// Stops updates while the screen is hidden; any exception from the call is ignored.
			locacationManager.removeUpdates(this);
		}catch(Exception e){
			
		}
	}

	@Override
	protected void onDestroy() {
		// Dismisses the dialog so it is not left attached to a destroyed window.
		if (alertLocationSetting != null && alertLocationSetting.isShowing())
			alertLocationSetting.dismiss();
		super.onDestroy();
	}

	/**
	 * Replaces the action bar with a custom layout, wires the back image and sets up the note
	 * field and the Next button.
	 */
	private void initView() {
		final ActionBar actionBar = getSupportActionBar();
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
		absTitle = (TextView)actionBarView.findViewById(R.id.absTitle);
		setActionBarTitle(getResources().getString(R.string.abs_problem_map));
		absBack = (ImageView)actionBarView.findViewById(R.id.absBack);
		absBack.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The image is tinted gray only while the finger is down; any other action clears
				// the tint. Returning false lets the click listener still fire.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					absBack.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
				}else{
					absBack.setColorFilter(null);
				}
				return false;
			}
		});
		absBack.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
                HelperUtil.hideKeyboard(ProblemMapActivity2.this, v);
				onBackPressed();
			}
		});

		txtNote = (EditText) findViewById(R.id.txtNote);
        txtNote.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_67_CONDENSED_BOLD(this));
        FontManager.setFontSizeInfomationBlanks(this,txtNote);

		btnNext = (Button) findViewById(R.id.btnNext);
		btnNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// With no long-press, the device fix is used, and this assignment persists, so the
				// point is then treated as the chosen one.
				if(null == reqPoint){
					reqPoint = currentPoint;
				}
				
				if (null != reqPoint) {
					// Coordinates are stored as text, e.g. 13.7563 becomes "13.7563".
					ObjHolder.creatFileRequest.setLatitude(String.valueOf(reqPoint.latitude));
					ObjHolder.creatFileRequest.setLongitude(String.valueOf(reqPoint.longitude));
					ObjHolder.creatFileRequest.setNote(txtNote.getText().toString());
                    HelperUtil.hideKeyboard(ProblemMapActivity2.this, txtNote);
                    goToProblemSummaryFragment();
				} else {
                    HelperUtil.hideKeyboard(ProblemMapActivity2.this, txtNote);
                    Toast.makeText(ProblemMapActivity2.this,
							R.string.polaris__unable_to_locate_you, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public void setActionBarTitle(String title){
		if(absTitle != null){
			absTitle.setText(title);
		}
		// The text color is the same in both branches; only the home title also clears the paint
		// shader.
		if(title.equals(getResources().getString(R.string.abs_home))){
			absTitle.getPaint().setShader(null);
			absTitle.setTextColor(getResources().getColor(R.color.home_title));
		}else{
			absTitle.setTextColor(getResources().getColor(R.color.home_title));
		}
		String _langCode = SharedPreferencesUtil.getSelectedLanguage(this);
		// The size is 16sp when the stored language is English and 25sp for any other language.
		int fontSize = 25;
		if(_langCode.equals(ConstantsUtil.LANGUAGE_CODE.ENGLISH.toString())){
			fontSize = 16;
		}
		absTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,fontSize);
		absTitle.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_57_CONDENSED(this));
    }

    private void openLocationSettingMenu() {
		Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(myIntent);
	}

	/**
	 * Reads all three provider states, shows the GPS dialog if GPS is off, and then registers for
	 * updates whether or not GPS is on.
	 */
	private void setBestProvider() {
		isGPSOn = locacationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		isPassiveOn = locacationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
		isNetworkOn = locacationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		if (!isGPSOn) {
			Log.d(TAG, "GPS is not on!!!!");
			if (alertLocationSetting == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.dialog_gps_setting_desc)
						.setTitle(R.string.dialog_gps_setting_title)
						.setCancelable(false)
						.setNegativeButton(R.string.skip,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								})
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int id) {
										openLocationSettingMenu();
										dialog.dismiss();
									}
								});
				alertLocationSetting = builder.create();
			}
			// Showing only when not already visible keeps repeated resumes from stacking the same
			// dialog.
			if (!alertLocationSetting.isShowing()) {
				alertLocationSetting.show();
			}
		}
		registerListener();
	}

	
	private void registerListener() {
		// On API 23 and above, updates are skipped only when neither coarse nor fine location is
		// granted.
		if (Build.VERSION.SDK_INT >= 23 &&
				checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION ) != PackageManager.PERMISSION_GRANTED &&
				checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			// PermissionActivity is launched only if the stored permission result is not granted;
			// in every branch of this block no updates are registered.
			if(SharedPreferencesUtil.getLocationPermissionResult(getApplicationContext()) != ConstantsUtil.PERMISSION_GRANTED){
                Intent permissionActivity = new Intent(this,PermissionActivity.class);
                permissionActivity.putExtra(ConstantsUtil.REQUEST_PERMISSION, ConstantsUtil.REQUEST_LOCATION_PERMISSION);
                startActivity(permissionActivity);
			}
        } else {
			if (isGPSOn) {
				// Zero minimum time and distance ask each enabled provider for a fix as soon as
				// possible; onLocationChanged removes them all after the first one.
				locacationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
			}
			if (isNetworkOn) {
				locacationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
			}
			if (isPassiveOn) {
				locacationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, this);
			}
		}
	}

	/**
	 * Same GPS prompt as setBestProvider but without registering for updates, used once at
	 * creation.
	 */
	private void openGPSSetting() {
		isGPSOn = locacationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (!isGPSOn) {
			Log.d(TAG, "GPS is not on!!!!");
			if (alertLocationSetting == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.dialog_gps_setting_desc)
						.setTitle(R.string.dialog_gps_setting_title)
						.setCancelable(false)
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								})
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int id) {
										openLocationSettingMenu();
										dialog.dismiss();
									}
								});
				alertLocationSetting = builder.create();
			}
			if (!alertLocationSetting.isShowing()) {
				alertLocationSetting.show();
			}
		}
	}

	/**
	 * Prefers the user's long-pressed point and falls back to the device fix.
	 */
	private void setUpReqPinOverlay() {
		if (reqPoint == null) {
			moveReqPinToCurrentPoint();
		} else {
			moveReqPinToReqPoint();
		}
	}

	private void moveReqPinToCurrentPoint() {
		// Called from both onMapReady and onLocationChanged, so nothing happens until both the map
		// and a fix exist.
		if (currentPoint != null && gmap != null) {
			Log.i(TAG, "Add requset problem at point : [" + currentPoint.latitude+ "," + currentPoint.longitude + "]");
			if (carMarker != null) {
				carMarker.remove();
			}
			carMarker = gmap.addMarker(new MarkerOptions()
					.position(currentPoint)
					.title("My Car")
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin_holed_blue_alt)));

			// Every camera move uses zoom level 15 and centres on the pinned point.
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(currentPoint, mapZoomLevel);
			gmap.animateCamera(cameraUpdate);
		}
	}

	
	public void moveReqPinToReqPoint() {
		Log.d(TAG, "In:addReqProblemPoint");
		if (reqPoint != null) {
			Log.i(TAG, "Add requset problem at point : [" + reqPoint.latitude + "," + reqPoint.longitude + "]");
			if (carMarker != null) {
				carMarker.remove();
			}
			if (reqPoint != null) {
				carMarker = gmap.addMarker(new MarkerOptions()
								.position(reqPoint)
								.title("My Car")
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin_holed_blue_alt)));

				CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(reqPoint, mapZoomLevel);
				gmap.animateCamera(cameraUpdate);
			}
		}
	}

	@SuppressLint("MissingPermission")
	@Override
	public void onLocationChanged(Location location) {
		// The first fix from any provider wins, because updates are removed at the end of this
		// method.
		currentPoint = new LatLng(location.getLatitude(), location.getLongitude());
		try {
			// Turns on the map's own location dot; any exception here is swallowed so the pin
			// update and removeUpdates below still run.
			gmap.setMyLocationEnabled(true);
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(currentPoint, mapZoomLevel);
			gmap.animateCamera(cameraUpdate);
		} catch (Exception e) {

		}
		setUpReqPinOverlay();
		// Updates stay off until the next onResume registers them again.
		locacationManager.removeUpdates(this);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		this.gmap = googleMap;
		// Traffic is shown and 3D buildings are hidden; the location button stays available while
		// the map toolbar is hidden.
		gmap.setTrafficEnabled(true);
		gmap.setBuildingsEnabled(false);

		UiSettings uiSettings = gmap.getUiSettings();

		uiSettings.setMyLocationButtonEnabled(true);
		uiSettings.setMapToolbarEnabled(false);
		uiSettings.setZoomGesturesEnabled(true);

		// A long-press replaces reqPoint and moves the pin and camera to the pressed spot.
		gmap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
			@Override
			public void onMapLongClick(LatLng latLng) {
				reqPoint = latLng;
				setUpReqPinOverlay();
			}
		});
		// Draws the pin now in case a location fix arrived before the map was ready.
		setUpReqPinOverlay();
	}

	private void goToProblemSummaryFragment() {
		// Records the value 1 through saveProblemMap, then closes this screen.
		SharedPreferencesUtil.saveProblemMap(this, 1);
        finish();
	}
}
