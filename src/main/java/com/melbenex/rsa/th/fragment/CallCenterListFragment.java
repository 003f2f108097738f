/*
 * Shows a list of call-center entries and lets a tap on an entry start a confirmed phone call.
 * onCreateView caches the hosting MainActivity in mainAct. On API 23 and later it may open
 * PermissionActivity to ask for the call permission, then hands off to initView. initView loads
 * the list from a saved JSON copy, falls back to a bundled asset file, and binds the result
 * through CallCenterAdapter. onResume relies on mainAct being set by then to set the action bar
 * title and back button.
 */
package com.melbenex.rsa.th.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.melbenex.rsa.th.MainActivity;
import com.melbenex.rsa.th.PermissionActivity;
import com.melbenex.rsa.th.adapter.CallCenterAdapter;
import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.utilities.HelperUtil;
import com.melbenex.rsa.th.utilities.SharedPreferencesUtil;
import com.melbenex.rsa.th.utilities.Utils;
import com.melbenex.rsa.th.vo.CallCenterListVO;
import com.melbenex.rsa.th.vo.CallCenterVO;
import com.melbenex.rsa.th.utilities.ConstantsUtil;

public class CallCenterListFragment extends SherlockFragment {
	
	public static final String TAG = "[RSA_TH]" + CallCenterListFragment.class.getSimpleName();
	
	private MainActivity mainAct;
	
	private ListView lvCallCenter;
	private CallCenterAdapter callCenterAdapter;
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_call_center_list, container, false);
		mainAct = (MainActivity) getActivity();
		//Request for call phone permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mainAct.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
        	// The permission screen opens only when both checks fail, so a stored granted result
        	// stops the prompt even when the system check still reports the permission as not
        	// granted.
        	if(SharedPreferencesUtil.getCallPermissionResult(mainAct) != ConstantsUtil.PERMISSION_GRANTED) {
        		Intent intent = new Intent(mainAct, PermissionActivity.class);
    			intent.putExtra(ConstantsUtil.REQUEST_PERMISSION, ConstantsUtil.REQUEST_CALL_PERMISSION);
    			startActivity(intent);
        	}
        }
		initView(view);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// mainAct is assigned in onCreateView, which always runs before onResume, so it is set by
		// this point.
		mainAct.setActionBarTitle(mainAct.getResources().getString(R.string.abs_call_center));
		mainAct.setDisplayAbsBackButton(true);
	}

	private void initView(View view) {
		
		lvCallCenter = (ListView) view.findViewById(R.id.lvCallCenter);
		
		// This stays null if both the saved copy and the asset fail to load or parse, and the
		// adapter is then built with null.
		CallCenterListVO callCenterList = null;
		//Check if we already downloaded the list
		try {
			// Any exception thrown while reading or parsing the saved copy, not only a missing
			// file, sends control to the asset fallback.
			String callCenterJson = Utils.loadCallCenterListFromLocal(getActivity());
			callCenterList = (CallCenterListVO)Utils.getObjectFromGson(callCenterJson, CallCenterListVO.class);
		} catch (Exception e1) {
			//Load data from the json file in assets
			try {
				String callCenterJson = Utils.getJsonFileFromAssets(getActivity(), "json_cell_center.txt");
				callCenterList = (CallCenterListVO)Utils.getObjectFromGson(callCenterJson, CallCenterListVO.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		
		callCenterAdapter = new CallCenterAdapter(getActivity(), R.layout.adapter_call_center_item, callCenterList);
		lvCallCenter.setAdapter(callCenterAdapter);
		
		lvCallCenter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, final View view,
		            int position, long id) {
		    	try {
					// The cast assumes the adapter's items are CallCenterVO. A null entry or an
					// empty telephone number does nothing, and any exception is printed rather
					// than allowed to crash the list.
					CallCenterVO callCenter = (CallCenterVO)parent.getItemAtPosition(position);
					if(callCenter != null) {
						String tel = callCenter.getTel();
						if(HelperUtil.IsNotNullOrEmpty(tel)) {
							HelperUtil.confirmCall(getActivity(), tel);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
		    }
		});
	}
	
}
