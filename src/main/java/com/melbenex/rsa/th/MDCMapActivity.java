/*
 * Shows a map screen that tracks an assigned provider's position against the incident location and
 * the device's own position, with a sliding panel of provider details. On resume it waits up to
 * about five seconds for a first device fix, then polls a remote service every 20 seconds through
 * an AsyncTask whose response code decides whether to redraw the pins, look up a new provider,
 * refresh the details, or clear stored messages and close. The message and provider being tracked
 * live in static fields of ObjHolder, which are read and replaced both on the main thread and in
 * background work. Timers post their work to main-thread Handlers. onStop tears down both timers,
 * both pending lookups, the location listener and the push receiver that onStart and onResume set
 * up, and a push broadcast restarts polling at once.
 */
package com.melbenex.rsa.th;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import com.actionbarsherlock.app.SherlockMapActivity;
import com.melbenex.rsa.th.db.DBController;
import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.fragment.ProblemMapFragment;
import com.melbenex.rsa.th.utilities.Config;
import com.melbenex.rsa.th.utilities.FontManager;
import com.melbenex.rsa.th.utilities.HelperUtil;
import com.melbenex.rsa.th.utilities.MDCServConnector;
import com.melbenex.rsa.th.utilities.ObjHolder;
import com.melbenex.rsa.th.utilities.SharedPreferencesUtil;
import com.melbenex.rsa.th.vo.CreateFileLogVO;
import com.melbenex.rsa.th.vo.ProviderVO;
import com.sybevo.polaris.Annotation;
import com.sybevo.polaris.MapCalloutView;
import com.sybevo.polaris.MapViewUtils;
import com.sybevo.polaris.PolarisMapView;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MyLocationOverlay;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements LocationListener so it receives fixes from the provider chosen in
 * setBestProviderLocation, and the Polaris selection listener so pin and callout taps drive the
 * detail panel.
 */
