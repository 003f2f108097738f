/*
 * Lets the user pick place-type filters and run a keyword place search around a latitude and
 * longitude passed in the launching intent's extras. onCreate sets the layout and calls initView,
 * which reads the coordinates, wires the search box, cancel button and results list, then builds
 * the custom action bar and the type list. Toggling a type row updates the shared row objects,
 * recomputes the "all" flag and summary string, then persists them through SharedPreferencesUtil.
 * Submitting the search starts SearchPlacesFromGoogleAsync, which fills arrLstPlace for the
 * results list; tapping a result stores it in ObjHolder and finishes the activity.
 */
package com.melbenex.rsa.th;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.melbenex.rsa.th.adapter.AroundMeSearchPlaceAdapter;
import com.melbenex.rsa.th.adapter.LiveTrafficSearchFilterAdapter;
import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.googleplaces.GooglePlacesManager;
import com.melbenex.rsa.th.googleplaces.Place;
import com.melbenex.rsa.th.googleplaces.PlacesList;
import com.melbenex.rsa.th.utilities.HelperUtil;
import com.melbenex.rsa.th.utilities.ObjHolder;
import com.melbenex.rsa.th.utilities.SharedPreferencesUtil;
import com.melbenex.rsa.th.vo.TypesOfPlaceVO;

import java.util.ArrayList;

public class SearchAroundMeActivity extends SherlockActivity {
	public static String TAG = "[RSA_TH]" + SearchAroundMeActivity.class.getSimpleName();	
	
	//android action bar
	private View actionBarView;
	private TextView absTitle;
	private ImageView absBack;
	private ImageButton absSearch;
	
	private ListView lvTypes, lvPlace;
	private Button btnCancel;
	private EditText txtPlaceSearch;
	private LiveTrafficSearchFilterAdapter aroundMeSearchFilterAdapter;
	private AroundMeSearchPlaceAdapter aroundMeSearchPlaceAdapter;
	/**
	 * True when every type row after the first is selected; set by turning the All row on and
	 * recomputed on each other row toggle, then read by saveTypesSelectedToSharedPreference to
	 * persist the All flag.
	 */
	private boolean boolAllTypeFilterSelected;
	/**
	 * Either "all", an empty string, or the selected rows' type values joined with a trailing
	 * comma, e.g. two selected rows give "v1,v2,".
	 */
	private String strTypeFilterSummary;
	/**
	 * Boxed copies of the intent's coordinates; Bundle.getDouble yields 0.0 when a key is absent.
	 */
	private Double dCurLat, dCurLng; 
	/**
	 * Backing list owned by aroundMeSearchPlaceAdapter; it is only cleared and appended to, never
	 * replaced, so notifyDataSetChanged reflects each change.
	 */
	private ArrayList<Place> arrLstPlace = new ArrayList<Place>();
	/**
	 * Written on the background thread by doInBackground and read in onPostExecute on the UI
	 * thread.
	 */
	private PlacesList placesList;
	/**
	 * Created lazily on the first search and reused for later ones.
	 */
	private ProgressDialog progSearchPlace;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must precede initView, whose findViewById calls need the inflated layout.
		setContentView(R.layout.fragment_search_around_me);
		
