/*
 * Lets the user either pick which place types to filter by or run a keyword search for places
 * around a location passed in the fragment arguments. The type list holds twelve entries whose
 * selected flags are read from SharedPreferencesUtil; each tap updates the entries, rebuilds a
 * comma-separated summary of the selected type values and writes flags and summary back. A search
 * runs in SearchPlacesFromGoogleAsync, which stores the response in placesList and, on "OK" or
 * "ZERO_RESULTS", appends the results to arrLstPlace, the list behind the results adapter. Tapping
 * a result puts it in ObjHolder and pops the back stack through the entry named TAG. Focusing the
 * search box swaps the type list for the cancel button, and cancel swaps them back.
 */
package com.melbenex.rsa.th.fragment;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.actionbarsherlock.app.SherlockFragment;
import com.melbenex.rsa.th.MainActivity;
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

public class SearchAroundMeFragment extends SherlockFragment {
	/**
	 * The back-stack pop in backToAroundMeFragment looks for an entry with this name, so the
	 * transaction that shows this fragment has to be added under the same name for the pop to
	 * reach it.
	 */
	public static String TAG = "[RSA_TH]" + SearchAroundMeFragment.class.getSimpleName();
	
	private MainActivity mainAct;
	private EditText txtPlaceSearch;
	private ListView lvTypes;
	private ListView lvPlaces;
	private LiveTrafficSearchFilterAdapter aroundMeSearchFilterAdapter;
	private AroundMeSearchPlaceAdapter aroundMeSearchPlaceAdapter;
	/**
	 * The results adapter holds this same list, so it is only changed in place (clear, add) and
	 * then notifyDataSetChanged is called; assigning a new list would leave the adapter showing
	 * the old one.
	 */
	private ArrayList<Place> arrLstPlace = new ArrayList<Place>();
	/**
	 * Written by doInBackground on the worker thread and read afterwards in onPostExecute on the
	 * UI thread.
	 */
	private PlacesList placesList;
	private ProgressDialog progSearchPlace;
	private Button btnCancel;
	/**
	 * True when every type after the "All" entry is selected, as computed by
	 * setAllTypeFilterSelected_setFilterTypeSummary, or when "All" is toggled on.
	 */
	private boolean boolAllTypeFilterSelected;
	/**
	 * Holds "all", "", or a list of type values each followed by a comma, such as "a,b,"; it stays
	 * null until the first tap on the type list.
	 */
	private StringBuilder sbTypeFilterSummary;
	
