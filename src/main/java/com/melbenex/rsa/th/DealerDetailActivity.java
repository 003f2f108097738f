/*
 * Shows one dealer's details from the launching intent's extras, with a call button, a directions
 * button and a small map pinned at the dealer. Name, address and remark come from the English or
 * Thai extras according to the saved language, and the phone and coordinates are shared by both.
 * The map view is a single instance held in MapViewExchanger: onCreate creates it if absent,
 * detaches it from whichever screen last held it, pins this dealer and adds it to this layout.
 * onDestroy resets it and detaches it, but only while it is still inside this screen's container.
 */
package com.melbenex.rsa.th;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockMapActivity;
import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.utilities.ConstantsUtil.LANGUAGE_CODE;
import com.melbenex.rsa.th.utilities.FontManager;
import com.melbenex.rsa.th.utilities.HelperUtil;
import com.melbenex.rsa.th.utilities.MapViewExchanger;
import com.melbenex.rsa.th.utilities.SharedPreferencesUtil;
import com.sybevo.polaris.Annotation;
import com.sybevo.polaris.PolarisMapView;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;

import java.util.ArrayList;
import java.util.Locale;

public class DealerDetailActivity extends SherlockMapActivity {
	/**
	 * Log tag prefixed so this app's messages can be filtered together.
	 */
	public static final String TAG = "[RSA_TH]"
			+ DealerDetailActivity.class.getSimpleName();

	private TextView tvCompanyName, tvAddress, tvRemark, tvPhoneNumber;
	private Button btnCall, btnDirection;
	/**
	 * Refers to the same instance as MapViewExchanger.pMapView once initPolarisMapView runs; it
	 * stays null if initView throws earlier.
	 */
	private PolarisMapView pMapView;
	private MapController mc;
	private ViewGroup mapContainer;
	/**
	 * Holds the single dealer pin; rebuilt on each initPolarisMapView call.
	 */
	private ArrayList<Annotation> annotations;

