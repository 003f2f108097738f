/*
 * Lets the user choose which kinds of traffic annotation to search, then filter those annotations
 * by typed text and hand the tapped one back to the previous screen. Two lists share the same
 * space: lvTypes holds the type checkboxes, and lvPlace holds the text results. Focusing the
 * search box shows lvPlace, and Cancel brings back lvTypes. Checkbox changes are written through
 * SharedPreferencesUtil. loadTraffyPlaceToLvPlace reads those saved flags, not the in-memory list,
 * to decide which of the two argument lists feed the results. The chosen annotation is passed back
 * through the static ObjHolder field before the back stack is popped.
 */
package com.melbenex.rsa.th.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.melbenex.rsa.th.MainActivity;
import com.melbenex.rsa.th.adapter.LiveTrafficSearchFilterAdapter;
import com.melbenex.rsa.th.adapter.LiveTrafficSearchTextAdapter;
import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.googleplaces.Place;
import com.melbenex.rsa.th.polaris.TraffyAnnotation;
import com.melbenex.rsa.th.utilities.HelperUtil;
import com.melbenex.rsa.th.utilities.ObjHolder;
import com.melbenex.rsa.th.utilities.SharedPreferencesUtil;
import com.melbenex.rsa.th.vo.TypesOfPlaceVO;

import java.util.ArrayList;

