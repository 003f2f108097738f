/*
 * Shows a read-only summary of the pending roadside request held in ObjHolder.creatFileRequest,
 * lets the user correct name, surname and phone number, and submits the request to the gateway.
 * Confirm opens a confirmation dialog, then validateForm, then createFileOnServer, which starts
 * CreateFileOnServerAsync when the network is available and shows the contact dialog when it is
 * not. The task copies the edited fields on the UI thread and fills the shared request in the
 * background. It sends the request, waits 30 seconds and reads the newest unread message for the
 * result. On the UI thread it then logs the outcome to the database and shows a success or error
 * dialog, and both dialogs can lead back to the home fragment. onDestroyView cancels an unfinished
 * task and closes the dialogs so nothing outlives the view.
 */
package com.melbenex.rsa.th.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.melbenex.gateway.GatewayManager;
import com.melbenex.gateway.XmlParserUtils;
import com.melbenex.gateway.api.GetMessageDetailByIdApi;
import com.melbenex.gateway.api.GetUnreadMessageListApi;
import com.melbenex.gateway.response.ResponseMessageDetail;
import com.melbenex.rsa.th.MainActivity;
import com.melbenex.rsa.th.PermissionActivity;
import com.melbenex.rsa.th.db.DBController;
import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.utilities.ConstantsUtil;
import com.melbenex.rsa.th.utilities.HelperUtil;
import com.melbenex.rsa.th.utilities.ObjHolder;
import com.melbenex.rsa.th.utilities.SharedPreferencesUtil;
import com.melbenex.rsa.th.utilities.WSConnector;
import com.melbenex.rsa.th.vo.CreateFileLogVO;
import com.melbenex.rsa.th.vo.CreateFileRequestVO;
import com.melbenex.rsa.th.vo.CreateFileResponseVO;
import com.melbenex.rsa.th.vo.MessageVO;
import com.melbenex.rsa.th.vo.ProblemVO;
import com.melbenex.rsa.th.vo.ProfileVO;
import com.melbenex.rsa.th.vo.VehicleVO;
import com.squareup.okhttp.Response;

import de.neofonie.mobile.app.android.widget.crouton.Crouton;
import de.neofonie.mobile.app.android.widget.crouton.Style;

import java.io.IOException;
import java.util.Date;
import java.util.List;

/**
 * initView reads getProblem() from the shared request without a null check, so a problem must
 * already be set there before this fragment's view is created.
 */
public class ProblemSummaryFragment extends SherlockFragment{
	public static final String TAG = "[RSA_TH]" + ProblemSummaryFragment.class.getSimpleName();
	
	/**
	 * Cached in onCreateView; used as the task's context, as the progress dialog's owner and for
	 * fragment navigation.
	 */
	private MainActivity mainAct;
	/**
	 * Built lazily by showProgCreateFileOnAppServ and set back to null on dismiss, so the next
	 * show creates a fresh dialog.
	 */
	private ProgressDialog progCreateFileOnAppServ;
	/**
	 * Holds the single submission task so that repeated confirms cannot start a second request
	 * while one is still running.
	 */
	private AsyncTask<Context, Void, String> createFileOnServTask;
	/**
	 * Built on first use and then reused for every later no-network case.
	 */
	private AlertDialog contactUsDialog;
	/**
	 * Holds whichever result dialog was shown last; each show replaces it and dismissSummaryDialog
	 * clears it.
	 */
	private Dialog summaryDialog;
	
	private RelativeLayout formLayout;
	private EditText txtName;
	private EditText txtSurname;
	private EditText txtPhoneNumber;
	private EditText txtBrand;
	private EditText txtModel;
	private EditText txtYear;
	private EditText txtVinNumber;
	private EditText txtColor;
	private EditText txtLicensePlate;
	private EditText txtProblem;
	private Button btnConfirm;
	
