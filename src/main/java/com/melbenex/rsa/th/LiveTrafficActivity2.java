/*
 * Shows a map with the live traffic layer and, once a location fix arrives, centres the camera on
 * the device at zoom 15. onCreate asks for the map asynchronously and fetches the location
 * service, and every onResume re-reads which providers are enabled. When GPS is off it offers to
 * open the location settings, then registers for updates from every enabled provider. The first
 * fix handled without error moves the camera and unregisters, and onPause also unregisters. The
 * map reference set in onMapReady is shared with onLocationChanged, whose try block swallows any
 * failure from a fix that arrives before the map.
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
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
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
import com.google.android.gms.maps.model.LatLng;

public class LiveTrafficActivity2 extends SherlockFragmentActivity implements com.google.android.gms.maps.OnMapReadyCallback, LocationListener {

    /**
     * Log tag, used only in setBestProvider's debug message.
     */
    public static final String TAG = "[RSA_TH]" + LiveTrafficActivity2.class.getSimpleName();

    private GoogleMap gmap;
    /**
     * Provider flags are refreshed by setBestProvider on each resume and read by registerListener
     * to decide which providers to subscribe to.
     */
    private boolean isGPSOn;
    boolean isPassiveOn;
    boolean isNetworkOn;
    private LocationManager locationManager;
    /**
     * Last received fix; it is only used to build the camera update.
     */
    private LatLng currentPoint;
    /**
     * Built once on the first resume with GPS off and reused afterwards, so a later resume only
     * re-shows the same dialog.
     */
    private AlertDialog locationSettingDialog;

    //ABS
    private View actionBarView;
    private TextView absTitle;
    private ImageView absBack;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_traffic);

        FragmentManager fm = getSupportFragmentManager();
        SupportMapFragment mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.map);
        // The map arrives later through onMapReady, so gmap stays null until then.
        mapFragment.getMapAsync(this);

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        initActionBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checking on each resume picks up provider changes made in the settings screen, for
        // example after tapping OK in the GPS dialog.
        setBestProvider();
    }

    public void onPause() {
        super.onPause();
        // Any exception from removeUpdates is ignored, so a pause never fails here.
        try {
            locationManager.removeUpdates(this);
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onDestroy() {
        // A dialog still on screen is dismissed before the activity is torn down.
        if (locationSettingDialog != null && locationSettingDialog.isShowing())
            locationSettingDialog.dismiss();
        super.onDestroy();
    }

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
        setActionBarTitle(getResources().getString(R.string.abs_live_traffic));

        absBack = (ImageView) actionBarView.findViewById(R.id.absBack);
        // Tints the back icon gray while a finger is down and clears it on any other event;
        // returning false lets the click listener still receive the tap.
        absBack.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    absBack.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                else
                    absBack.setColorFilter(null);
                return false;
            }
        });

        absBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelperUtil.hideKeyboard(LiveTrafficActivity2.this, v);
                onBackPressed();
            }
        });
        absBack.setVisibility(View.VISIBLE);
    }

    public void setActionBarTitle(String title) {
        if (absTitle != null) {
            absTitle.setText(title);
        }
        // Both branches set the same colour, but only a title equal to the home string also clears
        // the text shader.
        if (title.equals(getResources().getString(R.string.abs_home))) {
            absTitle.getPaint().setShader(null);
            absTitle.setTextColor(getResources().getColor(R.color.home_title));
        } else
            absTitle.setTextColor(getResources().getColor(R.color.home_title));

        int size;
        String selectedLang = SharedPreferencesUtil.getSelectedLanguage(this);
        // English titles are 16sp and titles in every other language are 25sp, both in scaled
        // pixels.
        if (selectedLang.equals(ConstantsUtil.LANGUAGE_CODE.ENGLISH.toString()))
            size = 16;
        else
            size = 25;

        absTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        absTitle.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_57_CONDENSED(this));
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        gmap = googleMap;
        // Traffic overlay on, 3D buildings off, and zoom gestures kept available.
        gmap.setTrafficEnabled(true);
        gmap.setBuildingsEnabled(false);
        UiSettings uiSettings = gmap.getUiSettings();
        // The my-location button only appears once the my-location layer is enabled in
        // onLocationChanged.
        uiSettings.setMyLocationButtonEnabled(true);
        uiSettings.setMapToolbarEnabled(false);
        uiSettings.setCompassEnabled(false);
        uiSettings.setZoomGesturesEnabled(true);
    }

    private void openLocationSettingMenu() {
        Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(myIntent);
    }

    private void setBestProvider() {
        // Each flag reflects whether that provider is enabled right now, not whether it has a fix.
        isGPSOn = (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
        isPassiveOn = (locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER));
        isNetworkOn = (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));

        if (!isGPSOn) {
            Log.d(TAG, "GPS is not on!!!!");
            // Skip just cancels the dialog, while OK opens the system location settings and then
            // dismisses it; it cannot be cancelled any other way.
            if (locationSettingDialog == null) {
                // 1. Instantiate an AlertDialog.Builder with its constructor
                AlertDialog.Builder builder = new AlertDialog.Builder(LiveTrafficActivity2.this);
                // 2. Chain together various setter methods to set the dialog characteristics
                builder.setMessage(R.string.dialog_gps_setting_desc)
                        .setTitle(R.string.dialog_gps_setting_title)
                        .setCancelable(false)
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

                // 3. Get the AlertDialog from create()
                locationSettingDialog = builder.create();
            }

            // The guard stops a second show call when the dialog is already visible.
            if (!locationSettingDialog.isShowing())
                locationSettingDialog.show();
        }
        // Registration runs even with GPS off, so the network or passive provider can still supply
        // a fix.
        registerListener();
    }

    private void registerListener() {
        // On API 23 and above it returns without registering only when both coarse and fine
        // permission are denied; for example, coarse granted with fine denied still continues to
        // registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // PermissionActivity is launched only if the stored permission result is not
                // granted, so a stored grant skips it and just returns.
                if (SharedPreferencesUtil.getLocationPermissionResult(getApplicationContext()) != ConstantsUtil.PERMISSION_GRANTED) {
                    Intent permissionActivity = new Intent(this, PermissionActivity.class);
                    permissionActivity.putExtra(ConstantsUtil.REQUEST_PERMISSION, ConstantsUtil.REQUEST_LOCATION_PERMISSION);
                    startActivity(permissionActivity);
                }
                return;
            }
        }

        // Minimum time 0 and distance 0 let each enabled provider report as often as it can, and
        // the first provider to deliver a fix wins.
        if (isGPSOn)
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        if (isNetworkOn)
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
        if (isPassiveOn)
            locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, this);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onLocationChanged(Location location) {
        currentPoint = new LatLng(location.getLatitude(), location.getLongitude());

        try {
            // Turns on the map's own location dot and button; the annotation silences the lint
            // permission warning for this call.
            gmap.setMyLocationEnabled(true);
            // Zoom level 15 gives a street-level view around the fix.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(currentPoint, 15);
            gmap.animateCamera(cameraUpdate);
            // Stopping updates after the first camera move means later fixes are ignored until the
            // next onResume registers again. If the map is still null, the exception skips this
            // line, so updates continue and a later fix retries.
            locationManager.removeUpdates(this);
        } catch (Exception e1) {

        }
    }

    /**
     * Status and provider changes are ignored, and providers are only re-read on the next resume.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String s) {
    }

    @Override
    public void onProviderDisabled(String s) {
    }
}
