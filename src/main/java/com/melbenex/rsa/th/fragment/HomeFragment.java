package com.melbenex.rsa.th.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.internal.nineoldandroids.animation.AnimatorSet;
import com.actionbarsherlock.internal.nineoldandroids.animation.ObjectAnimator;
import com.melbenex.rsa.th.MDCMapActivity2;
import com.melbenex.rsa.th.MainActivity;
import com.melbenex.rsa.th.db.DBController;
import com.melbenex.rsa.th.external.honda.HondaLinkData;
import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.utilities.ConstantsUtil;
import com.melbenex.rsa.th.utilities.ConstantsUtil.AppServResponseCode;
import com.melbenex.rsa.th.utilities.ConstantsUtil.BottomMenuItem;
import com.melbenex.rsa.th.utilities.FontManager;
import com.melbenex.rsa.th.utilities.HelperUtil;
import com.melbenex.rsa.th.utilities.MDCServConnector;
import com.melbenex.rsa.th.utilities.MapViewExchanger;
import com.melbenex.rsa.th.utilities.ObjHolder;
import com.melbenex.rsa.th.utilities.SharedPreferencesUtil;
import com.melbenex.rsa.th.utilities.WSConnector;
import com.melbenex.rsa.th.utilities.XMLResourceManager;
import com.melbenex.rsa.th.vo.CreateFileRequestVO;
import com.melbenex.rsa.th.vo.MessageVO;
import com.melbenex.rsa.th.vo.ProfileVO;
import com.melbenex.rsa.th.vo.ProviderVO;
import com.melbenex.rsa.th.vo.RegisterMobileResponseVO;
import com.melbenex.rsa.th.vo.VehicleVO;
import com.google.common.collect.Lists;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

@SuppressWarnings("unused")
public class HomeFragment extends SherlockFragment {
	
	public static String TAG ="[RSA_TH]" + HomeFragment.class.getSimpleName();
	private MainActivity mainAct;
	private AlertDialog contactUsDialog,deleteMsgDialog;
	
	//for messag control
	private List<MessageVO> msgVOList;
	private View msgControl;
	private HondaLinkData hondaLinkData;
	private Bundle bHondaLinkArgument;
	