	// current location passed in the arguments
	private Double dCurLat;
	/**
	 * Boxed, so both stay null when the fragment has no arguments; a Bundle that lacks a key gives
	 * 0.0 from getDouble.
	 */
	private Double dCurLng;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
		// Cached before initView runs, because initActionBar uses it.
		mainAct = (MainActivity) getActivity();
		View view = inflater.inflate(R.layout.fragment_search_around_me, container, false);
		initView(view);		
		return view;
	}

	private void initActionBar(){
		mainAct.setActionBarTitle("");
		mainAct.setDisplayAbsBackButton(true);
		mainAct.setDisplayAbsSearchButton(false);
	}
	
	private void initView(View view){
		// Get arguments
		Bundle b = this.getArguments();
		if(b != null){
			dCurLat = b.getDouble("double_cur_lat");
			dCurLng = b.getDouble("double_cur_lng");
		}
		
		txtPlaceSearch = (EditText) view.findViewById(R.id.txtPlaceSearch);
		lvTypes = (ListView) view.findViewById(R.id.lvTypes);
		lvPlaces = (ListView) view.findViewById(R.id.lvPlaces);
		aroundMeSearchPlaceAdapter = new AroundMeSearchPlaceAdapter(getActivity(), R.layout.adapter_search_aroundme_textsearch_item, arrLstPlace);
		lvPlaces.setAdapter(aroundMeSearchPlaceAdapter);
		// Hidden until a search returns at least one place.
		lvPlaces.setVisibility(View.GONE);
		lvPlaces.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Place place = (Place) parent.getItemAtPosition(position);
				if(place != null){
					backToAroundMeFragment(place);
				}
			}
		});
		
		btnCancel = (Button) view.findViewById(R.id.btnCancel);
		
		txtPlaceSearch.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Runs whether focus is gained or lost, since hasFocus is not checked.
				btnCancel.setVisibility(View.VISIBLE);
				lvTypes.setVisibility(View.GONE);
			}
		});
		
		txtPlaceSearch.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					// hide keyboard
					HelperUtil.hideKeyboard(getActivity(), v);
					
					// An empty query starts no search, but the action is still marked handled so
					// the keyboard's search key is consumed.
					if(TextUtils.isEmpty(txtPlaceSearch.getText()) == false){
						new SearchPlacesFromGoogleAsync().execute();
					}
					handled = true;
				}
				return handled;
			}
		});
		
		btnCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// hide keyboard
				HelperUtil.hideKeyboard(getActivity(), v);
				
				// clear text search box
				txtPlaceSearch.setText("");
				// Clearing focus fires the focus listener, which makes the cancel button visible
				// again; hiding it on the next step, after this call, is what leaves it hidden.
				txtPlaceSearch.clearFocus();

				// hide cancel and result list
				btnCancel.setVisibility(View.GONE);
				// Results are cleared only when the list is showing; a hidden list is already
				// empty or unused.
				if(lvPlaces.getVisibility() == View.VISIBLE){
					arrLstPlace.clear();
					aroundMeSearchPlaceAdapter.notifyDataSetChanged();
					lvPlaces.setVisibility(View.GONE);
				}
				
				// show filter list
				lvTypes.setVisibility(View.VISIBLE);

			}
		});
		
		initActionBar();
		
		setLstViewType(view);
	}
	
	/**
	 * Position 0 must stay the "All" entry: the click handler and the summary builder both start
	 * their loops at index 1 on that basis. "All" uses its display name as its value too.
	 */
	private void setLstViewType(View view){
		Resources resource = getActivity().getResources();
		
		ArrayList<TypesOfPlaceVO> arrlstTypes = new ArrayList<TypesOfPlaceVO>();
		arrlstTypes.add(new TypesOfPlaceVO(resource.getString(R.string.poi_name_all), resource.getString(R.string.poi_name_all), SharedPreferencesUtil.getTypeAllSelected(getActivity())));
		arrlstTypes.add(new TypesOfPlaceVO(resource.getString(R.string.poi_name_health), resource.getString(R.string.poi_value_health), SharedPreferencesUtil.getTypeHealthSelected(getActivity())));
		arrlstTypes.add(new TypesOfPlaceVO(resource.getString(R.string.poi_name_food), resource.getString(R.string.poi_value_food), SharedPreferencesUtil.getTypeFoodSelected(getActivity())));
		arrlstTypes.add(new TypesOfPlaceVO(resource.getString(R.string.poi_name_entertainment), resource.getString(R.string.poi_value_entertainment), SharedPreferencesUtil.getTypeEntertainmentSelected(getActivity())));
		arrlstTypes.add(new TypesOfPlaceVO(resource.getString(R.string.poi_name_shopping), resource.getString(R.string.poi_value_shopping), SharedPreferencesUtil.getTypeShoppingSelected(getActivity())));
		arrlstTypes.add(new TypesOfPlaceVO(resource.getString(R.string.poi_name_landmark), resource.getString(R.string.poi_value_landmark), SharedPreferencesUtil.getTypeLandmarkSelected(getActivity())));
		arrlstTypes.add(new TypesOfPlaceVO(resource.getString(R.string.poi_name_government), resource.getString(R.string.poi_value_government), SharedPreferencesUtil.getTypeGovernmentSelected(getActivity())));
		arrlstTypes.add(new TypesOfPlaceVO(resource.getString(R.string.poi_name_finance), resource.getString(R.string.poi_value_finance), SharedPreferencesUtil.getTypeFinanceSelected(getActivity())));
		arrlstTypes.add(new TypesOfPlaceVO(resource.getString(R.string.poi_name_transport), resource.getString(R.string.poi_value_transport), SharedPreferencesUtil.getTypeTransportSelected(getActivity())));
		arrlstTypes.add(new TypesOfPlaceVO(resource.getString(R.string.poi_name_business), resource.getString(R.string.poi_value_business), SharedPreferencesUtil.getTypeBusinessSelected(getActivity())));
		arrlstTypes.add(new TypesOfPlaceVO(resource.getString(R.string.poi_name_accommodation), resource.getString(R.string.poi_value_accommodation), SharedPreferencesUtil.getTypeAccommodationSelected(getActivity())));
		arrlstTypes.add(new TypesOfPlaceVO(resource.getString(R.string.poi_name_other), resource.getString(R.string.poi_value_other), SharedPreferencesUtil.getTypeOtherSelected(getActivity())));
		
		aroundMeSearchFilterAdapter = new LiveTrafficSearchFilterAdapter(
				getActivity(), R.layout.adapter_search_aroundme_filter_item, arrlstTypes);
		lvTypes.setVisibility(View.VISIBLE);
		lvTypes.setAdapter(aroundMeSearchFilterAdapter);
		lvTypes.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				TypesOfPlaceVO typeObj = (TypesOfPlaceVO) parent.getItemAtPosition(position);
				if(typeObj != null){
					// select "All type filter" item => all item select  
					if(typeObj.getTypeName().equals(getActivity().getResources().getString(R.string.poi_name_all))){
						// Toggling "All" copies its new state to every other entry, so the whole
						// list ends up either all selected or all cleared.
						typeObj.setSelected(!typeObj.isSelected());
						
						// select all/deselect all
						for(int i = 1; i < parent.getCount(); i++){
							TypesOfPlaceVO t = (TypesOfPlaceVO) parent.getItemAtPosition(i);
							t.setSelected(typeObj.isSelected());
						}
						
						if(typeObj.isSelected()){
							boolAllTypeFilterSelected = true;
							// The summary becomes the literal "all" rather than a list of each
							// type value.
							sbTypeFilterSummary = new StringBuilder("all");
						}else{
							sbTypeFilterSummary = new StringBuilder("");
						}
					}else{ // other item
						typeObj.setSelected(!typeObj.isSelected());
						// Must run before saveTypesSelectedToSharedPreference, which reads both
						// the boolean and the summary this call sets.
						setAllTypeFilterSelected_setFilterTypeSummary(parent);
						
						// check/ uncheck all type filter element
						if(boolAllTypeFilterSelected){
							((TypesOfPlaceVO)parent.getItemAtPosition(0)).setSelected(true);
						}else{
							((TypesOfPlaceVO)parent.getItemAtPosition(0)).setSelected(false);
						}
					}
					
					// notify data changed
					aroundMeSearchFilterAdapter.notifyDataSetChanged();

					// save to shared preference
					saveTypesSelectedToSharedPreference(typeObj);
				}
			}
		});
	}
	
	private void loadPlaceToLvPlace(PlacesList placeList){
		// Results are only appended here; the old results were cleared in onPreExecute. With zero
		// results the list keeps its current visibility and just shows the now empty list.
		if(placeList.results.size() > 0){
			lvPlaces.setVisibility(View.VISIBLE);
			
			for(Place p : placeList.results){
				arrLstPlace.add(p);
			}
		
			aroundMeSearchPlaceAdapter.notifyDataSetChanged();
		}else{
			aroundMeSearchPlaceAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Recomputes both fields from scratch on each call. Example: with 11 typed entries of which 10
	 * are selected, the boolean ends false and the summary holds 10 values, each with a trailing
	 * comma; with all 11 selected it is true and the summary lists all 11 values, not "all".
	 */
	private void setAllTypeFilterSelected_setFilterTypeSummary(AdapterView<?> parent) {
		// get all type filter select or not. And set the StringBuilder parameter sbTypeFilterSummary
		boolAllTypeFilterSelected = true;
		sbTypeFilterSummary = new StringBuilder("");
		for(int i = 1; i < parent.getCount(); i++){
			TypesOfPlaceVO t = (TypesOfPlaceVO) parent.getItemAtPosition(i);
			if(!t.getTypeName().equals(getActivity().getResources().getString(R.string.poi_name_all))){
				if(t.isSelected()){
					sbTypeFilterSummary.append(t.getTypeValue()).append(",");	
				}else{
					boolAllTypeFilterSelected = false;
				}
			}	
		}
	}
	
	/**
	 * For "All", writes the same state to all twelve flags and stores "all" or "". For any other
	 * entry, writes the "All" flag from boolAllTypeFilterSelected, then the one flag whose name
	 * matches, then the rebuilt summary.
	 */
	private void saveTypesSelectedToSharedPreference(TypesOfPlaceVO typeObj) {
		Resources res = getActivity().getResources();
		
		String strTypeName = typeObj.getTypeName();
		if(strTypeName.equals(res.getString(R.string.poi_name_all))){
			SharedPreferencesUtil.saveTypeAllSelected(getActivity(), typeObj.isSelected());
			SharedPreferencesUtil.saveTypeHealthSelected(getActivity(), typeObj.isSelected());
			SharedPreferencesUtil.saveTypeFoodSelected(getActivity(), typeObj.isSelected());
			SharedPreferencesUtil.saveTypeEntertainmentSelected(getActivity(), typeObj.isSelected());
			SharedPreferencesUtil.saveTypeShoppingSelected(getActivity(), typeObj.isSelected());
			SharedPreferencesUtil.saveTypeLandmarkSelected(getActivity(), typeObj.isSelected());
			SharedPreferencesUtil.saveTypeGovernmentSelected(getActivity(), typeObj.isSelected());
			SharedPreferencesUtil.saveTypeFinanceSelected(getActivity(), typeObj.isSelected());
			SharedPreferencesUtil.saveTypeTransportSelected(getActivity(), typeObj.isSelected());
			SharedPreferencesUtil.saveTypeBusinessSelected(getActivity(), typeObj.isSelected());
			SharedPreferencesUtil.saveTypeAccommodationSelected(getActivity(), typeObj.isSelected());
			SharedPreferencesUtil.saveTypeOtherSelected(getActivity(), typeObj.isSelected());
			
			if(typeObj.isSelected()){
				SharedPreferencesUtil.saveTypeFilter(getActivity(), "all");
			}else{
				SharedPreferencesUtil.saveTypeFilter(getActivity(), "");
			}
		}else{
			if(boolAllTypeFilterSelected){
				SharedPreferencesUtil.saveTypeAllSelected(getActivity(), true);
			}else{
				SharedPreferencesUtil.saveTypeAllSelected(getActivity(), false);
			}
			
			if(strTypeName.equals(res.getString(R.string.poi_name_health))){
				SharedPreferencesUtil.saveTypeHealthSelected(getActivity(), typeObj.isSelected());
			}else if(strTypeName.equals(res.getString(R.string.poi_name_food))){
				SharedPreferencesUtil.saveTypeFoodSelected(getActivity(), typeObj.isSelected());
			}else if(strTypeName.equals(res.getString(R.string.poi_name_entertainment))){
				SharedPreferencesUtil.saveTypeEntertainmentSelected(getActivity(), typeObj.isSelected());
			}else if(strTypeName.equals(res.getString(R.string.poi_name_shopping))){
				SharedPreferencesUtil.saveTypeShoppingSelected(getActivity(), typeObj.isSelected());
			}else if(strTypeName.equals(res.getString(R.string.poi_name_landmark))){
				SharedPreferencesUtil.saveTypeLandmarkSelected(getActivity(), typeObj.isSelected());
			}else if(strTypeName.equals(res.getString(R.string.poi_name_government))){
				SharedPreferencesUtil.saveTypeGovernmentSelected(getActivity(), typeObj.isSelected());
			}else if(strTypeName.equals(res.getString(R.string.poi_name_finance))){
				SharedPreferencesUtil.saveTypeFinanceSelected(getActivity(), typeObj.isSelected());
			}else if(strTypeName.equals(res.getString(R.string.poi_name_transport))){
				SharedPreferencesUtil.saveTypeTransportSelected(getActivity(), typeObj.isSelected());
			}else if(strTypeName.equals(res.getString(R.string.poi_name_business))){
				SharedPreferencesUtil.saveTypeBusinessSelected(getActivity(), typeObj.isSelected());
			}else if(strTypeName.equals(res.getString(R.string.poi_name_accommodation))){
				SharedPreferencesUtil.saveTypeAccommodationSelected(getActivity(), typeObj.isSelected());
			}else if(strTypeName.equals(res.getString(R.string.poi_name_other))){
				SharedPreferencesUtil.saveTypeOtherSelected(getActivity(), typeObj.isSelected());
			}
			
			SharedPreferencesUtil.saveTypeFilter(getActivity(), sbTypeFilterSummary.toString());
		}
	}
	
	/**
	 * Pops this fragment's back-stack entry and any entries above it. The pop is queued rather
	 * than done at once, and the chosen place reaches the fragment underneath through the static
	 * ObjHolder field.
	 */
	private void backToAroundMeFragment(Place place){
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		
		fm.popBackStack(TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		ObjHolder.placeFromSearchAroundMeFragment = place;
		ft.commit();
	}
	
	/**
	 * onPreExecute clears old results and shows a progress dialog, doInBackground fetches results
	 * into placesList, and onPostExecute dismisses the dialog and loads the results if the status
	 * allows it.
	 */
	class SearchPlacesFromGoogleAsync extends AsyncTask<String, String, String> {
		private String SUCCESS = "SUCCESS";
		private String FAIL = "FAIL";
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			arrLstPlace.clear();
			aroundMeSearchPlaceAdapter.notifyDataSetChanged();
			
			// One dialog is created lazily and reused for later searches; the isShowing check
			// avoids calling show on a dialog that is already visible.
			if(progSearchPlace == null)
				progSearchPlace = new ProgressDialog(getActivity());

			if(progSearchPlace.isShowing() == false){
				progSearchPlace.setMessage(Html.fromHtml("<b>" + getActivity().getResources().getString(R.string.Loading) + " ...</b>"));
				progSearchPlace.setIndeterminate(false);
				progSearchPlace.setCancelable(false);
				progSearchPlace.show();
			}
		}
		
		@Override
		protected String doInBackground(String... args) {
			// creating places manager object
			GooglePlacesManager googlePlaces = new GooglePlacesManager();
			double radius = 50000; // 50000 meters 

			try { 
				String type = "";
				// Any exception returns FAIL and leaves placesList holding the previous search's
				// response.
				placesList = googlePlaces.searchByKeyWord(dCurLat, dCurLng, radius, type, txtPlaceSearch.getText().toString());
			} catch (Exception e) {
				e.printStackTrace(); 
				return FAIL;
			}
			
			return SUCCESS;
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismissed before the result is checked, so the dialog closes on failure too; after a
			// FAIL the result list stays empty from onPreExecute.
			progSearchPlace.dismiss();
			
			if(result.equals(SUCCESS)){	
		    	String status = placesList.status;
		    	// "ZERO_RESULTS" also goes through loadPlaceToLvPlace, which then only refreshes
		    	// the empty list. The other named statuses change nothing, so the list stays
		    	// cleared.
		    	if(status.equals("OK") || status.equals("ZERO_RESULTS")){
		    		loadPlaceToLvPlace(placesList);
		    	}else if(status.equals("UNKNOWN_ERROR")){
		    		
		    	}else if(status.equals("OVER_QUERY_LIMIT")){
		    		
		    	}else if(status.equals("REQUEST_DENIED")){
		    		
		    	}else if(status.equals("INVALID_REQUEST")){
		    		
		    	}
			}
		}
	}
}
