/*
 * Shows the province names from resources, sorted and filtered as the user types, and stores the
 * tapped one as the province of a VehicleVO. The VehicleVO comes from the arguments, or is created
 * new if none is given. Where the result goes depends on the host. In MainActivity, the
 * registration or vehicle-detail screen is rebuilt with the vehicle, chosen by the selected bottom
 * menu item. In SearchProvinceListActivity, the vehicle is returned as the activity result and the
 * activity finishes.
 */
package com.melbenex.rsa.th.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.melbenex.rsa.th.MainActivity;
import com.melbenex.rsa.th.SearchProvinceListActivity;
import com.melbenex.rsa.th.adapter.ProvinceAdapter;
import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.utilities.ConstantsUtil;
import com.melbenex.rsa.th.utilities.HelperUtil;
import com.melbenex.rsa.th.vo.VehicleVO;

import java.util.Arrays;
import java.util.List;

public class SearchProvinceFragment extends SherlockFragment{
	public static String TAG = "[RSA_TH]" + SearchProvinceFragment.class.getSimpleName();
	private ListView lvProvince;
	private ProvinceAdapter provinceAdapter;
	/**
	 * Only the province is set on it here, so any other values carried in from the arguments pass
	 * through unchanged.
	 */
	private VehicleVO vehicleObj;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle saveInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search_province, container, false);
		initView(view);
		return view;
	}
	
	private void initActionBar() {
		// When hosted by SearchProvinceListActivity, the action bar is left as that activity set
		// it.
		if(getActivity() instanceof MainActivity){
			MainActivity mainAct = (MainActivity) getActivity();
			mainAct.setActionBarTitle("");
			mainAct.setDisplayAbsBackButton(true);
		}
	}
	
	private void initView(View view) {
		initActionBar();
		
		Bundle b = getArguments();
		if(b != null){
			vehicleObj = (VehicleVO) b.getParcelable(VehicleVO.TAG);
		}
		
		String[] arrProvince = getResources().getStringArray(R.array.arr_province);
		
		// Sorts in place by String natural order, which compares UTF-16 code units and does not
		// use a locale collator. Arrays.asList then wraps this same sorted array.
		Arrays.sort(arrProvince);
		List<String> listProvince = Arrays.asList(arrProvince);
		provinceAdapter = new ProvinceAdapter(getActivity(), R.layout.adapter_search_province_item, listProvince);

		lvProvince = (ListView) view.findViewById(R.id.lvProvince);
		lvProvince.setAdapter(provinceAdapter);
		
		lvProvince.setTextFilterEnabled(true);
		lvProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				//Hide keyboard
				HelperUtil.hideKeyboard(getActivity(), view);
				
				// The row's text becomes the stored province value.
				String strProvinceCode = lvProvince.getItemAtPosition(position).toString();
				if(strProvinceCode != null){
					if(vehicleObj == null){
						vehicleObj = new VehicleVO();
					}
					vehicleObj.setProvince(strProvinceCode);
					
					if(getActivity() instanceof MainActivity){
						MainActivity mainAct = (MainActivity) getActivity();
						Bundle b = new Bundle();
						b.putParcelable(VehicleVO.TAG, vehicleObj);
						
						// Registration returns to the registration screen; every other bottom menu
						// item returns to vehicle details.
						if(mainAct.getBottomMenuItemSelected() == ConstantsUtil.BottomMenuItem.Registration){
							backToRegisterVehicleFragment(b);
						}else{
							backToVehicleDetailFragment(b);
						}
					}else if(getActivity() instanceof SearchProvinceListActivity){
						SearchProvinceListActivity searchProvinceListAct = (SearchProvinceListActivity) getActivity();
						Bundle bundle = new Bundle();
						bundle.putParcelable(VehicleVO.TAG, vehicleObj);
						// The result holds a Bundle under this fragment's TAG, with the VehicleVO
						// inside under VehicleVO.TAG, so the receiver has to unwrap both levels.
						searchProvinceListAct.setResult(Activity.RESULT_OK, new Intent().putExtra(TAG, bundle));
						searchProvinceListAct.finish();
					}
				}
			}
		});
		
		EditText myFilter = (EditText) view.findViewById(R.id.txtProvinceFilter);
		myFilter.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void afterTextChanged(Editable arg0) {
						
					}
					
					@Override
					public void beforeTextChanged(CharSequence arg0, int arg1,
							int arg2, int arg3) {
						
					}
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// Each change re-runs the adapter's filter with the whole current text.
						provinceAdapter.getFilter().filter(s.toString());
					}
				});
		
	}
	
	/**
	 * The pop is queued before the commit, so any existing registration entry and everything above
	 * it are removed first. A fresh instance carrying the updated arguments is then added under
	 * the same name, so only one such entry stays on the stack.
	 */
	private void backToRegisterVehicleFragment(Bundle b) {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		RegisterVehicleFragment regVehicleFragment = new RegisterVehicleFragment();
		regVehicleFragment.setArguments(b);
		fm.popBackStack(RegisterVehicleFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		ft.replace(R.id.frameContent, regVehicleFragment, RegisterVehicleFragment.TAG);
		ft.addToBackStack(RegisterVehicleFragment.TAG);
		ft.commit();
	}
	
	/**
	 * Works like backToRegisterVehicleFragment, but for the vehicle-detail screen and its
	 * back-stack name.
	 */
	private void backToVehicleDetailFragment(Bundle b) {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		VehicleDetailFragment vehicleDetailFragment = new VehicleDetailFragment();
		
		vehicleDetailFragment.setArguments(b);
		fm.popBackStack(VehicleDetailFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		ft.replace(R.id.frameContent, vehicleDetailFragment, VehicleDetailFragment.TAG);
		ft.addToBackStack(VehicleDetailFragment.TAG);
		ft.commit();
	}
	
}
