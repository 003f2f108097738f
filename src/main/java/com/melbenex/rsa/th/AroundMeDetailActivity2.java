/*
 * Shows the details of one place, fetched by a reference string from the launching Intent, beside
 * a fixed map with a pin placed from integer coordinate extras. onCreate starts the map load and
 * either runs the background request or shows the failure layout at once. The task parses the JSON
 * reply into the shared placeDetails field. Its post-execute step then calls initView(true) or
 * initView(false), depending on whether the request returned without error and the status read
 * "OK". The map callback runs on its own, separate from the request, and onDestroy closes the
 * progress dialog the task may still be showing.
 */
package com.melbenex.rsa.th;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.googleplaces.PlaceDetails;
import com.melbenex.rsa.th.polaris.AroundMeAnnotation;
import com.melbenex.rsa.th.utilities.ConstantsUtil;
import com.melbenex.rsa.th.utilities.FontManager;
import com.melbenex.rsa.th.utilities.HelperUtil;
import com.melbenex.rsa.th.utilities.SharedPreferencesUtil;
import com.melbenex.rsa.th.utilities.Utils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.Locale;

public class AroundMeDetailActivity2 extends SherlockFragmentActivity implements OnMapReadyCallback{
	public static final String TAG = "[RSA_TH]" + AroundMeDetailActivity2.class.getSimpleName();
	
	/**
	 * Written by doInBackground on a worker thread and read later on the main thread by
	 * onPostExecute and initView; it stays null until a response is parsed.
	 */
	private PlaceDetails placeDetails;
	
	private View actionBarView;
	private TextView absTitle;
	private ImageView absBack;
    private ImageButton absSearch, absClose;
    
    private LinearLayout rootPlaceDetail, rootPlaceUnload;
    private TextView tvName, tvAddress, tvPhoneNumber, tvWebsite;
    private Button btnCall, btnDirection;
    
    /**
     * Copied into the request URL when the task object is built, so it must be set before that
     * construction.
     */
    private String reference = null;
    
    private GoogleMap gmap;
    
