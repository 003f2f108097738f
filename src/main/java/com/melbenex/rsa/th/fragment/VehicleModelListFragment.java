/*
 * Lists car models and, on a tap, writes the chosen model name into a VehicleVO and returns it to
 * the screen that asked. The model data is parsed from JSON loaded by
 * Utils.loadCarModelListFromLocal; if that throws, it falls back to the bundled asset
 * json_car_model.txt. How the result goes back depends on the host. In MainActivity, a new
 * register or detail fragment carrying the vehicle replaces the old back-stack entry. In
 * VehicleModelListActivity, the vehicle is set as the activity result and the activity finishes.
 */
package com.melbenex.rsa.th.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.melbenex.rsa.th.MainActivity;
import com.melbenex.rsa.th.VehicleModelListActivity;
import com.melbenex.rsa.th.adapter.VehicleModelAdapter;
import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.utilities.ConstantsUtil;
import com.melbenex.rsa.th.utilities.Utils;
import com.melbenex.rsa.th.vo.CarModelListVO;
import com.melbenex.rsa.th.vo.CarModelVO;
import com.melbenex.rsa.th.vo.VehicleVO;

public class VehicleModelListFragment extends SherlockFragment {

	public static final String TAG = "[RSA_TH]" + VehicleModelListFragment.class.getSimpleName();
	
	private ListView lvVehicleModel;
	private VehicleModelAdapter vehicleModelAdapter;
	/**
	 * Read from the arguments under VehicleVO.TAG, or created on the first tap when absent; only
	 * its model is changed, so other fields reach the target screen as they came.
	 */
	private VehicleVO vehicleObj;
	
	public VehicleModelListFragment() {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_vehicle_model_list, container, false);
		initView(view);
		return view;
	}
	
	private void initActionBar()
	{
		// Only a MainActivity host gets a blank title and a back button; other hosts are left as
		// they are.
		if (getActivity() instanceof MainActivity)
		{
			MainActivity mainAct = (MainActivity) getActivity();
			mainAct.setActionBarTitle("");
			mainAct.setDisplayAbsBackButton(true);
		}
	}
	
	private void initView(View view)
	{
		initActionBar();
		
		Bundle b = getArguments();
		if (b != null)
		{
			vehicleObj = (VehicleVO) b.getParcelable(VehicleVO.TAG);
		}
		
		lvVehicleModel = (ListView) view.findViewById(R.id.lvVehicleModel);
		String jsonStringCarModel = "";
		CarModelListVO carModelListVO = null;
		
		// If both the local load and the asset fallback throw, carModelListVO stays null and the
		// adapter is built with null.
		try {
			jsonStringCarModel = Utils.loadCarModelListFromLocal(getActivity());			
			carModelListVO = (CarModelListVO) Utils.getObjectFromGson(jsonStringCarModel, CarModelListVO.class);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				jsonStringCarModel= Utils.getJsonFileFromAssets(getActivity(), "json_car_model.txt");
				carModelListVO = (CarModelListVO) Utils.getObjectFromGson(jsonStringCarModel, CarModelListVO.class);				
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		
		vehicleModelAdapter = new VehicleModelAdapter(getActivity(), R.layout.adapter_vehicle_model_item, carModelListVO);
		lvVehicleModel.setAdapter(vehicleModelAdapter);
		lvVehicleModel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				try 
				{					
					CarModelVO carModel = (CarModelVO) parent.getItemAtPosition(position);
					if (carModel != null)
					{
						if (vehicleObj == null) {
							vehicleObj = new VehicleVO();
						}
						vehicleObj.setModel(carModel.getModelName());						
						
						if (getActivity() instanceof MainActivity)
						{
							MainActivity mainAct = (MainActivity) getActivity();
							vehicleObj.setModel(carModel.getModelName());
							Bundle b = new Bundle();
							b.putParcelable(VehicleVO.TAG, vehicleObj);
							// The Registration bottom menu returns to the register screen; any
							// other menu returns to the detail screen.
							if (mainAct.getBottomMenuItemSelected() == ConstantsUtil.BottomMenuItem.Registration)
							{
								backToRegisterVehicleFragment(b);
							}
							else
							{
								backToVehicleDetailFragment(b);
							}
						}
						else if (getActivity() instanceof VehicleModelListActivity)
						{
							VehicleModelListActivity vModelLIstAct = (VehicleModelListActivity) getActivity();
							Bundle bundle = new Bundle();
							bundle.putParcelable(VehicleVO.TAG, vehicleObj);
							// The vehicle is nested in a Bundle stored under this fragment's TAG,
							// so the caller reads that Bundle from the intent and then the
							// VehicleVO under VehicleVO.TAG.
							vModelLIstAct.setResult(MainActivity.RESULT_OK, new Intent().putExtra(VehicleModelListFragment.TAG, bundle));
							vModelLIstAct.finish();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
	}
	
	private void backToRegisterVehicleFragment(Bundle b) {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		RegisterVehicleFragment regVehicleFragment = new RegisterVehicleFragment();
		regVehicleFragment.setArguments(b);
		// The inclusive pop removes the existing register entry and everything above it, this list
		// included, before the new instance is pushed under the same tag. For example, entries X,
		// Register, ModelList become X, Register, which leaves one register entry and makes Back
		// skip this list.
		fm.popBackStack(RegisterVehicleFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		ft.replace(R.id.frameContent, regVehicleFragment, RegisterVehicleFragment.TAG);
		ft.addToBackStack(RegisterVehicleFragment.TAG);
		ft.commit();
	}
	
	private void backToVehicleDetailFragment(Bundle b) {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		VehicleDetailFragment vehicleDetailFragment = new VehicleDetailFragment();
		vehicleDetailFragment.setArguments(b);
		// Same back-stack handling as the register path; the bundle carries only the vehicle,
		// without the EDIT action key.
		fm.popBackStack(VehicleDetailFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		ft.replace(R.id.frameContent, vehicleDetailFragment, VehicleDetailFragment.TAG);
		ft.addToBackStack(VehicleDetailFragment.TAG);
		ft.commit();
	}
	
}