		initView();
	}
	
	/**
	 * Replaces the default action bar content with the abs_layout custom view, blanks its title,
	 * shows the back image and hides the search button.
	 */
	private void initActionBar(){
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
	    absTitle.setText("");
	    
	    absBack = (ImageView) actionBarView.findViewById(R.id.absBack);
	    
	    // Tints the back image grey only while pressed; any action other than DOWN clears the
	    // tint, and returning false lets the click listener below still receive the tap.
	    absBack.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					absBack.setColorFilter(Color.GRAY,
							PorterDuff.Mode.MULTIPLY);
				} else {
					absBack.setColorFilter(null);
				}
				return false;
			}
		});
		
		absBack.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				HelperUtil.hideKeyboard(SearchAroundMeActivity.this, v);
				onBackPressed();
				
			}
		});
		
		absBack.setVisibility(View.VISIBLE);
		
		absSearch = (ImageButton) actionBarView.findViewById(R.id.absSearch);
	    absSearch.setVisibility(View.GONE);
	}
	
	private void initView(){
		// getExtras() must be non-null, so the activity needs to be started with extras.
		dCurLat = getIntent().getExtras().getDouble("double_cur_lat");
		dCurLng = getIntent().getExtras().getDouble("double_cur_lng");
		
		txtPlaceSearch = (EditText)findViewById(R.id.txtPlaceSearch);
		lvTypes = (ListView)findViewById(R.id.lvTypes);
		lvPlace = (ListView)findViewById(R.id.lvPlaces);
		aroundMeSearchPlaceAdapter = new AroundMeSearchPlaceAdapter(SearchAroundMeActivity.this, R.layout.adapter_search_aroundme_textsearch_item, arrLstPlace);
		lvPlace.setAdapter(aroundMeSearchPlaceAdapter);
		// Hidden until a search returns at least one place.
		lvPlace.setVisibility(View.GONE);
		lvPlace.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Place place = (Place) parent.getItemAtPosition(position);
				if(place != null){
					backToAroundMeActivity(place);
				}
			}
		});
		
		btnCancel = (Button)findViewById(R.id.btnCancel);
		// Any focus change, gained or lost, shows Cancel and hides the type list; hasFocus is not
		// checked.
		txtPlaceSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			public void onFocusChange(View v, boolean hasFocus) {
				btnCancel.setVisibility(View.VISIBLE);
				lvTypes.setVisibility(View.GONE);
				
			}
		});
		txtPlaceSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the IME search action is consumed; other actions return false so default
				// handling continues.
				if (actionId == EditorInfo.IME_ACTION_SEARCH){
					HelperUtil.hideKeyboard(SearchAroundMeActivity.this, v);
					
					// Empty text starts no search, yet the action is still reported as handled.
					if(!TextUtils.isEmpty(txtPlaceSearch.getText())){
						new SearchPlacesFromGoogleAsync().execute();
					}					
					
					handled = true;
				}
				return handled;
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				HelperUtil.hideKeyboard(SearchAroundMeActivity.this, v);
				txtPlaceSearch.setText("");
				// clearFocus notifies the focus listener, which shows Cancel and hides the type
				// list, so the hide and show steps that follow must run after it to leave the
				// screen in the type-list state.
				txtPlaceSearch.clearFocus();
				btnCancel.setVisibility(View.GONE);
				
				// Results are cleared only when the list is showing; a list that stayed hidden
				// after a zero-result search is left as is.
				if(lvPlace.getVisibility() == View.VISIBLE){
					arrLstPlace.clear();
					aroundMeSearchPlaceAdapter.notifyDataSetChanged();
					lvPlace.setVisibility(View.GONE);
				}
				
				lvTypes.setVisibility(View.VISIBLE);
			}
		});
		
		initActionBar();
		setLstViewType();
	}
	
	/**
	 * Builds twelve rows with All at index 0, each starting from its saved selection state; the
	 * All row uses its display name as its value too.
	 */
	private void setLstViewType(){
		Resources resource = getResources();
		ArrayList<TypesOfPlaceVO> arrlstTypes = new ArrayList<TypesOfPlaceVO>();
		arrlstTypes.add(new TypesOfPlaceVO(resource.getString(R.string.poi_name_all), resource.getString(R.string.poi_name_all), SharedPreferencesUtil.getTypeAllSelected(SearchAroundMeActivity.this)));
		arrlstTypes.add(new TypesOfPlaceVO(resource.getString(R.string.poi_name_health), resource.getString(R.string.poi_value_health), SharedPreferencesUtil.getTypeHealthSelected(SearchAroundMeActivity.this)));
		arrlstTypes.add(new TypesOfPlaceVO(resource.getString(R.string.poi_name_food), resource.getString(R.string.poi_value_food), SharedPreferencesUtil.getTypeFoodSelected(SearchAroundMeActivity.this)));
		arrlstTypes.add(new TypesOfPlaceVO(resource.getString(R.string.poi_name_entertainment), resource.getString(R.string.poi_value_entertainment), SharedPreferencesUtil.getTypeEntertainmentSelected(SearchAroundMeActivity.this)));
		arrlstTypes.add(new TypesOfPlaceVO(resource.getString(R.string.poi_name_shopping), resource.getString(R.string.poi_value_shopping), SharedPreferencesUtil.getTypeShoppingSelected(SearchAroundMeActivity.this)));
		arrlstTypes.add(new TypesOfPlaceVO(resource.getString(R.string.poi_name_landmark), resource.getString(R.string.poi_value_landmark), SharedPreferencesUtil.getTypeLandmarkSelected(SearchAroundMeActivity.this)));
		arrlstTypes.add(new TypesOfPlaceVO(resource.getString(R.string.poi_name_government), resource.getString(R.string.poi_value_government), SharedPreferencesUtil.getTypeGovernmentSelected(SearchAroundMeActivity.this)));
		arrlstTypes.add(new TypesOfPlaceVO(resource.getString(R.string.poi_name_finance), resource.getString(R.string.poi_value_finance), SharedPreferencesUtil.getTypeFinanceSelected(SearchAroundMeActivity.this)));
		arrlstTypes.add(new TypesOfPlaceVO(resource.getString(R.string.poi_name_transport), resource.getString(R.string.poi_value_transport), SharedPreferencesUtil.getTypeTransportSelected(SearchAroundMeActivity.this)));
		arrlstTypes.add(new TypesOfPlaceVO(resource.getString(R.string.poi_name_business), resource.getString(R.string.poi_value_business), SharedPreferencesUtil.getTypeBusinessSelected(SearchAroundMeActivity.this)));
		arrlstTypes.add(new TypesOfPlaceVO(resource.getString(R.string.poi_name_accommodation), resource.getString(R.string.poi_value_accommodation), SharedPreferencesUtil.getTypeAccommodationSelected(SearchAroundMeActivity.this)));
		arrlstTypes.add(new TypesOfPlaceVO(resource.getString(R.string.poi_name_other), resource.getString(R.string.poi_value_other), SharedPreferencesUtil.getTypeOtherSelected(SearchAroundMeActivity.this)));		
		
		aroundMeSearchFilterAdapter = new LiveTrafficSearchFilterAdapter(SearchAroundMeActivity.this, R.layout.adapter_search_aroundme_filter_item, arrlstTypes);
		
		lvTypes.setVisibility(View.VISIBLE);
		lvTypes.setAdapter(aroundMeSearchFilterAdapter);
		
		lvTypes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
 
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// ListView Clicked item value
				TypesOfPlaceVO typeObj = (TypesOfPlaceVO) parent.getItemAtPosition(position);

				if(typeObj != null){									
					// The All row is recognised by comparing display names with the poi_name_all
					// string.
					if(typeObj.getTypeName().equals(getResources().getString(R.string.poi_name_all))){
						typeObj.setSelected(!typeObj.isSelected());
						// Starts at 1 to skip the All row itself, so this relies on All being the
						// first item.
						for(int i = 1; i < parent.getCount(); i++){
							TypesOfPlaceVO t = (TypesOfPlaceVO) parent.getItemAtPosition(i);
							t.setSelected(typeObj.isSelected());
						}
						if(typeObj.isSelected()){
							boolAllTypeFilterSelected = true;
							strTypeFilterSummary = "all";
						}else{
							strTypeFilterSummary = "";
						}		
					}else{
						// Any other row toggles itself, then the recomputed all-flag is mirrored
						// onto row 0 so All appears checked exactly when every other row is.
						typeObj.setSelected(!typeObj.isSelected());
						setAllTypeFilterSelected_setFilterTypeSummary(parent);
						if(boolAllTypeFilterSelected){
							((TypesOfPlaceVO) parent.getItemAtPosition(0)).setSelected(true);
						}else{
							((TypesOfPlaceVO) parent.getItemAtPosition(0)).setSelected(false);
						}
					}
					
					aroundMeSearchFilterAdapter.notifyDataSetChanged();
					// Runs after the in-memory update so the save reads the new row state, flag
					// and summary.
					saveTypesSelectedToSharedPreference(typeObj);
				}				
			}
		});
	}
	
	/**
	 * Appends to arrLstPlace without clearing it; onPreExecute clears it before each search, so
	 * results do not pile up.
	 */
	private void loadPlaceToLvPlace(PlacesList placeList){
		if(placeList.results.size() > 0){
			lvPlace.setVisibility(View.VISIBLE);
			for(Place p : placeList.results){
				arrLstPlace.add(p);
			}
			aroundMeSearchPlaceAdapter.notifyDataSetChanged();
		}else{
			aroundMeSearchPlaceAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Walks rows 1 onward, appending each selected row's value and clearing the flag on any
	 * unselected row; e.g. with only two rows selected the flag ends false and the summary is
	 * "v1,v2,".
	 */
	private void setAllTypeFilterSelected_setFilterTypeSummary(AdapterView<?> parent){
		//default is true we will use it when we set it to false
		boolAllTypeFilterSelected = true;
		StringBuilder summary = new StringBuilder("");
		for(int i = 1; i < parent.getCount(); i++){
			TypesOfPlaceVO t = (TypesOfPlaceVO) parent.getItemAtPosition(i);
			// Guards against the All row appearing at a later index, since the loop already skips
			// index 0.
			if(!t.getTypeName().equals(getResources().getString(R.string.poi_name_all))){
				if(t.isSelected()){
					summary.append(t.getTypeValue() + ",");
				}else{
					boolAllTypeFilterSelected = false;
				}					
			}
		}
		
		strTypeFilterSummary = summary.toString();
	}
	
	private void saveTypesSelectedToSharedPreference(TypesOfPlaceVO typeObj){
		Resources res = getResources();
		String strTypeName = typeObj.getTypeName();
		// Toggling All writes the same value to all twelve saved flags, and the saved filter
		// becomes "all" or an empty string.
		if(strTypeName.equals(res.getString(R.string.poi_name_all))){
			SharedPreferencesUtil.saveTypeAllSelected(SearchAroundMeActivity.this, typeObj.isSelected());
			SharedPreferencesUtil.saveTypeHealthSelected(SearchAroundMeActivity.this, typeObj.isSelected());
			SharedPreferencesUtil.saveTypeFoodSelected(SearchAroundMeActivity.this, typeObj.isSelected());
			SharedPreferencesUtil.saveTypeEntertainmentSelected(SearchAroundMeActivity.this, typeObj.isSelected());
			SharedPreferencesUtil.saveTypeShoppingSelected(SearchAroundMeActivity.this, typeObj.isSelected());
			SharedPreferencesUtil.saveTypeLandmarkSelected(SearchAroundMeActivity.this, typeObj.isSelected());
			SharedPreferencesUtil.saveTypeGovernmentSelected(SearchAroundMeActivity.this, typeObj.isSelected());
			SharedPreferencesUtil.saveTypeFinanceSelected(SearchAroundMeActivity.this, typeObj.isSelected());
			SharedPreferencesUtil.saveTypeTransportSelected(SearchAroundMeActivity.this, typeObj.isSelected());
			SharedPreferencesUtil.saveTypeBusinessSelected(SearchAroundMeActivity.this, typeObj.isSelected());
			SharedPreferencesUtil.saveTypeAccommodationSelected(SearchAroundMeActivity.this, typeObj.isSelected());
			SharedPreferencesUtil.saveTypeOtherSelected(SearchAroundMeActivity.this, typeObj.isSelected());

			if(typeObj.isSelected()){
				SharedPreferencesUtil.saveTypeFilter(SearchAroundMeActivity.this, "all");
			}else{
				SharedPreferencesUtil.saveTypeFilter(SearchAroundMeActivity.this, "");
			}			

		}else{
			// Relies on the click handler having just recomputed boolAllTypeFilterSelected, so
			// this method must be called after that recompute.
			if(boolAllTypeFilterSelected) SharedPreferencesUtil.saveTypeAllSelected(SearchAroundMeActivity.this, true);
			else SharedPreferencesUtil.saveTypeAllSelected(SearchAroundMeActivity.this, false);		

			// Only the tapped row's own flag is saved, matched by its display name.
			if(strTypeName.equals(res.getString(R.string.poi_name_health))){
				SharedPreferencesUtil.saveTypeHealthSelected(SearchAroundMeActivity.this, typeObj.isSelected());
			}else if(strTypeName.equals(res.getString(R.string.poi_name_food))){
				SharedPreferencesUtil.saveTypeFoodSelected(SearchAroundMeActivity.this, typeObj.isSelected());
			}else if(strTypeName.equals(res.getString(R.string.poi_name_entertainment))){
				SharedPreferencesUtil.saveTypeEntertainmentSelected(SearchAroundMeActivity.this, typeObj.isSelected());
			}else if(strTypeName.equals(res.getString(R.string.poi_name_shopping))){
				SharedPreferencesUtil.saveTypeShoppingSelected(SearchAroundMeActivity.this, typeObj.isSelected());
			}else if(strTypeName.equals(res.getString(R.string.poi_name_landmark))){
				SharedPreferencesUtil.saveTypeLandmarkSelected(SearchAroundMeActivity.this, typeObj.isSelected());
			}else if(strTypeName.equals(res.getString(R.string.poi_name_government))){
				SharedPreferencesUtil.saveTypeGovernmentSelected(SearchAroundMeActivity.this, typeObj.isSelected());
			}else if(strTypeName.equals(res.getString(R.string.poi_name_finance))){
				SharedPreferencesUtil.saveTypeFinanceSelected(SearchAroundMeActivity.this, typeObj.isSelected());
			}else if(strTypeName.equals(res.getString(R.string.poi_name_transport))){
				SharedPreferencesUtil.saveTypeTransportSelected(SearchAroundMeActivity.this, typeObj.isSelected());
			}else if(strTypeName.equals(res.getString(R.string.poi_name_business))){
				SharedPreferencesUtil.saveTypeBusinessSelected(SearchAroundMeActivity.this, typeObj.isSelected());
			}else if(strTypeName.equals(res.getString(R.string.poi_name_accommodation))){
				SharedPreferencesUtil.saveTypeAccommodationSelected(SearchAroundMeActivity.this, typeObj.isSelected());
			}else if(strTypeName.equals(res.getString(R.string.poi_name_other))){
				SharedPreferencesUtil.saveTypeOtherSelected(SearchAroundMeActivity.this, typeObj.isSelected());
			}		

			SharedPreferencesUtil.saveTypeFilter(SearchAroundMeActivity.this, strTypeFilterSummary.toString());
		}
	}
	
	/**
	 * Hands the chosen place on through a static field of ObjHolder and returns to the map.
	 */
	private void backToAroundMeActivity(Place place){
		ObjHolder.placeFromSearchAroundMeFragment = place;
		finish();
	}
	
	/**
	 * Inner class that reads and writes the enclosing activity's fields, so it runs only while
	 * that activity instance is alive.
	 */
	class SearchPlacesFromGoogleAsync extends AsyncTask<String, String, String>{
		
		/**
		 * Result markers returned by doInBackground and compared with equals in onPostExecute.
		 */
		private String SUCCESS = "SUCCESS", FAIL = "FAIL";
		
		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
			
			// Empties the previous results on the UI thread before the query starts.
			arrLstPlace.clear();
			aroundMeSearchPlaceAdapter.notifyDataSetChanged();
			
			if(progSearchPlace == null){
				progSearchPlace = new ProgressDialog(SearchAroundMeActivity.this);
			}
			
			// A dialog already showing keeps its current message and is not shown twice.
			if(!progSearchPlace.isShowing()){
				progSearchPlace.setMessage(Html.fromHtml("<b>" + getResources().getString(R.string.Loading) + " ...</b>"));
				progSearchPlace.setIndeterminate(false);
				// Not cancelable, so it stays up until onPostExecute dismisses it.
				progSearchPlace.setCancelable(false);
				progSearchPlace.show();
			}
		}

		@Override
		protected String doInBackground(String... args) {
			GooglePlacesManager googlePlaces = new GooglePlacesManager();
			// The radius is fixed and the type left empty, so the typed keyword and the current
			// coordinates are the only inputs that vary between searches.
			double radius = 50000.0;
			try {
				String type = "";
				// The result is kept in the placesList field rather than returned, because the
				// task's result type carries only the status marker.
				placesList = googlePlaces.searchByKeyWord(dCurLat, dCurLng, radius, type, txtPlaceSearch.getText().toString());
			} catch (Exception e) {
				e.printStackTrace();
				return FAIL;
			}

			return SUCCESS;
		}

		@Override
		protected void onPostExecute(String result) {
			
			// Dismissed whatever the outcome, before the result is inspected.
			progSearchPlace.dismiss();
			
			if(result.equals(SUCCESS)){
				String status = placesList.status;				
				// Only the "OK" and "ZERO_RESULTS" statuses reach the list; any other status, or
				// FAIL, leaves it empty after the earlier clear and shows no message.
				if(status.equals("OK") || status.equals("ZERO_RESULTS")){
					loadPlaceToLvPlace(placesList);
				}
			}
		}	
	}
}
