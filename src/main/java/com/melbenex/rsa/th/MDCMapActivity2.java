/*
 * Tracks an assigned roadside provider on a map. It shows the incident point read from the local
 * database, the device's own location and the provider's position fetched from a server. On resume
 * a one-second timer waits for the first device location, or gives up after six ticks, and then
 * starts a 20-second polling timer. Each poll runs a background task whose status code decides
 * whether to redraw the markers and detail panel, fetch a replacement provider, or clear the job
 * and close. Message and provider state live in static ObjHolder fields, which the background
 * tasks read and replace; a push broadcast restarts polling at once, and onStop cancels both
 * timers, both tasks, location updates and the receiver.
 */
package com.melbenex.rsa.th;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.melbenex.rsa.th.db.DBController;
import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.utilities.FontManager;
import com.melbenex.rsa.th.utilities.HelperUtil;
import com.melbenex.rsa.th.utilities.MDCServConnector;
import com.melbenex.rsa.th.utilities.ObjHolder;
import com.melbenex.rsa.th.utilities.SharedPreferencesUtil;
import com.melbenex.rsa.th.vo.CreateFileLogVO;
import com.melbenex.rsa.th.vo.ProviderVO;
import com.melbenex.rsa.th.utilities.ConstantsUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class MDCMapActivity2 extends SherlockFragmentActivity implements OnMapReadyCallback, LocationListener {
	public static final String TAG = "[RSA_TH]" + MDCMapActivity2.class.getSimpleName();

	/**
	 * Intent action for push-message broadcasts; the receiver below listens for it only between
	 * onStart and onStop.
	 */
	public static final String BROADCAST_PUSH_MESSAGE_ACTION = "BROADCAST_PUSH_MESSAGE_ACTION";

	private Dialog dialogGuideline;
	private Dialog dialogTowingCompleted;
	private GoogleMap gmap;
	/**
	 * Set once the first location update has animated the camera, so later updates change
	 * currentPoint without moving the camera again; it is never reset during the activity's
	 * lifetime.
	 */
	private boolean isMoveCamera = false;
	/**
	 * Latest device position from onLocationChanged; the RunOnFirstFix timer waits for it to
	 * become non-null before starting provider polling.
	 */
	private LatLng currentPoint;
	/**
	 * Loaded once in onCreate; null when the latest file log doesn't match the latest message or
	 * lacks coordinates, and then no incident marker is drawn.
	 */
	private LatLng incidentPoint;
	/**
	 * Last provider position from a successful poll; it stays set across later polls that return
	 * no location, so E503 and E506 can still redraw it.
	 */
	private LatLng providerPoint;
	private Marker markerPinIncident;
	private Marker markerPinProvider;

	/* Init variable to check location service is on */
	private AlertDialog alertLocationSetting;
	private LocationManager locationManager;
	private String bestProviderLocation;

	private Timer timerRunOnFirstFix;
	private TimerTask timerTaskRunOnFirstFix;
	private Handler handlerRunOnFirstFix;
	/**
	 * Ticks of the RunOnFirstFix timer since the last onResume; read and incremented only on the
	 * main thread through handlerRunOnFirstFix.
	 */
	private int timerTaskRunOnFirstFixCount;

	private LinearLayout viewDetail;
	/**
	 * Heights measured when the detail panel starts to slide in; hideViewDetail reuses them to
	 * restore the map's height.
	 */
	private int intViewMapFullHeight;
	private int intViewDetailHeight;
	/**
	 * Y position of the last ACTION_DOWN on the detail panel, compared with the ACTION_UP position
	 * to detect the swipe direction.
	 */
	private float startY;

	private TextView lblProviderName;
	private TextView lblCompany;
	private TextView lblType;
	private TextView tvProviderName;
	private TextView tvCompany;
	private TextView tvType;
	private TextView tvLastUpdate;
	private Button btnCall;

	private Timer timerGetProviderLoc;
	private TimerTask timerTaskGetProviderLoc;
	private Handler handlerGetProviderLoc;

	private SupportMapFragment mapFragment;

	/**
	 * In-flight background tasks, kept so a new run or onStop can cancel the previous one.
	 */
	AsyncTask<Void, Void, String> getProviderLocationFromMDCServTask;
	AsyncTask<Void, Void, String> getNewProviderFromMDCServTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mdc_map2);

		mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		// The map arrives later in onMapReady; until then gmap is null, and map calls made before
		// that fail inside their try blocks.
		mapFragment.getMapAsync(this);

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		incidentPoint = getIncidentPointFromDB();

		initView();

		// Checks only the GPS provider; if it is off, a dialog offers to open the system location
		// settings.
		openGPSSetting();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with unregisterReceiver in onStop, so push messages restart polling only while
		// the activity is visible.
		registerReceiver(pushMessageReceiver, new IntentFilter(BROADCAST_PUSH_MESSAGE_ACTION));
	}

	private BroadcastReceiver pushMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Stopping first discards the old timer, task and handler, so the restart builds fresh
			// ones and fetches immediately because the new timer's first run has zero delay.
			stopGetProviderLocationTimerTask();
			getProviderLocationTimerTask();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();

		// Location updates are requested again on every resume because onStop removes them.
		setBestProviderLocation();
		// Restarts the wait for a first location with its tick count reset to zero.
		runOnFirstFixTimerTask();

		ShowDialogGuideline();
	}

	@Override
	protected void onStop() {
		// Timers are stopped before the tasks are cancelled so no tick can start a new task after
		// the cancellation.
		stopRunOnFirstFixTimerTask();
		stopGetProviderLocationTimerTask();
		canclegGetProviderLocationFromMDCServTask();
		canclegGetNewProviderFromMDCServTask();
		// Updates were requested in setBestProviderLocation with this activity as listener;
		// removing them stops onLocationChanged calls while the activity is stopped.
		locationManager.removeUpdates(this);

		unregisterReceiver(pushMessageReceiver);

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Dismissing a dialog that is still showing before the window goes away avoids a
		// leaked-window error.
		if (alertLocationSetting != null && alertLocationSetting.isShowing())
			alertLocationSetting.dismiss();
		super.onDestroy();

	}

	private void initView() {
		initActionBar();

		viewDetail = (LinearLayout) findViewById(R.id.viewDetail);
		// A release above the press point keeps the panel shown; any other release, including a
		// plain tap where both positions are equal, slides it out.
		viewDetail.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startY = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					float endY = event.getY();
					if (endY < startY) {
						viewDetail.setVisibility(View.VISIBLE);
					} else {
						hideViewDetail();
					}
					break;
				default:
					break;
				}

				// Returning true consumes the gesture, which is needed for the ACTION_UP to arrive
				// after the ACTION_DOWN.
				return true;
			}
		});

		lblProviderName = (TextView) findViewById(R.id.lblProviderName);
		lblCompany = (TextView) findViewById(R.id.lblCompany);
		lblType = (TextView) findViewById(R.id.lblType);
		tvProviderName = (TextView) findViewById(R.id.tvProviderName);
		tvCompany = (TextView) findViewById(R.id.tvCompany);
		tvType = (TextView) findViewById(R.id.tvType);
		tvLastUpdate = (TextView) findViewById(R.id.tvLastUpdate);
		btnCall = (Button) findViewById(R.id.btnCall);
		btnCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks the user to confirm before dialling a fixed number.
				HelperUtil.confirmCall(MDCMapActivity2.this, "02-555-0100");
			}
		});

		initFont();
	}

	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		// Only the custom view is displayed, so the title and back image come from abs_layout.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.abs_layout);
		View actionBarView = actionBar.getCustomView();

		TextView txtABSTitle = (TextView) actionBarView.findViewById(R.id.absTitle);
		txtABSTitle.setText("");
		ImageView imgABSBackButton = (ImageView) actionBarView.findViewById(R.id.absBack);
		imgABSBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The custom back image triggers the same handling as the system back key.
				onBackPressed();
			}
		});
	}

	private void initFont() {
		// Labels and the call button get the bold condensed typeface, values the regular one;
		// below, every label and value then gets the same banner text size.
		lblProviderName.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_67_CONDENSED_BOLD(this));
		lblCompany.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_67_CONDENSED_BOLD(this));
		lblType.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_67_CONDENSED_BOLD(this));

		tvProviderName.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_57_CONDENSED(this));
		tvCompany.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_57_CONDENSED(this));
		tvType.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_57_CONDENSED(this));
		tvLastUpdate.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_57_CONDENSED(this));

		btnCall.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_67_CONDENSED_BOLD(this));

		FontManager.setMDCTextBannerFontSizeButton(this, lblProviderName);
		FontManager.setMDCTextBannerFontSizeButton(this, lblCompany);
		FontManager.setMDCTextBannerFontSizeButton(this, lblType);
		FontManager.setMDCTextBannerFontSizeButton(this, tvProviderName);
		FontManager.setMDCTextBannerFontSizeButton(this, tvCompany);
		FontManager.setMDCTextBannerFontSizeButton(this, tvType);
		FontManager.setMDCTextBannerFontSizeButton(this, tvLastUpdate);
	}

	/* BEGIN: Start Timer TimerTaskRunOnFirstFix */
	private void runOnFirstFixTimerTask() {
		try {
			// The count restarts on every resume, so the six-tick fallback is measured from this
			// call.
			timerTaskRunOnFirstFixCount = 0;
			if (timerRunOnFirstFix == null) {
				timerRunOnFirstFix = new Timer();
			}
			if (handlerRunOnFirstFix == null) {
				handlerRunOnFirstFix = new Handler();
			}
			if (timerTaskRunOnFirstFix == null) {
				// The TimerTask runs on the Timer's own thread, so it only posts to a handler
				// created here on the main thread; the check of currentPoint and the start of
				// polling then run on the main thread.
				timerTaskRunOnFirstFix = new TimerTask() {
					@Override
					public void run() {
						Handler handler = handlerRunOnFirstFix;
						// Null after stopRunOnFirstFixTimerTask, so a tick already under way on
						// the timer thread does nothing.
						if (handler == null) {
							return;
						}
						handler.post(new Runnable() {
							@Override
							public void run() {
								// With zero delay and a one-second period, ticks fire at 0 to 5
								// seconds; the sixth tick makes the count 6 and starts polling
								// even without a device location.
								if (++timerTaskRunOnFirstFixCount > 5) {
									// Stop waiting for a location fix and start polling the provider location
									getProviderLocationTimerTask();
									stopRunOnFirstFixTimerTask();
								} else if (currentPoint != null) {
									// Current point is known, start polling the provider location
									getProviderLocationTimerTask();
									stopRunOnFirstFixTimerTask();
								}
							}
						});
					}
				};
			}
			// First tick runs at once, then every 1000 ms until stopped.
			timerRunOnFirstFix.schedule(timerTaskRunOnFirstFix, 0, 1000);
		} catch (Exception e) {
			Log.e(TAG, "Error in runOnFirstFixTimerTask()", e);
		}
	}

	public void stopRunOnFirstFixTimerTask() {
		if (handlerRunOnFirstFix != null) {
			// Clearing the queue drops any tick already posted, so a late tick cannot start
			// polling a second time.
			handlerRunOnFirstFix.removeCallbacksAndMessages(null);
			handlerRunOnFirstFix = null;
		}
		if (timerRunOnFirstFix != null) {
			// A cancelled Timer cannot schedule again, so the fields are nulled and the next start
			// creates new objects.
			timerRunOnFirstFix.cancel();
			timerRunOnFirstFix = null;
		}
		if (timerTaskRunOnFirstFix != null) {
			timerTaskRunOnFirstFix.cancel();
			timerTaskRunOnFirstFix = null;
		}
	}
	/* END: Start Timer TimerTaskRunOnFirstFix */

	private void getProviderLocationTimerTask() {
		try {
			// Each piece is created only when missing; after stopGetProviderLocationTimerTask all
			// three are null, so a restart gets a fresh timer whose first run is immediate.
			if (timerGetProviderLoc == null) {
				timerGetProviderLoc = new Timer();
			}
			if (handlerGetProviderLoc == null) {
				handlerGetProviderLoc = new Handler();
			}
			if (timerTaskGetProviderLoc == null) {
				timerTaskGetProviderLoc = new TimerTask() {
					@Override
					public void run() {
						// Same guard as the RunOnFirstFix timer: once polling stops the handler is
						// null and the tick is dropped.
						Handler handler = handlerGetProviderLoc;
						if (handler == null) {
							return;
						}
						handler.post(new Runnable() {
							@Override
							public void run() {
								execute_GetProviderLocationMDCServTask();
								Log.d(TAG, "Execute GetProviderLocationMDCServTask In getProviderLocationTimerTask()");
							}
						});
					}
				};
			}
			// Polls at once, then every 20000 ms, which is 20 seconds, until stopped.
			timerGetProviderLoc.schedule(timerTaskGetProviderLoc, 0, 20000);
		} catch (Exception e) {
			Log.e(TAG, "Error In getProviderLocationTimerTask()", e);
		}
	}

	public void stopGetProviderLocationTimerTask() {
		// Cancelling the task, clearing posted ticks and cancelling the timer together stop
		// further fetches; nulling lets getProviderLocationTimerTask rebuild them.
		if (timerTaskGetProviderLoc != null) {
			timerTaskGetProviderLoc.cancel();
			timerTaskGetProviderLoc = null;
		}
		if (handlerGetProviderLoc != null) {
			handlerGetProviderLoc.removeCallbacksAndMessages(null);
			handlerGetProviderLoc = null;
		}
		if (timerGetProviderLoc != null) {
			timerGetProviderLoc.cancel();
			timerGetProviderLoc = null;
		}
	}

	private void execute_GetProviderLocationMDCServTask() {
		// Offline ticks are skipped without stopping the timer, so polling carries on once the
		// network is back.
		if (HelperUtil.IsNetworkAvailable(this)) {
			// Keeps one location fetch in flight: a slow previous request is cancelled before the
			// next starts.
			canclegGetProviderLocationFromMDCServTask();

			getProviderLocationFromMDCServTask = new getProviderLocationFromMDCServAsync();
			getProviderLocationFromMDCServTask.execute();
		}
	}

	private void execute_GetProviderMDCServTask() {
		// Same one-task rule for the replacement-provider fetch.
		if (HelperUtil.IsNetworkAvailable(this)) {
			canclegGetNewProviderFromMDCServTask();

			getNewProviderFromMDCServTask = new getNewProviderFromMDCServAsync();
			getNewProviderFromMDCServTask.execute();
		} else {
			// Offline: keep polling so the provider is fetched again later.
			getProviderLocationTimerTask();
		}
	}

	private void setProviderDetailView() {
		try {
			// Nothing is written until a provider with a non-empty name is known; otherwise the
			// panel keeps its previous text.
			if (ObjHolder.MDCProviderLatest == null) {
				return;
			}
			if (TextUtils.isEmpty(ObjHolder.MDCProviderLatest.getName())) {
				return;
			}
			tvProviderName.setText(HelperUtil.ParseNull(ObjHolder.MDCProviderLatest.getName()));
			tvCompany.setText(HelperUtil.ParseNull(ObjHolder.MDCProviderLatest.getCompany()));
			tvType.setText(HelperUtil.ParseNull(ObjHolder.MDCProviderLatest.getType()));
			// The last-update time stamped by the background tasks is inserted into the localized
			// format string.
			String strLastUpdateFormat = getResources().getString(R.string.mdc_last_update);
			String strLastUpdate = String.format(strLastUpdateFormat,
					HelperUtil.ParseNull(ObjHolder.MDCProviderLatest.getLastUpdate()));
			tvLastUpdate.setText(strLastUpdate);

		} catch (Exception e) {
			Log.e(TAG, "Error in setProviderDetailView()", e);
		}
	}

	private void setMapView() {
		try {
			// All markers are removed and redrawn from the current points on each call, so only
			// the latest provider position is shown.
			gmap.clear();
			if (incidentPoint != null) {
				markerPinIncident = gmap.addMarker(new MarkerOptions().position(incidentPoint)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin_mdc_incident_2x)));
			}
			if (providerPoint != null) {
				markerPinProvider = gmap.addMarker(new MarkerOptions().position(providerPoint)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin_mdc_provider_2x)));
			}

			zoomToFit(currentPoint, incidentPoint, providerPoint);

		} catch (Exception e) {
			// A null gmap before onMapReady, or any other map error, ends here as a logged message
			// and the redraw is skipped.
			Log.e(TAG, "Err in setMapView()", e);
		}
	}

	/**
	 * Runs on the replacement-provider task's background thread: records the new provider id on
	 * the shared message, then fetches that provider and replaces the shared provider object with
	 * the result.
	 */
	private void getProviderDetail(String providerId) {
		// Get Provider Detail
		ObjHolder.MDCMsgLatest.setProviderId(providerId);
		String deviceId = SharedPreferencesUtil.getGuid(this);
		ObjHolder.MDCProviderLatest = new MDCServConnector(this).getProvider(deviceId,
				ObjHolder.MDCMsgLatest.getMessageid(), ObjHolder.MDCMsgLatest.getProviderId());
	}

	/**
	 * Matches the latest create-file log row against the latest message by file id, so a row for a
	 * different file is ignored; an empty latitude or longitude also gives null.
	 */
	private LatLng getIncidentPointFromDB() {
		LatLng resultPoint = null;		
		try {
			// Get latest Incident Lat, Long from DB
			CreateFileLogVO cLogVO = new DBController().getCreateFileLogLatestRow(this);
			
			if (cLogVO != null && cLogVO.getFileId().equals(ObjHolder.MsgLatest.getFileId()) 
					&& !TextUtils.isEmpty(cLogVO.getLatitude()) && !TextUtils.isEmpty(cLogVO.getLongitude())) {
				resultPoint = new LatLng(Double.parseDouble(cLogVO.getLatitude()),
						Double.parseDouble(cLogVO.getLongitude()));
			}			
		} catch (Exception e) {
			// A null latest message, a null file id or an unparsable coordinate lands here and
			// also gives null.
			Log.e(TAG, "Can not get incident point from CreateFileLogLatestRow From DB", e);		
		}
		return resultPoint;
	}

	/**
	 * With a provider point the camera fits one box around every known point, for example current,
	 * incident and provider all set give a box holding all three; without a provider it centres on
	 * the device at zoom 12, and with neither it leaves the camera alone.
	 */
	public void zoomToFit(LatLng currentPoint, LatLng incidentPoint, LatLng providerPoint) {
		if (providerPoint != null) {
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			if (currentPoint != null) {
				builder.include(currentPoint);
			}
			if (incidentPoint != null) {
				builder.include(incidentPoint);
			}
			builder.include(providerPoint);
			LatLngBounds bounds = builder.build();
			// Zero padding lets markers sit right on the map edges.
			int padding = 0; // offset from edges of the map in pixels

			// newLatLngBounds needs the map to be laid out; an exception here propagates to
			// setMapView's catch.
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, padding);

			gmap.animateCamera(cameraUpdate);

		} else if (currentPoint != null) {
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(currentPoint, 12);
			gmap.animateCamera(cameraUpdate);
		}
	}

	/**
	 * cancel(true) may interrupt the running background thread, and a cancelled task does not
	 * reach onPostExecute; nulling leaves only the newest task tracked.
	 */
	private void canclegGetProviderLocationFromMDCServTask() {
		if (getProviderLocationFromMDCServTask != null) {
			getProviderLocationFromMDCServTask.cancel(true);
			getProviderLocationFromMDCServTask = null;
		}
	}

	private void canclegGetNewProviderFromMDCServTask() {
		if (getNewProviderFromMDCServTask != null) {
			getNewProviderFromMDCServTask.cancel(true);
			getNewProviderFromMDCServTask = null;
		}
	}

	/**
	 * Fetches the provider's current location in the background; onPostExecute then acts on the
	 * response's status code on the main thread.
	 */
	private class getProviderLocationFromMDCServAsync extends AsyncTask<Void, Void, String> {
		private ProviderVO providerLocation = null;

		@Override
		protected String doInBackground(Void... params) {
			String result = "";

			try {
				// Without a current message and provider nothing is requested: the result is still
				// SUCCESS but providerLocation stays null, so onPostExecute does nothing. Polls
				// after E504 or E505 take this path, since those branches clear both fields.
				if (ObjHolder.MDCMsgLatest != null && ObjHolder.MDCProviderLatest != null) {
					String deviceId = SharedPreferencesUtil.getGuid(MDCMapActivity2.this);
					providerLocation = new MDCServConnector(MDCMapActivity2.this).getProviderLocation(deviceId,
							ObjHolder.MDCMsgLatest.getMessageid(), ObjHolder.MDCMsgLatest.getProviderId());

					// Stamped with the device clock whenever the request returns without an
					// exception, whatever its status code.
					ObjHolder.MDCProviderLatest.setLastUpdate(getCurrentDateTime());
				}
				result = "SUCCESS";
			} catch (Exception e) {
				// Any exception, such as a network error, gives FAIL, which onPostExecute ignores;
				// the next tick tries again.
				Log.d(TAG, "Err in getProviderLocationFromMDCServAsync,doInBackground()", e);
				providerLocation = null;
				result = "FAIL";
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (result.equals("SUCCESS")) {
					// A SUCCESS with no response object means no request was made or nothing came
					// back.
					if (providerLocation == null) {
						return;
					}
					// S000 Success
					if (providerLocation.getCode().equals("S000")) {

						// The string coordinates are kept on the shared provider and parsed into
						// providerPoint, which setMapView draws and zoomToFit frames.
						ObjHolder.MDCProviderLatest.setLat(providerLocation.getLat());
						ObjHolder.MDCProviderLatest.setLng(providerLocation.getLng());
						providerPoint = new LatLng(Double.parseDouble(providerLocation.getLat()),
								Double.parseDouble(providerLocation.getLng()));

						setMapView();

						setProviderDetailView();
					}
					// E501 Message ID is not found
					else if (providerLocation.getCode().equals("E501")) {
						// The screen closes without touching shared state or the database, unlike
						// E504; the timers stop in onStop.
						finish();
					}
					// E502 The provider is not found
					else if (providerLocation.getCode().equals("E502")) {

						// Polling stops while a replacement provider is fetched; that task's
						// onPostExecute restarts polling whatever its result; offline it restarts at once.
						stopGetProviderLocationTimerTask();

						execute_GetProviderMDCServTask();
					}
					// E503 Can not get the provider's location
					else if (providerLocation.getCode().equals("E503")) {

						// Common update View
						setProviderDetailView();

						// If have location before but can not get location, View
						// the latest location
						if (providerPoint != null) {
							setMapView();
						}
					}
					// E504 If the cancellation is made
					else if (providerLocation.getCode().equals("E504")) {
						// The latest message is marked read and all stored MDC messages deleted
						// before the shared fields are cleared; later polls then skip their
						// request.
						setMarkReadLastestMsgInDB();
						deleteMDCMsgToDB();

						ObjHolder.MDCMsgLatest = null;
						ObjHolder.MDCProviderLatest = null;

						finish();
					}
					// E505 If towing is completed
					else if (providerLocation.getCode().equals("E505")) {
						// Get info for check show dialog or finish to menu
						ProviderVO temp = ObjHolder.MDCProviderLatest;

						setMarkReadLastestMsgInDB();
						deleteMDCMsgToDB();

						ObjHolder.MDCMsgLatest = null;
						ObjHolder.MDCProviderLatest = null;

						// The service type is read from the copy taken before the shared field was
						// nulled; type "3" shows the towing-completed dialog, whose Done button
						// finishes, while any other type closes at once.
						if (temp.getServiceType().equals("3")) {
							showDialogTowingCompleted();
						} else {
							finish();
						}
					}
					// E506 If can not get the provider's location and used the
					// past location
					else if (providerLocation.getCode().equals("E506")) {
						// Common update view
						setProviderDetailView();

						// If have last location, use last location
						if (providerPoint != null) {
							setMapView();
						}
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "Error in getProviderLocationFromMDCServAsync,onPostExecute()", e);
			}
		}
	}

	private class getNewProviderFromMDCServAsync extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String result = "";
			try {
				if (ObjHolder.MDCMsgLatest != null) {
					String deviceId = SharedPreferencesUtil.getGuid(MDCMapActivity2.this);

					ProviderVO newProviderVO = new MDCServConnector(MDCMapActivity2.this).getProvider(deviceId,
							ObjHolder.MDCMsgLatest.getMessageid(), ObjHolder.MDCMsgLatest.getProviderId());

					// A null response still counts as SUCCESS, so onPostExecute restarts polling
					// with the existing provider.
					if (newProviderVO == null) {
						return "SUCCESS";
					}

					// Only a response with code E502 triggers fetching the provider it names; any
					// other code keeps the current provider.
					if (newProviderVO.getCode().equals("E502")) {
						getProviderDetail(newProviderVO.getProviderId());
						ObjHolder.MDCProviderLatest.setLastUpdate(getCurrentDateTime());
					}
				}
				result = "SUCCESS";
			} catch (Exception e) {
				Log.d(TAG, "Error in getProviderLocationFromMDCServAsync -> doInBackground()", e);
				result = "FAIL";
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// Start to get provider location loop
				getProviderLocationTimerTask();
			} catch (Exception e) {
				Log.d(TAG, "Error in getProviderLocationFromMDCServAsync -> onPostExecute()", e);
			}
		}

	}

	private void openGPSSetting() {
		// Check GPS at setting
		boolean isGPSOn = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (!isGPSOn) {
			Log.d(TAG, "GPS is not on!!!!");
			if (alertLocationSetting == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// Built once and reused; it cannot be cancelled by back or outside taps, only by
				// its buttons, where Cancel just closes it and OK opens the location settings
				// screen.
				builder.setMessage(R.string.dialog_gps_setting_desc).setTitle(R.string.dialog_gps_setting_title)
						.setCancelable(false).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								openLocationSettingMenu();
								dialog.dismiss();
							}
						});
				alertLocationSetting = builder.create();
			}
			// The guard keeps a second show call from stacking on a dialog that is already
			// visible.
			if (!alertLocationSetting.isShowing()) {
				alertLocationSetting.show();
			}
		}
	}

	private void openLocationSettingMenu() {
		Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(myIntent);
	}

	private void setBestProviderLocation() {
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		Criteria crit = new Criteria();
		// Coarse accuracy with enabledOnly set to true returns an enabled provider, or null when
		// none qualifies, in which case no updates are requested.
		crit.setAccuracy(Criteria.ACCURACY_COARSE);
		bestProviderLocation = locationManager.getBestProvider(crit, true);

		if (bestProviderLocation != null) {

			// On API 23 and later with neither location permission granted, the permission screen
			// opens unless the stored result already says granted; either way no updates are
			// requested on this resume.
			if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {			
				if (SharedPreferencesUtil.getLocationPermissionResult(getApplicationContext()) != ConstantsUtil.PERMISSION_GRANTED) {
					Intent permissionActivity = new Intent(this, PermissionActivity.class);
					permissionActivity.putExtra(ConstantsUtil.REQUEST_PERMISSION, ConstantsUtil.REQUEST_LOCATION_PERMISSION);
					startActivity(permissionActivity);
				}
			} else {
				// Zero minimum time and distance deliver every update the provider produces, on
				// this main thread's looper.
				locationManager.requestLocationUpdates(bestProviderLocation, 0, 0, MDCMapActivity2.this);
			}

		}
	}

	private void showViewDetail() {
		// Map gestures stay off while the panel is open and are turned back on in hideViewDetail.
		gmap.getUiSettings().setAllGesturesEnabled(false);

		Animation anim = AnimationUtils.loadAnimation(this, R.anim.translate_in);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// Heights are read as the slide starts; for example, a 1000-pixel map and a
				// 300-pixel panel shrink the map to 700.
				intViewMapFullHeight = mapFragment.getView().getHeight();
				intViewDetailHeight = viewDetail.getHeight();

				resizeAnimateViewMapUp();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				viewDetail.setVisibility(View.VISIBLE);

				// After 10 ms the camera centres on the provider at zoom 15; any exception from
				// the camera move is ignored.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						try {
							CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(providerPoint,
									15.0F);
							gmap.animateCamera(cameraUpdate);
						} catch (Exception e) {

						}

					}
				}, 10);
			}
		});

		viewDetail.startAnimation(anim);
	}

	private void hideViewDetail() {
		try {
			gmap.getUiSettings().setAllGesturesEnabled(true);

			Animation anim = AnimationUtils.loadAnimation(this, R.anim.translate_out);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					// Grows the map from full height minus panel height back to full, using the
					// heights saved by the last showViewDetail.
					resizeAnimateViewMapDown();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// INVISIBLE keeps the panel in the layout, so its height is still measurable
					// the next time it slides in.
					viewDetail.setVisibility(View.INVISIBLE);

					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {

							try {
								CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(providerPoint,
										15.0F);
								gmap.animateCamera(cameraUpdate);
							} catch (Exception e) {

							}

						}
					}, 10);

				}
			});

			viewDetail.startAnimation(anim);
		} catch (Exception e) {
			Log.e(TAG, "Err in hideViewDetail()", e);
		}
	}

	/**
	 * Formats the device's current time in the default time zone as day/month/four-digit year with
	 * 24-hour hours and minutes; returns an empty string only if formatting throws.
	 */
	private String getCurrentDateTime() {
		String result = "";
		try {
			Calendar c = Calendar.getInstance();
			Date curDate = c.getTime();

			SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy HH:mm");
			result = f.format(curDate);
		} catch (Exception e) {
			Log.d(TAG, "Error in getCurrentDateTime()", e);
		}

		return result;
	}

	/**
	 * Saves the latest message as read through DBController, then drops the shared reference; on a
	 * database error the reference is kept.
	 */
	private void setMarkReadLastestMsgInDB() {
		if (ObjHolder.MsgLatest != null) {
			try {
				// Set read
				DBController dbController = new DBController();
				ObjHolder.MsgLatest.setRead(true);
				dbController.SaveMessage(this, ObjHolder.MsgLatest, false);

				ObjHolder.MsgLatest = null;
			} catch (Exception e) {
				Log.e(TAG, "Error in setMarkReadLastestMsgInDB()", e);
			}
		}
	}

	private void deleteMDCMsgToDB() {
		try {
			// Removes every stored MDC message, not only the current one.
			new DBController().deleteMDCMessageAll(this);
		} catch (Exception e) {
			Log.e(TAG, "Error in deleteMDCMsgToDB()", e);
		}
	}

	private void showDialogTowingCompleted() {
		// Built once; back and outside taps can't close it, so only the Done button leaves, by
		// finishing the activity.
		if (dialogTowingCompleted == null) {
			dialogTowingCompleted = new Dialog(this);
			dialogTowingCompleted.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogTowingCompleted.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialogTowingCompleted.setContentView(R.layout.dialog_mdc_towing_completed);
			dialogTowingCompleted.setCancelable(false);
			dialogTowingCompleted.setCanceledOnTouchOutside(false);

			Button btnDone = (Button) dialogTowingCompleted.findViewById(R.id.btnDone);
			btnDone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

		if (!dialogTowingCompleted.isShowing()) {
			dialogTowingCompleted.show();
		}
	}

	private void ShowDialogGuideline() {
		// The stored flag makes the guideline a one-time dialog across app runs; it is set as soon
		// as the dialog is shown, not when it is closed.
		boolean isOpened = SharedPreferencesUtil.getIsOpenedMDCUserGuideline(this);
		if (!isOpened) {
			if (dialogGuideline == null) {
				dialogGuideline = new Dialog(this);
				dialogGuideline.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogGuideline.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				dialogGuideline.setContentView(R.layout.dialog_mdc_guideline);
				dialogGuideline.setCanceledOnTouchOutside(false);

				TextView txtMDCInstruc = (TextView) dialogGuideline.findViewById(R.id.txtMDCInstruc);
				TextView txtMDCInstrucDes = (TextView) dialogGuideline.findViewById(R.id.txtMDCInstrucDes);
				TextView txtIncidentLoc = (TextView) dialogGuideline.findViewById(R.id.txtIncidentLoc);
				TextView txtYourLoc = (TextView) dialogGuideline.findViewById(R.id.txtYourLoc);
				TextView txtProviderLoc = (TextView) dialogGuideline.findViewById(R.id.txtProviderLoc);
				Button btnClose = (Button) dialogGuideline.findViewById(R.id.btnClose);

				txtMDCInstruc.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_67_CONDENSED_BOLD(this));
				txtMDCInstrucDes.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_57_CONDENSED(this));
				txtIncidentLoc.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_57_CONDENSED(this));
				txtYourLoc.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_57_CONDENSED(this));
				txtProviderLoc.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_57_CONDENSED(this));
				btnClose.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_57_CONDENSED(this));

				FontManager.setMDCTextBannerFontSizeButton(this, txtMDCInstruc);
				FontManager.setMDCTextBannerFontSizeButton(this, txtMDCInstrucDes);
				FontManager.setMDCTextBannerFontSizeButton(this, txtIncidentLoc);
				FontManager.setMDCTextBannerFontSizeButton(this, txtYourLoc);
				FontManager.setMDCTextBannerFontSizeButton(this, txtProviderLoc);
				FontManager.setMDCTextBannerFontSizeButton(this, btnClose);

				btnClose.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogGuideline.dismiss();
					}
				});
			}

			if (!dialogGuideline.isShowing()) {
				dialogGuideline.show();
			}

			SharedPreferencesUtil.setIsOpenedMDCUserGuideline(this, true);
		}
	}

	/* BEGIN: LocationListener */
	@SuppressLint("MissingPermission")
	@Override
	public void onLocationChanged(Location location) {
		// Each update refreshes currentPoint, which the RunOnFirstFix timer and zoomToFit read.
		currentPoint = new LatLng(location.getLatitude(), location.getLongitude());

		try {
			// Before onMapReady gmap is null and the exception is swallowed, leaving isMoveCamera
			// false, so a later update retries the first camera move.
			gmap.setMyLocationEnabled(true);

			if (!isMoveCamera) {
				CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(currentPoint, 15.0F);
				gmap.animateCamera(cameraUpdate);
				isMoveCamera = true;
			}
		} catch (Exception e) {

		}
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

	@SuppressLint("MissingPermission")
	@Override
	public void onMapReady(GoogleMap googleMap) {
		gmap = googleMap;

		// Traffic layer on, 3D buildings off.
		gmap.setTrafficEnabled(true);
		gmap.setBuildingsEnabled(false);

		try {
			// Enabling the my-location layer throws a SecurityException without a granted location
			// permission; it is ignored here and attempted again in onLocationChanged.
			gmap.setMyLocationEnabled(true);
		} catch (Exception e) {

		}

		UiSettings uiSettings = gmap.getUiSettings();
		uiSettings.setMyLocationButtonEnabled(true);
		uiSettings.setMapToolbarEnabled(false);
		uiSettings.setCompassEnabled(false);

		uiSettings.setZoomGesturesEnabled(true);

		gmap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// Tapping any marker opens the detail panel if hidden; returning false keeps the
				// map's default marker behaviour.
				if (viewDetail.getVisibility() != View.VISIBLE) {
					showViewDetail();
				}
				return false;
			}
		});
	}
	/* END: LocationListener */

	private void resizeAnimateViewMapDown() {
		// Down: the map grows from full minus panel height to full height over 500 ms.
		ResizeAnimation animation = new ResizeAnimation(mapFragment.getView(), intViewMapFullHeight - intViewDetailHeight,
				intViewMapFullHeight, true);
		animation.setDuration(500);
		mapFragment.getView().startAnimation(animation);
	}

	private void resizeAnimateViewMapUp() {
		// Up: the map shrinks from full height to full minus panel height over 900 ms, e.g. 1000
		// to 700 with a 300-pixel panel.
		ResizeAnimation animation = new ResizeAnimation(mapFragment.getView(), intViewMapFullHeight,
				intViewMapFullHeight - intViewDetailHeight, true);
		animation.setDuration(900);
		mapFragment.getView().startAnimation(animation);
	}

	/**
	 * Animates a view's layout height by rewriting LayoutParams.height on every frame and
	 * requesting a new layout.
	 */
	private class ResizeAnimation extends Animation {
		final int originalHeight;
		final int targetHeight;
		View view;
		View adjacentView;
		int adjacentHeightIncrement;
		int offsetHeight;
		boolean down;

		/**
		 * Starts from height 0; with down set the view grows to offsetHeight.
		 */
		public ResizeAnimation(View view, int offsetHeight, boolean down) {
			this.view = view;
			this.originalHeight = 0;
			this.targetHeight = 0;
			this.offsetHeight = offsetHeight;
			this.down = down;
		}

		public ResizeAnimation(View view, int originalHeight, int targetHeight, boolean down) {
			this.view = view;
			this.originalHeight = originalHeight;
			this.targetHeight = targetHeight;
			// The offset can be negative: original 1000 and target 700 give -300, which shrinks
			// the view.
			this.offsetHeight = targetHeight - originalHeight;
			this.down = down;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			int newHeight;
			// With down set the height moves from originalHeight to targetHeight; otherwise it
			// runs in reverse, from targetHeight back to originalHeight. With original 1000,
			// offset -300 and time 0.5, down gives 850.
			if (down) {
				newHeight = (int) (offsetHeight * interpolatedTime);
			} else {
				newHeight = (int) (offsetHeight * (1 - interpolatedTime));
			}
			view.getLayoutParams().height = originalHeight + newHeight;
			view.requestLayout();

			// An adjacent view, when set, follows the animated height plus a fixed increment.
			if (adjacentView != null) {
				adjacentView.getLayoutParams().height = view.getLayoutParams().height + this.adjacentHeightIncrement;
				adjacentView.requestLayout();
			}
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
		}

		@Override
		public boolean willChangeBounds() {
			// Reports that the animation changes the view's size, not just its drawing.
			return true;
		}

		public void setAdjacentView(View adjacentView) {
			this.adjacentView = adjacentView;
		}

		public void setAdjacentHeightIncrement(int adjacentHeightIncrement) {
			this.adjacentHeightIncrement = adjacentHeightIncrement;
		}
	}
}
