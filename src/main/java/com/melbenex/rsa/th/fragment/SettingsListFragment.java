/*
 * Shows the settings menu and opens the matching screen when an item is tapped. setUpSettingsList
 * builds six entries, each pairing a localized label with an enum value. The click handler
 * switches on that value, records the sub-menu item on MainActivity for most entries, and replaces
 * frameContent with the matching fragment on the back stack. The action bar is set in onResume, so
 * it is applied again whenever this screen comes back into view.
 */
package com.melbenex.rsa.th.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.melbenex.rsa.th.MainActivity;
import com.melbenex.rsa.th.adapter.SettingsAdapter;
import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.utilities.ConstantsUtil;
import com.melbenex.rsa.th.vo.SettingVO;

import java.util.ArrayList;
import java.util.List;

public class SettingsListFragment extends SherlockFragment{
	public static final String TAG = "[RSA_TH]" + SettingsListFragment.class.getSimpleName();
	private ListView lvSetting;
	private List<SettingVO> settingList;
	/**
	 * Set by casting the host in onCreateView, so the host must be a MainActivity. It is used
	 * again in onResume and in the click handler.
	 */
	private MainActivity mainAct;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings_list, container, false);
		mainAct = (MainActivity) getActivity();
		
		initView(view);
		
		return view;
	}
	
	/**
	 * Runs on each resume, including a return by back navigation, so the settings title and back
	 * button are applied again every time.
	 */
	@Override
	public void onResume() {
		super.onResume();
		mainAct.setActionBarTitle(mainAct.getResources().getString(R.string.abs_settings));
		mainAct.setDisplayAbsBackButton(true);
	}
	
	private void initView(View view) {
		
		// Must run before the adapter is built, because the adapter is given settingList.
		setUpSettingsList();
		
		lvSetting = (ListView) view.findViewById(R.id.lvSetting);
		SettingsAdapter settingListAdapter = new SettingsAdapter(getActivity(),R.layout.adapter_setting_item, settingList);
		lvSetting.setAdapter(settingListAdapter);
		lvSetting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Any exception while navigating is printed and swallowed, so a failing tap leaves
				// this list on screen.
				try{
				
					SettingVO s = (SettingVO) parent.getItemAtPosition(position);
					if(s != null){
						// UserGuide starts an activity, and Help opens its list; neither one
						// records a sub-menu item. A value with no case does nothing.
						switch(s.getValue()){
						case profile:
							mainAct.setSubMenuItemSelected(ConstantsUtil.SubMenuItem.Profile);
							goToProfileFragment();
							break;
							
						case vehicle:
							mainAct.setSubMenuItemSelected(ConstantsUtil.SubMenuItem.Vehicle);
							goToVehicleDetailFragment();
							break;
							
						case language:
							mainAct.setSubMenuItemSelected(ConstantsUtil.SubMenuItem.Language);
							goToLanguageListFragment();
							break;
							
						case UserGuide:
							mainAct.goToUserGuidelineActivity();
							break;
							
						case PrivacyStatement:
							mainAct.setSubMenuItemSelected(ConstantsUtil.SubMenuItem.PrivacyStatement);
							goToPrivacyStatement();
							break;

						case Help:
							goToHelpListFragment();
							break;
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * The order of these additions is the order the rows appear on screen.
	 */
	private void setUpSettingsList(){
		settingList = new ArrayList<SettingVO>();
		settingList.add(new SettingVO(getActivity().getResources().getString(R.string.profile), ConstantsUtil.SettingItemValue.profile));
		settingList.add(new SettingVO(getActivity().getResources().getString(R.string.vehicles), ConstantsUtil.SettingItemValue.vehicle));

		settingList.add(new SettingVO(getActivity().getResources().getString(R.string.language), ConstantsUtil.SettingItemValue.language));
		settingList.add(new SettingVO(getActivity().getResources().getString(R.string.user_guideline), ConstantsUtil.SettingItemValue.UserGuide));
		settingList.add(new SettingVO(getActivity().getResources().getString(R.string.privacy_statement), ConstantsUtil.SettingItemValue.PrivacyStatement));
		settingList.add(new SettingVO(getActivity().getResources().getString(R.string.help), ConstantsUtil.SettingItemValue.Help));
	}

	/**
	 * Opens a fresh RegisterProfileFragment in frameContent and adds it to the back stack under
	 * its TAG.
	 */
	private void goToRegisterProfileFragment() {
		FragmentTransaction ft = mainAct.getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.frameContent, new RegisterProfileFragment(), RegisterProfileFragment.TAG);
		ft.addToBackStack(RegisterProfileFragment.TAG);
		ft.commit();
	}
	
	private void goToProfileFragment() {
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		ProfileFragment profile = new ProfileFragment(); 
		Bundle bArgument = new Bundle();
		// The receiving fragment reads this key from its arguments, so the string must match there
		// exactly.
		bArgument.putBoolean("com.melbenex.rsa.th.common.KEY_ARGUMENT_PROFILE_SETTING", true);
		profile.setArguments(bArgument);
		ft.replace(R.id.frameContent, profile, ProfileFragment.TAG);
		ft.addToBackStack(ProfileFragment.TAG);
		ft.commit();
	}
	
	private void goToVehicleDetailFragment() {
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		VehicleListFragment vehicleListFragment = new VehicleListFragment();
		// This fragment's own arguments are passed on as they are, which may be null.
		vehicleListFragment.setArguments(getArguments());
		ft.replace(R.id.frameContent, vehicleListFragment, VehicleListFragment.TAG);
		ft.addToBackStack(VehicleListFragment.TAG);
		ft.commit();
	}
	
	private void goToLanguageListFragment() {
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.frameContent, new LanguageListFragment(), LanguageListFragment.TAG);
		ft.addToBackStack(LanguageListFragment.TAG);
		ft.commit();
	}
	
	private void goToPrivacyStatement() {
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		// The tag and back-stack name use the class's simple name rather than a TAG constant, so
		// any lookup must use that same string.
		ft.replace(R.id.frameContent, PrivacyFragment.newInstance(true), PrivacyFragment.class.getSimpleName());
		ft.addToBackStack(PrivacyFragment.class.getSimpleName());
		ft.commit();
	}
	
	private void goToHelpListFragment() {
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.frameContent, new HelpListFragment(), HelpListFragment.TAG);
		ft.addToBackStack(HelpListFragment.TAG);
		ft.commit();
	}
}