	private ProgressDialog progRegIdToAppServ;
	private RelativeLayout frameContent;
	private ImageView imgBrandner;
	private FrameLayout frameMDCBrandner;
	private ImageView imgMDCBrandner;
	private ImageView imgMDCProviderPin;
	private ImageView imgMDCRadar;
	private TextView txtMDCBrandnerMsg;
	private LinearLayout layoutRoadsideAss;
	private ImageButton btnRoadsideAss;
	
	
	AsyncTask<Boolean, Void, String> showMessageAtHomeTask;
	AsyncTask<Void, Void, String> getUnreadMDCMessageFromAppServTask;
	AsyncTask<Context, Void, String> getUnreadMessageFromAppServTask;
	private Handler handlerGetMsgFromAppServTask;
	private Runnable runnableGetMsgFromAppServTask;
	private final Handler pushMessageHandler = new Handler();
	
	
	/**
	 * Retries left for a failed MDC fetch. The push receiver sets it to 3, and each failed fetch
	 * uses one.
	 */
	private int retryMDCProcess = 0;
	
	
	/**
	 * Broadcasting this action makes a started home screen fetch unread messages 10 s later.
	 */
	public static final String BROADCAST_PUSH_MESSAGE_ACTION = "BROADCAST_PUSH_MESSAGE_ACTION";

	
	
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	mainAct = (MainActivity) getActivity();
    	// Inflate the layout for this fragment
    	View view = inflater.inflate(R.layout.fragment_home, container, false);
       	initView(view);
        return view;
    }
	
	// for HONDA LINK
	@Override
	public void onActivityCreated(Bundle arg0) {
		super.onActivityCreated(arg0);
		if(btnRoadsideAss != null){
			hondaLinkData = SharedPreferencesUtil.getHondaLinkObj(getActivity());
			if(hondaLinkData != null){
				Activity activity = getActivity();
		    	activity.runOnUiThread(new Runnable() {
		    		public void run() {
		    			// The flag is saved before the simulated click, so the automatic roadside
		    			// request fires only once for each stored link object.
		    			if(!hondaLinkData.isNeedToBackToHome()) {
		    				hondaLinkData.setNeedToBackToHome(true);
		    				SharedPreferencesUtil.saveHondaLinkObj(getActivity(), hondaLinkData);
		    				// To Simulate User Click Roadside Assistance Button
		    				btnRoadsideAss.performClick();
		    			}
		        	}
		         });
			}
		}
	}
	
	
	/**
	 * on Resume fragment
	 */
	@Override
    public void onResume() {
		super.onResume();
		// Gateway registration runs only with network, a push registration id and no GUID yet.
		if(HelperUtil.IsNetworkAvailable(getActivity()) && isRegisteredToGCM() && !isRegisteredToServer()){	
			RegIdToServerAsync t = new RegIdToServerAsync();
		   	t.execute(getActivity());
		}
		
		
		// Everything below needs a stored GUID. Without one, no messages are fetched and the
		// banners are left as they are.
		if (!SharedPreferencesUtil.getGuid(getActivity()).equals("")) {
			// With no held message, the normal banner is shown and the control hidden before
			// fetching. The other branch restores a held message into the newly inflated view,
			// where initView left the control GONE.
			if (ObjHolder.MsgLatest == null) {
				try {
					showBranner();
					msgControl.setVisibility(View.GONE);
					if(handlerGetMsgFromAppServTask == null){
						handlerGetMsgFromAppServTask = new Handler();
					}
					
					if(runnableGetMsgFromAppServTask == null){
						runnableGetMsgFromAppServTask = new Runnable() {
							@Override
							public void run() {
								execute_UnreadMessageFromAppServTask();
							}
						};
					}
					
					// When the flag is set, the first fetch is put off by 5000 ms. Otherwise it
					// runs at once.
					if(ObjHolder.isRequireDelayForGetMsgFromAppServ){
						handlerGetMsgFromAppServTask.postDelayed(runnableGetMsgFromAppServTask, 5000);
					}else{
						execute_UnreadMessageFromAppServTask();
					}
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
			} else {
				try {
					if(msgControl.getVisibility() == View.GONE) {
						showMessageAtHome();
						execute_UnreadMessageFromAppServTask();
					}
					
					if (ObjHolder.MDCProviderLatest == null) {
						showBranner();
						execute_UnreadMessageFromAppServTask();
					} else {
						setMDCBrandnerMessage();
						imgBrandner.setVisibility(View.INVISIBLE);
						frameMDCBrandner.setVisibility(View.VISIBLE);
						imgMDCBrandner.setVisibility(View.VISIBLE);
						imgMDCProviderPin.setVisibility(View.VISIBLE);
						txtMDCBrandnerMsg.setVisibility(View.VISIBLE);
						showMDCRadar();
					}
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
			}
		}
		
		

	}
	
	
	private boolean isRegisteredToGCM(){
		return HelperUtil.IsNotNullOrEmpty(SharedPreferencesUtil.getRegistrationId(getActivity()));
	}
	
	private boolean isRegisteredToServer(){
		return HelperUtil.IsNotNullOrEmpty(SharedPreferencesUtil.getGuid(getActivity()));
	}
	
	private boolean isRegisteredProfile(){
		return SharedPreferencesUtil.getIsRegisteredProfile(getActivity());
	}
	
	private void regIdToServer() {
		RegIdToServerAsync t = new RegIdToServerAsync();
    	t.execute(mainAct);
	}
	
	
    private void execute_UnreadMessageFromAppServTask(){
		if(HelperUtil.IsNetworkAvailable(getActivity())){
	        if(getUnreadMessageFromAppServTask == null){
	        	getUnreadMessageFromAppServTask = new getUnreadMessageFromAppServAsync();
	        }
	        
	        // Cancelling first keeps a pending delayed fetch and this direct fetch from both
	        // running. A new task is built each time because an AsyncTask can run only once.
	        cancleGetUnreadMessageFromAppServTask();
		    
			getUnreadMessageFromAppServTask = new getUnreadMessageFromAppServAsync();
			getUnreadMessageFromAppServTask.execute(getActivity());
	    }
    }
    
    
    private void execute_GetUnReadMDCMessageFromAppServTask(){
		if(HelperUtil.IsNetworkAvailable(getActivity())){
	        if(getUnreadMDCMessageFromAppServTask == null){
	        	getUnreadMDCMessageFromAppServTask = new getUnReadMDCMessageListFromAppServAsync();
	        }
	        
		    getUnreadMDCMessageFromAppServTask.cancel(true);
		    
			// A new instance is needed for every run, because an executed AsyncTask cannot be
			// executed again.
			getUnreadMDCMessageFromAppServTask = new getUnReadMDCMessageListFromAppServAsync();
			getUnreadMDCMessageFromAppServTask.execute();
	    }
    }
    
    
    /**
     * on Pause fragment
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    
    
    /**
     * initial view
     * @param view
     */
	private void initView(View view){
		initActionBar();
		frameContent = (RelativeLayout)view.findViewById(R.id.frameContent);
		imgBrandner = (ImageView) view.findViewById(R.id.imgBrandner);
		msgControl = (View) view.findViewById(R.id.msg_control);
		msgControl.setVisibility(View.GONE);
		
		frameMDCBrandner = (FrameLayout)view.findViewById(R.id.frameMDCBrandner);
		imgMDCBrandner = (ImageView) view.findViewById(R.id.imgMDCBrandner);
		imgMDCProviderPin = (ImageView) view.findViewById(R.id.imgMDCProvincePin);
		imgMDCRadar = (ImageView) view.findViewById(R.id.imgMDCRadar);
		txtMDCBrandnerMsg = (TextView) view.findViewById(R.id.txtMDCBrandnerMsg);
		layoutRoadsideAss = (LinearLayout) view.findViewById(R.id.layoutRoadsideAss);
		btnRoadsideAss = (ImageButton) view.findViewById(R.id.btnRoadsideAss);
		btnRoadsideAss.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Press tints the button gray. Any other action clears the tint. Returning false
				// lets the click listener still fire.
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					btnRoadsideAss.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
				}else {
					btnRoadsideAss.getBackground().setColorFilter(null);
				}
				return false;
			}
		});
		
		btnRoadsideAss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// check internet
				if(HelperUtil.IsNetworkAvailable(getActivity())){
					mainAct.hideBottomMenu();
					// Each press starts a new request and clears the problem point chosen earlier.
					if(ObjHolder.creatFileRequest != null){
						ObjHolder.creatFileRequest = null;
					}
			  		ObjHolder.creatFileRequest = new CreateFileRequestVO();
			  		MapViewExchanger.reqProblemPoint = null;
					long numOfVehicle = 0;
					try {
						// Link path: a new car goes straight to the problem list with the first
						// vehicle row. Otherwise it goes by vehicle count, where 0 opens
						// add-vehicle and any other count opens the list.
						if(hondaLinkData != null) {
							if(isRegisteredProfile()) {
								mainAct.setBottomMenuItemSelected(BottomMenuItem.RequestProblem);
								if(hondaLinkData.isHasANewCar()) {
									VehicleVO vehicleVO = new DBController().getVehicleFirstRow(getActivity());
							  		ObjHolder.creatFileRequest.setVehicle(vehicleVO);
							  		goToProblemListFragment();
								}else {
									numOfVehicle = new DBController().getNumOfVehicleRows(getActivity());
									if(numOfVehicle == 0) {
										goToVehicleDetailFragment();
									} else {
										goToVehicleHistoryFragment();
									}
								}
							}else {
								mainAct.setBottomMenuItemSelected(BottomMenuItem.RequestProblem);
								goToAddProfileFragment();
							}
						}else {
							if(isRegisteredProfile())
							{
								mainAct.setBottomMenuItemSelected(BottomMenuItem.RequestProblem);
								ProfileVO profileVO = new DBController().getProfile(mainAct);
						  		ObjHolder.creatFileRequest.setProfile(profileVO);
						  		numOfVehicle = new DBController().getNumOfVehicleRows(getActivity());
						  		
								// Normal path: exactly one vehicle is filled in directly, more
								// than one opens the list and none opens add-vehicle.
								if(numOfVehicle == 1)
								{
							  		VehicleVO vehicleVO = new DBController().getVehicleFirstRow(getActivity());
							  		ObjHolder.creatFileRequest.setVehicle(vehicleVO);
							  		goToProblemListFragment();
								}else if(numOfVehicle > 1)
								{
									goToVehicleListFragment();
								}else if(numOfVehicle == 0)
								{
									goToVehicleDetailFragment();
								}
							}else
							{
								mainAct.setBottomMenuItemSelected(BottomMenuItem.RequestProblem);
								goToAddProfileFragment();
							}
						}
					} catch (Exception e) {
					}
				}else {
					showContactUsDialog();
				}
			}
		});
		
		frameMDCBrandner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToMDCMapActivity();
			}
		});
		
		
		
		// set font type
		txtMDCBrandnerMsg.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_57_CONDENSED(getActivity()));
		
		//set text size , photo size to adaptive device size
		FontManager.setMDCTextBannerFontSizeButton(getActivity(), txtMDCBrandnerMsg);
        
		// The banner is brought to the front last, so it ends up above the message control.
		frameContent.bringChildToFront(msgControl);
		frameContent.bringChildToFront(imgBrandner);
	}


	/**
	 * Initial ActionBar
	 */
	private void initActionBar(){
		mainAct.setActionBarTitle(getResources().getString( R.string.abs_home ));
		mainAct.setDisplayAbsBackButton(false);
	}


	/**
	 * Go to Regist Fragment
	 */
	private void goToRegisterProfileFragment(){
		FragmentTransaction ft = mainAct.getSupportFragmentManager().beginTransaction();
    	ft.replace(R.id.frameContent, new RegisterProfileFragment(), RegisterProfileFragment.TAG);
    	ft.addToBackStack(RegisterProfileFragment.TAG);
        ft.commit();
	}
	
	/**
	 * Go to Profile Fragment
	 */
	private void goToAddProfileFragment(){
		FragmentTransaction ft = mainAct.getSupportFragmentManager().beginTransaction();
    	ft.replace(R.id.frameContent, new ProfileFragment(), RegisterProfileFragment.TAG);
    	ft.addToBackStack(ProfileFragment.TAG);
        ft.commit();
	}
	
	
	/**
	 * Go to Vehicle Fragment
	 */
	private void goToVehicleHistoryFragment(){
		FragmentTransaction ft = mainAct.getSupportFragmentManager().beginTransaction();
    	ft.replace(R.id.frameContent, new VehicleListFragment(), VehicleListFragment.TAG);
    	ft.addToBackStack(VehicleListFragment.TAG);
        ft.commit();
	}
	
	
	/**
	 * Go to Problem List Fragment
	 */
	private void goToProblemListFragment(){
		ProblemListFragment problemListFragment = new ProblemListFragment();
		try
		{
			// The problem map is reset to 0 before each visit to the problem list.
			SharedPreferencesUtil.saveProblemMap(getActivity(), 0);
		  	FragmentTransaction ft = mainAct.getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.frameContent, problemListFragment, ProblemListFragment.TAG);
			ft.addToBackStack(ProblemListFragment.TAG);
		    ft.commit();
		}catch(Exception e)
		{
			
		}
	}
	
	
	/**
	 * Go to Vehicle Detail Fragment
	 */
	private void goToVehicleDetailFragment(){
		Bundle args = new Bundle();
		args.putString(VehicleVO.TAG + "[ACTION]", "ADD");
		VehicleDetailFragment vDetailFrg = new VehicleDetailFragment();
		vDetailFrg.setArguments(args);
		  	
	  	FragmentTransaction ft = mainAct.getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.frameContent, vDetailFrg, VehicleDetailFragment.TAG);
		ft.addToBackStack(VehicleDetailFragment.TAG);
	    ft.commit();
	}
	
	
	/**
	 * Go to Vehicle History List Fragment
	 */
	private void goToVehicleListFragment(){
		FragmentTransaction ft = mainAct.getSupportFragmentManager().beginTransaction();
	  	ft.replace(R.id.frameContent, new VehicleListFragment(), VehicleListFragment.TAG);
	  	ft.addToBackStack(VehicleListFragment.TAG);
	    ft.commit();
	}
	

	/**
	 * Go to Message Detail Fragment
	 */
	private void goToMsgDetailFragment(){
		FragmentTransaction ft = mainAct.getSupportFragmentManager().beginTransaction();
    	ft.replace(R.id.frameContent, new MessageDetailFragment(), MessageDetailFragment.TAG);
    	ft.addToBackStack(MessageDetailFragment.TAG);
        ft.commit();
	}
	
	private void goToMDCMapActivity(){
		Intent intent = new Intent(getActivity(), MDCMapActivity2.class);
		startActivity(intent);
	}
	
	
	//----------------------------------------------------------- Show Message At Home ------------------------------------------------
	/**
	 * get Latest Message of device
	 * @throws Exception 
	 */
	private boolean getMessageLatestFromDB() throws Exception{	
		boolean result = true;
		try {
			// Cleared when the latest DB row is read or expired, so showMessageAtHome displays
			// nothing. On any error this returns false and MsgLatest is null.
			ObjHolder.MsgLatest = new DBController().getMessageLatestRow(getActivity());
			if(! isShowMessageAtHome()){
				ObjHolder.MsgLatest = null;
			}
			
		} catch (Exception e) {
			result = false;
			ObjHolder.MsgLatest = null;
		}
		
		return result;
	}
	
	
	/**
	 * Get latest MDC message record from DB
	 * @throws Exception
	 */
	private MessageVO getMDCMsgLatestFromDB() throws Exception{	
		// Returns null on any DB error as well as when there is no row.
		MessageVO result = null;
		try {
			result = new DBController().getMDCMsgLatestRow(getActivity());
			
		} catch (Exception e) {
		}
		
		return result;
	}
	
	
	/**
	 * Show Message At Home
	 */
	private void showMessageAtHome() throws Exception {	
		// Does nothing unless a current, unread message is held. Callers catch the exceptions this
		// can throw.
		if (ObjHolder.MsgLatest != null && isShowMessageAtHome()) {
			TextView tvMsgAlert = (TextView) msgControl.findViewById(R.id.tvMsgAlert);
			TextView tvFileId = (TextView) msgControl.findViewById(R.id.tvFileId);
			TextView tvETA = (TextView) msgControl.findViewById(R.id.tvETA);
			
			//set mode gone
			tvETA.setVisibility(View.GONE);
			
			// set font type
			tvMsgAlert.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_57_CONDENSED(getActivity()));
			tvFileId.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_67_CONDENSED_BOLD(getActivity()));
			
			//set text size to adaptive device size
			FontManager.setMDCTextBannerFontSizeButton(getActivity(), tvMsgAlert);
			FontManager.setFontSizeInfomationBlanks(getActivity(), tvFileId, true);
			FontManager.setMDCTextBannerFontSizeButton(getActivity(), tvETA);
			
			ImageView imgCloseMsg = (ImageView) msgControl.findViewById(R.id.imgClose);
			View viewClose = msgControl.findViewById(R.id.viewClose);
			
			// Code 000 shows the file id. The other known codes show their short error text, and
			// any other code shows the unknown-error text.
			if (ObjHolder.MsgLatest.getErrorCode().equals(AppServResponseCode.RESPONSE_CODE_000.toString())) {
				String strFileIdFormat = getActivity().getResources().getString(R.string.msg_control_file_id);
				String strEtaFormat = getActivity().getResources().getString(R.string.msg_control_eta);
				
				tvFileId.setText(String.format(strFileIdFormat, ObjHolder.MsgLatest.getFileId()));
											
			}else if(ObjHolder.MsgLatest.getErrorCode().equals(AppServResponseCode.RESPONSE_CODE_001.toString())){
				tvFileId.setText(R.string.appserv_res_err001_short);
			}else if(ObjHolder.MsgLatest.getErrorCode().equals(AppServResponseCode.RESPONSE_CODE_002.toString())){
				tvFileId.setText(R.string.appserv_res_err002_short);
			}else if(ObjHolder.MsgLatest.getErrorCode().equals(AppServResponseCode.RESPONSE_CODE_004.toString())){
				tvFileId.setText(R.string.appserv_res_err004_short);
			}else if(ObjHolder.MsgLatest.getErrorCode().equals(AppServResponseCode.RESPONSE_CODE_500.toString())){
				tvFileId.setText(R.string.appserv_res_err500_short);
			}else{
				tvFileId.setText(R.string.appserv_res_err_unknown_short);
			}
			
			// setOnClickListener
			msgControl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mainAct.setBottomMenuItemSelected(BottomMenuItem.MessageDetail);
					mainAct.hideBottomMenu();
					goToMsgDetailFragment();
				}

			});
			
			imgCloseMsg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDeleteMsgDialog();
				}
			});
			
			viewClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDeleteMsgDialog();
				}
			});
			
			// show animation Message Control
			animationShowMessageControl();
		}
	}
	
	
	/**
	 * Check is avaliable to show message
	 * @return
	 */
	private boolean isShowMessageAtHome(){
		
		boolean result = false;
		try {
			// A message is shown only when it is unread, has a non-empty expiry and that expiry is
			// still in the future. A parse error counts as not shown.
			if(ObjHolder.MsgLatest != null){
				if(ObjHolder.MsgLatest.isRead()){
					result = false;
				}else{
					String strExpireDate = ObjHolder.MsgLatest.getExpireDatetime();
					if(!HelperUtil.IsEmpty(strExpireDate)){
						Calendar c = Calendar.getInstance();
						Date curDate = c.getTime();
						Date expireDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(strExpireDate);
						if(curDate.compareTo(expireDate) < 0){
							result = true;
						}
					}
				}
			}
		
		} catch (Exception e) {
			Log.e("TAG", "Error parse message's expire date");
		}
		
		return result;
	}
	
	/**
	 * show Dialog delete Message
	 */
	private void showDeleteMsgDialog(){
		if(deleteMsgDialog == null){
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(R.string.dialog_confirm_delete_msg)
				   .setCancelable(false)
				   .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				       public void onClick(DialogInterface dialog, int id) {
				            dialog.cancel();
				       }
				   })
				   .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			               setMarkReadLastestMsgInDB();
			               dialog.dismiss();
			           }
				   });
			deleteMsgDialog = builder.create();
		}
		
		// Each dialog is built once and reused. It is shown only if not already open, so taps do
		// not stack copies.
		if(! deleteMsgDialog.isShowing())
			deleteMsgDialog.show();
	}
	
	/**
	 * show Dialog Contact Us
	 */
	private void showContactUsDialog(){
		if(contactUsDialog == null){
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.dialog_no_internet_title)
				   .setMessage(R.string.dialog_no_internet_message)
				   .setCancelable(false)
				   .setNegativeButton(R.string.dismiss, new DialogInterface.OnClickListener() {
				       public void onClick(DialogInterface dialog, int id) {
				            dialog.cancel();
				       }
				   })
				   .setPositiveButton(R.string.contact_us, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   goToCallCenterListFragment();
			               dialog.dismiss();
			           }
				   });
			contactUsDialog = builder.create();
		}
		
		if(! contactUsDialog.isShowing())
			contactUsDialog.show();
	}
	
	/**
	 * Go to Call Center List Fragment
	 */
	private void goToCallCenterListFragment(){
		mainAct.hideBottomMenu();
    	FragmentManager fm = getActivity().getSupportFragmentManager();
    	fm.beginTransaction();
    	
		FragmentTransaction ft = fm.beginTransaction();
    	ft.replace(R.id.frameContent, new CallCenterListFragment(), CallCenterListFragment.TAG);
    	ft.addToBackStack(CallCenterListFragment.TAG);
        ft.commit();
	}
	
	/**
	 * set Mark Lastest Message in DB
	 */
	private void setMarkReadLastestMsgInDB(){
		// The read flag is saved to the DB before the banner is switched back. A DB error leaves
		// MsgLatest as it was and the control on screen.
		if(ObjHolder.MsgLatest != null){
			try {
				DBController dbController = new DBController();
				ObjHolder.MsgLatest.setRead(true);
				dbController.SaveMessage(getActivity(), ObjHolder.MsgLatest, false);
				ObjHolder.MsgLatest = null;
				showBranner();
				animationHideMessageControl();
			} catch (Exception e) {
				//do nothing
			}
		}
	}
	
	/**
	 * animation to show Message Control
	 */
	private void animationShowMessageControl(){
		msgControl.setVisibility(View.VISIBLE);
		
		AnimatorSet aset = new AnimatorSet();
		
		// The set's duration of 700 ms applies to both animators in place of their own 4000 and
		// 3000 ms. The control runs from 0 to 0, and the layout moves to translationY 1.
		ObjectAnimator msgControlAnim = ObjectAnimator.ofFloat(msgControl, "translationY", 				 0, 0).setDuration(4000);
		ObjectAnimator layoutAnim = ObjectAnimator.ofFloat(layoutRoadsideAss, "translationY", 1).setDuration(3000);
		
		msgControlAnim.setInterpolator(new AccelerateInterpolator());
		layoutAnim.setInterpolator(new AccelerateInterpolator());
		
		aset.playTogether(msgControlAnim, layoutAnim);
		aset.setDuration(700).start();

	}
	
	
	/**
	 * animation to hide Message Control
	 */
	private void animationHideMessageControl(){
		msgControl.setVisibility(View.GONE);
		AnimatorSet aset = new AnimatorSet();
		// Moves the roadside layout back to translationY 0 over 700 ms, set on the AnimatorSet.
		ObjectAnimator layoutAnim = ObjectAnimator.ofFloat(layoutRoadsideAss, "translationY", 0).setDuration(3000);
		aset.playTogether(layoutAnim);
		aset.setDuration(700).start();

	}
	
	
	/**
	 * Do MDC process
	 */
	private void doMDCProcess(){
		// download MDC Message from Gateway
		if(ObjHolder.MsgLatest != null){
			execute_GetUnReadMDCMessageFromAppServTask();
		}
	}
	
	private void setMDCBrandnerMessage(){

		String mdcBrandnerMsgFormat = getActivity().getResources().getString(R.string.mdc_brandner_msg);
		// Requires ObjHolder.MDCProviderLatest to be non-null. The name and ETA fill the two
		// placeholders of the format string.
		txtMDCBrandnerMsg.setText(String.format(mdcBrandnerMsgFormat, 
													HelperUtil.ParseNull(ObjHolder.MDCProviderLatest.getName()),
													HelperUtil.ParseNull(ObjHolder.MDCProviderLatest.getEta()) 
												));
	}
	
	
	/**
	 * asynchronized task for show message at home page
	 */
	private class showMessageAtHomeAsync extends AsyncTask<Boolean, Void, String> {
		
		private final String SUCCESS = "SUCCESS", FAIL = "FAIL";
		private boolean isSuccess = false;
		private Context context;
		private boolean isHaveNewMsg = false;
		
		@Override
		protected String doInBackground(Boolean... params) {
			// True means a new message arrived. The control is hidden first so that the GONE check
			// below lets showMessageAtHome draw the newer message.
			isHaveNewMsg = params[0];
			return SUCCESS;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result.equals(SUCCESS)){
				try {
					if(isHaveNewMsg){
						// show new message
						animationHideMessageControl();
					}
					
					if(msgControl.getVisibility() == View.GONE){
						showMessageAtHome();
					}
					
				} catch (Exception e) {
					Log.e(TAG, "Can not show message at home : " + e.toString());
				}
			}
		}
	}
	
	
	
	private class getUnReadMDCMessageListFromAppServAsync extends AsyncTask<Void, Void, String> {
	
		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				// Cleared first so that a gateway miss falls through to the DB copy below.
				ObjHolder.MDCMsgLatest = null;
				String deviceId = SharedPreferencesUtil.getGuid(getActivity());
				
				List<MessageVO>listMDCMsgVO = WSConnector.GetUnreadMDCMessageList(deviceId);
				if(listMDCMsgVO != null && listMDCMsgVO.size() > 0)
				{
					MessageVO mdcMsgLatestGateway = WSConnector.GetMessageDetail(deviceId, listMDCMsgVO.get(0).getMessageid());
					// A gateway MDC message is kept only if its file id matches the latest normal
					// message. doMDCProcess runs this task only while ObjHolder.MsgLatest is set.
					if(mdcMsgLatestGateway != null && mdcMsgLatestGateway.getFileId().equals(ObjHolder.MsgLatest.getFileId())){
						ObjHolder.MDCMsgLatest = mdcMsgLatestGateway;
					}
				}
				
				// Sorry ! There is no MDC Message on gateway, then get from DB
				if(ObjHolder.MDCMsgLatest == null){
					MessageVO mdcMsgLatestDB = getMDCMsgLatestFromDB();
					if(mdcMsgLatestDB != null && mdcMsgLatestDB.getFileId().equals(ObjHolder.MsgLatest.getFileId())){
						ObjHolder.MDCMsgLatest = mdcMsgLatestDB;
					}
				}
				
				
				// Get ETA 
				if(ObjHolder.MDCMsgLatest != null){
					MDCServConnector mdcServConnector = new MDCServConnector(getActivity());
					ProviderVO providerVO = mdcServConnector.getProvider(deviceId, 
																		 ObjHolder.MDCMsgLatest.getMessageid(), 
																		 ObjHolder.MDCMsgLatest.getProviderId());
					if(ObjHolder.MDCProviderLatest != null){
						// With a provider already held, codes E503 and E506 copy only the code.
						// The earlier name and ETA therefore stay on the banner. Any other code
						// replaces the whole provider.
						if(providerVO.getCode().equals("E503") || providerVO.getCode().equals("E503") || providerVO.getCode().equals("E506")){
							ObjHolder.MDCProviderLatest.setCode(providerVO.getCode());
						}else{
							ObjHolder.MDCProviderLatest = providerVO;
						}
					}else{
						ObjHolder.MDCProviderLatest = providerVO;
					}
				}else{
					// With no matching MDC message, the provider is cleared, which makes
					// onPostExecute show the normal banner.
					ObjHolder.MDCProviderLatest = null;
				}
				result = "SUCCESS";
			} catch (Exception e) {
				// Any error clears both MDC objects and returns FAIL, which leads to the retry
				// branch.
				ObjHolder.MDCMsgLatest = null;
				ObjHolder.MDCProviderLatest = null;
				result = "FAIL";
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			try {
				// Success --> Download MDC Message 
				if(result.equals("SUCCESS")){
					
					if(ObjHolder.MDCProviderLatest != null){
						// S000 is the only code that saves the MDC message and fades in the MDC
						// banner. E502, E503 and E506 only refresh the banner text, and E501
						// changes nothing.
						if(ObjHolder.MDCProviderLatest.getCode().equals("S000")) {
							//set MDC text banner
							setMDCBrandnerMessage();
							// mdc success
							saveMDCMsgToDB();
							
							// show MDC
							showMDCBranner();
						}else if( ObjHolder.MDCProviderLatest.getCode().equals("E501") ){
							
							// nothing to show
							
						}else if( ObjHolder.MDCProviderLatest.getCode().equals("E502") ){
							
							//set MDC text banner
							setMDCBrandnerMessage();
							
						}else if( ObjHolder.MDCProviderLatest.getCode().equals("E503") ){
						
							//set MDC text banner
							setMDCBrandnerMessage();
							
						}else if( ObjHolder.MDCProviderLatest.getCode().equals("E504") ){
							
							// show normal banner
							setMarkReadLastestMsgInDB();
							deleteMDCMsgToDB();
							showBranner();
							
						}else if( ObjHolder.MDCProviderLatest.getCode().equals("E505") ){
							
							// show normal banner
							setMarkReadLastestMsgInDB();
							deleteMDCMsgToDB();
							showBranner();
							
						}else if( ObjHolder.MDCProviderLatest.getCode().equals("E506") ){
							
							//set MDC text banner
							setMDCBrandnerMessage();
						}						
						
					}else{
						//show normal branner
						showBranner();
					}
					
				}else if(retryMDCProcess > 0){
					retryMDCProcess--;
					pushMessageHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							doMDCProcess();
						}
					}, 5000);
				}
			} catch (Exception e) {
				showBranner();
			}
		}
	}
	
	/**
	 * save MDC message
	 * @throws Exception
	 */
	private void saveMDCMsgToDB() throws Exception{
		DBController db = new DBController();
		db.SaveMDCMessage(getActivity(), ObjHolder.MDCMsgLatest);
	}
	
	
	private void deleteMDCMsgToDB() throws Exception{
		DBController db = new DBController();
		db.deleteMDCMessageAll(getActivity());
	}
	
	
	
	//------------------------------------------------------------------- End Latest Message ---------------------------------
	
	
	private void cancleShowMessageAtHomeTask(){
		if (showMessageAtHomeTask != null && showMessageAtHomeTask.getStatus() != Status.FINISHED) {
			showMessageAtHomeTask.cancel(true);
			showMessageAtHomeTask = null;
		}
	}
	
	
	/**
	 * Removing the callbacks drops a pending delayed fetch. The handler is set to null, so
	 * onResume creates a new one. Only tasks that have not finished are cancelled and set to null.
	 */
	private void cancleGetUnreadMessageFromAppServTask(){
		if(handlerGetMsgFromAppServTask != null){
			handlerGetMsgFromAppServTask.removeCallbacks(runnableGetMsgFromAppServTask);
			handlerGetMsgFromAppServTask = null;
		}
		
		if(getUnreadMessageFromAppServTask != null && getUnreadMessageFromAppServTask.getStatus() != Status.FINISHED){
			getUnreadMessageFromAppServTask.cancel(true);
			getUnreadMessageFromAppServTask = null;
		}
		
		if(getUnreadMDCMessageFromAppServTask != null && getUnreadMDCMessageFromAppServTask.getStatus() != Status.FINISHED){
			getUnreadMDCMessageFromAppServTask.cancel(true);
			getUnreadMDCMessageFromAppServTask = null;
		}
		
		
	}
	

	/**
	 * Load All Message
	 */
	private void loadMessageFromDB(){
		try {
			
			// The same list is reused and cleared on each load. If the DB read throws, the list
			// stays empty.
			if(msgVOList == null){
				msgVOList = new ArrayList<MessageVO>();
			}else{
				msgVOList.clear();
			}
			
			msgVOList.addAll(new DBController().GetAllMessages(getActivity()));

		} catch (Exception e) {
			e.printStackTrace();
			// Do nothing
		}
	}
	
	
	/**
	 * Async Task to get unread messages from Gateway
	 */
	private class getUnreadMessageFromAppServAsync extends AsyncTask<Context, Void, String> {

		private final String FAIL = "FAIL";
		private Context context;
		private boolean isHaveNewMsg = false;
		private String HAVE_NEW_MSG = "HAVE_NEW_MSG", NO_NEW_MSG = "NO_NEW_MSG";

		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadMessageFromDB();
		}
		
		@Override
		protected String doInBackground(Context... params) {
			String result = null;
			context = params[0];

			try {
				isHaveNewMsg = getUnreadMessageFromAppServ(context);
				if(isHaveNewMsg){
					result = HAVE_NEW_MSG;
				}else{
					result = NO_NEW_MSG;
				}
			} catch (Exception e) {
				Log.e(TAG, "Can not getUnreadMessageFromAppServAsync : doInBackground" + e.toString());
				result = FAIL;
			}
			
			return result;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			Log.d(TAG, "ShowMessage onCancelled");
		}

		@Override
		protected void onPostExecute(String result){
			super.onPostExecute(result);
			try {
				Log.d(TAG, "ShowMessage onPostExecute");
				// Both results refresh MsgLatest from the DB and restart the show task. Only the
				// flag passed on differs. FAIL skips this part.
				if(result.equals(HAVE_NEW_MSG)){
					cancleShowMessageAtHomeTask();
					getMessageLatestFromDB();
					showMessageAtHomeTask = new showMessageAtHomeAsync();
					showMessageAtHomeTask.execute(true);
					
				}else if(result.equals(NO_NEW_MSG)){
					cancleShowMessageAtHomeTask();
					getMessageLatestFromDB();
					showMessageAtHomeTask = new showMessageAtHomeAsync();
					showMessageAtHomeTask.execute(false);
				}
				
				// The MDC process runs after every result, including FAIL.
				doMDCProcess();
				
				
			} catch (Exception e) {
				Log.e(TAG, "Can not getUnreadMessageFromAppServAsync : onPostExecute");
			}
		}
		
	}
	
	
	/**
	 * Get Unread Message From Gateway
	 * @param context
	 * @return
	 */
	private boolean getUnreadMessageFromAppServ(Context context) throws Exception{
		boolean isHaveNewMessage = false;
		
		try {
			String deviceId = SharedPreferencesUtil.getGuid(context);
			
			List<MessageVO> msgWSList = WSConnector.GetUnreadMessageList(deviceId);
			
			Log.d(TAG, "Unread msg from server: " + (msgWSList != null ? msgWSList.size() + " message" : "NULL"));
			
			if(msgWSList != null && msgWSList.size() > 0){

				// Check duplicate different server & local then remove
				// msg sort descending to ascending
				msgWSList = Lists.reverse(msgWSList);
				
				// msgVOList was refilled from the DB in onPreExecute on the UI thread, so it holds
				// the local messages before this background work starts.
				if(msgVOList.size() > 0){
					MessageVO msgRemove = null;
					// Each local message removes at most the first server message with the same
					// id. A server id that appears twice still leaves one copy to insert.
					for(MessageVO mClient : msgVOList){
						for(MessageVO mServer : msgWSList){
							if(mClient.getMessageid().equals(mServer.getMessageid())){
								msgRemove = mServer;
								break;
							}
						}
						
						if(msgRemove != null){
							msgWSList.remove(msgRemove);
							msgRemove = null;
						}
					}
				}

				
				
				Log.d(TAG, "Get MessageDetail from server (only not duplicate with database) : " + (msgWSList.size() != 0 ? msgWSList.size() + " message" : "NULL"));

				// Process msg not duplicate
				if(msgWSList.size() > 0){
					isHaveNewMessage = true;
					DBController dbController = new DBController();
					for(MessageVO mServerNotDup : msgWSList){
						MessageVO msgInsert = WSConnector.GetMessageDetail(deviceId, mServerNotDup.getMessageid());
						if(msgInsert == null) continue;
						// The server time is parsed as GMT+1 and then written back in the device's
						// default zone. For example, 10:00 server time becomes 16:00 on a device
						// at GMT+7. The expiry is then set 24 hours after that local time.
						Date createDateTimeClient = convertDateServToDateClient(msgInsert.getCreateDatetime(), "yyyy-MM-dd'T'HH:mm:ss", "GMT+1");
						msgInsert.setCreateDatetime((new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")).format(createDateTimeClient));
						
						Date expireDateTimeClient = addHourToDateTime(createDateTimeClient, 24);
						// The expiry is written in the same zone-less format that
						// isShowMessageAtHome parses with the device zone. Both sides must keep
						// the same pattern.
						msgInsert.setExpireDatetime((new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")).format(expireDateTimeClient));
						if(msgInsert != null){
							dbController.SaveMessage(getActivity(), msgInsert, true);
							Log.d(TAG, "Insert message : " + msgInsert.getMessageid() );
							
							// send status read message
							new setReadMessageWithAppServAsync().execute(msgInsert.getMessageid());
						}
					}
				}
			}
			
		} catch (Exception e) {
			throw e;
		}
		return isHaveNewMessage;
	}

	
	/**
	 * Convert DateTime Server to Client (not recommend convert empty value)
	 * @param strDateSource : String source
	 * @param dateSourceFormat : String format ("yyyy-MM-dd'T'HH:mm:ss")
	 * @param timezoneSource : String timezoneSource ("GMT+1")
	 * @return Client Date or NULL
	 * @throws Exception
	 */
	private Date convertDateServToDateClient(String strDateSource, String dateSourceFormat, String timezoneSource) throws Exception{
		Date dateResult = null;
		
		// The format is compared with == (reference equality). Only a caller passing the same
		// string literal, as getUnreadMessageFromAppServAsync does, gets a parsed date. Any other format string, or an empty
		// source, returns null.
		if(!HelperUtil.IsEmpty(strDateSource) && dateSourceFormat == "yyyy-MM-dd'T'HH:mm:ss"){
			SimpleDateFormat sdfSource = new SimpleDateFormat(dateSourceFormat);
			sdfSource.setTimeZone(TimeZone.getTimeZone(timezoneSource));
			Date dtSource = sdfSource.parse(strDateSource);
			
			Calendar cl = Calendar.getInstance();
			cl.setTime(dtSource);
			dateResult = cl.getTime();
		}
		
		return dateResult;
	}
	
	
	/**
	 * 
	 * @param dateSource : Date 
	 * @param hours : number of hours to increase
	 * @return Date
	 * @throws Exception
	 */
	private Date addHourToDateTime(Date dateSource, int hours) throws Exception{
		Date dateResult = null;
		
		// Returns null for a null date or a count of hours that is not positive.
		if(dateSource != null && hours > 0){
		
			Calendar cl = Calendar.getInstance();
			cl.setTime(dateSource);
			cl.add(Calendar.HOUR, hours);
		
			dateResult = cl.getTime();
		}
		
		return dateResult;
	}
	
	
	/**
	 * Async Task to mark a message as read on the Gateway
	 */
	private class setReadMessageWithAppServAsync extends AsyncTask<String, Void, Void> {
		
		private boolean isSuccess;
		private String messageId;
		
		@Override
		protected Void doInBackground(String... params) {
			messageId = params[0];
			try {
				// Without network nothing is sent, and either outcome is only logged.
				if(HelperUtil.IsNetworkAvailable(getActivity())){
					String deviceId = SharedPreferencesUtil.getGuid(getActivity());
					isSuccess = WSConnector.SetMessageAsRead(deviceId, messageId);
					if(isSuccess){
						Log.e(TAG, "Success to setReadMessage with Gateway by messageId = " + messageId);
					}else{
						Log.e(TAG, "Fail to setReadMessage with Gateway by messageId = " + messageId);
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "Fail to setReadMessage with Gateway : " + e.toString());
			}
			return null;
		}
		
	}
	
	/**
	 * Async Task to register device with Gateway
	 */
	private class RegIdToServerAsync extends AsyncTask<Context, Void, Void> {
		
		private final String COMPLETE = "COMPLETED", FAIL = "FAIL";
		private Context context;
		private String guid;
		
		@Override
		protected Void doInBackground(Context... params) {
			Log.d(TAG, "Device registering with Gateway");
			context = params[0];
			try {
				String guid = SharedPreferencesUtil.getGuid(context);
				String regId = SharedPreferencesUtil.getRegistrationId(context);
				// The push status is saved before the gateway call, so it is stored even if
				// registration fails.
				SharedPreferencesUtil.savePushStatus(context, HelperUtil.IsNotNullOrEmpty(regId));
				Log.d(TAG, "guid: " + (HelperUtil.IsNotNullOrEmpty(guid) ? "set" : "empty"));
				Log.d(TAG, "regId: " + (HelperUtil.IsNotNullOrEmpty(regId) ? "set" : "empty"));
				if(!HelperUtil.IsNotNullOrEmpty(guid)){
					guid = "";
				}
				// An empty GUID is sent when none is stored. The push flag is true only when a
				// registration id exists.
				String registerResponse = WSConnector.RegisterMobile(guid, regId, "FRD_THA_FIREBASE", HelperUtil.IsNotNullOrEmpty(regId));
				Log.d(TAG, "registerResponse received");
				RegisterMobileResponseVO result = XMLResourceManager.ParseRegisterMobileResponse(registerResponse);
				// A GUID is saved only when the response parses into a result. Otherwise the next
				// onResume tries again.
				if(result != null){
					Log.d(TAG, "result.getNewDeviceId() received");
					this.guid = result.getNewDeviceId();
					Log.d(TAG, "Success to register with Gateway");
					SharedPreferencesUtil.saveGUID(context, this.guid);
					Log.d(TAG, "Success to save GUID");
				}
			} catch (Exception e) {
				Log.e(TAG, "Fail to register with Gateway");
			}
			return null;
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// These receivers are paired with unregisterReceiver in onStop. Registering them anywhere
		// else breaks that pairing, and unregistering a receiver that is not registered throws.
		mainAct.registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		mainAct.registerReceiver(pushMessageReceiver, new IntentFilter(BROADCAST_PUSH_MESSAGE_ACTION));
	}
	
	/**
	 * Last connectivity intent seen, used to detect a change.
	 */
	private Intent intentNetworkState = null;
	BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			// The first intent after onStart is only stored as the baseline. Later intents trigger
			// a fetch only when connectivity changes from lost to available.
			if(intentNetworkState == null){
				intentNetworkState = intent;
			}else {
				if (intentNetworkState.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false) != noConnectivity) {
					intentNetworkState = intent;
					
					if(!noConnectivity){
						cancleGetUnreadMessageFromAppServTask();
						getUnreadMessageFromAppServTask = new getUnreadMessageFromAppServAsync();
						getUnreadMessageFromAppServTask.execute(getActivity());
					}
					
					
				} else {
					intentNetworkState = intent;
				}
			}
		}
	};
	
	private BroadcastReceiver pushMessageReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context arg0, Intent intent) {
			// The fetch starts 10 s after the push broadcast, not at once.
			pushMessageHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Retries of the MDC process are armed only from a push, and only while the
					// delay flag is set.
					if(ObjHolder.isRequireDelayForGetMsgFromAppServ){
						retryMDCProcess = 3;
					}
					execute_UnreadMessageFromAppServTask();
				}
			}, 10000);
			
		}
	};
	
	@Override
	public void onStop() {
		super.onStop();
		// Pending delayed fetches and running tasks are cancelled on stop so that their callbacks
		// do not update this fragment's views afterwards.
		cancleShowMessageAtHomeTask();
		cancleGetUnreadMessageFromAppServTask();
		mainAct.unregisterReceiver(networkStateReceiver);
		mainAct.unregisterReceiver(pushMessageReceiver);
		pushMessageHandler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void showBranner(){
		// Acts only while the normal banner is hidden. If the MDC image is visible, the two
		// cross-fade over 2500 ms and the MDC parts are hidden when the fade-out ends. Otherwise
		// they are hidden at once.
		if (imgBrandner.getVisibility() == View.INVISIBLE) 
		{
			if(imgMDCBrandner.getVisibility() == View.VISIBLE) {
				Animation animationFadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
				animationFadeIn.setDuration(2500);
				Animation animationFadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fadeout);
				animationFadeOut.setDuration(2500);
				animationFadeIn.setAnimationListener(new AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {	
					}
				});
						
				animationFadeOut.setAnimationListener(new AnimationListener() {
							
					@Override
					public void onAnimationStart(Animation animation) {
					}
							
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
							
					@Override
					public void onAnimationEnd(Animation animation) {
						imgMDCBrandner.setVisibility(View.INVISIBLE);
						imgMDCProviderPin.setVisibility(View.INVISIBLE);
						imgMDCRadar.setVisibility(View.INVISIBLE);
						txtMDCBrandnerMsg.setVisibility(View.INVISIBLE);
					}
				});
				
				imgBrandner.startAnimation(animationFadeIn);
				imgMDCBrandner.startAnimation(animationFadeOut);
				frameMDCBrandner.setVisibility(View.INVISIBLE);
				txtMDCBrandnerMsg.setVisibility(View.INVISIBLE);
			}else {
				imgMDCBrandner.setVisibility(View.INVISIBLE);
				imgMDCProviderPin.setVisibility(View.INVISIBLE);
				imgMDCRadar.setVisibility(View.INVISIBLE);
				txtMDCBrandnerMsg.setVisibility(View.INVISIBLE);
				frameMDCBrandner.setVisibility(View.INVISIBLE);
			}
        }
		
	}
	
	
	
	private void showMDCBranner(){
		// Acts only while the MDC image is hidden, so repeated S000 results do not restart the
		// fade.
		if (imgMDCBrandner.getVisibility() == View.INVISIBLE) 
		{
			Animation animationFadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
			animationFadeIn.setDuration(2500);
			Animation animationFadeInPin = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
			animationFadeInPin.setDuration(2500);
			Animation animationFadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fadeout);
			animationFadeOut.setDuration(2500);
			animationFadeIn.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {	
					imgMDCBrandner.setVisibility(View.VISIBLE);
					imgMDCProviderPin.setVisibility(View.VISIBLE);
					txtMDCBrandnerMsg.setVisibility(View.VISIBLE);
				}
			});
			
			animationFadeInPin.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {	
					imgMDCProviderPin.setVisibility(View.VISIBLE);
				}
			});
			
			animationFadeOut.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {	
				}
			});
			
			imgBrandner.startAnimation(animationFadeOut);
			frameMDCBrandner.setVisibility(View.VISIBLE);
			if(frameMDCBrandner.getVisibility() == View.VISIBLE) {
				int locations[] = new int[2];
				msgControl.getLocationOnScreen(locations);
				Resources res = getResources();
				float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, locations[1], res.getDisplayMetrics());
				Log.d("DEBUG_D", "x = " + locations[0] + ", y = " + locations[1] + " , px = " + px);
				ViewGroup.LayoutParams layout = imgMDCBrandner.getLayoutParams();
				int heightBanner = 0;
				int actionbarHeight = getActivity().getActionBar().getHeight();
				// The banner height in pixels is the message control's on-screen y minus the
				// action bar height. For example, y = 400 with a 96 px bar gives 304 px. The dip
				// value px above is only logged.
				heightBanner = locations[1] - actionbarHeight;
			    Drawable drawable = imgMDCBrandner.getDrawable();    
			    Rect bounds = drawable.getBounds();
			    layout.height = heightBanner; //this is in pixels
			    imgMDCBrandner.invalidate();
			}
			
			imgMDCBrandner.startAnimation(animationFadeIn);
			imgMDCProviderPin.startAnimation(animationFadeInPin);
			
			showMDCRadar();
			
		}
	}
	
	
	/**
	 * Restarts the radar animation on every call and makes the radar visible.
	 */
	private void showMDCRadar(){
		Animation animGrow = AnimationUtils.loadAnimation(getActivity(), R.anim.grow_radar);
		
		imgMDCRadar.setVisibility(View.VISIBLE);
		imgMDCRadar.startAnimation(animGrow);
		
	}
}
