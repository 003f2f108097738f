/*
 * Shows the details of one place picked from the around-me map: its name, address, phone number,
 * website and a single map pin. onCreate reads a place reference from the intent and, if it is
 * non-empty, starts a background task that requests the place's details and parses the JSON with
 * Gson into the shared placeDetails field. When the task finishes on the UI thread, initView
 * builds either the detail layout or the failure layout. The map view is not owned by this screen:
 * one static instance in MapViewExchanger is detached from its previous parent and reattached
 * here. Coordinates for the pin and the directions link come from the intent extras "getLat" and
 * "getLon" as integer microdegrees.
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
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockMapActivity;
import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.googleplaces.GooglePlacesManager;
import com.melbenex.rsa.th.googleplaces.PlaceDetails;
import com.melbenex.rsa.th.polaris.AroundMeAnnotation;
import com.melbenex.rsa.th.utilities.ConstantsUtil;
import com.melbenex.rsa.th.utilities.FontManager;
import com.melbenex.rsa.th.utilities.HelperUtil;
import com.melbenex.rsa.th.utilities.MapViewExchanger;
import com.melbenex.rsa.th.utilities.SharedPreferencesUtil;
import com.melbenex.rsa.th.utilities.Utils;
import com.sybevo.polaris.Annotation;
import com.sybevo.polaris.PolarisMapView;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class AroundMeDetailActivity extends SherlockMapActivity {
	
	public static final String TAG = "[RSA_TH]" + AroundMeDetailActivity.class.getSimpleName();
	
	/** ActionBar */
	private View actionBarView;
	
	private ImageButton absClose;
	private TextView absTitle;
	private ImageView absBack;
	private ImageButton absSearch;
	
	/**
	 * These views and the two buttons below are only looked up on the success path of initView, so
	 * they stay null after a failed load.
	 */
	private TextView tvName,tvAddress,tvPhoneNumber,tvWebsite;

	private GooglePlacesManager googlePlaces;
	/**
	 * Written by a background task and read later in initView on the UI thread; it holds the
	 * parsed response, whose status must be "OK" before any field is shown.
	 */
	private PlaceDetails placeDetails;
	/**
	 * Place reference taken from the intent extras; the request URL is built from it.
	 */
	private String reference = null;
	
	/** Polaris MapView **/
	private PolarisMapView pMapView;
	private ViewGroup mapContainer;
	private MapController mc; 
	/**
	 * Holds exactly one annotation, the pin for this place.
	 */
	private ArrayList<Annotation> annotations;
	private LinearLayout rootPlaceDetail,rootPlaceUnload;
	
	/**
	 * Shared by both loader tasks and created lazily by whichever runs first.
	 */
	private ProgressDialog progLoadPlaceDetail;
	
	private Button btnCall,btnDirection;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_around_me_detail);
		
		// With an empty reference no request is made and the failure layout is shown directly.
		reference = this.getIntent().getExtras().getString(AroundMeAnnotation.TAG);
		if(!reference.isEmpty())
			new GetPlaceDetailByRefAsync().execute();
		else
			initView(false);
	}
	
	/**
	 * Runs from a task's onPostExecute, or straight from onCreate when there is no reference. It
	 * sets up the action bar in both cases. Only on success does it read placeDetails.result, so
	 * placeDetails must be non-null when isSuccess is true.
	 */
	private void initView(boolean isSuccess) {
		initActionBar();
		if(isSuccess){
			rootPlaceDetail = (LinearLayout)findViewById(R.id.rootPlaceDetail);
			rootPlaceDetail.setVisibility(View.VISIBLE);
			
			tvName = (TextView) findViewById(R.id.tvName);
			tvAddress = (TextView) findViewById(R.id.tvAddress);
			tvPhoneNumber = (TextView) findViewById(R.id.tvPhoneNumber);
			tvWebsite = (TextView) findViewById(R.id.tvWebsite);
			
			btnCall = (Button)findViewById(R.id.btnCall);
			btnDirection = (Button)findViewById(R.id.btnDirection);
			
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
			
			// Each text field is made visible only when its value is non-empty, so missing data
			// leaves no blank label.
			if(TextUtils.isEmpty(placeDetails.result.name) == false){
				tvName.setText(placeDetails.result.name);
				tvName.setVisibility(View.VISIBLE);
			}
			
			if(TextUtils.isEmpty(placeDetails.result.formatted_address) == false){
				tvAddress.setText(placeDetails.result.formatted_address);
				tvAddress.setVisibility(View.VISIBLE);
			}
			
			if(TextUtils.isEmpty(placeDetails.result.formatted_phone_number) == false){
				tvPhoneNumber.setText(placeDetails.result.formatted_phone_number);
				tvPhoneNumber.setVisibility(View.VISIBLE);
				//OnClick-Call
				btnCall.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						HelperUtil.confirmCall(AroundMeDetailActivity.this, tvPhoneNumber.getText().toString());
					}
				});
			}
			else{
				//DisEnable-Call
				btnCall.setEnabled(false);
			}
			if(TextUtils.isEmpty(placeDetails.result.website) == false){
				// The URL is wrapped in an anchor so that Html.fromHtml creates a link span.
				// LinkMovementMethod makes that span open when tapped.
				final String text = "<a href='"+ placeDetails.result.website +"'>" + placeDetails.result.website  + "</a>";
				tvWebsite.setText(Html.fromHtml(text));
				tvWebsite.setClickable(true);
				tvWebsite.setMovementMethod(LinkMovementMethod.getInstance());
				tvWebsite.setVisibility(View.VISIBLE);
			}
			
			//OnClick-Direction;
			btnDirection.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					int lat = getIntent().getExtras().getInt("getLat");
					int lon = getIntent().getExtras().getInt("getLon");
					
					// The extras hold microdegrees, so dividing by 1E6 gives decimal degrees; for
					// example, 13756300 becomes 13.756300. Locale.US keeps the decimal separator a
					// dot whatever the device language is.
					String uri = String.format(Locale.US, "http://maps.google.com/maps?daddr=%f,%f",lat/1E6,lon/1E6);
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
							Uri.parse(uri));
					startActivity(intent);
				}
			});
			
			initPolarisMapView();
		}else{
			rootPlaceUnload = (LinearLayout)findViewById(R.id.rootPlaceUnload);
			rootPlaceUnload.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Hides the standard home, title, icon and logo and shows only the custom abs_layout view.
	 * Back is visible, while search and close are hidden.
	 */
	private void initActionBar() {
		ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setBackgroundDrawable(null);
        mActionBar.setDisplayUseLogoEnabled(false);
        mActionBar.setHomeButtonEnabled(false);
        mActionBar.setIcon(null);
        mActionBar.setLogo(null);
        mActionBar.setStackedBackgroundDrawable(null);
        //Sherlock-PATCH
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setCustomView(R.layout.abs_layout);
        actionBarView=mActionBar.getCustomView();
    	//init-Component
   		absTitle = (TextView) actionBarView.findViewById(R.id.absTitle);
		setActionBarTitle(getResources().getString(R.string.abs_place_detail));
		
   		//set click-event
        absBack = (ImageView) actionBarView.findViewById(R.id.absBack);
        absBack.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_DOWN tints the icon gray while it is pressed; any later action, including
				// a move, clears the tint.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					absBack.setColorFilter(Color.GRAY,PorterDuff.Mode.MULTIPLY);
				}else{
					absBack.setColorFilter(null);
				}
				// Returning false leaves the event unconsumed, so the click listener below still
				// fires.
				return false;
			}
		});
        absBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				HelperUtil.hideKeyboard(AroundMeDetailActivity.this, v);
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
	 * Both branches set the same color, and the home title also has its paint shader cleared. The
	 * size is 16sp when the saved language is English and 25sp for any other language.
	 */
	public void setActionBarTitle(String title)
    {
		if(absTitle != null) absTitle.setText(title);
    	
    	if(title.equals(getResources().getString(R.string.abs_home))){
    		absTitle.getPaint().setShader(null);
    		absTitle.setTextColor(getResources().getColor(R.color.home_title));
    	}else{
    		absTitle.setTextColor(getResources().getColor(R.color.home_title));
    	}
    	
    	//************ Set font-size & font-type ************
		String _langCode = SharedPreferencesUtil.getSelectedLanguage(this);
		int fontSize = 25;
    	if(_langCode.equals(ConstantsUtil.LANGUAGE_CODE.ENGLISH.toString()))
    		fontSize = 16;
    	else
    		fontSize = 25;
    	//Set font-size
    	absTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,fontSize);
    	//Set font-type
    	absTitle.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_57_CONDENSED(this));
    }
	
	/**
	 * The map view is a single shared instance, created on first use. Android lets a view have
	 * only one parent, so it must be removed from its old container before addView here, or
	 * addView throws.
	 */
	private void initPolarisMapView() {
		mapContainer = (ViewGroup)findViewById(R.id.lvMap);
		if(MapViewExchanger.pMapView == null)
			MapViewExchanger.CreatePolarisMapView(this);

		removePolarisMapViewInPreviousParent();
		
		pMapView = MapViewExchanger.pMapView;
		try {
			mc = pMapView.getController();
			// Zoom level 17 with clicks turned off gives a fixed close-up around the pin.
			mc.setZoom(17);
			
			pMapView.setClickable(false);
			
			int lat = getIntent().getExtras().getInt("getLat");
			int lon = getIntent().getExtras().getInt("getLon");
			// GeoPoint takes the same integer microdegrees as the extras, so no conversion is
			// needed.
			GeoPoint position = new GeoPoint(lat,lon);

			annotations = new ArrayList<Annotation>();
			
			Annotation myAnn = new Annotation(position, "");
			annotations.add(myAnn);
			
			pMapView.setAnnotations(annotations, R.drawable.map_pin_poi);
			
			mc.animateTo(position);
			mapContainer.addView(pMapView);
			
		} catch (Exception ex) {
			Log.e(TAG,"Error in PolarisMapView()",ex);
		}
	}
	
	private void removePolarisMapViewInPreviousParent() {
		//Find the ViewGroup which the PolarisMapView is contained in.
		ViewGroup parent = (ViewGroup) MapViewExchanger.pMapView.getParent();
		if(parent != null) parent.removeView(MapViewExchanger.pMapView);
	}
	
	// Resets the shared map view and detaches it from this screen's container
	private void clearStateOfMapView() {
		try {
			if(pMapView != null){
				pMapView.setClickable(true);
				pMapView.removeAllOverlays();
				pMapView.removeAllViews();
				pMapView.setAnnotations(new ArrayList<Annotation>(), R.drawable.map_pin_holed_blue);
				mapContainer.removeView(MapViewExchanger.pMapView);
				pMapView.invalidate();
			}
		} catch (Exception e) {
			Log.e(TAG,"Err in clearStateOfMapView()",e);
		}
	}
	
	/**
	 * Required by MapActivity; this screen draws no route.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	//************************ Load Place-Detail from URL on the Google-Place API-WebService***************************
	 		//Parsing JSON-Data By GSON
	 class GetPlaceDetailByRefAsync extends AsyncTask<Void, Void, String> {
		 /**
		  * Result codes passed from doInBackground to onPostExecute.
		  */
		 private String SUCCESS = "SUCCESS", FAIL = "FAIL";
	    /**
	     * The URL is built once, when the task object is created, so reference must already be set
	     * before new is called.
	     */
	    String PLACES_SEARCH_URL = "https://maps.googleapis.com/maps/api/place/details/json?key=YOUR_API_KEY&reference="+reference+"&sensor=true";
		        
		 	@Override
		 	protected void onPreExecute() {
		 		super.onPreExecute();
		 		if(progLoadPlaceDetail == null)
		 			progLoadPlaceDetail = new ProgressDialog(AroundMeDetailActivity.this);

		 		// If a dialog from an earlier task is still showing, it is reused as it is rather
		 		// than set up and shown again.
		 		if(progLoadPlaceDetail.isShowing() == false){
		    		progLoadPlaceDetail.setMessage(Html.fromHtml("<b>" + getResources().getString(R.string.Loading) + " ...</b>"));
		    		progLoadPlaceDetail.setIndeterminate(false);
		    		progLoadPlaceDetail.setCancelable(false);
		    		progLoadPlaceDetail.show();
		 		}
		 	}
		 	
		 	@Override
			protected String doInBackground(Void... params) {
		 		
		 		String checkResult = FAIL;	    	
		 		String response = "";
		 		
		 		try {
		 			// Runs off the UI thread, so the blocking request does not freeze the screen.
		 			response = Utils.requestApiWithGet(PLACES_SEARCH_URL);	// Request to Google place web-service;
		 			
					Gson gson = new Gson();
					// Gson returns null for an empty response body. The null check then happens in
					// onPostExecute, where the exception handler takes it to the failure layout.
					placeDetails = gson.fromJson(response, PlaceDetails.class);	//Parsing JSON-Data to PlaceDetails-Object;

		 		} catch (IOException e) {			
					e.printStackTrace();
					return FAIL;
		 		} catch (JsonParseException e) {
					e.printStackTrace();
					return FAIL;
		 		}	
		 		
		 		checkResult = SUCCESS;
		 		return checkResult;
		 	}
		 	
			@Override
			protected void onPostExecute(String response) {
				super.onPostExecute(response);
				// The dialog is dismissed before either layout is built, whatever the result.
				progLoadPlaceDetail.dismiss();

	        	// Response
				try {
	        		// The task's own constant is normally returned as the same instance, so the
	        		// identity test usually matches; equals covers an equal string that is a
	        		// different instance.
	        		if(response == SUCCESS || response.equals(SUCCESS) == true) {
	        		
		        		// A reply that parsed but whose status is not "OK", such as an error
		        		// status, also shows the failure layout.
		        		if (placeDetails.status.equals("OK")){
		        			initView(true);
		        		}
		        		else initView(false);
	        		}
	        		else{
	        			initView(false);
	        		}

	        	} catch (Exception e) {
	        		initView(false);
	        	}
			}
	 }
	 
	 //************************ Load Place-Detail from Ref_Key on the Google-Place API-WebService***************************
	 		//Parsing JSON-Data By GSON
	 class LoadPlacesDetailFromGoogleAsync extends AsyncTask<String, String, String> {

		private String SUCCESS = "SUCCESS", FAIL = "FAIL";
	    	 
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(progLoadPlaceDetail == null)
				progLoadPlaceDetail = new ProgressDialog(AroundMeDetailActivity.this);
			
			if(progLoadPlaceDetail.isShowing() == false){
				progLoadPlaceDetail.setMessage(Html.fromHtml("<b>" + getResources().getString(R.string.Loading) + " ...</b>"));
				progLoadPlaceDetail.setIndeterminate(false);
				progLoadPlaceDetail.setCancelable(false);
				progLoadPlaceDetail.show();
			}
		}
		
		@Override
		protected String doInBackground(String... args) {

			// A new manager is created on each run and kept in the googlePlaces field.
			googlePlaces = new GooglePlacesManager();
	    	
			try {
				// reference is passed in by the intent extras
				placeDetails = googlePlaces.getPlaceDetails(reference);
				
	        } catch (Exception e) {
	            Log.e(TAG, "Err in LoadPlacesDetailFromGoogleAsync,doInBackground()", e);
	            return FAIL;
	        }
			
			return SUCCESS;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				progLoadPlaceDetail.dismiss();
			
				// Updating UI from Background Thread
				if(result.equals(SUCCESS) == true) {
	            	if (placeDetails.status.equals("OK"))
	            		initView(true);
	            	else{
	            		initView(false);
	            	}
				}
				else{
					initView(false);
				}
			} catch (Exception e) {
				 Log.e(TAG, "Err in LoadPlacesDetailFromGoogleAsync,onPostExecute()", e);
				 initView(false);
			}
		}
	 }
	 
	 @Override
	 public void onDestroy() { 
		 // Dismissing a dialog that is still showing avoids leaking its window when the activity
		 // is destroyed during a load.
		 if(progLoadPlaceDetail != null && progLoadPlaceDetail.isShowing())
			 progLoadPlaceDetail.dismiss();
		 super.onDestroy();
	 }
}
