/*
 * Shows one dealer's details taken from the launching Intent's extras: a name, address and remark
 * in the language saved in preferences, a phone number, a fixed map pin, and buttons to call or
 * get directions. onCreate requests the map asynchronously and then calls initView, which fills
 * the text views, wires both buttons and finally calls initActionBar to build a custom action bar.
 * onMapReady places the marker from the same latitude and longitude extras that initView parses
 * for the direction button. The call button lists the numbers in the phones extra and either dials
 * the chosen one or, without the call permission, may start PermissionActivity.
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
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageButton;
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
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.maps.GeoPoint;

import java.util.Locale;

public class DealerDetailActivity2 extends SherlockFragmentActivity implements OnMapReadyCallback {

	/**
	 * Set only in onMapReady, so it stays null until the map fragment delivers its map.
	 */
	private GoogleMap gmap;
	private Button btnCall;
	private Button btnDirection;
	private TextView tvCompanyName;
	private TextView tvAddress;
	private TextView tvRemark;
	private TextView tvPhoneNumber;
	
	
	
	// ActionBar
	private ImageButton absSearch;
	/**
	 * These action bar views are looked up in initActionBar; the setDisplayAbs methods check them
	 * for null and do nothing before that has run.
	 */
	private ImageButton absClose;
	private ImageView absRefresh;
	private TextView absTitle;
	private ImageView absBack;
	private ProgressBar absProgressBar;
	
	private View actionBarView;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dealer_detail);
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		// The map arrives through onMapReady; initView does not depend on it, so text and buttons
		// are set up whenever the map becomes ready.
		mapFragment.getMapAsync(this);
		initView();
	}

	
	@Override
	public void onMapReady(GoogleMap googleMap) {
		gmap = googleMap;
		gmap.setBuildingsEnabled(false);
		UiSettings uiSetting = gmap.getUiSettings();
		// With every gesture off the map is a fixed preview; navigation is handed to an outside
		// app through the direction button.
		uiSetting.setAllGesturesEnabled(false);
		
		// Coordinates are passed as microdegrees
		int lat = Integer.parseInt(getIntent().getExtras().getString("getLat"));
		int lng = Integer.parseInt(getIntent().getExtras().getString("getLon"));
		// Dividing by 1E6 turns the integers into degrees, e.g. 13756331 becomes 13.756331; a
		// missing or non-integer extra makes Integer.parseInt throw NumberFormatException.
		LatLng dealerPoint = new LatLng((lat/1E6), (lng/1E6));
		gmap.addMarker(new MarkerOptions().position(dealerPoint).icon(
				BitmapDescriptorFactory.fromResource(R.drawable.map_pin_dealer_normal)));
		// Zoom level 15 centres the camera on the pin at street scale, and moveCamera jumps there
		// without animation.
		CameraUpdate zoom = CameraUpdateFactory.newLatLngZoom(dealerPoint, 15);
		gmap.moveCamera(zoom);	
	}

	private void initView(){
		tvCompanyName = (TextView) findViewById(R.id.tvCompanyName); 
		tvAddress = (TextView) findViewById(R.id.tvAddress); 
		tvRemark = (TextView) findViewById(R.id.tvRemark); 
		tvPhoneNumber = (TextView) findViewById(R.id.tvPhoneNumber); 
		btnCall = (Button)findViewById(R.id.btnCall);
		btnDirection = (Button)findViewById(R.id.btnDirection);
		
		
		//Set font
		tvCompanyName.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_67_CONDENSED_BOLD(this));
		tvAddress.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_57_CONDENSED(this));
		tvRemark.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_57_CONDENSED(this));
		tvPhoneNumber.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_57_CONDENSED(this));
		btnCall.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_67_CONDENSED_BOLD(this));
		btnDirection.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_67_CONDENSED_BOLD(this));
		
		//Font size
		FontManager.setFontSizeInfomationLabel(this, tvCompanyName);
		FontManager.setFontSizeInfomationLabel(this, tvAddress);
		FontManager.setFontSizeInfomationLabel(this, tvRemark);
		FontManager.setFontSizeInfomationLabel(this, tvPhoneNumber);
		FontManager.setBigFontSizeButton(this, btnCall);
		FontManager.setBigFontSizeButton(this, btnDirection);
		
		//Set content
		String strLangCode = SharedPreferencesUtil.getSelectedLanguage(this);
		// Only English and Thai fill these three views; for any other saved code they keep
		// whatever text the layout gives them.
		if (strLangCode.equals(ConstantsUtil.LANGUAGE_CODE.ENGLISH.toString())) {
			tvCompanyName.setText(HelperUtil.ParseNull(getIntent().getExtras().getString("getCompanyNameEn")));
			tvAddress.setText(HelperUtil.ParseNull(getIntent().getExtras().getString("getAddressEn")));
			tvRemark.setText(HelperUtil.ParseNull(getIntent().getExtras().getString("getRemarkEn")));
		} else if (strLangCode.equals(ConstantsUtil.LANGUAGE_CODE.THAI.toString())) {
			tvCompanyName.setText(HelperUtil.ParseNull(getIntent().getExtras().getString("getCompanyNameTh")));
			tvAddress.setText(HelperUtil.ParseNull(getIntent().getExtras().getString("getAddressTh")));
			tvRemark.setText(HelperUtil.ParseNull(getIntent().getExtras().getString("getRemarkTh")));
		}
		// The label shows the single phone extra, while the call dialog lists the separate phones
		// array, so the two can differ.
		tvPhoneNumber.setText(HelperUtil.ParseNull(getIntent().getExtras().getString("getPhone")));
		
		btnCall.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmCall();
				
			}
		});
		// Parsed again here, independently of onMapReady; the GeoPoint keeps the microdegree
		// integers that the direction click converts back.
		int lat = Integer.parseInt(getIntent().getExtras().getString("getLat"));
		int lng = Integer.parseInt(getIntent().getExtras().getString("getLon"));
		final GeoPoint point = new GeoPoint(lat, lng);
		btnDirection.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Locale.US forces a dot as decimal separator and %f prints six decimals, so
				// 13756331 becomes 13.756331 in the destination query.
				String url = String.format(Locale.US, "http://maps.google.com/maps?daddr=%f,%f", point.getLatitudeE6()/1E6,point.getLongitudeE6()/1E6);
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW,Uri.parse(url));
				// ACTION_VIEW on this URL lets the system pick a maps app or a browser to show the
				// route.
				startActivity(intent);
			}
		});
		
		initActionBar();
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

		// DISPLAY_SHOW_CUSTOM alone replaces title, home and logo with the abs_layout view; the
		// calls above clear the rest of the standard chrome.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.abs_layout);

		actionBarView = actionBar.getCustomView();

		absTitle = (TextView) actionBarView.findViewById(R.id.absTitle);
		absProgressBar = (ProgressBar) actionBarView.findViewById(R.id.absProgressBar);
		// Called only after absTitle is looked up, since setActionBarTitle styles absTitle
		// directly.
		setActionBarTitle(getResources().getString(R.string.abs_dealer_detail));
		absBack = (ImageView) actionBarView.findViewById(R.id.absBack);
		absBack.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Tints the back icon gray while a finger is down and clears the tint on any other
				// action, including move, up and cancel.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					absBack.setColorFilter(Color.GRAY,
							PorterDuff.Mode.MULTIPLY);
				} else {
					absBack.setColorFilter(null);
				}
				// Returning false leaves the event unconsumed, so the click listener below still
				// fires.
				return false;
			}
		});
		absBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				HelperUtil.hideKeyboard(DealerDetailActivity2.this, v);
				// The keyboard is hidden before leaving so it does not stay open over the previous
				// screen.
				onBackPressed();
			}
		});
		
		absBack.setVisibility(View.VISIBLE);

		absSearch = (ImageButton) actionBarView.findViewById(R.id.absSearch);

		absClose = (ImageButton) actionBarView.findViewById(R.id.absClose);

		absRefresh = (ImageView) actionBarView.findViewById(R.id.absRefresh);

		// This screen shows only the back button and title; progress, search, close and refresh
		// are removed from the layout with GONE.
		setDisplayAbsProgressBar(false);
		setDisplayAbsSearchButton(false);
		setDisplayAbsCloseButton(false);
		setDisplayAbsRefreshButton(false);

	}
	
	/**
	 * Each setDisplayAbs method maps true to VISIBLE and false to GONE, so hidden views also give
	 * up their space.
	 */
	public void setDisplayAbsRefreshButton(boolean isShow) {
		if (absRefresh != null) {
			if (isShow)
				absRefresh.setVisibility(View.VISIBLE);
			else
				absRefresh.setVisibility(View.GONE);
		}
	}

	public void setDisplayAbsSearchButton(boolean isShow) {
		if (absSearch != null) {
			if (isShow)
				absSearch.setVisibility(View.VISIBLE);
			else
				absSearch.setVisibility(View.GONE);
		}
	}

	public void setDisplayAbsCloseButton(boolean isShow) {
		if (absClose != null) {
			if (isShow)
				absClose.setVisibility(View.VISIBLE);
			else
				absClose.setVisibility(View.GONE);
		}
	}

	public void setDisplayAbsProgressBar(boolean isShow) {
		if (absProgressBar != null) {
			if (isShow)
				absProgressBar.setVisibility(View.VISIBLE);
			else
				absProgressBar.setVisibility(View.GONE);
		}
	}

	public void setActionBarTitle(String text) {
		if (absTitle != null) {
			absTitle.setText(text);
		}
		// Both branches set the same colour; only the home title also has its paint shader
		// cleared.
		if (text.equals(getResources().getString(R.string.abs_home))) {
			absTitle.getPaint().setShader(null);
			absTitle.setTextColor(getResources().getColor(R.color.home_title));
		} else {
			absTitle.setTextColor(getResources().getColor(R.color.home_title));
		}
		String langCode = SharedPreferencesUtil.getSelectedLanguage(this);
		int fontSize = 0;
		// English titles use 16sp; every other language, Thai included, uses 25sp.
		if (langCode.equals(ConstantsUtil.LANGUAGE_CODE.ENGLISH.toString())) {
			fontSize = 16;
		} else {
			fontSize = 25;
		}
		absTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		absTitle.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_57_CONDENSED(this));
	}
	
	private void confirmCall() {

		// The dialog lists these numbers in order, and the tapped position indexes the same array
		// to build the tel: URI.
		final CharSequence[] strPhoneNumbers = getIntent().getExtras().getStringArray("getPhones");

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("Call").setItems(strPhoneNumbers,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// On Android 6.0 and above without CALL_PHONE granted, no call is placed;
						// PermissionActivity is started only if the stored call-permission result
						// is not granted.
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !(checkSelfPermission(Manifest.permission.CALL_PHONE)== PackageManager.PERMISSION_GRANTED)) {
							if (SharedPreferencesUtil.getCallPermissionResult(getApplicationContext())!= ConstantsUtil.PERMISSION_GRANTED) {
								Intent intent = new Intent(
										DealerDetailActivity2.this,
										PermissionActivity.class);
								intent.putExtra(ConstantsUtil.REQUEST_PERMISSION, ConstantsUtil.REQUEST_CALL_PERMISSION);
								startActivity(intent);
							}
						}else{
							// ACTION_CALL dials straight away instead of opening the dialer, which
							// is why the permission check comes first.
							Intent call = new Intent(Intent.ACTION_CALL,
									Uri.parse("tel:" + strPhoneNumbers[which]));
							startActivity(call);
						}
					}
				}).setCancelable(true).setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();

	}
}