	// ActionBar
	private View actionBarView;
	private ImageView absBack;
	private TextView absTitle;
	private ImageView absRefresh;
	private ImageButton absSearch, absClose;
	private ProgressBar absProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_dealer_detail);

		initView();
	}

	private void initView() {
		tvCompanyName = (TextView) findViewById(R.id.tvCompanyName);
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		tvRemark = (TextView) findViewById(R.id.tvRemark);
		tvPhoneNumber = (TextView) findViewById(R.id.tvPhoneNumber);
		btnCall = (Button) findViewById(R.id.btnCall);
		btnDirection = (Button) findViewById(R.id.btnDirection);

		// Set Type Face
		tvCompanyName
				.setTypeface(FontManager
						.GET_TYPEFACE_UNIVERS_67_CONDENSED_BOLD(DealerDetailActivity.this));
		tvAddress.setTypeface(FontManager
				.GET_TYPEFACE_UNIVERS_57_CONDENSED(DealerDetailActivity.this));
		tvRemark.setTypeface(FontManager
				.GET_TYPEFACE_UNIVERS_57_CONDENSED(DealerDetailActivity.this));
		tvPhoneNumber.setTypeface(FontManager
				.GET_TYPEFACE_UNIVERS_57_CONDENSED(DealerDetailActivity.this));
		btnCall.setTypeface(FontManager
				.GET_TYPEFACE_UNIVERS_67_CONDENSED_BOLD(DealerDetailActivity.this));
		btnDirection.setTypeface(FontManager
				.GET_TYPEFACE_UNIVERS_67_CONDENSED_BOLD(DealerDetailActivity.this));

		// Set Font Size
		FontManager.setFontSizeInfomationLabel(DealerDetailActivity.this,
				tvCompanyName);
		FontManager.setFontSizeInfomationLabel(DealerDetailActivity.this,
				tvAddress);
		FontManager.setFontSizeInfomationLabel(DealerDetailActivity.this,
				tvRemark);
		FontManager.setFontSizeInfomationLabel(DealerDetailActivity.this,
				tvPhoneNumber);
		FontManager.setBigFontSizeButton(DealerDetailActivity.this, btnCall);
		FontManager
				.setBigFontSizeButton(DealerDetailActivity.this, btnDirection);

		// Set Data
		String strLangCode = SharedPreferencesUtil
				.getSelectedLanguage(DealerDetailActivity.this);
		// When the saved language matches neither English nor Thai, the three labels keep whatever
		// text the layout gives them.
		if (strLangCode.equals(LANGUAGE_CODE.ENGLISH.toString())) {
			tvCompanyName.setText(HelperUtil.ParseNull(getIntent().getExtras()
					.getString("getCompanyNameEn")));
			tvAddress.setText(HelperUtil.ParseNull(getIntent().getExtras()
					.getString("getAddressEn")));
			tvRemark.setText(HelperUtil.ParseNull(getIntent().getExtras()
					.getString("getRemarkEn")));
		} else if (strLangCode.equals(LANGUAGE_CODE.THAI.toString())) {
			tvCompanyName.setText(HelperUtil.ParseNull(getIntent().getExtras()
					.getString("getCompanyNameTh")));
			tvAddress.setText(HelperUtil.ParseNull(getIntent().getExtras()
					.getString("getAddressTh")));
			tvRemark.setText(HelperUtil.ParseNull(getIntent().getExtras()
					.getString("getRemarkTh")));
		}
		tvPhoneNumber.setText(HelperUtil.ParseNull(getIntent().getExtras()
				.getString("getPhone")));

		// Set Action
		btnCall.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmCall();
			}
		});
		// getLat and getLon must be integer strings in millionths of a degree, as GeoPoint
		// expects; a missing or non-numeric extra makes parseInt throw here, during onCreate.
		final int lat = Integer.parseInt(getIntent().getExtras().getString(
				"getLat"));
		final int lng = Integer.parseInt(getIntent().getExtras().getString(
				"getLon"));
		final GeoPoint point = new GeoPoint(lat, lng);
		btnDirection.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Locale.US keeps the decimal point a dot whatever the device locale. For example,
				// a latitude extra of "13756331" gives 13756331 / 1E6 and is written as 13.756331.
				String uri = String.format(Locale.US, "http://maps.google.com/maps?daddr=%f,%f",
						point.getLatitudeE6() / 1E6,
						point.getLongitudeE6() / 1E6);
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse(uri));
				startActivity(intent);
			}
		});

		// Set action bar
		initActionBar();
		// Init PolarisMapView
		initPolarisMapView();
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
		absProgressBar = (ProgressBar) actionBarView
				.findViewById(R.id.absProgressBar);
		// Must run after absTitle is looked up, since setActionBarTitle styles that view.
		setActionBarTitle(getResources().getString(R.string.abs_dealer_detail));

		absBack = (ImageView) actionBarView.findViewById(R.id.absBack);
		absBack.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The back icon is tinted gray only while the finger is down; any other action,
				// including a move, clears the tint. Returning false leaves the event unconsumed,
				// so the click listener below still fires.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					absBack.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
				} else {
					absBack.setColorFilter(null);
				}
				return false;
			}
		});
		absBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HelperUtil.hideKeyboard(DealerDetailActivity.this, v);
				DealerDetailActivity.this.onBackPressed();
			}
		});
		absBack.setVisibility(View.VISIBLE);
		absSearch = (ImageButton) actionBarView.findViewById(R.id.absSearch);
		absClose = (ImageButton) actionBarView.findViewById(R.id.absClose);
		absRefresh = (ImageView) actionBarView.findViewById(R.id.absRefresh);

		// Hides the progress bar and the search, close and refresh buttons, which the shared
		// action bar layout contains but this screen does not use.
		setDisplayAbsProgressBar(false);
		setDisplayAbsSearchButton(false);
		setDisplayAbsCloseButton(false);
		setDisplayAbsRefreshButton(false);
	}

	// Custom ActionBar Function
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
		// The home title also has any text shader removed; both branches use the same home_title
		// color.
		if (text.equals(getResources().getString(R.string.abs_home))) {
			absTitle.getPaint().setShader(null);
			absTitle.setTextColor(getResources().getColor(R.color.home_title));
		} else {
			absTitle.setTextColor(getResources().getColor(R.color.home_title));
		}
		// Font Size
		String _langCode = SharedPreferencesUtil
				.getSelectedLanguage(DealerDetailActivity.this);
		// Title size in sp: 16 for English, 25 for any other language code.
		int fontSize = 0;
		if (_langCode.equals(LANGUAGE_CODE.ENGLISH.toString())) {
			fontSize = 16;
		} else {
			fontSize = 25;
		}
		absTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		absTitle.setTypeface(FontManager
				.GET_TYPEFACE_UNIVERS_57_CONDENSED(DealerDetailActivity.this));
	}

	// ///////////////////////////////////////////////////////////////
	// Map
	// ///////////////////////////////////////////////////////////////
	private void initPolarisMapView() {
		mapContainer = (ViewGroup) findViewById(R.id.lvMap);
		// The map view is shared across screens through MapViewExchanger, so it is created only
		// when no instance exists yet.
		if (MapViewExchanger.pMapView == null) {
			MapViewExchanger
					.CreatePolarisMapView(DealerDetailActivity.this);
		}
		// A view can have only one parent, and addView below would fail while the shared map is
		// still attached to the screen that used it before.
		removePolarisMapViewInPreviousParent();

		pMapView = MapViewExchanger.pMapView;
		pMapView.setDisplayUserTrackingButton(false);
		pMapView.setUserTrackingButtonEnabled(false);
		pMapView.setTrafficButtonEnabled(false);
		// Any failure while setting up the map, including a bad coordinate extra, is logged and
		// leaves the map unattached instead of ending the activity.
		try {
			mc = pMapView.getController();
			// Zoom 17 and a non-clickable map give a fixed close-up of the dealer;
			// clearStateOfMapView makes it clickable again for the next screen.
			mc.setZoom(17);
			pMapView.setClickable(false);

			final int lat = Integer.parseInt(getIntent().getExtras()
					.getString("getLat"));
			final int lng = Integer.parseInt(getIntent().getExtras()
					.getString("getLon"));
			GeoPoint point = new GeoPoint(lat, lng);
			annotations = new ArrayList<Annotation>();
			// One pin with an empty title; setAnnotations replaces whatever pins the shared view
			// carried before.
			annotations.add(new Annotation(point, ""));
			pMapView.setAnnotations(annotations, R.drawable.map_pin_dealer);
			mc.animateTo(point);
			// Added last, after the view has been detached from its old parent and configured.
			mapContainer.addView(pMapView);
		} catch (Exception ex) {
			Log.e(TAG, "PolarisMapView Error", ex);
		}
	}

	private void removePolarisMapViewInPreviousParent() {
		ViewGroup parent = (ViewGroup) MapViewExchanger.pMapView.getParent();
		if (parent != null) {
			parent.removeView(MapViewExchanger.pMapView);
		}
	}

	/**
	 * Offers every number in the getPhones extra as a list; tapping one dials that entry by its
	 * index, and Cancel or a touch outside just dismisses the dialog.
	 */
	private void confirmCall() {
		final CharSequence[] strPhoneNumbers = getIntent().getExtras()
				.getStringArray("getPhones");
		AlertDialog.Builder builder = new AlertDialog.Builder(
				DealerDetailActivity.this);
		builder.setTitle("Call")
				.setItems(strPhoneNumbers,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// From Android 6.0 on, CALL_PHONE is a runtime permission. If it
								// is not granted yet, this tap only requests it under code 2 and
								// places no call.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
									if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
										final int MY_PERMISSION_CALL = 2;
										requestPermissions(
												new String[] { Manifest.permission.CALL_PHONE },
												MY_PERMISSION_CALL);
									} else {
										Intent intent = new Intent(
												Intent.ACTION_CALL,
												Uri.parse("tel:"
														+ strPhoneNumbers[which]));
										startActivity(intent);
									}
								} else {
									Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + strPhoneNumbers[which]));
									startActivity(intent);
								}
							}
						}).setCancelable(true)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Undoes this screen's setup on the shared map: it restores clickability, drops overlays,
	 * child views and pins, and detaches the view so another screen can attach it cleanly.
	 */
	private void clearStateOfMapView() {
		pMapView.setClickable(true);
		pMapView.removeAllOverlays();
		pMapView.removeAllViews();
		pMapView.setAnnotations(new ArrayList<Annotation>(),
				R.drawable.map_pin_dealer);
		mapContainer.removeView(MapViewExchanger.pMapView);
		pMapView.invalidate();
	}

	@Override
	public void onDestroy() {
		// The screen below may already have taken the shared map view back in its onResume.
		if (pMapView != null && pMapView.getParent() == mapContainer) {
			clearStateOfMapView();
		}
		super.onDestroy();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
}