    /**
     * Created lazily by the task and reused on later runs; onDestroy checks it for null because
     * the request is skipped when the reference is empty.
     */
    private ProgressDialog progLoadPlaceDetail;
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_around_me_detail);       
        
        SupportMapFragment mapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
        // onMapReady is called later with the map, so the pin is added apart from the place
        // request.
        mapFragment.getMapAsync(this);
        
        
        // The launching Intent must supply this extra as a non-null string, because isEmpty is
        // called on it next.
        reference = getIntent().getExtras().getString(AroundMeAnnotation.TAG);
                
        // The request starts only for a non-empty reference; otherwise the failure layout is
        // shown directly.
        if(!reference.isEmpty()) {
			new GetPlaceDetailByRefAsync().execute();
		} else {
			initView(false);
		}
	}
	
	
	@Override
	protected void onDestroy() {
		if(progLoadPlaceDetail != null && progLoadPlaceDetail.isShowing()) {
			progLoadPlaceDetail.dismiss();
		}
		super.onDestroy();
	}
	
	
	@Override
	public void onMapReady(GoogleMap googleMap) {
		this.gmap = googleMap;
		// Buildings are turned off and all gestures disabled, so the map acts as a fixed preview
		// around the pin.
		this.gmap.setBuildingsEnabled(false);
        
        UiSettings uiSettings = this.gmap.getUiSettings();
        uiSettings.setAllGesturesEnabled(false);
        
        
        // Coordinates arrive as micro-degrees
        int lat = getIntent().getExtras().getInt("getLat");
        int lng = getIntent().getExtras().getInt("getLon");
        // Dividing by 1E06 gives decimal degrees; for example an extra of 13756300 becomes
        // 13.7563.
        LatLng placePoint = new LatLng( lat / 1E06, lng / 1E06);
        
        this.gmap.addMarker(new MarkerOptions().position(placePoint)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin_poi)));
        
        // Centres the camera on the pin at zoom 15 without animation.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(placePoint, 15.0f);
        this.gmap.moveCamera(cameraUpdate);
	}
	 
	  
	 

	/**
	 * Sets up the action bar, then shows either the detail layout or the failure layout. With
	 * isSuccess true it reads placeDetails.result, so any exception raised here is caught by
	 * onPostExecute, which retries with false.
	 */
	private void initView(boolean isSuccess) {
		
		initActionBar();
		
		if(isSuccess) {

			rootPlaceDetail = (LinearLayout) findViewById(R.id.rootPlaceDetail);
			{
				rootPlaceDetail.setVisibility(View.VISIBLE);
				
				tvName = (TextView) findViewById(R.id.tvName);
				tvAddress = (TextView) findViewById(R.id.tvAddress);
				tvPhoneNumber = (TextView) findViewById(R.id.tvPhoneNumber);
				tvWebsite = (TextView) findViewById(R.id.tvWebsite);
				
				btnCall = (Button) findViewById(R.id.btnCall);
				btnDirection = (Button) findViewById(R.id.btnDirection);
				
				tvName.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_67_CONDENSED_BOLD(this));
				tvAddress.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_57_CONDENSED(this));
				tvPhoneNumber.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_57_CONDENSED(this));
				tvWebsite.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_57_CONDENSED(this));
				btnCall.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_57_CONDENSED(this));
				btnDirection.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_57_CONDENSED(this));
				btnCall.setVisibility(View.VISIBLE);
				btnDirection.setVisibility(View.VISIBLE);
				
				FontManager.setFontSizeInfomationLabel(this, tvName);
				FontManager.setFontSizeInfomationLabel(this, tvAddress);
				FontManager.setFontSizeInfomationLabel(this, tvPhoneNumber);
				FontManager.setFontSizeInfomationLabel(this, tvWebsite);
				FontManager.setBigFontSizeButton(this, btnCall);
				FontManager.setBigFontSizeButton(this, btnDirection);
				
				
				// Each text view is filled and made visible only when its field is non-empty;
				// empty or null values leave the view as the layout defines it.
				if(!TextUtils.isEmpty(placeDetails.result.name)) {
					tvName.setText(placeDetails.result.name);
					tvName.setVisibility(View.VISIBLE);
				}
				
				if(!TextUtils.isEmpty(placeDetails.result.formatted_address)) {
					tvAddress.setText(placeDetails.result.formatted_address);
					tvAddress.setVisibility(View.VISIBLE);
				}
				
				if(!TextUtils.isEmpty(placeDetails.result.formatted_phone_number)) {
					tvPhoneNumber.setText(placeDetails.result.formatted_phone_number);
					tvPhoneNumber.setVisibility(View.VISIBLE);
					
					btnCall.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The number is read from the text view when the button is tapped,
							// which is the formatted_phone_number set just above.
							HelperUtil.confirmCall(AroundMeDetailActivity2.this, tvPhoneNumber.getText().toString());
						}
					});
				} else {
					// With no phone number the call button stays visible but disabled.
					btnCall.setEnabled(false);
				}
				
				if(!TextUtils.isEmpty(placeDetails.result.website)) {
					// The website is used as both the link target and the shown text;
					// Html.fromHtml turns the anchor into a link span, and LinkMovementMethod is
					// what makes a tap on it open the link.
					String text = "<a href='" + placeDetails.result.website + "'>" + placeDetails.result.website + "</a>";
					tvWebsite.setText(Html.fromHtml(text));
					tvWebsite.setClickable(true);
					tvWebsite.setMovementMethod(LinkMovementMethod.getInstance());
					tvWebsite.setVisibility(View.VISIBLE);
				}
				
				btnDirection.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						int lat = getIntent().getExtras().getInt("getLat");
						int lng = getIntent().getExtras().getInt("getLon");
						
						// Locale.US makes %f print a decimal point in every locale; with six
						// decimals, 13756300 becomes "13.756300". The destination comes from the
						// Intent extras, not from placeDetails.
						String uri = String.format(Locale.US, "http://maps.google.com/maps?daddr=%f,%f", lat / 1E06, lng / 1E06);
						Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
						startActivity(intent);
					}
				});
			}

		} else {
			rootPlaceUnload = (LinearLayout) findViewById(R.id.rootPlaceUnload);
			{
				rootPlaceUnload.setVisibility(View.VISIBLE);
			}
		}
	}

	
	/**
	 * Removes the default icon, title and backgrounds and puts the abs_layout custom view in their
	 * place, with a visible back button and the search and close buttons hidden.
	 */
	private void initActionBar() {
		ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayShowHomeEnabled(false);
        actionbar.setDisplayShowTitleEnabled(false);
        actionbar.setBackgroundDrawable(null);
        actionbar.setDisplayUseLogoEnabled(false);
        actionbar.setHomeButtonEnabled(false);
        actionbar.setIcon(null);
        actionbar.setLogo(null);
        actionbar.setStackedBackgroundDrawable(null);
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);                
        
        actionbar.setCustomView(R.layout.abs_layout);
        actionBarView = actionbar.getCustomView();
        
        absTitle = (TextView) actionBarView.findViewById(R.id.absTitle);
        setActionBarTitle(getResources().getString(R.string.abs_place_detail));
        
        absBack =  (ImageView) actionBarView.findViewById(R.id.absBack);
        absBack.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Tints the back arrow grey while pressed and clears the tint on any other action;
                // returning false leaves the event unconsumed, so the click listener below still
                // fires.
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                	absBack.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                }
                else {
                	absBack.setColorFilter(null);
                }
                return false;
            }
         });
        
        absBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HelperUtil.hideKeyboard(AroundMeDetailActivity2.this, v);
				// Hides the keyboard, then leaves through the normal back handling.
				onBackPressed();
			}
		});
        
        absBack.setVisibility(View.VISIBLE);
        absSearch = (ImageButton) actionBarView.findViewById(R.id.absSearch);
        absClose = (ImageButton) actionBarView.findViewById(R.id.absClose);
        
        absSearch.setVisibility(View.GONE);
        absClose.setVisibility(View.GONE);
	}

	
	
	/**
	 * Sets the title text, colour and size; both branches set the same colour, and the home-title
	 * branch also clears any paint shader. The size is 16sp when the saved language is English and
	 * 25sp otherwise.
	 */
	public void setActionBarTitle(String text) {
		if(absTitle!=null){
			absTitle.setText(text);
		}
		if(text.equals(getResources().getString(R.string.abs_home))){
			absTitle.getPaint().setShader(null);
			absTitle.setTextColor(getResources().getColor(R.color.home_title));
		}else{
			absTitle.setTextColor(getResources().getColor(R.color.home_title));
		}
		
		int fontSize;
		String _langCode = SharedPreferencesUtil.getSelectedLanguage(this);
		if(_langCode.equals(ConstantsUtil.LANGUAGE_CODE.ENGLISH.toString())){
			fontSize = 16;
		}else{
			fontSize = 25;
		}
		absTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		absTitle.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_57_CONDENSED(this));
	}

	
	
	/**
	 * Loads the place details off the main thread and returns SUCCESS or FAIL as a marker for
	 * onPostExecute.
	 */
	private class GetPlaceDetailByRefAsync extends AsyncTask<Void, Void, String> {

		private String SUCCESS = "SUCCESS";
		private String FAIL = "FAIL";

		/**
		 * Built from the current reference when the task instance is created in onCreate.
		 */
		String PLACES_SEARCH_URL = "https://maps.googleapis.com/maps/api/place/details/json?key=" + 
								   "YOUR_GOOGLE_PLACES_API_KEY" + 
								   "&reference=" + reference + 
								   "&sensor=true";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is not cancelable, so it stays up until onPostExecute or onDestroy
			// dismisses it.
			if(progLoadPlaceDetail == null) {
				progLoadPlaceDetail = new ProgressDialog(AroundMeDetailActivity2.this);
			}
			if(!progLoadPlaceDetail.isShowing()) {
				progLoadPlaceDetail.setMessage(Html.fromHtml("<b>" + getResources().getString(R.string.Loading) + " ...</b>"));
				progLoadPlaceDetail.setIndeterminate(false);
				progLoadPlaceDetail.setCancelable(false);
				progLoadPlaceDetail.show();
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			
			try {
				
				// IOException and JSON parse errors are caught here, and the returned string tells onPostExecute
				// which layout to show.
				String response = Utils.requestApiWithGet(PLACES_SEARCH_URL);
				// If the response is null, Gson returns null instead of throwing, so SUCCESS is
				// still returned; the null is caught later in onPostExecute.
				placeDetails = new Gson().fromJson(response, PlaceDetails.class);
				
			} catch (IOException e) {
				e.printStackTrace();
				return FAIL;
			} catch (JsonParseException e) {
				e.printStackTrace();
				return FAIL;
			}

			return SUCCESS;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progLoadPlaceDetail.dismiss();
			
			try {

				// Reference comparison works here because doInBackground returns this same SUCCESS
				// field instance.
				if(result == SUCCESS) {

					// Any status other than "OK" from a parsed reply leads to the failure layout.
					if(placeDetails.status.equals("OK")) {
						initView(true);
					} else {
						initView(false);
					}
					
				} else {
					initView(false);
				}
				
			} catch (Exception e) {
				// Catches a null placeDetails, status or result, and any error raised by
				// initView(true), and shows the failure layout.
				initView(false);
			}
		}

	}
	
}
