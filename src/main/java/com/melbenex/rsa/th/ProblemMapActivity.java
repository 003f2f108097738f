/*
 * Lets the user pick the location of a problem on a map, add a note, and store the latitude,
 * longitude and note in ObjHolder.creatFileRequest before closing. onCreate builds a custom action
 * bar, borrows the map view held in MapViewExchanger (creating it only when absent) and prompts to
 * turn on GPS. onResume registers for location updates and starts a one-second timer that waits
 * for a fix, then drops a single pin on the current location. A long press on the map moves the
 * pin to a chosen point (reqPoint), and the tracking button sends it back to the current location
 * (currentPoint). Each pin is labelled with a reverse-geocoded address.
 */
package com.melbenex.rsa.th;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockMapActivity;
import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.utilities.ConstantsUtil;
import com.melbenex.rsa.th.utilities.FontManager;
import com.melbenex.rsa.th.utilities.HelperUtil;
import com.melbenex.rsa.th.utilities.MapViewExchanger;
import com.melbenex.rsa.th.utilities.ObjHolder;
import com.melbenex.rsa.th.utilities.SharedPreferencesUtil;
import com.sybevo.polaris.Annotation;
import com.sybevo.polaris.PolarisMapView;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MyLocationOverlay;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ProblemMapActivity extends SherlockMapActivity implements
		LocationListener {

	/**
	 * Log tag: the shared prefix followed by the simple class name.
	 */
	public static final String TAG = "[RSA_TH]"
			+ ProblemMapActivity.class.getSimpleName();

	private ViewGroup mapContainer;

	private PolarisMapView pMapView;
	private MapController mc;
	/**
	 * Reused for every pin placement and cleared first each time, so the map never shows more than
	 * one annotation.
	 */
	ArrayList<Annotation> annotations;
	private MyLocationOverlay pMyLocationOverlay;

	/**
	 * A null reqPoint means the user has not picked a point and the pin follows currentPoint.
	 * currentPoint is the latest fix from onLocationChanged, the overlay or the first-fix
	 * callback.
	 */
	private GeoPoint reqPoint, currentPoint;

	private TextView absTitle;
	private ImageView absBack;
	private View actionBarView;

	// GPS
	private AlertDialog alertLocationSetting;
	private LocationManager locationManager;

	/**
	 * Filled by setBestProvider and read by registerListener to decide which providers to
	 * subscribe to.
	 */
	private boolean isGPSOn;
	boolean isPassiveOn, isNetworkOn;

	/**
	 * Request code passed to requestPermissions.
	 */
	private int MY_PERMISSION_LOCATION = 1;

	private EditText txtNote;
	private Button btnNext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_problem_map);

		// Must be set before openGPSSetting, which reads it immediately.
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		initView();

		openGPSSetting();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Enables the overlay before the first-fix timer starts, because the timer and
		// moveReqPinToCurrentPoint read the overlay's location.
		pMyLocationOverlay.enableMyLocation();

		setBestProviderLocation();

		runOnFirstFixTimerTask();

	}

	@Override
	public void onPause() {
		super.onPause();

		if (handlerRunOnFirstFix != null)
			handlerRunOnFirstFix.removeCallbacks(updateMapRunnable);
		// Cancels the timer and task and nulls them along with the handler, so the next onResume
		// builds fresh ones.
		stopRunOnFirstFixTimerTask();

		// Stops callbacks to this listener while the activity is paused; onResume registers it
		// again.
		locationManager.removeUpdates(this);

		pMyLocationOverlay.disableMyLocation();
	}

	private void initView() {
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

		setActionBarTitle(getResources().getString(R.string.abs_problem_map));

		absBack = (ImageView) actionBarView.findViewById(R.id.absBack);
		// Tints the icon grey while the finger is down and clears the tint on any other action.
		// Returning false lets the click listener below still fire.
		absBack.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					absBack.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
				else
					absBack.setColorFilter(null);
				return false;

			}
		});

		absBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HelperUtil.hideKeyboard(ProblemMapActivity.this, v);
				onBackPressed();
			}
		});

		txtNote = (EditText) findViewById(R.id.txtNote);
		txtNote.setTypeface(FontManager
				.GET_TYPEFACE_UNIVERS_67_CONDENSED_BOLD(this));
		FontManager.setFontSizeInfomationBlanks(this, txtNote);

		btnNext = (Button) findViewById(R.id.btnNext);
		btnNext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Without a long-press choice, the current location is used as the problem point.
				if (reqPoint == null)
					reqPoint = currentPoint;

				if (reqPoint != null) {
					// GeoPoint stores microdegrees as ints, so dividing by 1E06 gives degrees. For
					// example, 13756331 becomes 13.756331, which is then stored as a string.
					ObjHolder.creatFileRequest
							.setLatitude(String.valueOf(reqPoint
									.getLatitudeE6() / 1E06));
					ObjHolder.creatFileRequest
							.setLongitude(String.valueOf(reqPoint
									.getLongitudeE6() / 1E06));
					ObjHolder.creatFileRequest.setNote(txtNote.getText()
							.toString());

					MapViewExchanger.reqProblemPoint = reqPoint;
					HelperUtil.hideKeyboard(ProblemMapActivity.this,
							txtNote);
					goToProblemSummaryFragment();
				} else {
					HelperUtil.hideKeyboard(ProblemMapActivity.this,
							txtNote);
					Toast.makeText(ProblemMapActivity.this,
							R.string.polaris__unable_to_locate_you,
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		initPolarisMapView();

	}

	/**
	 * Called from initView right after absTitle is looked up. The colour is the same in both
	 * branches; only the home title also drops any paint shader. The size is 16sp when the saved
	 * language is English and 25sp otherwise.
	 */
	public void setActionBarTitle(String title) {
		if (absTitle != null)
			absTitle.setText(title);

		if (title.equals(getResources().getString(R.string.abs_home))) {
			absTitle.getPaint().setShader(null);
			absTitle.setTextColor(getResources().getColor(R.color.home_title));
		} else {
			absTitle.setTextColor(getResources().getColor(R.color.home_title));
		}

		String selectedLanguage = SharedPreferencesUtil
				.getSelectedLanguage(this);
		int textSize;

		if (selectedLanguage.equals(ConstantsUtil.LANGUAGE_CODE.ENGLISH
				.toString())) {
			textSize = 16;
		} else {
			textSize = 25;
		}

		absTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		absTitle.setTypeface(FontManager
				.GET_TYPEFACE_UNIVERS_57_CONDENSED(this));

	}

	@SuppressWarnings("unchecked")
	private void initPolarisMapView() {
		mapContainer = (ViewGroup) findViewById(R.id.lvMap);

		// The map view lives in MapViewExchanger rather than in this activity. It is created only
		// when missing and otherwise reused, so it must be detached from any earlier parent:
		// Android throws IllegalStateException when adding a view that already has a parent.
		if (MapViewExchanger.pMapView == null) {
			MapViewExchanger.CreatePolarisMapView(this);
		}
		removePolarisMapViewInPreviousParent();
		pMapView = MapViewExchanger.pMapView;
		annotations = new ArrayList<Annotation>();

		try {

			mc = pMapView.getController();
			// set Zoom
			mc.setZoom(15);

			pMapView.setDisplayUserTrackingButton(true);
			pMapView.setUserTrackingButtonEnabled(true);
			pMapView.setClickable(true);
			pMyLocationOverlay = pMapView.getMyLocationOveray();

			// A long press makes the pressed point the request point and redraws the pin there; a
			// null point is ignored.
			pMapView.setOnMapViewLongClickListener(new PolarisMapView.OnMapViewLongClickListener() {
				@Override
				public void onLongClick(final PolarisMapView mapView,
						final GeoPoint geoPoint) {
					
					if (geoPoint != null) {
						double lat = geoPoint.getLatitudeE6()
								/ 1E06;
						double lon = geoPoint.getLongitudeE6()
								/ 1E06;
						reqPoint = geoPoint;
						setUpReqPinOverlay();
					}

				}
			});

			// Tapping the tracking button drops the user's choice, so setUpReqPinOverlay falls
			// back to the current location.
			pMapView.setOnUserTrackingAfterClickListener(new PolarisMapView.OnUserTrackingAfterClickListener() {
				@Override
				public void onAfterClick(GeoPoint geoPoint) {
					reqPoint = null;
					setUpReqPinOverlay();
				}
			});
			// Set Mapview to View Holder
			mapContainer.addView(pMapView);

		} catch (Exception ex) {
			// Any failure is only logged, so the map may be left partly configured and not added
			// to mapContainer.
			Log.e(TAG, "PolarisMapView Error", ex);

		}

	}

	/**
	 * Checks only the GPS provider. The dialog is built once, cached in alertLocationSetting and
	 * shown only when not already visible. It cannot be cancelled by touching outside it: Cancel
	 * just closes it, and OK opens the system location settings.
	 */
	private void openGPSSetting() {
		boolean isGPSOn = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);

		if (!isGPSOn) {
			Log.d(TAG, "GPS is not on!!!!");

			if (alertLocationSetting == null) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(
						this);
				builder.setMessage(R.string.dialog_gps_setting_desc)
						.setTitle(R.string.dialog_gps_setting_title)
						.setCancelable(false)
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int id) {
										dialog.cancel();
									}
								})
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int id) {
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

	private void setBestProviderLocation() {
		// Permissions are requested only on API 23+ when both coarse and fine location are denied;
		// holding either one is enough to register.
		if (Build.VERSION.SDK_INT >= 23
				&& checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] {
					Manifest.permission.ACCESS_COARSE_LOCATION,
					Manifest.permission.ACCESS_FINE_LOCATION },
					MY_PERMISSION_LOCATION);
		} else {

			locationManager = (LocationManager) this
					.getSystemService(Context.LOCATION_SERVICE);

			Criteria crit = new Criteria();
			// With enabledOnly set to true, getBestProvider returns null when no provider matches,
			// and then no listener is registered.
			crit.setAccuracy(Criteria.ACCURACY_COARSE);

			// Get the name of the best provider
			String provider = locationManager.getBestProvider(crit, true);

			if (provider != null) {
				// register location listener
				locationManager.requestLocationUpdates(provider, 0, 0, this);
			}
		}

	}

	/**
	 * Records which of the three providers are enabled and shows the same GPS dialog as
	 * openGPSSetting. It shares alertLocationSetting with that method, so only one instance
	 * exists. It then subscribes to each enabled provider.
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

			if (alertLocationSetting == null) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(
						this);
				builder.setMessage(R.string.dialog_gps_setting_desc)
						.setTitle(R.string.dialog_gps_setting_title)
						.setCancelable(false)
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int id) {
										dialog.cancel();
									}
								})
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int id) {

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

		registerListener();

	}

	private void registerListener() {

		// Same permission gate as setBestProviderLocation; when permission is held, one
		// registration is made per enabled provider flag.
		if (Build.VERSION.SDK_INT >= 23
				&& checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] {
					Manifest.permission.ACCESS_COARSE_LOCATION,
					Manifest.permission.ACCESS_FINE_LOCATION },
					MY_PERMISSION_LOCATION);
		} else {

			if (isGPSOn) {
				locationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 0, 0, this);
			}

			if (isNetworkOn) {
				locationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 0, 0, this);

			}

			if (isPassiveOn) {
				locationManager.requestLocationUpdates(
						LocationManager.PASSIVE_PROVIDER, 0, 0, this);

			}
		}

	}

	private void openLocationSettingMenu() {
		Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(myIntent);
	}

	/**
	 * Chooses the pin target: the user's point when one exists, otherwise the device location.
	 */
	private void setUpReqPinOverlay() {
		if (reqPoint == null) {
			moveReqPinToCurrentPoint();
		} else {
			moveReqPinToReqPoint();
		}
	}

	private void moveReqPinToCurrentPoint() {

		// Prefers the overlay's fix over the listener's currentPoint. If both are null, nothing is
		// drawn.
		if (pMyLocationOverlay.getMyLocation() != null)
			currentPoint = pMyLocationOverlay.getMyLocation();

		if (currentPoint != null) {
			Log.i(TAG,
					"Add requset problem at point : ["
							+ currentPoint.getLatitudeE6() + ","
							+ currentPoint.getLongitudeE6() + "]");

			annotations.clear();
			String address = getAddressFromGeoPoint(currentPoint);
			Annotation reqAnnotation = new Annotation(currentPoint, address);
			annotations.add(reqAnnotation);
			pMapView.setAnnotations(annotations,
					R.drawable.map_pin_holed_blue);

			mc.animateTo(currentPoint);

			pMapView.invalidate();
		}

	}

	/**
	 * Reverse-geocodes with the device locale and asks for at most one result. All address lines
	 * of that result are joined, each followed by a newline, so lines "A" and "B" give "A\nB\n".
	 * No result or any exception (for example, no network) yields an empty string. getFromLocation
	 * blocks, and every caller here runs on the UI thread.
	 */
	private String getAddressFromGeoPoint(GeoPoint geoPoint) {

		String address = "";

		try {
			Geocoder geocoder;
			List<Address> addresses;
			geocoder = new Geocoder(this, Locale.getDefault());

			addresses = geocoder.getFromLocation(geoPoint
					.getLatitudeE6() / 1E06,
					geoPoint.getLongitudeE6()
							/ 1E06, 1); // Here 1 represents max location
										// results to return
			if (addresses.size() > 0) {
				for (int i = 0; i <= addresses.get(0).getMaxAddressLineIndex(); i++){
					address += addresses.get(0).getAddressLine(i) + "\n";
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

		return address;
	}

	/**
	 * Mirrors moveReqPinToCurrentPoint but pins and centres on reqPoint; it does nothing while
	 * reqPoint is null.
	 */
	public void moveReqPinToReqPoint() {
		Log.d(TAG, "In:addReqProblemPoint");

		if (reqPoint != null) {
			Log.i(TAG,
					"Add requset problem at point : ["
							+ reqPoint.getLatitudeE6() + ","
							+ reqPoint.getLongitudeE6() + "]");

			annotations.clear();
			String address = getAddressFromGeoPoint(reqPoint);
			Annotation reqAnnotation = new Annotation(reqPoint, address);
			annotations.add(reqAnnotation);

			pMapView.setAnnotations(annotations,
					R.drawable.map_pin_holed_blue);

			mc.animateTo(reqPoint);
			pMapView.invalidate();
		}

	}

	private void removePolarisMapViewInPreviousParent() {

		ViewGroup parent = (ViewGroup) MapViewExchanger.pMapView.getParent();

		if (parent != null) {
			parent.removeView(MapViewExchanger.pMapView);
		}
	}

	/**
	 * Created in runOnFirstFixTimerTask on the UI thread, so the runnables the timer posts to it
	 * run on the UI thread.
	 */
	private Handler handlerRunOnFirstFix;
	private Timer timerRunOnFirstFix;
	private TimerTask timerTaskRunOnFirstFix;

	/**
	 * Number of one-second ticks since the timer started; it caps how long the pin waits for a
	 * fix.
	 */
	private int timerTaskRunOnFirstFixCount;

	private Runnable updateMapRunnable;

	private void runOnFirstFixTimerTask() {
		try {

			// When the overlay gets its first fix, it copies that fix into currentPoint. The timer
			// below picks up the change.
			pMyLocationOverlay.runOnFirstFix(new Runnable() {
				@Override
				public void run() {
					if (pMyLocationOverlay.getMyLocation() != null)
						currentPoint = pMyLocationOverlay.getMyLocation();
				}
			});

			// Reset on every start so each resume gets a full wait.
			timerTaskRunOnFirstFixCount = 0;

			if (timerRunOnFirstFix == null)
				timerRunOnFirstFix = new Timer();

			if (handlerRunOnFirstFix == null)
				handlerRunOnFirstFix = new Handler();

			// A TimerTask can be scheduled only once, so stopRunOnFirstFixTimerTask nulls it and a
			// new one is built on the next start.
			if (timerTaskRunOnFirstFix == null)
				timerTaskRunOnFirstFix = new TimerTask() {
					@Override
					public void run() {
						// Copied to a local because stopRunOnFirstFixTimerTask may null the field
						// from the UI thread while this runs on the timer thread. A null handler
						// means the timer was stopped.
						Handler handler = handlerRunOnFirstFix;
						if (handler == null) {
							return;
						}
						handler.post(new Runnable() {
							@Override
							public void run() {
								// Ticks arrive at 0, 1, 2... seconds. The pin is placed on the
								// first tick that finds currentPoint set. Otherwise, on the sixth
								// tick (about five seconds) the pin placement runs anyway and the
								// timer stops, even if no location exists yet.
								if (++timerTaskRunOnFirstFixCount > 5) {
									// timer running on First fix counter > 5
									// force to do job and reset timer;

									setUpReqPinOverlay();
									stopRunOnFirstFixTimerTask();
								} else {
									// if current location already, do job and
									// reset timer
									if (currentPoint != null) {
										setUpReqPinOverlay();
										stopRunOnFirstFixTimerTask();
									}
								}

							}
						});
					}
				};

			// No initial delay, then one tick per 1000 ms.
			timerRunOnFirstFix.schedule(timerTaskRunOnFirstFix, 0, 1000);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drops pending posts, cancels the timer and task, and nulls all three so a later start
	 * rebuilds them. It is public, and it is also called from the posted runnables once the pin is
	 * placed.
	 */
	public void stopRunOnFirstFixTimerTask() {
		try {

			if (handlerRunOnFirstFix != null) {
				handlerRunOnFirstFix.removeCallbacksAndMessages(null);
				handlerRunOnFirstFix = null;
			}

			if (timerRunOnFirstFix != null) {
				timerRunOnFirstFix.cancel();
				timerRunOnFirstFix = null;
			}

			if (timerTaskRunOnFirstFix != null) {
				timerTaskRunOnFirstFix.cancel();
				timerTaskRunOnFirstFix = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Because the map view is held in MapViewExchanger beyond this activity, its listeners are
	 * cleared so it keeps no callback capturing this activity. Its interaction, overlays, child
	 * views and annotations are reset as well.
	 */
	private void clearStateOfMapView() {
		pMapView.setOnRegionChangedListenerListener(null);
		pMapView.setOnAnnotationSelectionChangedListener(null);
		pMapView.setOnMapViewLongClickListener(null);
		pMapView.setOnUserTrackingAfterClickListener(null);

		pMapView.setClickable(false);
		pMapView.setDisplayUserTrackingButton(false);
		pMapView.setUserTrackingButtonEnabled(false);

		pMapView.removeAllOverlays();
		pMapView.removeAllViews();
		pMapView.setAnnotations(new ArrayList<Annotation>(),
				R.drawable.map_pin_holed_blue_alt);
		pMapView.invalidate();

	}

	@Override
	public void onLocationChanged(Location location) {

		if (location != null) {
			double lat = location.getLatitude();
			double lng = location.getLongitude();

			// Degrees times 1E06, truncated to int microdegrees; 13.7563309 becomes 13756330.
			currentPoint = new GeoPoint((int) (lat * 1E06),
					(int) (lng * 1E06));

			// Feeds listener fixes to the overlay so its getMyLocation also reflects them.
			if (pMyLocationOverlay != null)
				pMyLocationOverlay.onLocationChanged(location);

			Log.d(TAG,
					"onLocationChanged " + "lat:" + String.valueOf(lat)
							+ " lng:" + String.valueOf(lng));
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
	 * Required by the map activity base class; this screen shows no route.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	private void goToProblemSummaryFragment() {
		// Records 1 through saveProblemMap, then closes this activity.
		SharedPreferencesUtil.saveProblemMap(this, 1);
		finish();
	}

	@Override
    public void onDestroy() {
		// Resets the map view before super.onDestroy, and dismisses a visible GPS dialog so its
		// window does not outlive the activity.
		clearStateOfMapView();
		if (alertLocationSetting != null && alertLocationSetting.isShowing())
			alertLocationSetting.dismiss();

		super.onDestroy();
    }
}