public class SearchLiveTrafficFragment extends SherlockFragment{
	/**
	 * Set by casting the host in onCreateView, so a host that is not a MainActivity throws
	 * ClassCastException there.
	 */
	private MainActivity mainAct;
	/**
	 * The back-stack name popped in backToLiveTrafficFragment, so it must match the name this
	 * fragment was added under for the pop to find its entry.
	 */
	public static String TAG = "[RSA_TH]" + SearchLiveTrafficFragment.class.getSimpleName();
	private ListView lvTypes;
	private LiveTrafficSearchFilterAdapter liveTrafficSearchFilterAdapter;
	private ListView lvPlace;
	private LiveTrafficSearchTextAdapter liveTrafficTextSearchAdapter;
	private ArrayList<Place> arrLstPlace = new ArrayList<Place>();
	private EditText txtPlaceSearch;
	/**
	 * Written by the type-list click handler and read by saveTypesTraffySelectedToSharedPreference
	 * to decide the saved "all" flag when a single type is toggled.
	 */
	private boolean boolTypeTraffyAllSelected;
	private Button btnCancel;
	/**
	 * Filled from the fragment arguments in onCreateView and left null when no arguments are
	 * given; loadTraffyPlaceToLvPlace adds these lists straight into its result list.
	 */
	private ArrayList<TraffyAnnotation> arrlstTraffyAnnotationCCTV;
	private ArrayList<TraffyAnnotation> arrlstTraffyAnnotationVMS;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle saveInstanceState) {
		mainAct = (MainActivity) getActivity();
		View view = inflater.inflate(R.layout.fragment_search_live_traffic, container, false);
		// The keys must match the ones the caller used when putting the two parcelable lists into
		// the arguments.
		Bundle b = getArguments();
		if(b != null){
			arrlstTraffyAnnotationCCTV = b.getParcelableArrayList("arrlst_traffy_annotation_cctv");
			arrlstTraffyAnnotationVMS = b.getParcelableArrayList("arrlst_traffy_annotation_vms");
		}
		initView(view);
		return view;
	}
	
	private void initActionBar() {
		mainAct.setActionBarTitle("");
		mainAct.setDisplayAbsBackButton(true);
		mainAct.setDisplayAbsSearchButton(false);
	}
	
	private void initView(View view) {
		txtPlaceSearch = (EditText) view.findViewById(R.id.txtPlaceSearch);
		
		lvTypes = (ListView) view.findViewById(R.id.lvTypes);
		lvPlace = (ListView) view.findViewById(R.id.lvPlaces);
		btnCancel = (Button) view.findViewById(R.id.btnCancel);
		
		// hasFocus is not checked, so this runs when focus is lost as well as gained, each time
		// switching to the result list and rebuilding it.
		txtPlaceSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				btnCancel.setVisibility(View.VISIBLE);
				lvTypes.setVisibility(View.GONE);
				lvPlace.setVisibility(View.VISIBLE);
				loadTraffyPlaceToLvPlace();
			}
		});
		
		// Results are already filtered on every keystroke, so the search key only hides the
		// keyboard; returning true consumes that action.
		txtPlaceSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					HelperUtil.hideKeyboard(getActivity(), v);
					handled = true;
				}
				return handled;
			}
		});
		
		btnCancel.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				HelperUtil.hideKeyboard(getActivity(), v);
				txtPlaceSearch.setText("");
				// Clearing focus can run the focus listener, which shows Cancel and hides lvTypes;
				// the steps below run after it, so they set the final visibility.
				txtPlaceSearch.clearFocus();
				btnCancel.setVisibility(View.GONE);
				// Results are emptied only when the result list was actually showing.
				if(lvPlace.getVisibility() == View.VISIBLE){
					arrLstPlace.clear();
					liveTrafficSearchFilterAdapter.notifyDataSetChanged();
					lvPlace.setVisibility(View.GONE);
				}
				lvTypes.setVisibility(View.VISIBLE);
			}
		});

		initActionBar();
		
		// Runs after the views are looked up, because it sets an adapter and a click listener on
		// lvTypes.
		setLstViewType(view);
		
	}
	private void setLstViewType(View view) {
	
		Resources resource = getActivity().getResources();
		ArrayList<TypesOfPlaceVO> arrlstTypes = new ArrayList<TypesOfPlaceVO>();
		// One entry is added, and its checked state starts from the saved preference, so the
		// choice persists between visits.
		arrlstTypes.add(new TypesOfPlaceVO(resource.getString(R.string.traffy_name_cctv), resource.getString(R.string.traffy_value_cctv), SharedPreferencesUtil.getTypeTraffyCCTVSelected(getActivity())));
		liveTrafficSearchFilterAdapter = new LiveTrafficSearchFilterAdapter(getActivity(), R.layout.adapter_search_livetraffic_filter_item, arrlstTypes);
		lvTypes.setVisibility(View.VISIBLE);
		lvTypes.setAdapter(liveTrafficSearchFilterAdapter);
		lvTypes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				TypesOfPlaceVO typeObj = (TypesOfPlaceVO) parent.getItemAtPosition(position);
				if(typeObj != null){
					// For the "all" entry, its new state is copied to every row from index 1 on.
					// Row 0 is treated as the "all" row. For example, turning "all" on selects
					// every other row and sets the flag to true.
					if(typeObj.getTypeName().equals(getActivity().getResources().getString(R.string.traffy_name_all))){
						typeObj.setSelected(!typeObj.isSelected());
						for (int i = 1; i < parent.getCount(); i++) {
							TypesOfPlaceVO t = (TypesOfPlaceVO) parent.getItemAtPosition(i);
							t.setSelected(typeObj.isSelected());
						}
						if(typeObj.isSelected()){
							boolTypeTraffyAllSelected = true;
						}else{
							boolTypeTraffyAllSelected = false;
						}
					}else{//Click Type Traffy other than All
						// Toggling any single type clears the flag, so the saved "all" preference
						// becomes false.
						typeObj.setSelected(!typeObj.isSelected());
						boolTypeTraffyAllSelected = false;
					}
					
					// The list is redrawn first, and the tapped entry's new state is then
					// persisted.
					liveTrafficSearchFilterAdapter.notifyDataSetChanged();
					saveTypesTraffySelectedToSharedPreference(typeObj);
					
				}
			}

		});

	}
	/**
	 * The saved flags are checked in order: all, then CCTV, then VMS. For example, with CCTV and
	 * VMS both saved true but "all" false, only the CCTV list is shown.
	 */
	private void loadTraffyPlaceToLvPlace() {
		
		ArrayList<TraffyAnnotation> arrlstTraffyAnnotation = new ArrayList<TraffyAnnotation>();
		
		if(SharedPreferencesUtil.getTypeTraffyALLSelected(getActivity())){
			arrlstTraffyAnnotation.addAll(arrlstTraffyAnnotationCCTV);
			arrlstTraffyAnnotation.addAll(arrlstTraffyAnnotationVMS);
		}else if(SharedPreferencesUtil.getTypeTraffyCCTVSelected(getActivity())){
			arrlstTraffyAnnotation.addAll(arrlstTraffyAnnotationCCTV);
		}else if(SharedPreferencesUtil.getTypeTraffyVMSSelected(getActivity())){
			arrlstTraffyAnnotation.addAll(arrlstTraffyAnnotationVMS);
		}
		
		// With nothing to show, no adapter, item listener or text watcher is set up, and lvPlace
		// keeps whatever adapter it had before.
		if(arrlstTraffyAnnotation.size() > 0){
			liveTrafficTextSearchAdapter = new LiveTrafficSearchTextAdapter(getActivity(), R.layout.adapter_search_livetraffic_textsearch_item, arrlstTraffyAnnotation);
			lvPlace.setAdapter(liveTrafficTextSearchAdapter);
			lvPlace.setTextFilterEnabled(true);
			lvPlace.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					HelperUtil.hideKeyboard(getActivity(), view);
					// The item is read from lvPlace, so it comes from the adapter currently shown
					// after any filtering.
					TraffyAnnotation anno = (TraffyAnnotation) lvPlace.getItemAtPosition(position);
					if(anno != null){
						backToLiveTrafficFragment(anno);
					}
				}
			});

			txtPlaceSearch.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable arg0) {}
				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {}
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Each change re-runs the adapter's filter with the whole current text, not
					// just the changed part.
					liveTrafficTextSearchAdapter.getFilter().filter(s.toString());
				}
			});
		}
	}
	/**
	 * The holder is written before popping, so the screen that returns to view can read the chosen
	 * annotation. The pop removes this fragment's entry and every entry above it.
	 */
	private void backToLiveTrafficFragment(TraffyAnnotation anno) {
		ObjHolder.placeFromSearchLiveTrafficFragment = anno;
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		fm.popBackStack(TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		ft.commit();
	}
	/**
	 * Returns true when every row from index 1 on, other than the "all" row, is selected. With no
	 * rows past index 0 it returns true.
	 */
	private boolean isAllOfCheckBoxSelected(AdapterView<?> parent) {
		boolean result = true;
		for (int i = 1; i < parent.getCount(); i++) {
			TypesOfPlaceVO t = (TypesOfPlaceVO) parent.getItemAtPosition(i);
			if(!t.getTypeName().equals(getActivity().getResources().getString(R.string.traffy_name_all)) && !t.isSelected()){
				result = false;
				break;
			}
		}
		return result;
	}
	
	/**
	 * For the "all" entry, all three flags are saved with its state. For any other entry, the
	 * "all" flag comes from boolTypeTraffyAllSelected and only the matching type flag is saved. A
	 * name that matches neither CCTV nor VMS updates only the "all" flag.
	 */
	private void saveTypesTraffySelectedToSharedPreference(TypesOfPlaceVO typeObj) {
		Resources res = getActivity().getResources();
		String strTypeName = typeObj.getTypeName();
		
		if(strTypeName.equals(res.getString(R.string.traffy_name_all))){
			SharedPreferencesUtil.saveTypeTraffyALLSelected(getActivity(), typeObj.isSelected());
			SharedPreferencesUtil.saveTypeTraffyCCTVSelected(getActivity(), typeObj.isSelected());
			SharedPreferencesUtil.saveTypeTraffyVMSSelected(getActivity(), typeObj.isSelected());
		}else{
			if(boolTypeTraffyAllSelected){
				SharedPreferencesUtil.saveTypeTraffyALLSelected(getActivity(), true);
			}else{
				SharedPreferencesUtil.saveTypeTraffyALLSelected(getActivity(), false);
			}
			
			if(strTypeName.equals(res.getString(R.string.traffy_name_cctv))){
				SharedPreferencesUtil.saveTypeTraffyCCTVSelected(getActivity(), typeObj.isSelected());
			}else if(strTypeName.equals(res.getString(R.string.traffy_name_vms))){
				SharedPreferencesUtil.saveTypeTraffyVMSSelected(getActivity(), typeObj.isSelected());
			}
		}
		
	}
}
