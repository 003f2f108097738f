/*
 * Lets the user choose where a problem is on a map, add a note, and pass both on to the summary
 * screen. onCreateView inflates the layout and borrows the map view held by MapViewExchanger,
 * detaching it from any earlier parent first. It also asks the user to turn on GPS when it is off.
 * onResume starts location updates and a one-second timer that waits for a fix and then draws a
 * single pin, either at the long-pressed point (reqPoint) or at the current fix (currentPoint).
 * The Next button writes the chosen point and note into ObjHolder.creatFileRequest and
 * MapViewExchanger. onPause stops updates and the timer, and onDestroyView strips this fragment's
 * listeners and pins from the shared map.
 */
package com.melbenex.rsa.th.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.melbenex.rsa.th.MainActivity;
import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.utilities.FontManager;
import com.melbenex.rsa.th.utilities.HelperUtil;
import com.melbenex.rsa.th.utilities.MapViewExchanger;
import com.melbenex.rsa.th.utilities.ObjHolder;
import com.sybevo.polaris.Annotation;
import com.sybevo.polaris.PolarisMapView;
import com.sybevo.polaris.PolarisMapView.OnMapViewLongClickListener;
import com.sybevo.polaris.PolarisMapView.OnUserTrackingAfterClickListener;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MyLocationOverlay;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ProblemMapFragment extends SherlockFragment implements
		LocationListener {

	/**
	 * Log tag: the fixed prefix followed by the simple class name.
	 */
	public static final String TAG = "[" + "RSA_TH" + "]"
			+ ProblemMapFragment.class.getSimpleName();
	private View rootView;
	private Button btnNext;
	private PolarisMapView pMapView;
	private ViewGroup mapContainer;
	private LocationManager locationManager;
	private AlertDialog alertLocationSetting;
	private MapController mc;
	/**
	 * Holds at most one pin, because every redraw clears the list before adding.
	 */
	ArrayList<Annotation> annotations;
	/**
	 * A null reqPoint means the user has not long-pressed, so the pin follows currentPoint, the
	 * last fix from the overlay or this listener.
	 */
	private GeoPoint reqPoint, currentPoint;
	private MainActivity mainAct;
	private MyLocationOverlay pMyLocationOverlay;
	/**
	 * Filled only by setBestProvider and read by registerListener to pick which providers to
	 * subscribe to.
	 */
	boolean isGPSOn, isNetworkOn, isPassiveOn;
	private EditText txtNote;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_problem_map, container,
				false);

		mainAct = (MainActivity) getActivity();
		locationManager = (LocationManager) getActivity().getSystemService(
				Context.LOCATION_SERVICE);

		// Must run after rootView and locationManager are set, because initView looks up views and
		// openGPSSetting queries the provider state.
		initView();
		openGPSSetting();

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// pMyLocationOverlay comes from the shared map in initPolarisMapView, which runs during
		// onCreateView before the first resume.
		pMyLocationOverlay.enableMyLocation();
		setBestProviderLocation();

		runOnFirstFixTimerTask();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (handlerRunOnFirstFix != null)
			handlerRunOnFirstFix.removeCallbacks(updateMapRunnable);
		// Stops the tick timer before removing location updates, so no queued tick redraws the pin
		// after pause.
		stopRunOnFirstFixTimerTask();

		// Matches requestLocationUpdates in setBestProviderLocation; every provider registered
		// with this listener is removed in one call.
		locationManager.removeUpdates(this);
		pMyLocationOverlay.disableMyLocation();
	}

	/* Init Widget */
	private void initView() {
		txtNote = (EditText) rootView.findViewById(R.id.txtNote);
		txtNote.setTypeface(FontManager
				.GET_TYPEFACE_UNIVERS_67_CONDENSED_BOLD(getActivity()));
		FontManager.setFontSizeInfomationBlanks(getActivity(), txtNote);
		btnNext = (Button) rootView.findViewById(R.id.btnNext);
		btnNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Without a long-pressed point, the current fix is used and kept in reqPoint, so
				// later clicks reuse it.
				if (reqPoint == null) {
					reqPoint = currentPoint;
				}
				if (reqPoint != null) {
					// GeoPoint stores microdegrees as ints, so dividing by 1E6 gives degrees; for
					// example 13756300 becomes 13.7563.
					ObjHolder.creatFileRequest.setLatitude(String
							.valueOf(reqPoint.getLatitudeE6() / 1E6));
					ObjHolder.creatFileRequest.setLongitude(String
							.valueOf(reqPoint.getLongitudeE6() / 1E6));
					ObjHolder.creatFileRequest.setNote(txtNote.getText()
							.toString());

					MapViewExchanger.reqProblemPoint = reqPoint;
					HelperUtil.hideKeyboard(getActivity(), txtNote);
					goToProblemSummaryFragment();
				} else {
					HelperUtil.hideKeyboard(getActivity(), txtNote);
					Toast.makeText(getActivity(),
							R.string.polaris__unable_to_locate_you, Toast.LENGTH_SHORT).show();
				}
			}
		});

		initActionBar();
		initPolarisMapView();
	}

	/* Init Action Bar */
	private void initActionBar() {
		MainActivity mainActivity = (MainActivity) getActivity();
		mainActivity.setActionBarTitle(getActivity().getResources().getString(R.string.abs_problem_map));
		mainActivity.setDisplayAbsBackButton(true);
	}

	/* Init Polaris Map View */
	private void initPolarisMapView() {
		mapContainer = (ViewGroup) rootView.findViewById(R.id.lvMap);
		// The map view is created once and reused across fragments; a View can have only one
		// parent, so it is detached before addView, which would otherwise throw
		// IllegalStateException.
		if (MapViewExchanger.pMapView == null) {
			MapViewExchanger.CreatePolarisMapView(getActivity());
		}
		removePolarisMapViewInPreviousParent();
		pMapView = MapViewExchanger.pMapView;

		annotations = new ArrayList<Annotation>();

		try {
			mc = pMapView.getController();
			mc.setZoom(15);

			pMapView.setDisplayUserTrackingButton(true);
			pMapView.setUserTrackingButtonEnabled(true);
			pMapView.setClickable(true);

			pMyLocationOverlay = pMapView.getMyLocationOveray();

			// A long press replaces any earlier choice and redraws the single pin at the pressed
			// point.
			pMapView.setOnMapViewLongClickListener(new OnMapViewLongClickListener() {

				public void onLongClick(PolarisMapView mapView, GeoPoint geoPoint) {
					if (geoPoint != null) {
						double lat = geoPoint.getLatitudeE6() / 1E6;
						double lng = geoPoint.getLongitudeE6() / 1E6;
						reqPoint = geoPoint;
						setUpReqPinOverlay();
					}
				}
			});

			// Tapping the tracking button drops the manual choice, so the pin falls back to the
			// current location.
			pMapView.setOnUserTrackingAfterClickListener(new OnUserTrackingAfterClickListener() {

				public void onAfterClick(GeoPoint currentLocation) {
					reqPoint = null;
					setUpReqPinOverlay();
				}
			});

			// Sits inside the try, so if any earlier map call throws, the map is never added and
			// only a log entry remains.
			mapContainer.addView(pMapView);
		} catch (Exception ex) {
			Log.e(TAG, "PolarisMapView Error", ex);
		}

	}

	private void openGPSSetting() {
		boolean isGPSOn = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);

		// Only the GPS provider is checked; the dialog is built once per fragment instance and is
		// not cancelable, so the user must press one of the buttons.
		if (!isGPSOn) {
			Log.d(TAG, "GPS is not on!!!!");
			if (alertLocationSetting == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setMessage(R.string.dialog_gps_setting_desc)
						.setTitle(R.string.dialog_gps_setting_title)
						.setCancelable(false)
						.setNegativeButton(R.string.cancel,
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
										// After the settings screen closes, onResume runs again
										// and re-requests location updates, picking up the new
										// provider state.
										openLocationSettingMenu();
										dialog.dismiss();
									}
								});
				alertLocationSetting = builder.create();
			}

			if (!alertLocationSetting.isShowing())
				alertLocationSetting.show();
		}

	}

	private void setBestProviderLocation() {
		locationManager = (LocationManager) getActivity().getSystemService(
				Context.LOCATION_SERVICE);

		// With enabledOnly set to true, getBestProvider returns null when no provider is enabled,
		// and then nothing is requested.
		Criteria crit = new Criteria();
		crit.setAccuracy(Criteria.ACCURACY_COARSE);
		String bestProviderLocation = locationManager.getBestProvider(crit,
				true);
		if (bestProviderLocation != null) {
			// Permission is requested only when both coarse and fine are denied; a minTime and
			// minDistance of 0 ask for every update the provider produces.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

					&& mainAct.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) !=
					PackageManager.PERMISSION_GRANTED

					&& mainAct.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) !=
					PackageManager.PERMISSION_GRANTED) {

				mainAct.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION
						, Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSION_LOCATION);

			} else {
				locationManager.requestLocationUpdates(bestProviderLocation, 0,0, this);
			}
		}
		
		
	}

	private void setBestProvider() {
		// Records the enabled state of all three providers, prompts like openGPSSetting when GPS
		// is off, then subscribes through registerListener.
		isGPSOn = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		isPassiveOn = locationManager
				.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
		isNetworkOn = locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		if (!isGPSOn) {
			Log.d(TAG, "GPS is not on!!!!");
			if (alertLocationSetting == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setMessage(R.string.dialog_gps_setting_desc)
						.setTitle(R.string.dialog_gps_setting_title)
						.setCancelable(false)
						.setNegativeButton(R.string.cancel,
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
										openLocationSettingMenu();
										dialog.dismiss();
									}
								});
				alertLocationSetting = builder.create();
			}

			if (!alertLocationSetting.isShowing())
				alertLocationSetting.show();
		}

		registerListener();
	}

	private void registerListener() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
				mainAct.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) !=
						PackageManager.PERMISSION_GRANTED &&
				mainAct.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) !=
						PackageManager.PERMISSION_GRANTED) {

			mainAct.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION
					, Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSION_LOCATION);
		} else {
			// The same listener is registered with each enabled provider, so whichever provider
			// reports last overwrites currentPoint.
			if (isGPSOn)
				locationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 0, 0, this);
			if (isNetworkOn)
				locationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 0, 0, this);
			if (isPassiveOn)
				locationManager.requestLocationUpdates(
						LocationManager.PASSIVE_PROVIDER, 0, 0, this);
		}
	}

	private void openLocationSettingMenu() {
		Intent myIntent = new Intent(
				Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(myIntent);
	}

	private void setUpReqPinOverlay() {
		if (reqPoint == null) {
			moveReqPinToCurrentPoint();
		} else {
			moveReqPinToReqPoint();
		}
	}

	private void moveReqPinToCurrentPoint() {
		// Prefers the overlay's fix and otherwise keeps the previous currentPoint; when both are
		// null, nothing is drawn.
		if (pMyLocationOverlay.getMyLocation() != null) {
			currentPoint = pMyLocationOverlay.getMyLocation();
		}
		if (currentPoint != null) {
			Log.i(TAG, "Add requset problem at point : ["
					+ currentPoint.getLatitudeE6() + ","
					+ currentPoint.getLongitudeE6() + "]");

			annotations.clear();
			// The reverse-geocoded address becomes the pin's text and may be an empty string.
			String address = getAddressFromGeoPoint(currentPoint);
			Annotation reqAnnotation = new Annotation(currentPoint, address);
			annotations.add(reqAnnotation);
			pMapView.setAnnotations(annotations, R.drawable.map_pin_holed_blue);
			mc.animateTo(currentPoint);
			pMapView.invalidate();
		}
	}

	private String getAddressFromGeoPoint(GeoPoint point) {
		String result = "";

		try {
			Geocoder geoCoder = new Geocoder(getActivity(), Locale.getDefault());
			List<Address> addresses = geoCoder.getFromLocation(point
					.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6, 1);
			if (addresses.size() > 0) {
				for (int i = 0; i <= addresses.get(0).getMaxAddressLineIndex(); i++)
					result += addresses.get(0).getAddressLine(i) + "\n";
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

		return result;
	}

	/**
	 * Mirrors moveReqPinToCurrentPoint for the user's point and does nothing while reqPoint is
	 * null.
	 */
	public void moveReqPinToReqPoint() {
		Log.d(TAG, "In:addReqProblemPoint");
		if (reqPoint != null) {
			Log.i(TAG, "Add requset problem at point : ["
					+ reqPoint.getLatitudeE6() + ","
					+ reqPoint.getLongitudeE6() + "]");
			annotations.clear();
			String address = getAddressFromGeoPoint(reqPoint);
			Annotation reqAnnotation = new Annotation(reqPoint, address);
			annotations.add(reqAnnotation);
			pMapView.setAnnotations(annotations, R.drawable.map_pin_holed_blue);
			mc.animateTo(reqPoint);
			pMapView.invalidate();
		}
	}

	private void removePolarisMapViewInPreviousParent() {
		// Precondition: MapViewExchanger.pMapView is non-null, which initPolarisMapView ensures
		// just before calling this.
		ViewGroup parent = (ViewGroup) MapViewExchanger.pMapView.getParent();
		if (parent != null) {
			parent.removeView(MapViewExchanger.pMapView);
		}
	}

	/**
	 * The Handler is created on the main thread in onResume, so runnables the timer thread posts
	 * through it update the map on the UI thread.
	 */
	private Handler handlerRunOnFirstFix;
	private int timerTaskRunOnFirstFixCount;
	private Timer timerRunOnFirstFix;
	private TimerTask timerTaskRunOnFirstFix;
	private Runnable updateMapRunnable;

	private void runOnFirstFixTimerTask() {
		try {
			// Records the overlay's first fix into currentPoint; the timer ticks below check for
			// it.
			pMyLocationOverlay.runOnFirstFix(new Runnable() {
				public void run() {
					if (pMyLocationOverlay.getMyLocation() != null) {
						currentPoint = pMyLocationOverlay.getMyLocation();
					}
				}
			});

			// Reset on every resume, so each resume waits the full number of ticks again.
			timerTaskRunOnFirstFixCount = 0;

			if (timerRunOnFirstFix == null)
				timerRunOnFirstFix = new Timer();

			if (handlerRunOnFirstFix == null)
				handlerRunOnFirstFix = new Handler();

			// stopRunOnFirstFixTimerTask nulls the timer and task, so each resume builds new ones;
			// a cancelled Timer or TimerTask cannot be scheduled again.
			if (timerTaskRunOnFirstFix == null)
				timerTaskRunOnFirstFix = new TimerTask() {
					public void run() {
						// Copies the field into a local because the main thread may null it
						// between the check and the post.
						Handler handler = handlerRunOnFirstFix;
						if (handler == null) {
							return;
						}
						handler.post(new Runnable() {
							public void run() {
								timerTaskRunOnFirstFixCount++;

								// Stop waiting for a location fix after a few ticks
								if (timerTaskRunOnFirstFixCount > 5) {
									setUpReqPinOverlay();
									stopRunOnFirstFixTimerTask();
								} else if (currentPoint != null) {
									setUpReqPinOverlay();
									stopRunOnFirstFixTimerTask();
								}
							}
						});
					}
				};
			timerRunOnFirstFix.schedule(timerTaskRunOnFirstFix, 0, 1000);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Clearing the handler first drops ticks that are already posted; nulling each field makes
	 * repeated calls harmless and lets the next resume start over.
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
	 * The map view outlives this fragment, so the listeners that reference it are removed and the
	 * map is reset to no pins before another screen borrows it.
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

	public void onLocationChanged(Location location) {
		if (location != null) {
			double lat = location.getLatitude();
			double lng = location.getLongitude();
			// Converts degrees to microdegrees with truncation; for example 13.75634219 becomes
			// 13756342.
			currentPoint = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
			
			// Forwards the fix so the overlay's getMyLocation, which moveReqPinToCurrentPoint
			// reads, reflects it too.
			if (pMyLocationOverlay != null)
				pMyLocationOverlay.onLocationChanged(location);

			Log.d(TAG, "onLocationChanged lat:" + String.valueOf(lat)
					+ " lng:" + String.valueOf(lng));
		}
	}

	/**
	 * Required by LocationListener; enabling or disabling a provider is not acted on here.
	 */
	public void onProviderDisabled(String provider) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * Redirect user to the problem summary fragment.
	 */
	private void goToProblemSummaryFragment() {
		FragmentTransaction ft = getActivity()
				.getSupportFragmentManager().beginTransaction();
		// Added to the back stack so Back returns here; onCreateView then runs again and
		// reattaches the shared map.
		ft.replace(R.id.frameContent, new ProblemSummaryFragment(),
				ProblemSummaryFragment.TAG);
		ft.addToBackStack(ProblemSummaryFragment.TAG);
		ft.commit();
	}

	@Override
	public void onDestroyView() {
		// Resets the shared map, and dismisses a showing dialog so it does not outlive its window.
		clearStateOfMapView();
		if (alertLocationSetting != null && alertLocationSetting.isShowing())
			alertLocationSetting.dismiss();
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Request code passed with every permission request from this fragment.
	 */
	private int MY_PERMISSION_LOCATION = 1;
}