	/**
	 * Source text last accepted by the phone digit filter; reset to empty each time the field
	 * gains focus.
	 */
	private String strPhoneNumInput;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cast requires the host activity to be MainActivity.
		mainAct = (MainActivity)getActivity();
		View v = inflater.inflate(R.layout.fragment_problem_summary, container,false);
		initView(v);
		return v;
	}
	
	private void initView(View v)
	{
		formLayout = (RelativeLayout)v.findViewById(R.id.formLayout);
		txtName = (EditText)v.findViewById(R.id.txtName);
		txtSurname = (EditText)v.findViewById(R.id.txtSurname);
		txtPhoneNumber = (EditText)v.findViewById(R.id.txtPhoneNumber);
		txtBrand = (EditText)v.findViewById(R.id.txtBrand);
		txtModel = (EditText)v.findViewById(R.id.txtModel);
		txtYear = (EditText)v.findViewById(R.id.txtYear);
		txtVinNumber = (EditText)v.findViewById(R.id.txtVINNumber);
		txtColor = (EditText)v.findViewById(R.id.txtColor);
		txtLicensePlate = (EditText)v.findViewById(R.id.txtLicensePlate);
		txtProblem = (EditText)v.findViewById(R.id.txtProblem);
		btnConfirm = (Button)v.findViewById(R.id.btnConfirm);
		
		// Vehicle and problem fields are display only; only name, surname and phone are editable,
		// and only those three are copied into the request by the task.
		txtBrand.setEnabled(false);
		txtModel.setEnabled(false);
		txtYear.setEnabled(false);
		txtVinNumber.setEnabled(false);
		txtColor.setEnabled(false);
		txtLicensePlate.setEnabled(false);
		txtProblem.setEnabled(false);
		
		// Clearing focus here also fires the phone field's focus listener with hasFocus false,
		// which puts the dashes back.
		formLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HelperUtil.hideKeyboard(getActivity(),v);
				clearInputFormFocus();
			}
		});
		
		txtPhoneNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					// While editing: digits only, max 10, without dashes
					strPhoneNumInput = "";
					// Filters run in order: the length filter first trims input to 10 characters,
					// then the second filter returns "" to drop the whole insertion if any
					// character is not a digit, or null to keep it. Typing "5" is kept, while
					// pasting "08a" is dropped entirely.
					InputFilter[] phoneFilter = new InputFilter[]{
							new InputFilter.LengthFilter(10),
							new InputFilter(){
								@Override
								public CharSequence filter(CharSequence source, int start,int end,Spanned dest ,int dstart,int dend) {
									// Text identical to the last accepted source passes without
									// the digit check.
									if(!source.toString().equals(strPhoneNumInput)){
										for(int i = start; i < end; i++) {
											if(!Character.isDigit(source.charAt(i)))
												return "";
										}
									}
									strPhoneNumInput = source.toString();
									return null;
								}
							}
					};
					// Dashes are stripped for editing, e.g. "081-234-5678" becomes "0812345678",
					// and the cursor moves to its end at position 10.
					String tmp = txtPhoneNumber.getText().toString().replace("-", "");
					txtPhoneNumber.setText(tmp);
					int posCursor = txtPhoneNumber.getText().length();
					txtPhoneNumber.setSelection(posCursor);
					// Filters are installed after setText, so the stripped text itself is not run
					// through them.
					txtPhoneNumber.setFilters(phoneFilter);
					
				}else{
					// Filters are removed before formatting, so the 12-character dashed result is
					// neither cut to 10 nor rejected for its dashes.
					txtPhoneNumber.setFilters(new InputFilter[]{});
					String strPhoneNumWithFormat = createPhoneNumberFormat(txtPhoneNumber.getText().toString());
					txtPhoneNumber.setText(strPhoneNumWithFormat);
				}
			}
		});
		
		btnConfirm.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(final View v) {
				// Submission needs an explicit confirmation: the positive button validates and
				// submits, the negative button abandons the flow.
				AlertDialog.Builder alertConfirm = new AlertDialog.Builder(getActivity());
				alertConfirm.setMessage(R.string.text_alert_confirm_process);
				
				alertConfirm.setPositiveButton(R.string.text_btn_confirm, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						HelperUtil.hideKeyboard(getActivity(),v);
						if(validateForm()){
							// Clears the saved link object in shared preferences before the
							// request is sent.
							SharedPreferencesUtil.saveHondaLinkObj(getActivity(), null);
							createFileOnServer();
						}
					}
				});
				
				alertConfirm.setNegativeButton(R.string.text_btn_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						HelperUtil.hideKeyboard(getActivity(),v);
						dialog.dismiss();
						SharedPreferencesUtil.saveHondaLinkObj(getActivity(), null);
						// Cancelling abandons the request and goes home, which resets the stored
						// problem map and clears the back stack.
						goToHomeFragment();
					}
				});
				
				AlertDialog dialog = alertConfirm.show();
				// The message view exists only after show(), so the lookup must follow it; the
				// text is then set to size 12.
				TextView messageText = (TextView)dialog.findViewById(android.R.id.message);
				messageText.setTextSize(12);
			}
		});
		
		// The profile in the shared request is preferred; otherwise it is loaded from the database
		// and stored back so the task's getProfile() calls find it. A database failure is only
		// printed, leaving the fields empty.
		ProfileVO profile = ObjHolder.creatFileRequest.getProfile();
		if( profile == null){
			try {
				DBController db = new DBController();
				profile = db.getProfile(getActivity());
				ObjHolder.creatFileRequest.setProfile(profile);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(profile!=null){
			txtName.setText(profile.getFirstname());
			txtSurname.setText(profile.getLastname());
			// The stored number is shown with dashes, e.g. "0812345678" becomes "081-234-5678".
			String strPhoneNum = createPhoneNumberFormat(profile.getPhoneNumber());
			txtPhoneNumber.setText(strPhoneNum);
		}
		
		VehicleVO vehicle = ObjHolder.creatFileRequest.getVehicle();
		if(vehicle!=null){
			txtBrand.setText(vehicle.getBrand());
			txtModel.setText(vehicle.getModel());
			txtYear.setText(vehicle.getYear());
			txtVinNumber.setText(vehicle.getChassisNumber());
			txtColor.setText(vehicle.getColor());
			txtLicensePlate.setText(vehicle.getLicensePlate());
		}
		
		ProblemVO problem = ObjHolder.creatFileRequest.getProblem();
		// The English problem name is shown only when the selected language equals the English
		// code; any other code shows the Thai name.
		String _langCode = SharedPreferencesUtil.getSelectedLanguage(getActivity());
		if(_langCode.equals(ConstantsUtil.LANGUAGE_CODE.ENGLISH.toString())){
			txtProblem.setText(problem.getNameEn());
		}else{
			txtProblem.setText(problem.getNameTh());
		}
		
		initActionBar();
	}
	
	private void clearInputFormFocus(){
		txtName.clearFocus();
		txtSurname.clearFocus();
		txtPhoneNumber.clearFocus();
	}
	
	// Formats a number as xxx-xxx-xxxx
	private String createPhoneNumberFormat(String strPhoneNumber){
		// Null or empty input is returned unchanged. Otherwise existing dashes are removed and a
		// dash is inserted before the 4th and 7th characters: "0812345678" becomes "081-234-5678",
		// "0812" becomes "081-2", and 11 digits give "081-234-56789".
		String result = strPhoneNumber;
		if(!TextUtils.isEmpty(strPhoneNumber)){
			StringBuilder strBuilder = new StringBuilder("");
			int index = 0;
			String strTmp = strPhoneNumber.replace("-", "");
			for(char c : strTmp.toCharArray()){
				if(index == 3 || index == 6){
					strBuilder.append("-");
				}
				strBuilder.append(c);
				index++;
			}
			result = strBuilder.toString();
		}
		return result;
	}
	
	private void initActionBar() {
		MainActivity mainActivity = (MainActivity)getActivity();
		mainActivity.setActionBarTitle(getActivity().getResources().getString(R.string.abs_problem_summary));
		mainActivity.setDisplayAbsBackButton(true);
	}
	
	private void createFileOnServer(){		
		// Without a network connection no task is started and the user is offered a call instead.
		if(HelperUtil.IsNetworkAvailable(getActivity()))
		{
			
			// A task starts only while this field holds no unfinished task; it is reset only
			// when an unfinished task is cancelled.
			if (createFileOnServTask == null || createFileOnServTask.getStatus() == AsyncTask.Status.FINISHED) {
				createFileOnServTask = new CreateFileOnServerAsync();
				// The activity is passed as the task's context; doInBackground stores it for
				// polling and for the result dialogs.
				createFileOnServTask.execute(mainAct);
			}
		}
		else
		{
			showContactUsDialog();
		}
		
	}
	
	private void showContactUsDialog(){
		// Built once; the isShowing check below keeps it from being shown twice.
		if(contactUsDialog == null){
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.dialog_no_internet_title)
				   .setMessage(R.string.dialog_no_internet_message)
			       .setCancelable(false)
			       .setNegativeButton(R.string.dismiss, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.dismiss();
			           }
			       })
			       .setPositiveButton(R.string.contact_us, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   dialog.dismiss();
			        	   
			        	   // On API 23 and above the call starts only if CALL_PHONE is already
			        	   // granted. Otherwise the tap returns early, opening PermissionActivity
			        	   // unless a grant is already recorded in preferences. Below API 23 the
			        	   // call starts directly.
			        	   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				           {
				        	   if (getActivity().checkSelfPermission(Manifest.permission.CALL_PHONE)
					      			 != PackageManager.PERMISSION_GRANTED) {
					      		 
					      		 if (SharedPreferencesUtil.getCallPermissionResult(getActivity().getApplicationContext()) == ConstantsUtil.PERMISSION_GRANTED) {
	            						  
					      			 return ;
					      		 } else {
	            						  
					      			 Intent permissionActivity = new Intent(getActivity(), PermissionActivity.class);
					      			 permissionActivity.putExtra(ConstantsUtil.REQUEST_PERMISSION, ConstantsUtil.REQUEST_CALL_PERMISSION);
					      			 startActivity(permissionActivity);
	            						  
					      			 return;
					      		 }
					      	 }
				        	  
					      	 // ACTION_CALL places the call without a dialer step, which is why
					      	 // CALL_PHONE must be held first.
					      	 Intent callCenterIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:02-555-0100"));
		        	   		 startActivity(callCenterIntent);
				           }
				           else{
				        	   Intent callCenterIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:02-555-0100"));
				        	   startActivity(callCenterIntent);
	        	  
				           }
			           }
			       });
			contactUsDialog = builder.create();
		}
		
		if(!contactUsDialog.isShowing()){
			contactUsDialog.show();
		}
	}
	
	/**
	 * Hides the bottom menu and replaces the content with the call center list; the back stack
	 * entry lets Back return here.
	 */
	private void goToCallCenterListFragment(){
		mainAct.hideBottomMenu();
		FragmentManager fm = getActivity().getSupportFragmentManager();
		fm.beginTransaction();
		
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.frameContent, new CallCenterListFragment(),CallCenterListFragment.TAG);
		ft.addToBackStack(CallCenterListFragment.TAG);
		ft.commit();
	}

	
	/**
	 * Takes ObjHolder.MsgLatest and nulls the holder before saving, so repeated calls save the
	 * message at most once. The message is marked read and saved, and database errors are
	 * swallowed.
	 */
	private void SetMarkReadMsgLastestInDB(){
		
		if(ObjHolder.MsgLatest != null){
			MessageVO msgVO = ObjHolder.MsgLatest;
			ObjHolder.MsgLatest = null;
			msgVO.setRead(true);
			DBController dbController = new DBController();
			try {
				dbController.SaveMessage(getActivity(), msgVO,false);
				
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Builds one log entry from the request and/or the response. When cReq is given, its profile,
	 * vehicle and problem must all be non-null. A response alone yields a log holding only result
	 * fields, and with both null nothing is saved.
	 */
	private void saveCreateFileLogToDB(CreateFileRequestVO cReq,CreateFileResponseVO cRes){
		CreateFileLogVO cLog = null;
		if(cReq != null){
			cLog = new CreateFileLogVO();
			cLog.setName(cReq.getProfile().getFirstname());
			cLog.setSurname(cReq.getProfile().getLastname());
			cLog.setMobilePhone(cReq.getProfile().getPhoneNumber());
			cLog.setLicencePlate(cReq.getVehicle().getLicensePlate());
			cLog.setChassisNumber(cReq.getVehicle().getChassisNumber());
			cLog.setModel(cReq.getVehicle().getModel());
			cLog.setLatitude(cReq.getLatitude());
			cLog.setLongitude(cReq.getLongitude());
			cLog.setRequestType(cReq.getProblem().getCategory());
			cLog.setDamageId(cReq.getProblem().getValue());
			cLog.setNotes(cReq.getNote());
			cLog.setRegistrationDate(cReq.getRegistrationDate());
		}
		
		if(cRes != null){
			if(cLog == null){
				cLog = new CreateFileLogVO();
			}
			cLog.setFileId(cRes.getFileId());
			cLog.setEsito(cRes.getEsito());
			cLog.setErrorCode(cRes.getErrorCode());
			cLog.setErrorDescription(cRes.getErrorDescription());
			cLog.setStatusMessage(cRes.getStatusMessage());
		}
		
		if(cLog != null){
			DBController dbController = new DBController();
			try {
				dbController.SaveCreateFileLog(getActivity(), cLog, true);
				
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Checks stop at the first failure, so at most one Crouton is shown. The phone must be
	 * "0xx-xxx-xxxx" or "0xxxxxxxxx": "081-234-5678" and "0812345678" pass, "812345678" fails. The
	 * undashed form covers a field that still has focus and holds bare digits.
	 */
	private boolean validateForm() {
		boolean complete = true;
		
		if (HelperUtil.IsEmpty(txtName.getText().toString())) {
			complete = false;
			
			Crouton.makeText(getActivity(), getActivity().getResources().getString(R.string.required_firstname), Style.ALERT_INPUT_FORM).show();
		}
		else if (HelperUtil.IsEmpty(txtSurname.getText().toString())) {
			complete = false;
			
			Crouton.makeText(getActivity(), getActivity().getResources().getString(R.string.required_lastname), Style.ALERT_INPUT_FORM).show();
		}
		else if (HelperUtil.IsEmpty(txtPhoneNumber.getText().toString())) {
			complete = false;
			
			Crouton.makeText(getActivity(), getActivity().getResources().getString(R.string.required_phone_number), Style.ALERT_INPUT_FORM).show();
		}
		else if (!txtPhoneNumber.getText().toString().matches("^[0]\\d{2}\\-\\d{3}-\\d{4}") && !txtPhoneNumber.getText().toString().matches("^[0]\\d{9}"))  {
			complete = false;
			
			Crouton.makeText(getActivity(), getActivity().getResources().getString(R.string.invalid_format_phone_number), Style.ALERT_INPUT_FORM).show();
		}
		
		return complete;
	}
	
	private void showProgCreateFileOnAppServ(){
		// Not cancelable, so the user cannot dismiss it while the request runs; it is removed only
		// by dismissProgCreateFileOnAppServ.
		if(progCreateFileOnAppServ == null){
			progCreateFileOnAppServ = new ProgressDialog(mainAct);
			progCreateFileOnAppServ.setMessage(getResources().getString(R.string.submiting_request));
			progCreateFileOnAppServ.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progCreateFileOnAppServ.setCancelable(false);
		}
		if(!progCreateFileOnAppServ.isShowing()){
			progCreateFileOnAppServ.show();
		}
	}
	
	private void dismissProgCreateFileOnAppServ(){
		// The reference is dropped only when the dialog was showing, so a hidden dialog is kept
		// for reuse.
		if(progCreateFileOnAppServ != null && progCreateFileOnAppServ.isShowing()){
			progCreateFileOnAppServ.dismiss();
			progCreateFileOnAppServ = null;
		}
	}
	
	private void dismissSummaryDialog(){
		if(summaryDialog != null && summaryDialog.isShowing()){
			summaryDialog.dismiss();
			summaryDialog = null;
		}
	}
	
	/**
	 * A new dialog is built on each call, replacing any earlier reference; Done closes it and
	 * returns home.
	 */
	private void ShowDialogCreateFileResponseSuccess(Context context){
		if (summaryDialog != null) {
			summaryDialog = null;
		}
		summaryDialog = new Dialog(context);
		summaryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		summaryDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		summaryDialog.setContentView(R.layout.dialog_appserv_create_file_success);
		summaryDialog.setCancelable(false);
		
		TextView txtMsg = (TextView)summaryDialog.findViewById(R.id.TxtMessage);
		Button btnDone = (Button)summaryDialog.findViewById(R.id.btnDone);
		
		txtMsg.setText(R.string.appserv_res_success_full);
		
		btnDone.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				summaryDialog.dismiss();
				goToHomeFragment();
				
			}
		});
	
		if(!summaryDialog.isShowing()){
			summaryDialog.show();
		}
	}
	
	/**
	 * errCode is the task's status string and must be non-null. ERROR_001, ERROR_002, ERROR_004
	 * and ERROR_500 each get their own message; anything else, including FAIL and ERROR_UNKNOWN,
	 * gets the unknown error message.
	 */
	private void ShowDialogCreateFileResponseErr(Context context,String errCode){
		if (summaryDialog != null) {
			summaryDialog = null;
		}
		summaryDialog = new Dialog(context);
		summaryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		summaryDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		summaryDialog.setContentView(R.layout.dialog_appserv_create_file_error);
		summaryDialog.setCancelable(false);
		
		TextView txtMsg = (TextView)summaryDialog.findViewById(R.id.TxtMessage);
		Button btnContactUs = (Button)summaryDialog.findViewById(R.id.btnLeft);
		Button btnClose = (Button)summaryDialog.findViewById(R.id.btnRight);
		
		btnContactUs.setText(R.string.contact_us);
		btnClose.setText(R.string.close);
		
		if(errCode.equals("ERROR_001")){
			txtMsg.setText(R.string.appserv_res_err001_full);
		}
		else if(errCode.equals("ERROR_002")){
			txtMsg.setText(R.string.appserv_res_err002_full);
		}
		else if(errCode.equals("ERROR_004")){
			txtMsg.setText(R.string.appserv_res_err004_full);
		}
		else if(errCode.equals("ERROR_500")){
			txtMsg.setText(R.string.appserv_res_err500_short);
		}
		else{
			txtMsg.setText(R.string.appserv_res_err_unknown_full);
		}
		
		// Contact us uses the same permission and call logic as the no-network dialog.
		btnContactUs.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				summaryDialog.dismiss();
				
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		        {
		            if (getActivity().checkSelfPermission(Manifest.permission.CALL_PHONE)
			      			 != PackageManager.PERMISSION_GRANTED) {
			      		 
			      		 if (SharedPreferencesUtil.getCallPermissionResult(getActivity().getApplicationContext()) == ConstantsUtil.PERMISSION_GRANTED) {
    						  
			      			 return ;
			      		 } else {
    						  
			      			 Intent permissionActivity = new Intent(getActivity(), PermissionActivity.class);
			      			 permissionActivity.putExtra(ConstantsUtil.REQUEST_PERMISSION, ConstantsUtil.REQUEST_CALL_PERMISSION);
			      			 startActivity(permissionActivity);
    						  
			      			 return;
			      		 }
			      	 }
		            	  
		      	Intent callCenterIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:02-555-0100"));
   	   		 	startActivity(callCenterIntent);
		        }
		        else{
		        	Intent callCenterIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:02-555-0100"));
		        	startActivity(callCenterIntent);
   	  
		        }
				
				
				
			}
		});
		
		btnClose.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				summaryDialog.dismiss();
				goToHomeFragment();
				
			}
		});
		
		if(!summaryDialog.isShowing()){
			summaryDialog.show();
		}
	}
	
	/**
	 * The constructor runs on the UI thread and copies the edited texts, because doInBackground
	 * runs off the UI thread and must not read views. The String result is a status key that
	 * onPostExecute turns into a dialog.
	 */
	private class CreateFileOnServerAsync extends AsyncTask<Context, Void, String> {
		
		/**
		 * Status keys returned by doInBackground; the ERROR_ values are the exact strings
		 * ShowDialogCreateFileResponseErr compares against.
		 */
		private final String SUCCESS = "SUCCESS";
		private final String FAIL = "FAIL";
		private final String ERROR_001 = "ERROR_001";
		private final String ERROR_002 = "ERROR_002";
		private final String ERROR_004 = "ERROR_004";
		private final String ERROR_500 = "ERROR_500";
		private final String ERROR_UNKNOWN = "ERROR_UNKNOWN";
		private final String ERROR_CANNOT_REGISTER_APP = "ERROR_CANNOT_REGISTER_APP";
		
		private Context context;
		String textName;
		String textSurname;
		String textPhoneNumber;
		
		/**
		 * Refers to the shared ObjHolder request, so every setter called on it changes the shared
		 * object in place.
		 */
		private CreateFileRequestVO creatFileRequest;
		/**
		 * Set from the WSConnector reply and replaced whenever polling finds a message detail.
		 */
		private CreateFileResponseVO createFileResponse;
		
		
		private CreateFileOnServerAsync() {
			textName = txtName.getText().toString();
			textSurname = txtSurname.getText().toString();
			textPhoneNumber = txtPhoneNumber.getText().toString();
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			showProgCreateFileOnAppServ();
			ObjHolder.MDCProviderLatest =  null;
		}
		
		@Override
		protected String doInBackground(Context... params) {
			
			Log.d(TAG, "Create file with Gateway");
			// params[0] is the activity passed to execute; it is kept for polling and for
			// onPostExecute.
			context = params[0];
			
			try {
				creatFileRequest = ObjHolder.creatFileRequest;
				creatFileRequest.setDeviceId(SharedPreferencesUtil.getGuid(context));
				
				// Today's date in yyyy-MM-dd form is sent as the registration date.
				String curDate =  DateFormat.format("yyyy-MM-dd", new Date()).toString(); 
				creatFileRequest.setRegistrationDate(curDate);
				creatFileRequest.getProfile().setFirstname(textName);
				creatFileRequest.getProfile().setLastname(textSurname);
				// Local number to international format: leading 0 becomes +66
				String strPhoneNumber = "+66"+textPhoneNumber.substring(1).replace("-","");
				creatFileRequest.getProfile().setMobilePhone(strPhoneNumber);
				
				// A null response or error code throws here and is handled by the catch block's
				// polling fallback.
				createFileResponse = WSConnector.CreateFile(creatFileRequest);
				Log.d(TAG, "Success to request create file with Gateway");
				Log.d(TAG, "CreateFileResponse : "+ createFileResponse.getErrorDescription());
				
				// On "000" the task waits 30 seconds and polls messages; polling may replace
				// createFileResponse, but the status stays SUCCESS whatever code the message
				// holds. An exception from the wait or the poll moves control to the catch block.
				if (createFileResponse.getErrorCode().equals("000")) {
					
					Thread.sleep(30000);
					getCreateFileResultWhenConnectionLost();
					Log.d(TAG, "Created file with Gateway : File ID = " + createFileResponse.getFileId());
					return SUCCESS;
				} 
				else if(createFileResponse.getErrorCode().equals("001")){
					Log.d(TAG, "Not create file with AppServ : " +createFileResponse.getErrorDescription());
					return ERROR_001;
				}
				else if(createFileResponse.getErrorCode().equals("002")){
					Log.d(TAG, "Not create file with AppServ : "+createFileResponse.getErrorDescription());
					return ERROR_002;
				}
				else if(createFileResponse.getErrorCode().equals("004")){
					Log.d(TAG, "Not create file with AppServ : "+createFileResponse.getErrorDescription());
					return ERROR_004;
				}
				else if(createFileResponse.getErrorCode().equals("500")){
					Log.d(TAG, "Not create file with AppServ : "+createFileResponse.getErrorDescription());
					return ERROR_500;
				}
				else{
					Log.d(TAG, "Not create file with AppServ : "+createFileResponse.getErrorDescription());
					return ERROR_UNKNOWN;
				}
			} catch (Exception e) {
				Log.e(TAG, "Fail to request create file with Gateway", e);
				
				Log.d("----->", "!!!!!!!!!!!!!!!!!!! -- Error Connection lose");
				try {
					Thread.sleep(30000);
					Log.d("----->", "!!!!!!!!!!!!!!!!!!! -- Start getUnreadMessage");
					String result = getCreateFileResultWhenConnectionLost();
					if(result != null){
						return result;
					}
					
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
					Log.d("--->", "Error after getUnread when lose connection : "+e1.toString());
				}
		
				return FAIL;
			}
		}
		
		// Reads the latest unread message to get the create file result; null if none
		private String getCreateFileResultWhenConnectionLost() throws IOException{
			
			String guid = SharedPreferencesUtil.getGuid(context);
			GetUnreadMessageListApi getUnreadMessageListApi = new GetUnreadMessageListApi.Builder(guid, "").build();
			Response responseUnreadMessage = GatewayManager.getInstance().request(getUnreadMessageListApi);
			if (responseUnreadMessage.isSuccessful() && responseUnreadMessage.body() != null) {
				List<String> listOfUnreadMessageId = XmlParserUtils.parseUnreadMessageList(responseUnreadMessage.body().string());
				if (listOfUnreadMessageId.size() > 0) {
		
					//getMessageDetailById
					String lastedUnreadMessageId = listOfUnreadMessageId.get(0);
					Log.d("----->", "lastedUnreadMessageId : "+lastedUnreadMessageId);
					GetMessageDetailByIdApi getMessageDetailByIdApi = new GetMessageDetailByIdApi.Builder(guid, lastedUnreadMessageId).build();
					Response responseMessageDetailFromServer = GatewayManager.getInstance().request(getMessageDetailByIdApi);
				
					if(responseMessageDetailFromServer.isSuccessful() && responseMessageDetailFromServer.body() != null){
						ResponseMessageDetail messageDetail = XmlParserUtils.parseMessageDetailById(responseMessageDetailFromServer.body().string());
						if(messageDetail != null){
							// A fresh response object replaces the one from WSConnector, so the
							// database log records the message's values.
							createFileResponse = new CreateFileResponseVO();
							createFileResponse.setFileId(messageDetail.getFileId());
							createFileResponse.setEsito(messageDetail.getEstio());
							createFileResponse.setErrorCode(messageDetail.getErrorCode());
							createFileResponse.setErrorDescription(messageDetail.getErrorDescription());
							createFileResponse.setStatusMessage(messageDetail.getStatusMsg());
							
							Log.d("----->", messageDetail.toString());
							return getStatusFromErrorCode(messageDetail.getErrorCode());
						}
					} else if (responseMessageDetailFromServer.body() != null) {
						responseMessageDetailFromServer.body().close();
					}
				}
			} else if (responseUnreadMessage.body() != null) {
				responseUnreadMessage.body().close();
			}
			return null;
		}
		
		/**
		 * Runs on the UI thread. Both branches mark the latest message read, save the log and set
		 * the delay flag; only the dialog differs. doInBackground returns a non-null key on every
		 * path, and a cancelled task does not reach this method.
		 */
		@Override
		protected void onPostExecute(String result) {
			
			SetMarkReadMsgLastestInDB();
			dismissProgCreateFileOnAppServ();
			
			if(result.equals(SUCCESS))
			{
				SetMarkReadMsgLastestInDB();
				saveCreateFileLogToDB(creatFileRequest,createFileResponse);
				ObjHolder.isRequireDelayForGetMsgFromAppServ = true;
				ShowDialogCreateFileResponseSuccess(context);
			}else{
				SetMarkReadMsgLastestInDB();
				saveCreateFileLogToDB(creatFileRequest,createFileResponse);
				ObjHolder.isRequireDelayForGetMsgFromAppServ = true;
				ShowDialogCreateFileResponseErr(context,result);
			}
		}
		
		/**
		 * Maps the same codes as doInBackground: "000" gives SUCCESS, "001", "002", "004" and
		 * "500" give their ERROR_ keys, and anything else gives ERROR_UNKNOWN. errorCode must be
		 * non-null.
		 */
		private String getStatusFromErrorCode(String errorCode){
			
			if(errorCode.equals("000")){
				Log.d("----->", "getStatusFromErrorCode : "+errorCode);
				return SUCCESS;
			} 
			else if(errorCode.equals("001")){
				Log.d("----->", "getStatusFromErrorCode : "+errorCode);
				return ERROR_001;
			}
			else if(errorCode.equals("002")){
				Log.d("----->", "getStatusFromErrorCode : "+errorCode);
				return ERROR_002;
			}
			else if(errorCode.equals("004")){
				Log.d("----->", "getStatusFromErrorCode : "+errorCode);
				return ERROR_004;
			}
			else if(errorCode.equals("500")){
				Log.d("----->", "getStatusFromErrorCode : "+errorCode);
				return ERROR_500;
			}
			else{
				Log.d("----->", "getStatusFromErrorCode : "+errorCode);
				return ERROR_UNKNOWN;
			}
			
		}
	}
	
	/**
	 * Resets the stored problem map to 0 and clears the whole back stack. It then shows the
	 * existing HomeFragment found by tag, or a new one, and selects Home in the visible bottom
	 * menu.
	 */
	private void goToHomeFragment(){
		
		SharedPreferencesUtil.saveProblemMap(getActivity(), 0);
		
		FragmentManager fm = mainAct.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// The pop and the later commit are both queued, so the back stack is emptied before the
		// replace is applied.
		fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		
		HomeFragment homeFragment = (HomeFragment) fm.findFragmentByTag(HomeFragment.TAG);
		if(homeFragment != null){
			ft.replace(R.id.frameContent, homeFragment, HomeFragment.TAG);
		}else{
			ft.replace(R.id.frameContent, new HomeFragment(),HomeFragment.TAG);
		}
		ft.commit();
		
		mainAct.setBottomMenuItemSelected(ConstantsUtil.BottomMenuItem.Home);
		mainAct.showBottomMenu();
	}
	
	/**
	 * Empties the back stack, then opens the call center list as the only entry, so Back returns
	 * to the root content.
	 */
	private void goToCallCenterFragment(){
		FragmentManager fm = getActivity().getSupportFragmentManager();
		fm.beginTransaction();
		
		fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.frameContent, new CallCenterListFragment(),CallCenterListFragment.TAG);
		ft.addToBackStack(CallCenterListFragment.TAG);
		ft.commit();
	}
	
	/**
	 * cancel(true) may interrupt the background thread and prevents onPostExecute from running.
	 * Nulling the field lets createFileOnServer start a new task, and the problem map is reset to
	 * 0.
	 */
	private void cancleCreateFileOnServerAsyncTask() {

		if (createFileOnServTask != null && createFileOnServTask.getStatus()!=AsyncTask.Status.FINISHED) {
			createFileOnServTask.cancel(true);
			createFileOnServTask = null;
			
			SharedPreferencesUtil.saveProblemMap(getActivity(), 0);
		}
	}
	
	@Override
	public void onDestroyView() {
		// The task is cancelled first so that no result dialog is shown after the view is gone;
		// the dialogs are then closed before the superclass tears the view down.
		cancleCreateFileOnServerAsyncTask();
		dismissProgCreateFileOnAppServ();
		dismissSummaryDialog();
		super.onDestroyView();
	}
}
