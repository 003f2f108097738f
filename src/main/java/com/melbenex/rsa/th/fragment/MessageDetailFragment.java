/*
 * Shows the result of the latest service request held in ObjHolder.MsgLatest. A success code shows
 * its file id with a success text. Each known error code, or any unknown one, shows a matching
 * short title and full description from resources. For every code other than success, a button
 * appears that offers to call the first configured call center number.
 */
package com.melbenex.rsa.th.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.melbenex.rsa.th.MainActivity;
import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.utilities.ConstantsUtil;
import com.melbenex.rsa.th.utilities.HelperUtil;
import com.melbenex.rsa.th.utilities.ObjHolder;

public class MessageDetailFragment extends SherlockFragment {

	public static final String TAG = "[RSA_TH]" + MessageDetailFragment.class.getSimpleName();
	
	private TextView tvFileId;
	private TextView tvEta;
	private TextView tvDesc;
	
	private Button btnCallContactUs;
	
@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
	
	View view = inflater.inflate(R.layout.fragment_message_detail, container, false);
	initView(view);
	return view;
	}
	
	private void  initView(View view){
		initActionBar();
		tvFileId = (TextView) view.findViewById(R.id.tvFileId);
		tvEta =(TextView) view.findViewById(R.id.tvEta);
		// The ETA field is always hidden on this screen.
		tvEta.setVisibility(View.GONE);
		tvDesc = (TextView) view.findViewById(R.id.tvDesc);
		btnCallContactUs = (Button) view.findViewById(R.id.btnMesssageDetailContactUs);
		
		// With no stored message, the views keep the text and visibility set by the layout.
		if(ObjHolder.MsgLatest != null)	{
			// Codes are compared as strings against each AppServResponseCode's toString.
			// RESPONSE_CODE_000 is the only success; 001, 002, 004 and 500 each have their own
			// texts.
			if(ObjHolder.MsgLatest.getErrorCode().equals(ConstantsUtil.AppServResponseCode.RESPONSE_CODE_000.toString())){
				
				tvFileId.setText(ObjHolder.MsgLatest.getFileId());
				tvDesc.setText(getActivity().getResources().getString(R.string.appserv_res_success_full));
		}
			else if(ObjHolder.MsgLatest.getErrorCode().equals(ConstantsUtil.AppServResponseCode.RESPONSE_CODE_001.toString())){
				tvFileId.setText(getActivity().getResources().getString(R.string.appserv_res_err001_short));
				tvDesc.setText(getActivity().getResources().getString(R.string.appserv_res_err001_full));
			}
			else if(ObjHolder.MsgLatest.getErrorCode().equals(ConstantsUtil.AppServResponseCode.RESPONSE_CODE_002.toString())){
				tvFileId.setText(getActivity().getResources().getString(R.string.appserv_res_err002_short));
				tvDesc.setText(getActivity().getResources().getString(R.string.appserv_res_err002_full));
			}
			else if(ObjHolder.MsgLatest.getErrorCode().equals(ConstantsUtil.AppServResponseCode.RESPONSE_CODE_004.toString())){
				tvFileId.setText(getActivity().getResources().getString(R.string.appserv_res_err004_short));
				tvDesc.setText(getActivity().getResources().getString(R.string.appserv_res_err004_full));
			}
			else if(ObjHolder.MsgLatest.getErrorCode().equals(ConstantsUtil.AppServResponseCode.RESPONSE_CODE_500.toString())){
				tvFileId.setText(getActivity().getResources().getString(R.string.appserv_res_err500_short));
				tvDesc.setText(getActivity().getResources().getString(R.string.appserv_res_err500_full));
			}else{
				tvFileId.setText(getActivity().getResources().getString(R.string.appserv_res_err_unknown_short));
				tvDesc.setText(getActivity().getResources().getString(R.string.appserv_res_err_unknown_full));
			}
			
			// contact Call Center
			if(! ObjHolder.MsgLatest.getErrorCode().equals(ConstantsUtil.AppServResponseCode.RESPONSE_CODE_000.toString())){
				btnCallContactUs.setVisibility(View.VISIBLE);
				btnCallContactUs.setOnClickListener(new View.OnClickListener(){
	
					@Override
					public void onClick(View v) {
						try {
							// Each arr_call_center entry holds comma-separated fields, and the
							// second field of the first entry is used, so an entry shaped
							// name,number yields number. An entry without a comma throws, and the
							// exception is only printed.
							String phoneNo = getActivity().getResources().getStringArray(R.array.arr_call_center)[0].split(",")[1];
							HelperUtil.confirmCall(getActivity(), phoneNo);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						
					}});
		}
	  }
   }
	private void initActionBar() {
		MainActivity mainAct = (MainActivity) getActivity();
		mainAct.setActionBarTitle(mainAct.getResources().getString(R.string.abs_message_detail));
		mainAct.setDisplayAbsBackButton(true);
			
	}
}