public class MDCMapActivity extends SherlockMapActivity implements
        LocationListener, PolarisMapView.OnAnnotationSelectionChangedListener {
    /**
     * Log tag for every Log call here: a fixed prefix joined to the simple class name of
     * ProblemMapFragment.
     */
    public static final String TAG = "[RSA_TH]"
            + ProblemMapFragment.class.getSimpleName();
    /**
     * Fetched again in setBestProviderLocation on each resume; onStop calls removeUpdates(this) on
     * it, which pairs with the requestLocationUpdates made there.
     */
    private LocationManager locationManager;
    /**
     * Created in initPolarisMapView and added into viewMap; stays null if that setup threw before
     * the constructor returned.
     */
    private PolarisMapView pMapView;
    /**
     * Controller used for zoom level and panning by zoomToFit and by the detail-panel animations.
     */
    private MapController mc;
    /**
     * Overlay that draws the device position; enabled in onResume, disabled in onStop, and also
     * fed each fix from onLocationChanged.
     */
    private MyLocationOverlay pMyLocationOverlay;
    /**
     * Backing list for the map pins; setMapView clears and refills it with at most two entries,
     * incident first and provider second.
     */
    private ArrayList<Annotation> arrlstAnnotation;
    // -----DialogGPSSetting-----------------//
    private AlertDialog alertLocationSetting;
    /**
     * Request code passed to requestPermissions when neither location permission is held.
     */
    private int MY_PERMISSION_LOCATION = 1;
    // -----------------------------The view and function on View
    // detail------//
    private LinearLayout viewMap;
    private LinearLayout viewDetail;
    /**
     * Y of the last ACTION_DOWN on the detail panel, compared with the ACTION_UP Y to tell a swipe
     * up from a swipe down.
     */
    private float startY;
    // ---lbl-----//
    private TextView lblProviderName;
    private TextView lblCompany;
    private TextView lblType;
    // --------
    private TextView tvProviderName;
    private TextView tvCompany;
    private TextView tvType;
    private TextView tvLastUpdate;
    // ---------
    private Button btnCall;
    // --------------------------------
    // --------------------------------
    private int intViewMapFullHeight;
    /**
     * Heights measured when the show animation starts; the resize animations use them to shrink
     * the map by the panel's height and to grow it back. Both stay 0 until showViewDetail has run
     * once.
     */
    private int intViewDetailHeight;
    // -----------
    private Drawable imgPinIncident;
    /**
     * Both pin drawables are prepared once in initPolarisMapView and reused on every redraw.
     */
    private Drawable imgPinProvider;
    // ---------- Point -----------//
    private GeoPoint currentPoint;
    /**
     * Read once in onCreate from the local database and not changed afterwards; null when no
     * matching row exists, and then no incident pin is drawn. currentPoint above is filled by the
     * first-fix callback and by onLocationChanged.
     */
    private GeoPoint incidentPoint;
    /**
     * Set only when a poll returns S000; the E503 and E506 branches redraw the map only if it was
     * already set by an earlier reply.
     */
    private GeoPoint providerPoint;
    // ---------- handler and Timer -------//
    private Handler handlerGetProviderLoc;
    /**
     * Polling trio: the Timer ticks on its own thread and posts to the Handler above so each
     * lookup starts on the main thread. stopGetProviderLocationTimerTask nulls all three, so the
     * next start builds fresh ones.
     */
    private Timer timerGetProviderLoc;
    private TimerTask timerTaskGetProviderLoc;

    /**
     * Same Timer, TimerTask and Handler trio for the one-second check that waits for the first
     * device fix.
     */
    private Handler handlerRunOnFirstFix;
    private Timer timerRunOnFirstFix;
    private TimerTask timerTaskRunOnFirstFix;
    /**
     * Ticks seen by the first-fix check; reset to 0 each time the check starts and changed only
     * inside runnables posted to the main thread.
     */
    private int timerTaskRunOnFirstFixCount;

    /**
     * Provider name returned by getBestProvider; null when no provider is enabled, which leaves
     * location updates off.
     */
    private String bestProviderLocation;
    /**
     * Both dialogs are built on first show and reused on later shows.
     */
    private Dialog dialogTowingCompleted;
    private Dialog dialogGuideline;
    // -----------------//
    AsyncTask<Void, Void, String> getNewProviderFromMDCServTask;
    /**
     * Handles to the running lookups so a new run, or onStop, can cancel the previous one first.
     */
    AsyncTask<Void, Void, String> getProviderLocationFromMDCServTask;
    // -----------------//
    public static final String BROADCAST_PUSH_MESSAGE_ACTION = "BROADCAST_PUSH_MESSAGE_ACTION";

    /**
     * Order matters: the location manager must exist before openGPSSetting checks it, and
     * incidentPoint is read before any redraw can use it. No pin is drawn here; the incident pin
     * first appears when setMapView runs after a provider reply.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mdc_map);
        locationManager = (LocationManager) this
                .getSystemService(Context.LOCATION_SERVICE);
        incidentPoint = getIncidentPointFromDB();
        initView();
        openGPSSetting();
    }

    /**
     * MapActivity requires this method; no route is shown on this map.
     */
    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }

    /**
     * Registered here and unregistered in onStop, so push broadcasts are handled only while the
     * screen is visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        registerReceiver(pushMessageReceiver, new IntentFilter(
                BROADCAST_PUSH_MESSAGE_ACTION));
    }

    @Override
    protected void onResume() {
        // Each resume starts from scratch: onStop has nulled the timers and handlers, so
        // runOnFirstFixTimerTask builds new ones, and polling starts again only after the
        // first-fix wait.
        super.onResume();
        this.pMyLocationOverlay.enableMyLocation();
        this.setBestProviderLocation();
        this.runOnFirstFixTimerTask();
        this.ShowDialogGuideline();
    }

    @Override
    protected void onStop() {
        // Timers stop first so no further tick can start a lookup; the tasks are then cancelled,
        // and a cancelled AsyncTask does not run onPostExecute, so a late reply cannot redraw or
        // finish the stopped screen.
        this.stopRunOnFirstFixTimerTask();
        this.stopGetProviderLocationTimerTask();
        this.canclegGetProviderLocationFromMDCServTask();
        this.canclegGetNewProviderFromMDCServTask();
        // onResume enables these again.
        this.locationManager.removeUpdates(this);
        this.pMyLocationOverlay.disableMyLocation();
        unregisterReceiver(pushMessageReceiver);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Dismissing the GPS prompt here keeps a showing dialog from outliving the destroyed
        // activity's window.
        if (this.alertLocationSetting != null && this.alertLocationSetting.isShowing())
            this.alertLocationSetting.dismiss();
        super.onDestroy();
    }

    /**
     * Views are found before the map is built because initPolarisMapView adds the map into
     * viewMap, and initFont needs all the text views bound.
     */
    private void initView() {
        initActionBar();
        this.viewMap = (LinearLayout) this.findViewById(R.id.viewMap);
        this.viewDetail = (LinearLayout) this.findViewById(R.id.viewDetail);
        this.viewMap.setClickable(true);
        // Tapping the map area closes the detail panel when it is open; when it is closed the tap
        // does nothing here.
        this.viewMap.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (viewDetail.getVisibility() == View.VISIBLE) {
                    MDCMapActivity.this.hideViewDetail();
                }
            }
        });
        // Returning true consumes ACTION_DOWN, which is what lets this listener receive the
        // matching ACTION_UP. Example: down at y=300 and up at y=120 gives endY < startY, so the
        // panel is shown; an up at y=300 or more hides it, so a plain tap also hides it.
        this.viewDetail.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    MDCMapActivity.this.startY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    float endY = event.getY();
                    // The swipe-up branch only sets the panel visible, without the slide animation
                    // or the map resize that showViewDetail runs.
                    if (endY < MDCMapActivity.this.startY) {
                        // swiped up
                        MDCMapActivity.this.viewDetail.setVisibility(View.VISIBLE);
                    } else {
                        // swiped down
                        MDCMapActivity.this.hideViewDetail();
                    }
                    break;
                }

                return true;
            }
        });
        // --- lbl -------//
        this.lblProviderName = (TextView) this
                .findViewById(R.id.lblProviderName);
        this.lblCompany = (TextView) this.findViewById(R.id.lblCompany);
        this.lblType = (TextView) this.findViewById(R.id.lblType);
        // --- tv -------//
        this.tvProviderName = (TextView) this
                .findViewById(R.id.tvProviderName);
        this.tvCompany = (TextView) this.findViewById(R.id.tvCompany);
        this.tvType = (TextView) this.findViewById(R.id.tvType);
        this.tvLastUpdate = (TextView) this.findViewById(R.id.tvLastUpdate);
        // -----
        this.btnCall = (Button) this.findViewById(R.id.btnCall);
        // Passes a fixed number string to HelperUtil.confirmCall, whichever provider is currently
        // shown.
        this.btnCall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                HelperUtil.confirmCall(MDCMapActivity.this, "02-555-0100");
            }
        });
        // -----------------------------------------//
        this.initPolarisMapView();
        this.initFont();

    }

    /**
     * Replaces the action bar content with the custom abs_layout view, blanks its title text and
     * makes its back image act like the system back button.
     */
    private void initActionBar() {
        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.abs_layout);
        View actionBarView = actionBar.getCustomView();
        TextView txtABSTitle = (TextView) actionBarView
                .findViewById(R.id.absTitle);
        txtABSTitle.setText("");
        ImageView imgABSBackButton = (ImageView) actionBarView
                .findViewById(R.id.absBack);
        imgABSBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MDCMapActivity.this.onBackPressed();
            }
        });
    }

    private void initPolarisMapView() {
        try {
            // The map key comes from Config; the tracking button and this activity as selection
            // listener are set before any pins exist.
            this.pMapView = new PolarisMapView(this, Config.GOOGLE_MAPS_API_KEY);
            this.pMapView.setUserTrackingButtonEnabled(true);
            this.pMapView.setOnAnnotationSelectionChangedListener(this);
            // ---- controller map -------//
            this.mc = this.pMapView.getController();
            // Initial zoom level 17, the same level zoomToFit uses when only the device position
            // is known.
            this.mc.setZoom(17);
            // -----------My Location overlays -------------//
            this.pMyLocationOverlay = this.pMapView.getMyLocationOveray();
            // ----- List of Annotation -------//
            this.arrlstAnnotation = new ArrayList<Annotation>();
            // ----- Pin images ---------------

            imgPinIncident = MapViewUtils
                    .boundMarkerCenterBottom(this
                            .getResources()
                            .getDrawable(R.drawable.map_pin_mdc_incident_2x));
            imgPinProvider = MapViewUtils
                    .boundMarkerCenterBottom(this.getResources().getDrawable(
                            R.drawable.map_pin_mdc_provider_2x));
            // ---- add mapview -----//
            this.viewMap.addView(this.pMapView);
        } catch (Exception err) {
            // Any failure here is only logged, and in that case the map view is not added to
            // viewMap.
            Log.e(TAG, "Err in initPolarisMapView()", err);
        }

    }

    /**
     * Labels and the call button get the bold condensed face, value fields the regular condensed
     * face, and every text view then gets the same banner text size from FontManager.
     */
    private void initFont() {
        this.lblProviderName.setTypeface(FontManager
                .GET_TYPEFACE_UNIVERS_67_CONDENSED_BOLD(this));
        this.lblCompany.setTypeface(FontManager
                .GET_TYPEFACE_UNIVERS_67_CONDENSED_BOLD(this));
        this.lblType.setTypeface(FontManager
                .GET_TYPEFACE_UNIVERS_67_CONDENSED_BOLD(this));
        // ----
        this.tvProviderName.setTypeface(FontManager
                .GET_TYPEFACE_UNIVERS_57_CONDENSED(this));
        this.tvCompany.setTypeface(FontManager
                .GET_TYPEFACE_UNIVERS_57_CONDENSED(this));
        this.tvType.setTypeface(FontManager
                .GET_TYPEFACE_UNIVERS_57_CONDENSED(this));
        this.tvLastUpdate.setTypeface(FontManager
                .GET_TYPEFACE_UNIVERS_57_CONDENSED(this));
        // ---- btnCall
        this.btnCall.setTypeface(FontManager
                .GET_TYPEFACE_UNIVERS_67_CONDENSED_BOLD(this));
        // ------
        FontManager.setMDCTextBannerFontSizeButton(this, this.lblProviderName);
        FontManager.setMDCTextBannerFontSizeButton(this, this.lblCompany);
        FontManager.setMDCTextBannerFontSizeButton(this, this.lblType);
        FontManager.setMDCTextBannerFontSizeButton(this, this.tvProviderName);
        FontManager.setMDCTextBannerFontSizeButton(this, this.tvCompany);
        FontManager.setMDCTextBannerFontSizeButton(this, this.tvType);
        FontManager.setMDCTextBannerFontSizeButton(this, this.tvLastUpdate);

    }

    /*************************** Timer Function ************************ */
    /**** Run on first fix Timer Task function ****/
    private void runOnFirstFixTimerTask() {
        // Waits for a first device position before polling starts, so the first zoomToFit can
        // include it. The overlay's first-fix callback stores the fix in currentPoint, while a
        // one-second timer checks on the main thread whether it has arrived.
        try {
            this.pMyLocationOverlay.runOnFirstFix(new Runnable() {

                @Override
                public void run() {
                    // The callback can run while getMyLocation still returns null; currentPoint is
                    // then left as it was.
                    if (pMyLocationOverlay.getMyLocation() != null) {
                        currentPoint = pMyLocationOverlay.getMyLocation();
                    }
                }
            });
            // The counter restarts on every resume, so each resume gets its own wait.
            this.timerTaskRunOnFirstFixCount = 0;
            if (this.timerRunOnFirstFix == null) {
                this.timerRunOnFirstFix = new Timer();
            }
            if (this.handlerRunOnFirstFix == null) {
                this.handlerRunOnFirstFix = new Handler();
            }
            // Each part is created only when null; stopRunOnFirstFixTimerTask nulls all three, so
            // a resumed screen gets a new Timer and TimerTask, since one TimerTask cannot be
            // scheduled twice.
            if (this.timerTaskRunOnFirstFix == null) {
                this.timerTaskRunOnFirstFix = new TimerTask() {

                    @Override
                    public void run() {
                        // Copies the field into a local because stopRunOnFirstFixTimerTask may
                        // null it at any moment; a null handler means the check was stopped and
                        // this tick is dropped.
                        Handler handler = handlerRunOnFirstFix;
                        if (handler == null) {
                            return;
                        }
                        handler.post(new Runnable() {

                            @Override
                            public void run() {

                                // if can not detect current location in 5
                                // seconds
                                if (++timerTaskRunOnFirstFixCount > 5) {
                                    // Tick trace: ticks at 0 s, 1 s, up to 5 s raise the count to
                                    // 1 through 6; if no fix has arrived by the sixth tick the
                                    // count exceeds 5 and polling starts anyway, without a device
                                    // position. A fix seen on an earlier tick starts polling at
                                    // once.
                                    MDCMapActivity.this
                                            .getProviderLocationTimerTask();
                                    // stop timer run on first fix
                                    stopRunOnFirstFixTimerTask();
                                } else if (currentPoint != null) {
                                    // get provider location every 20 seconds
                                    MDCMapActivity.this
                                            .getProviderLocationTimerTask();
                                    // stop timer run on first fix
                                    stopRunOnFirstFixTimerTask();
                                }

                            }
                        });
                    }
                };
            }
            // First tick runs immediately, then one every 1000 ms until stopped.
            this.timerRunOnFirstFix.schedule(this.timerTaskRunOnFirstFix, 0,
                    1000);

        } catch (Exception ex) {
            Log.e(TAG, "Error in runOnFirstFixTimerTask()", ex);
        }
    }

    /**
     * Can be called repeatedly or before any start; each part is cleared only when set. Emptying
     * the Handler's queue also drops a tick already posted but not yet run, and the method is also
     * called from inside such a posted tick.
     */
    public void stopRunOnFirstFixTimerTask() {
        if (this.handlerRunOnFirstFix != null) {
            this.handlerRunOnFirstFix.removeCallbacksAndMessages(null);
            this.handlerRunOnFirstFix = null;
        }
        if (this.timerRunOnFirstFix != null) {
            this.timerRunOnFirstFix.cancel();
            this.timerRunOnFirstFix = null;
        }
        if (this.timerTaskRunOnFirstFix != null) {
            this.timerTaskRunOnFirstFix.cancel();
            this.timerTaskRunOnFirstFix = null;
        }

    }

    /**** Request provider location ****/
    private void getProviderLocationTimerTask() {
        // Starts polling: the first lookup is posted at once and then one every 20 seconds. The
        // timer thread never starts the AsyncTask itself; it posts to handlerGetProviderLoc,
        // created here on the main thread, which runs execute_GetProviderLocationMDCServTask
        // there.
        try {
            if (this.timerGetProviderLoc == null) {
                this.timerGetProviderLoc = new Timer();
            }
            if (this.handlerGetProviderLoc == null) {
                this.handlerGetProviderLoc = new Handler();
            }
            if (this.timerTaskGetProviderLoc == null) {
                this.timerTaskGetProviderLoc = new TimerTask() {

                    @Override
                    public void run() {
                        // A null handler means polling was stopped after this tick was queued on
                        // the timer thread, so the tick is dropped.
                        Handler handler = MDCMapActivity.this.handlerGetProviderLoc;
                        if (handler == null) {
                            return;
                        }
                        handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        execute_GetProviderLocationMDCServTask();
                                        Log.d(TAG,
                                                "Execute GetProviderLocationMDCServTask In getProviderLocationTimerTask()");
                                    }
                                });
                    }
                };
            }
            // Scheduling a TimerTask that is already scheduled throws IllegalStateException, which
            // the catch below logs; the restart paths in this class stop polling first so the task
            // is new.
            this.timerGetProviderLoc.schedule(this.timerTaskGetProviderLoc, 0,
                    20000);
        } catch (Exception ex) {
            Log.e(TAG, "Error In getProviderLocationTimerTask()", ex);
        }

    }

    /**
     * Clears the task, the queued posts and the timer, in that order, and nulls each so
     * getProviderLocationTimerTask rebuilds them on the next start.
     */
    public void stopGetProviderLocationTimerTask() {
        if (this.timerTaskGetProviderLoc != null) {
            this.timerTaskGetProviderLoc.cancel();
            this.timerTaskGetProviderLoc = null;
        }
        if (this.handlerGetProviderLoc != null) {
            this.handlerGetProviderLoc.removeCallbacksAndMessages(null);
            this.handlerGetProviderLoc = null;
        }
        if (this.timerGetProviderLoc != null) {
            this.timerGetProviderLoc.cancel();
            this.timerGetProviderLoc = null;
        }
    }

    /******************* Aysnc ********************/
    private void execute_GetProviderLocationMDCServTask() {
        // With no network this tick is skipped and the next tick tries again; otherwise any lookup
        // still running is cancelled so at most one is in flight.
        if (HelperUtil.IsNetworkAvailable(MDCMapActivity.this)) {
            this.canclegGetProviderLocationFromMDCServTask();
            this.getProviderLocationFromMDCServTask = new getProviderLocationFromMDCServAsync();
            this.getProviderLocationFromMDCServTask.execute();

        }
    }

    /**
     * Starts the new-provider lookup after cancelling any earlier one.
     */
    private void execute_GetProviderMDCServTask() {
        if (HelperUtil.IsNetworkAvailable(MDCMapActivity.this)) {
            this.canclegGetNewProviderFromMDCServTask();
            this.getNewProviderFromMDCServTask = new getNewProviderFromMDCServAsync();
            this.getNewProviderFromMDCServTask.execute();

        } else {
            // Without a network no lookup runs, so polling is resumed here instead.
            this.getProviderLocationTimerTask();
        }
    }

    /**
     * Polls the provider's position. doInBackground only fetches the reply and stamps the update
     * time; all branching on the reply code and all view changes happen in onPostExecute on the
     * main thread.
     */
    private class getProviderLocationFromMDCServAsync extends
            AsyncTask<Void, Void, String> {
        /**
         * Written on the worker thread and read in onPostExecute; reset to null on failure so
         * onPostExecute ignores the result.
         */
        private ProviderVO providerLocation = null;
        private Annotation anno = null;

        @Override
        protected String doInBackground(Void... params) {
            String s = "";
            try {

                // Both holders are needed: the message supplies the ids for the request and the
                // provider object receives the new timestamp. If either is null no request is
                // sent, providerLocation stays null and, although SUCCESS is returned,
                // onPostExecute does nothing.
                if (ObjHolder.MDCMsgLatest != null
                        && ObjHolder.MDCProviderLatest != null) {
                    String deviceId = SharedPreferencesUtil
                            .getGuid(MDCMapActivity.this);
                    providerLocation = new MDCServConnector(
                            MDCMapActivity.this).getProviderLocation(deviceId,
                            ObjHolder.MDCMsgLatest.getMessageid(),
                            ObjHolder.MDCMsgLatest.getProviderId());
                    // The shown last-update time is the moment this reply arrived, stamped
                    // whatever code the reply carries.
                    ObjHolder.MDCProviderLatest
                            .setLastUpdate(getCurrentDateTime());
                }
                // SUCCESS here means only that nothing threw; the reply code itself is checked in
                // onPostExecute.
                s = "SUCCESS";
            } catch (Exception ex) {
                providerLocation = null;
                s = "FAIL";
                Log.d(TAG,
                        "Err in getProviderLocationFromMDCServAsync,doInBackground()",
                        ex);

            }
            return s;
        }

        @Override
        protected void onPostExecute(String result) {
            try {

                // Reply codes without a branch below are ignored, and the map and panel keep their
                // current content.
                if (result.equals("SUCCESS") && providerLocation != null) {
                    if (providerLocation.getCode().equals("S000")) {
                        ObjHolder.MDCProviderLatest.setLat(providerLocation
                                .getLat());
                        ObjHolder.MDCProviderLatest.setLng(providerLocation
                                .getLng());
                        // Degree strings become the integer microdegrees GeoPoint takes: a
                        // latitude of 13.5 gives 13500000 and a longitude of 100.5 gives
                        // 100500000. A string that does not parse throws and is only logged by the
                        // catch below.
                        int lat = (int) (Double.parseDouble(providerLocation
                                .getLat()) * 1E6);
                        int lng = (int) (Double.parseDouble(providerLocation
                                .getLng()) * 1E6);
                        providerPoint = new GeoPoint(lat, lng);
                        MDCMapActivity.this.setMapView();
                        MDCMapActivity.this.setProviderDetailView();
                    } else if (providerLocation.getCode().equals("E501")) {
                        MDCMapActivity.this.finish();
                    } else if (providerLocation.getCode().equals("E502")) {
                        // Polling stops while a new provider is looked up. That task's
                        // onPostExecute restarts polling whether or not the lookup succeeded;
                        // without a network polling restarts at once.
                        MDCMapActivity.this.stopGetProviderLocationTimerTask();
                        MDCMapActivity.this.execute_GetProviderMDCServTask();
                    } else if (providerLocation.getCode().equals("E503")) {
                        MDCMapActivity.this.setProviderDetailView();
                        if (providerPoint != null) {
                            MDCMapActivity.this.setMapView();
                        }
                    } else if (providerLocation.getCode().equals("E504")) {
                        // Marks the latest general message read, deletes all stored MDC messages
                        // and clears both shared holders before closing.
                        MDCMapActivity.this.setMarkReadLastestMsgInDB();
                        MDCMapActivity.this.deleteMDCMsgToDB();
                        ObjHolder.MDCMsgLatest = null;
                        ObjHolder.MDCProviderLatest = null;
                        MDCMapActivity.this.finish();
                    } else if (providerLocation.getCode().equals("E505")) {
                        // The provider is copied first because its service type is still needed
                        // after the holders are cleared: type "3" shows the dialog from
                        // showDialogTowingCompleted, whose Done button closes the screen, and any
                        // other type closes at once. Polling keeps ticking while that dialog
                        // shows, but with both holders null each later poll sends nothing.
                        ProviderVO temp = ObjHolder.MDCProviderLatest;
                        MDCMapActivity.this.setMarkReadLastestMsgInDB();
                        MDCMapActivity.this.deleteMDCMsgToDB();
                        ObjHolder.MDCMsgLatest = null;
                        ObjHolder.MDCProviderLatest = null;
                        if (temp.getServiceType().equals("3")) {
                            MDCMapActivity.this.showDialogTowingCompleted();
                        } else {
                            MDCMapActivity.this.finish();
                        }
                    } else if (providerLocation.getCode().equals("E506")) {
                        MDCMapActivity.this.setProviderDetailView();
                        if (providerPoint != null) {
                            MDCMapActivity.this.setMapView();
                        }
                    }
                }
            } catch (Exception ex) {
                Log.e(TAG,
                        "Error in getProviderLocationFromMDCServAsync,onPostExecute()",
                        ex);
            }
        }
    }

    /***** Get new provider from Session service ******/
    private class getNewProviderFromMDCServAsync extends
            AsyncTask<Void, Void, String> {

        /**
         * Fetches the provider for the current message. A reply coded E502 carries a provider id
         * that is saved into the message, and a second request then loads that provider's full
         * record into MDCProviderLatest with a fresh timestamp. Any other reply leaves both
         * holders unchanged.
         */
        @Override
        protected String doInBackground(Void... params) {

            String s = "";
            try {
                if (ObjHolder.MDCMsgLatest != null) {
                    String deviceId = SharedPreferencesUtil
                            .getGuid(MDCMapActivity.this);
                    // Only the message holder is required here; MDCProviderLatest may be null and
                    // is replaced on an E502 reply.
                    ProviderVO newProviderVO = new MDCServConnector(
                            MDCMapActivity.this).getProvider(deviceId,
                            ObjHolder.MDCMsgLatest.getMessageid(),
                            ObjHolder.MDCMsgLatest.getProviderId());

                    // E502 is new provider found case
                    if (newProviderVO != null
                            && newProviderVO.getCode().equals("E502")) {
                        ObjHolder.MDCMsgLatest.setProviderId(newProviderVO
                                .getProviderId());
                        // The second reply replaces the previous provider record as a whole rather
                        // than updating fields on it.
                        ObjHolder.MDCProviderLatest = new MDCServConnector(
                                MDCMapActivity.this).getProvider(deviceId,
                                ObjHolder.MDCMsgLatest.getMessageid(),
                                newProviderVO.getProviderId());
                        ObjHolder.MDCProviderLatest
                                .setLastUpdate(getCurrentDateTime());
                    }
                }
                s = "SUCCESS";
            } catch (Exception ex) {
                s = "FAIL";
                Log.d(TAG,
                        "Error in getProviderLocationFromMDCServAsync -> doInBackground()",
                        ex);

            }
            return s;
        }

        /**
         * Polling reads its ids from ObjHolder.MDCMsgLatest on every tick, so after an E502 reply
         * handled above the next poll, which runs at once, asks about the newly stored provider
         * id.
         */
        @Override
        protected void onPostExecute(String result) {
            try {
                MDCMapActivity.this.getProviderLocationTimerTask();
            } catch (Exception ex) {
                Log.d(TAG,
                        "Error in getProviderLocationFromMDCServAsync -> onPostExecute()",
                        ex);
            }
        }

    }

    /**
     * Fills the detail panel from ObjHolder.MDCProviderLatest; when the holder is null or its name
     * is empty the panel keeps its previous text. The last-update line inserts the stored
     * timestamp into the mdc_last_update format string.
     */
    private void setProviderDetailView() {
        try {
            if (ObjHolder.MDCProviderLatest != null
                    && !TextUtils.isEmpty(ObjHolder.MDCProviderLatest.getName())) {
                this.tvProviderName.setText(HelperUtil
                        .ParseNull(ObjHolder.MDCProviderLatest.getName()));
                this.tvCompany.setText(HelperUtil
                        .ParseNull(ObjHolder.MDCProviderLatest.getCompany()));
                this.tvType.setText(HelperUtil
                        .ParseNull(ObjHolder.MDCProviderLatest.getType()));
                String strLastUpdateFormat = this.getResources().getString(
                        R.string.mdc_last_update);
                String strLastUpdate = String.format(
                        strLastUpdateFormat,
                        HelperUtil.ParseNull(ObjHolder.MDCProviderLatest
                                .getLastUpdate()));
                this.tvLastUpdate.setText(strLastUpdate);
            }

        } catch (Exception ex) {
            Log.e(TAG, "Error in setProviderDetailView()", ex);
        }

    }

    private void setMapView() {
        try {
            this.arrlstAnnotation.clear();
            this.pMapView.setAnnotations(this.arrlstAnnotation,
                    R.drawable.map_pin_holed_blue);
            Annotation anno;
            // Incident pin first, provider pin second; each is left out when its point is null, so
            // the list holds zero, one or two pins.
            if (incidentPoint != null) {
                anno = new Annotation(incidentPoint, this.getResources()
                        .getString(R.string.mdc_incident));
                anno.setMarker(this.imgPinIncident);
                this.arrlstAnnotation.add(anno);
            }
            if (providerPoint != null) {
                anno = new Annotation(providerPoint, this.getResources()
                        .getString(R.string.mdc_provider));
                anno.setMarker(this.imgPinProvider);
                this.arrlstAnnotation.add(anno);
            }

            // Pins are titled with the mdc_incident and mdc_provider strings, and
            // onAnnotationSelected tells them apart by comparing the title with mdc_provider.
            this.pMapView.setAnnotations(this.arrlstAnnotation,
                    R.drawable.map_pin_holed_blue);
            // ---- send to zoomToFit function ----//
            zoomToFit(currentPoint, incidentPoint, providerPoint);
            this.pMapView.invalidate();
        } catch (Exception err) {
            Log.e(TAG, "Err in setMapView()", err);
        }

    }

    /**
     * Stores providerId in the current message and then loads that provider into
     * MDCProviderLatest; ObjHolder.MDCMsgLatest must be non-null when this runs.
     */
    private void getProviderDetail(String providerId) {
        ObjHolder.MDCMsgLatest.setProviderId(providerId);
        String deviceId = SharedPreferencesUtil.getGuid(MDCMapActivity.this);
        ObjHolder.MDCProviderLatest = new MDCServConnector(MDCMapActivity.this)
                .getProvider(deviceId, ObjHolder.MDCMsgLatest.getMessageid(),
                        ObjHolder.MDCMsgLatest.getProviderId());
    }

    /**
     * Returns the incident position only when the latest create-file log row belongs to the same
     * file as ObjHolder.MsgLatest and has both coordinates; otherwise null. Any exception, such as
     * a null MsgLatest or a coordinate that does not parse, is logged and also yields null.
     */
    private GeoPoint getIncidentPointFromDB() {
        CreateFileLogVO cLogVO;
        int lat;
        int lng;
        GeoPoint resultPoint = null;
        try {
            cLogVO = new com.melbenex.rsa.th.db.DBController()
                    .getCreateFileLogLatestRow(this);
            if (cLogVO != null
                    && cLogVO.getFileId().equals(
                    ObjHolder.MsgLatest.getFileId())
                    && !TextUtils.isEmpty(cLogVO.getLatitude())
                    && !TextUtils.isEmpty(cLogVO.getLongitude())) {
                // Same microdegree conversion as for the provider: 13.5 degrees becomes 13500000.
                lat = (int) (Double.parseDouble(cLogVO.getLatitude()) * 1E6);
                lng = (int) (Double.parseDouble(cLogVO.getLongitude()) * 1E6);
                resultPoint = new GeoPoint(lat, lng);

            }

        } catch (Exception ex) {
            Log.e(TAG,
                    "Can not get incident point from CreateFileLogLatestRow From DB",
                    ex);

        }
        return resultPoint;
    }

    /**
     * Fits a box only when a provider position exists: the box spans the provider plus whichever
     * of incident and device are known, and the map centres on it. Example: provider (13500000,
     * 100500000) and incident (13520000, 100480000) give spans 20000 and 20000 and centre
     * (13510000, 100490000). Without a provider it centres on the device at zoom 17; with neither,
     * nothing moves.
     */
    public void zoomToFit(GeoPoint currentPoint, GeoPoint incidentPoint,
                          GeoPoint providerPoint) {
        int minLat = 81000000, maxLat = -81000000, minLong = 181000000, maxLong = -181000000;
        if (providerPoint != null) {
            minLat = HelperUtil.GetMin(minLat, providerPoint.getLatitudeE6());
            maxLat = HelperUtil.GetMax(maxLat, providerPoint.getLatitudeE6());
            minLong = HelperUtil.GetMin(minLong, providerPoint.getLongitudeE6());
            maxLong = HelperUtil
                    .GetMax(maxLong, providerPoint.getLongitudeE6());
            if (incidentPoint != null) {
                minLat = HelperUtil.GetMin(minLat,
                        incidentPoint.getLatitudeE6());
                maxLat = HelperUtil.GetMax(maxLat,
                        incidentPoint.getLatitudeE6());
                minLong = HelperUtil.GetMin(minLong,
                        incidentPoint.getLongitudeE6());
                maxLong = HelperUtil.GetMax(maxLong,
                        incidentPoint.getLongitudeE6());
            }
            if (currentPoint != null) {
                minLat = HelperUtil.GetMin(minLat,
                        currentPoint.getLatitudeE6());
                maxLat = HelperUtil.GetMax(maxLat,
                        currentPoint.getLatitudeE6());
                minLong = HelperUtil.GetMin(minLong,
                        currentPoint.getLongitudeE6());
                maxLong = HelperUtil.GetMax(maxLong,
                        currentPoint.getLongitudeE6());
            }

            // Spans are passed in microdegrees; the midpoint sums stay well inside int range,
            // since two longitudes add to at most 360000000, and integer division rounds the
            // centre toward zero.
            mc.zoomToSpan(Math.abs(minLat - maxLat),
                    Math.abs(minLong - maxLong));
            mc.animateTo(new GeoPoint((minLat + maxLat) / 2,
                    (minLong + maxLong) / 2));
        } else if (currentPoint != null) {
            mc.setZoom(17);
            mc.animateTo(currentPoint);
        }

    }

    // ---- Cancels the running task, if any ------//
    private void canclegGetProviderLocationFromMDCServTask() {
        // Nulling the field after cancel(true) lets the execute method start a fresh task;
        // cancel(true) interrupts doInBackground if it is running and keeps onPostExecute from
        // being called.
        if (getProviderLocationFromMDCServTask != null) {
            getProviderLocationFromMDCServTask.cancel(true);
            getProviderLocationFromMDCServTask = null;
        }
    }

    /**
     * Same cancel-and-forget step for the new-provider lookup.
     */
    private void canclegGetNewProviderFromMDCServTask() {
        if (getNewProviderFromMDCServTask != null) {
            getNewProviderFromMDCServTask.cancel(true);
            getNewProviderFromMDCServTask = null;
        }
    }

    /***********************************
     * Location Service Section
     *************************************/
    /**
     * Ask the user to turn on GPS when it is off
     */
    private void openGPSSetting() {
        // Only the GPS provider is checked, and only once from onCreate; an enabled network
        // provider does not stop the prompt.
        boolean isGPSOn = this.locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (!isGPSOn) {
            Log.d(TAG, "GPS is not on!!!!");
            // The dialog is built once and reused; setCancelable(false) means only its buttons
            // close it. Cancel just closes it, and OK opens the system location settings.
            if (this.alertLocationSetting == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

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
                this.alertLocationSetting = builder.create();
            }
            // The isShowing check keeps a second call from showing an already visible dialog
            // again.
            if (!this.alertLocationSetting.isShowing()) {
                this.alertLocationSetting.show();
            }

        }

    }

    /**
     * Open location manager setting menu
     */
    private void openLocationSettingMenu() {
        // Leaves this screen for the system location settings; on return, onResume asks for the
        // best provider again and can start updates.
        Intent myIntent = new Intent(
                android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(myIntent);
    }

    /**
     * Runs on every resume. Picks the best enabled provider meeting medium accuracy and, when
     * permission is held, requests updates with no minimum time or distance, so every fix from
     * that provider reaches onLocationChanged. With no enabled provider nothing is requested.
     */
    private void setBestProviderLocation() {
        this.locationManager = (LocationManager) this
                .getSystemService(Context.LOCATION_SERVICE);
        Criteria crit = new Criteria();
        crit.setAccuracy(Criteria.ACCURACY_MEDIUM);
        this.bestProviderLocation = this.locationManager
                .getBestProvider(crit, true);
        if (this.bestProviderLocation != null) {
            // Below Android 6.0 permissions are granted at install, so no check is made; from 6.0
            // either coarse or fine permission is enough. Without either, both are requested and
            // no updates start on this pass.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                    checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) ==
                            PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) ==
                            PackageManager.PERMISSION_GRANTED) {
                this.locationManager.requestLocationUpdates(this.bestProviderLocation,
                        0, 0, this);
            } else {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSION_LOCATION);
            }
        }

    }

    /**
     * Keeps currentPoint fresh for the next zoomToFit and passes the fix on to the overlay so the
     * device marker moves. Example: latitude 13.5 and longitude 100.5 become GeoPoint(13500000,
     * 100500000).
     */
    @Override
    public void onLocationChanged(Location location) {

        int lat = (int) (location.getLatitude() * 1E6);
        int lng = (int) (location.getLongitude() * 1E6);
        this.currentPoint = new GeoPoint(lat, lng);
        if (this.pMyLocationOverlay != null) {
            this.pMyLocationOverlay.onLocationChanged(location);
        }
        Log.d(TAG,
                "onLocationChanged lat:" + String.valueOf(lat) + " lng:"
                        + String.valueOf(lng));

    }

    /**
     * Provider on/off changes and status changes are not acted on.
     */
    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    /************************* View Detail Animation *****************/
    private void showViewDetail() {
        // The map stays disabled while the panel is open; hideViewDetail enables it again.
        this.pMapView.setEnabled(false);
        Animation anim = AnimationUtils.loadAnimation(MDCMapActivity.this,
                R.anim.translate_in);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Heights are measured at the start of the slide, before the map shrinks, and the
                // map resize then runs alongside the panel's slide-in.
                intViewMapFullHeight = viewMap.getHeight();
                intViewDetailHeight = viewDetail.getHeight();
                MDCMapActivity.this.resizeAnimateViewMapUp();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                viewDetail.setVisibility(View.VISIBLE);
                // Recentres on the provider 10 ms after the slide ends, posted through a new
                // Handler on the main thread.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mc.animateTo(providerPoint);
                    }
                }, 10);

            }
        });
        this.viewDetail.startAnimation(anim);
    }

    /**
     * Mirror of showViewDetail: the map is enabled again and grows back by the stored panel height
     * while the panel slides out, then the panel is hidden and the map recentres on the provider.
     * It reuses the heights stored by the last showViewDetail rather than measuring again.
     */
    private void hideViewDetail() {
        try {
            this.pMapView.setEnabled(true);
            Animation anim = AnimationUtils.loadAnimation(MDCMapActivity.this,
                    R.anim.translate_out);
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    MDCMapActivity.this.resizeAnimateViewMapDown();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // INVISIBLE rather than GONE keeps the panel's layout space.
                    viewDetail.setVisibility(View.INVISIBLE);
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            mc.animateTo(providerPoint);
                        }
                    }, 10);

                }
            });
            this.viewDetail.startAnimation(anim);
        } catch (Exception ex) {
            Log.e(TAG, "Err in hideViewDetail()", ex);
        }

    }

    /**
     * Only the callout of the pin titled with mdc_provider gets a disclosure indicator and is made
     * clickable; the incident callout is neither. Both have their left accessory view cleared.
     */
    @Override
    public void onAnnotationSelected(PolarisMapView mapView,
                                     MapCalloutView calloutView, int position, Annotation annotation) {
        try {
            if (annotation.getTitle().equals(
                    this.getResources().getString(R.string.mdc_provider))) {
                calloutView.setDisclosureEnabled(true);
                calloutView.setClickable(true);
                calloutView.setLeftAccessoryView(null);
            } else {
                calloutView.setDisclosureEnabled(false);
                calloutView.setClickable(false);
                calloutView.setLeftAccessoryView(null);
            }

        } catch (Exception ex) {
            Log.e(TAG, "Err in onAnnotationSelected()", ex);
        }

    }

    @Override
    public void onAnnotationDeselected(PolarisMapView mapView,
                                       MapCalloutView calloutView, int position, Annotation annotation) {

    }

    /**
     * Opens the detail panel with its animation unless it is already visible.
     */
    @Override
    public void onAnnotationClicked(PolarisMapView mapView,
                                    MapCalloutView calloutView, int position, Annotation annotation) {
        if (viewDetail.getVisibility() != View.VISIBLE) {
            MDCMapActivity.this.showViewDetail();
        }

    }

    /********************* Resize and Animation of MapView and detail view ***/
    // ----- Resize Map view -------//
    // ----- Down ---------//
    private void resizeAnimateViewMapDown() {
        // Grows the map from full height minus panel height back to full height over 500 ms.
        // Example: full 800 and panel 200 animate the height from 600 to 800.
        ResizeAnimation animation = new ResizeAnimation(this.viewMap,
                intViewMapFullHeight - intViewDetailHeight,
                intViewMapFullHeight, true);
        animation.setDuration(500);
        this.viewMap.startAnimation(animation);
    }

    // ----- Up ------ ///
    private void resizeAnimateViewMapUp() {
        // Shrinks the map by the panel height over 900 ms; with full 800 and panel 200 the height
        // goes from 800 to 600. The down flag is true here as well, so ResizeAnimation runs from
        // the first height to the second.
        ResizeAnimation animation = new ResizeAnimation(this.viewMap,
                intViewMapFullHeight, intViewMapFullHeight - intViewDetailHeight,
                true);
        animation.setDuration(900);
        this.viewMap.startAnimation(animation);
    }

    // ----- My Animation class ------------//
    private class ResizeAnimation extends Animation {
        /**
         * Writes the view's layout height on every frame instead of transforming its drawing, so
         * the views around it are laid out again each frame.
         */
        final int targetHeight;
        final int offsetHeight;
        int adjacentHeightIncrement;
        View view;
        View adjacentView;
        int originalHeight;
        /**
         * With down true the height moves from originalHeight toward originalHeight +
         * offsetHeight; with false it starts at originalHeight + offsetHeight and returns to
         * originalHeight.
         */
        boolean down;

        /**
         * Leaves originalHeight at 0, so heights run between 0 and offsetHeight.
         */
        public ResizeAnimation(View view, int offsetHeight, boolean down) {
            this.view = view;
            this.targetHeight = 0;
            this.originalHeight = 0;
            this.offsetHeight = offsetHeight;
            this.down = down;
        }

        /**
         * offsetHeight is signed: going from 800 to 600 gives -200, which shrinks the view.
         */
        public ResizeAnimation(View view, int fromHeight, int toHeight,
                               boolean down) {
            this.view = view;
            this.targetHeight = toHeight;
            this.originalHeight = fromHeight;
            this.offsetHeight = this.targetHeight - this.originalHeight;
            this.down = down;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            int newHeight;
            if (this.down) {
                // Example for 800 to 600 at interpolatedTime 0.5: (int)(-200 * 0.5) = -100, so the
                // height becomes 700; the cast truncates toward zero, so -66.6 becomes -66.
                newHeight = (int) (this.offsetHeight * interpolatedTime);
            }
            else {
                // Reverse case: at time 0 the full offset is applied and at time 1 none of it.
                newHeight = (int) (this.offsetHeight * (1 - interpolatedTime));
            }
            this.view.getLayoutParams().height = this.originalHeight
                    + newHeight;
            this.view.requestLayout();
            if (this.adjacentView != null) {
                // keep the adjacent view's height in step with this view
                this.adjacentView.getLayoutParams().height = this.view
                        .getLayoutParams().height + this.adjacentHeightIncrement;
                this.adjacentView.requestLayout();
            }

        }

        @Override
        public void initialize(int width, int height, int parentWidth,
                               int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        /**
         * Tells the framework that this animation changes the view's bounds, which it does by
         * editing the layout params.
         */
        @Override
        public boolean willChangeBounds() {
            return true;
        }

        /** set adjacent View */
        public void setAdjacentView(View adjacentView) {
            this.adjacentView = adjacentView;
        }

        /**
         * set height increment for adjacent View
         */
        public void setAdjacentHeightIncrement(int increment) {
            this.adjacentHeightIncrement = increment;
        }
    }

    /**
     * Formats the current local time as day/month/year with 24-hour hours and minutes in the
     * default locale; returns an empty string only if formatting throws.
     */
    private String getCurrentDateTime() {
        String result = "";
        try {
            Calendar c = Calendar.getInstance();
            Date curDate = c.getTime();
            SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            result = f.format(curDate);

        } catch (Exception ex) {
            Log.d(TAG, "Error in getCurrentDateTime()", ex);
        }
        return result;
    }

    /**
     * Saves ObjHolder.MsgLatest as read through DBController, then clears the holder. When the
     * holder is already null nothing happens; if saving throws, the holder is kept.
     */
    private void setMarkReadLastestMsgInDB() {
        if (ObjHolder.MsgLatest != null) {
            try {
                DBController dbController = new DBController();
                ObjHolder.MsgLatest.setRead(true);
                dbController.SaveMessage(this, ObjHolder.MsgLatest, false);
                ObjHolder.MsgLatest = null;
            } catch (Exception ex) {
                Log.e(TAG, "Error in setMarkReadLastestMsgInDB()", ex);
            }
        }
    }

    /**
     * Removes every stored MDC message, not only the latest one; failures are only logged.
     */
    private void deleteMDCMsgToDB() {
        try {
            new DBController().deleteMDCMessageAll(this);
        } catch (Exception ex) {
            Log.e(TAG, "Error in deleteMDCMsgToDB()", ex);
        }
    }

    /**
     * Built once with a transparent background and no title; back and outside touches do not close
     * it, so the user leaves through Done, which closes the screen.
     */
    private void showDialogTowingCompleted() {
        if (dialogTowingCompleted == null) {
            dialogTowingCompleted = new Dialog(this);
            dialogTowingCompleted.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogTowingCompleted.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            dialogTowingCompleted.setContentView(R.layout.dialog_mdc_towing_completed);
            dialogTowingCompleted.setCancelable(false);
            dialogTowingCompleted.setCanceledOnTouchOutside(false);
            Button btnDone = (Button) dialogTowingCompleted
                    .findViewById(R.id.btnDone);
            btnDone.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    MDCMapActivity.this.finish();

                }
            });
        }
        if (!dialogTowingCompleted.isShowing()) {
            dialogTowingCompleted.show();
        }

    }

    /**
     * Runs on every resume but shows the guide only until its flag in SharedPreferences is set.
     * The flag is saved right after show, so leaving without pressing Close still counts as seen;
     * the back key can still close the dialog because only outside touches are blocked.
     */
    private void ShowDialogGuideline() {
        if (!SharedPreferencesUtil.getIsOpenedMDCUserGuideline(this)) {
            if (dialogGuideline == null) {
                dialogGuideline = new Dialog(this);
                dialogGuideline.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogGuideline.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT));
                dialogGuideline.setContentView(R.layout.dialog_mdc_guideline);
                dialogGuideline.setCanceledOnTouchOutside(false);
                TextView txtMDCInstruc = (TextView) dialogGuideline
                        .findViewById(R.id.txtMDCInstruc);
                TextView txtMDCInstrucDes = (TextView) dialogGuideline
                        .findViewById(R.id.txtMDCInstrucDes);
                TextView txtIncidentLoc = (TextView) dialogGuideline
                        .findViewById(R.id.txtIncidentLoc);
                TextView txtYourLoc = (TextView) dialogGuideline
                        .findViewById(R.id.txtYourLoc);
                TextView txtProviderLoc = (TextView) dialogGuideline
                        .findViewById(R.id.txtProviderLoc);
                Button btnClose = (Button) dialogGuideline
                        .findViewById(R.id.btnClose);
                txtMDCInstruc.setTypeface(FontManager
                        .GET_TYPEFACE_UNIVERS_67_CONDENSED_BOLD(this));
                txtMDCInstrucDes.setTypeface(FontManager
                        .GET_TYPEFACE_UNIVERS_57_CONDENSED(this));
                txtIncidentLoc.setTypeface(FontManager
                        .GET_TYPEFACE_UNIVERS_57_CONDENSED(this));
                txtYourLoc.setTypeface(FontManager
                        .GET_TYPEFACE_UNIVERS_57_CONDENSED(this));
                txtProviderLoc.setTypeface(FontManager
                        .GET_TYPEFACE_UNIVERS_57_CONDENSED(this));
                btnClose.setTypeface(FontManager
                        .GET_TYPEFACE_UNIVERS_57_CONDENSED(this));
                FontManager.setMDCTextBannerFontSizeButton(this, txtMDCInstruc);
                FontManager.setMDCTextBannerFontSizeButton(this,
                        txtMDCInstrucDes);
                FontManager.setMDCTextBannerFontSizeButton(this,
                        txtIncidentLoc);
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

    /**
     * Any broadcast with the push action restarts polling: stopping first discards the scheduled
     * TimerTask, so a fresh one can be scheduled and its first lookup runs at once instead of
     * waiting out the 20-second period.
     */
    private BroadcastReceiver pushMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            MDCMapActivity.this.stopGetProviderLocationTimerTask();
            MDCMapActivity.this.getProviderLocationTimerTask();
        }
    };
}
