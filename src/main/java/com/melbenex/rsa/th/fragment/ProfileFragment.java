/*
 * Edits the user's profile: four fields are filled from the local database, and the phone field
 * shows dashes only while it is not focused. Saving validates the form, writes the profile
 * locally, then uploads customer data one stored vehicle at a time. For each vehicle an async
 * policy check runs, then a push-campaign request is sent. Each request's callback starts the next
 * one through the shared index fields. After the chain ends, the progress dialog closes and
 * backToParent picks the next screen from the arguments, the registration flags, the bottom-menu
 * item, the link data and the vehicle count.
 */
package com.melbenex.rsa.th.fragment;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.melbenex.rsa.pushcampaign.RsaPushCampaign;
import com.melbenex.rsa.pushcampaign.network.AddCustomerData;
import com.melbenex.rsa.th.MainActivity;
import com.melbenex.rsa.th.db.DBController;
import com.melbenex.rsa.th.db.ProfileDBAdapter;
import com.melbenex.rsa.th.external.honda.HondaLinkData;
import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.utilities.CheckPolicyAsync;
import com.melbenex.rsa.th.utilities.ConstantsUtil;
import com.melbenex.rsa.th.utilities.FontManager;
import com.melbenex.rsa.th.utilities.HelperUtil;
import com.melbenex.rsa.th.utilities.ObjHolder;
import com.melbenex.rsa.th.utilities.SharedPreferencesUtil;
import com.melbenex.rsa.th.utilities.Utils;
import com.melbenex.rsa.th.vo.ProfileVO;
import com.melbenex.rsa.th.vo.VehicleVO;

import de.neofonie.mobile.app.android.widget.crouton.Crouton;
import de.neofonie.mobile.app.android.widget.crouton.Style;

import java.util.List;

/**
 * Hosted inside MainActivity; every navigation swaps content in R.id.frameContent through that
 * activity's support fragment manager.
 */
public class ProfileFragment extends SherlockFragment{
	
    public static final String TAG = "[RSA_TH]" + ProfileFragment.class.getSimpleName();
    
    /**
     * Holds the same activity as mainActivity; navigation code reads this field, while titles,
     * fonts and the settings pop read mainActivity.
     */
    private MainActivity mainAct=null;
	private ProfileVO _profileVO=null;
	//Components ที่อยู่ใน Layout ของเรา
	private EditText txtFirstName,txtLastName,txtPhoneNumber,txtEmailAddress;
	private TextView tvFirstName,tvLastName,tvPhoneNumber,tvEmailAddress;
	private LinearLayout formLayout;
	private ProfileDBAdapter _profileDBAdapter;
	private Button btnSave;
	
	/**
	 * Last source text the phone digit filter let through; it is reset to "" each time the phone
	 * field gains focus.
	 */
	private String strPhoneNumInput = null;
	
	private MainActivity mainActivity;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	View v = inflater.inflate(R.layout.fragment_profile, container, false);
    	
    	mainAct=(MainActivity)getActivity();
    	// Both activity fields must be set before initView, because initView applies fonts through
    	// mainActivity.
    	mainActivity = (MainActivity) getActivity();
    	// initView also loads the saved profile, so the views must be inflated first.
    	initView(v);
    	
    	return v;
    }
    
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the title and back button come back when this screen returns
		// from the back stack.
		mainActivity.setActionBarTitle(mainActivity.getResources().getString(R.string.abs_profile));
		mainActivity.setDisplayAbsBackButton(true);
	}
	
	
     private void initView(View v)
     {
    	// Declare and assign field
		formLayout = (LinearLayout) v.findViewById(R.id.formLayout);
		tvFirstName = (TextView) v.findViewById(R.id.tvFirstName);
		tvLastName = (TextView) v.findViewById(R.id.tvLastName);
		tvPhoneNumber = (TextView) v.findViewById(R.id.tvPhoneNumber);
		tvEmailAddress = (TextView) v.findViewById(R.id.tvEmailAddress);
		
		txtFirstName = (EditText) v.findViewById(R.id.txtFirstName);
		txtLastName = (EditText) v.findViewById(R.id.txtLastName);
		txtPhoneNumber = (EditText) v.findViewById(R.id.txtPhoneNumber);
		txtEmailAddress = (EditText) v.findViewById(R.id.txtEmailAddress);
		
		btnSave = (Button) v.findViewById(R.id.btnSave);
		
		// Tapping the form background hides the keyboard and clears focus; when the phone field
		// loses focus this way, its listener re-adds the dashes.
		formLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HelperUtil.hideKeyboard(ProfileFragment.this.getActivity(), v);
				
				clearInputFormFocus();
			}
		});
		
		txtPhoneNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					strPhoneNumInput = "";
					// Filters run in array order: LengthFilter caps the field at 10 characters,
					// then the second filter drops any inserted chunk holding a non-digit, e.g.
					// typing "a" returns "" and nothing is inserted. The digit check is skipped
					// when the source equals the text last accepted.
					InputFilter [] phoneFilter = new InputFilter[]{new InputFilter.LengthFilter(10), new InputFilter() {

						public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {						
							if (!source.toString().equals(strPhoneNumInput)) {
							    for (int i = start; i<end;i++) {
							        if (!Character.isDigit(source.charAt(i)))
							            return "";
							    }    
							}

							strPhoneNumInput = source.toString();
							return null; // null accepts the input as-is
						}
					}};						
					
					// Dashes are stripped before the filters are installed, so "081-234-5678"
					// becomes "0812345678". setText here does not pass through the new filters,
					// which would reject the dashes or cut the text.
					String newText = txtPhoneNumber.getText().toString().replace("-", "");
					txtPhoneNumber.setText(newText);
					// Puts the cursor after the last digit.
					txtPhoneNumber.setSelection(txtPhoneNumber.getText().length());
					txtPhoneNumber.setFilters(phoneFilter);
				}else{					
					// The filters are removed before the dashed text is set back, because the
					// digit filter and the 10-character limit would reject "081-234-5678" (12
					// characters).
					txtPhoneNumber.setFilters(new InputFilter[]{});	
					String strPhoneNumWithFormat = createPhoneNumberFormat(txtPhoneNumber.getText().toString());
					txtPhoneNumber.setText(strPhoneNumWithFormat);
				}
			}
		});
		
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
						HelperUtil.hideKeyboard(ProfileFragment.this.getActivity(), v);

						// The vehicle list is read and the chain state reset only after validation
						// and the local save both succeed, so each save starts again at the first
						// vehicle.
						if(validateForm()){
							if(saveProfile()){
								DBController dbController = new DBController();
								vehicleVOs = dbController.GetAllVehicles(getActivity());
								sizeOfVehicle = vehicleVOs.size();
								indexOfVehicle = 0;
								progressDialog =  Utils.showProgressDialog(getActivity(),
										getString(R.string.saving));
								updateProfileToServer();
							}
						}

				} catch(Exception ex) {
					// Catches failures on this click only; errors raised later inside the async
					// callbacks are handled there.
					HelperUtil.showToastMessage(ProfileFragment.this.getActivity(), R.string.profile_cannot_save);
					Log.e(TAG, "Fail to update profile in database", ex);
				}
			}
		});
		
    	initFontView();
		
    	loadProfileFromDB();
     }
     
	/**
	 * Picks the screen to show after a save; exceptions are only printed, so a failure leaves the
	 * user on this screen.
	 */
	private void backToParent() {
		try {
			Log.d(TAG, "Success to update profile in database");
			// Goto profile frame
			Bundle arguments = getArguments();
			boolean callFromSettingFragment = false;
			// Missing arguments count as not opened from settings.
			if (arguments != null) {
				callFromSettingFragment = arguments.getBoolean(
						"com.melbenex.rsa.th.common.KEY_ARGUMENT_PROFILE_SETTING", false);
			}
			goToProfileFragment(callFromSettingFragment);

			// if not call from profile setting fragment.
			if (!callFromSettingFragment) {
				// Not from settings: with no registered vehicle, go to vehicle registration. With
				// the problem-request menu selected, put the profile into the shared request and
				// route by vehicle count. Otherwise go home.
				if (!isRegisteredVehicle()) {
					goToRegisterVehicleFragment();
				} else {
					if (mainAct.getBottomMenuItemSelected() == ConstantsUtil.BottomMenuItem.RequestProblem) {
						HondaLinkData hondaLinkData = SharedPreferencesUtil
								.getHondaLinkObj(getActivity());
						ProfileVO profileVO = new DBController()
								.getProfile(mainAct);
						ObjHolder.creatFileRequest.setProfile(profileVO);

						long numOfVehicleRows = new DBController()
								.getNumOfVehicleRows(getActivity());

						// With link data, a complete first-time flow routes by count and an
						// incomplete one goes to the vehicle list; without link data, routing is
						// by count alone. One row stores that vehicle and opens the problem list,
						// more than one opens the list, zero opens vehicle detail for adding.
						if (hondaLinkData != null) {
							if (hondaLinkData.isFirstTimeWithVehicleComplete()) {

								if (numOfVehicleRows == 1) {
									VehicleVO vehicle = new DBController()
											.getVehicleFirstRow(getActivity());
									ObjHolder.creatFileRequest.setVehicle(vehicle);

									// callFromSettingFragment is already false on this path, so
									// the back-to-profile flag is always saved before the problem
									// list opens.
									if (!callFromSettingFragment) {
										hondaLinkData
												.setNeedBackToProfile(true);
										SharedPreferencesUtil.saveHondaLinkObj(
												mainAct, hondaLinkData);
									}

									goToProblemListFragment();
								} else if (numOfVehicleRows > 1) {
									goToVehicleListFragment();
								} else if (numOfVehicleRows == 0) {
									goToVehicleDetailFragment();
								}
							} else {
								goToVehicleListFragment();
							}

						} else {
							if (numOfVehicleRows == 1) {
								VehicleVO vehicle = new DBController()
										.getVehicleFirstRow(getActivity());
								ObjHolder.creatFileRequest.setVehicle(vehicle);;

								goToProblemListFragment();
							} else if (numOfVehicleRows > 1) {
								goToVehicleListFragment();
							} else if (numOfVehicleRows == 0) {
								goToVehicleDetailFragment();
							}
						}

					} else {
						goToHomeFragment();
					}
				}

			}
		}catch(Exception e){
			e.printStackTrace();
		}	    
	}
	
	private boolean isRegisteredVehicle() {
		return SharedPreferencesUtil.getIsRegisteredVehicle(getActivity());
	}
	
	/**
	 * Each goTo method below except goToHomeFragment replaces the content and adds a back-stack
	 * entry named by the target's TAG, so Back returns here.
	 */
	private void goToProblemListFragment() {
		ProblemListFragment problemListFragment = new ProblemListFragment();
		try {
			FragmentTransaction ft = mainAct.getSupportFragmentManager()
					.beginTransaction();
			ft.replace(R.id.frameContent, problemListFragment, ProblemListFragment.TAG);
			ft.addToBackStack(ProblemListFragment.TAG);
			ft.commit();
		} catch (Exception ex) {}
	}
	
	private void goToVehicleDetailFragment(){
	    Bundle args = new Bundle();
	    // Opens the detail screen in add mode through the action argument keyed by VehicleVO.TAG
	    // plus "[ACTION]".
	    args.putString(VehicleVO.TAG + "[ACTION]", "ADD");
	    VehicleDetailFragment vDetailFrg = new VehicleDetailFragment();
	    vDetailFrg.setArguments(args);
	    FragmentTransaction ft = mainAct.getSupportFragmentManager()
				.beginTransaction();
		ft.replace(R.id.frameContent, vDetailFrg, VehicleDetailFragment.TAG);
		ft.addToBackStack(VehicleDetailFragment.TAG);
		ft.commit();
	}
	
	private void goToVehicleListFragment() {
		FragmentTransaction ft = mainAct.getSupportFragmentManager()
				.beginTransaction();
		ft.replace(R.id.frameContent, new VehicleListFragment(), VehicleListFragment.TAG);
		ft.addToBackStack(VehicleListFragment.TAG);
		ft.commit();
	}
	private void goToRegisterVehicleFragment() {
		FragmentTransaction ft = mainAct.getSupportFragmentManager()
				.beginTransaction();
		ft.replace(R.id.frameContent, new RegisterVehicleFragment(), RegisterVehicleFragment.TAG);
		ft.addToBackStack(RegisterVehicleFragment.TAG);
		ft.commit();
	}
	/**
	 * Clears the whole back stack, reuses a HomeFragment already registered under its tag or
	 * creates one, and shows the bottom menu again.
	 */
	private void goToHomeFragment() {
		FragmentManager fm = mainAct.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		// Check if homeframent is already exist or not
		HomeFragment homeFragment = (HomeFragment) fm
				.findFragmentByTag(HomeFragment.TAG);
		if (homeFragment != null) {// if exist just use the existing
			ft.replace(R.id.frameContent, homeFragment, HomeFragment.TAG);
		} else {// if not exist create new one
			ft.replace(R.id.frameContent, new HomeFragment(), HomeFragment.TAG);
		}
		ft.commit();
		// Show bottom navigation menu
		mainAct.showBottomMenu();
	}
	
	/**
	 * Chain state shared between updateProfileToServer and its callbacks; it is reset on each save
	 * click before the first call.
	 */
	private int sizeOfVehicle = 0;
	private int indexOfVehicle = 0;
	private List<VehicleVO> vehicleVOs;
	private ProgressDialog progressDialog;
	
	/**
	 * Takes the vehicle at indexOfVehicle and then advances it. With two vehicles: the first call
	 * uses index 0 (index becomes 1), its callback sees 1 < 2 and calls again with index 1 (index
	 * becomes 2), then 2 < 2 fails and the chain finishes.
	 */
	private void updateProfileToServer() throws Exception {
		if(sizeOfVehicle > 0){
			final VehicleVO vehicleVO = vehicleVOs.get(indexOfVehicle++);
			
			CheckPolicyAsync checkPolicyAsync = new CheckPolicyAsync(getActivity(), vehicleVO.getChassisNumber(), vehicleVO.getLicensePlate());
			checkPolicyAsync.setListener(new CheckPolicyAsync.OnCheckPolicyListener() {
				
				@Override
				public void onCheckPolicyFinish(boolean isValid) {
					try{
						DBController dbController = new DBController();
						ProfileVO profileVO = dbController.getProfile(getActivity());
						
						// With no stored profile, no request is sent and the chain ends here with
						// navigation.
						if(profileVO == null){
							backToParent();
						}else{
							// Send add customer request for this vehicle
							String carBrand = vehicleVO.getBrand();
							String carModel = vehicleVO.getModel();
							// The async check's result is sent as the literal "Valid" or
							// "inValid".
							String policyExpiredType = isValid ? "Valid":"inValid"; 					
							String color = vehicleVO.getColor();
							String email = "";
							String firstName = "";
							String lastName = "";
							
							String licensePlate = vehicleVO.getLicensePlate();
							
							String mobileNo = "";
							String strModelYear = vehicleVO.getYear();
							// The vehicle stores a province code; the request carries the display
							// name.
							String province = getProvinceNameByCode(vehicleVO.getProvince()); 
							String strVinNo = vehicleVO.getChassisNumber();
							
							//profile not null
							if(profileVO != null){
								email = profileVO.getEmail();
								firstName = profileVO.getFirstname();
								lastName = profileVO.getLastname();
								mobileNo = profileVO.getPhoneNumber();
							}		
							
							RsaPushCampaign.addCustomerData(carBrand, carModel, policyExpiredType, color, email,
									firstName, lastName, licensePlate,
									mobileNo, strModelYear, province, strVinNo,
									new AddCustomerData.OnAddCustomerListener() {

									@Override
									public void onAddCustomerFinish(boolean isAddCustomer) {
										try{
											// The next vehicle starts only after the previous
											// add-customer call reports back, so requests never
											// overlap.
											if(indexOfVehicle < sizeOfVehicle){
												updateProfileToServer();
											}else{
												closeDialog();
												HelperUtil.showToastMessage(ProfileFragment.this.getActivity(), R.string.profile_saved);
												
												Log.d(TAG, "Success to update profile in database");
												backToParent();
											}
										}catch(Exception e){
											closeDialog();
											backToParent();
										}
									}
								});
						}
					} catch(Exception e){
						e.printStackTrace();
						closeDialog();
						backToParent();
					}
				}
			});
			
			// From Honeycomb on, AsyncTask.execute uses a serial executor; the thread pool lets
			// this check run without waiting behind other tasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {  
				checkPolicyAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});  
			} else {  
				checkPolicyAsync.execute(new String[]{});  
			}
		}else{
			// With no stored vehicles, nothing is sent and the save finishes at once.
			closeDialog();
			HelperUtil.showToastMessage(ProfileFragment.this.getActivity(), R.string.profile_saved);
			
			Log.d(TAG, "Success to update profile in database");
			backToParent();
		}
		
	}
	
	/**
	 * Does nothing when no dialog was created or it is already closed, so each end of the chain
	 * can call it.
	 */
	public void closeDialog(){
    	if (progressDialog != null && progressDialog.isShowing()) {
    		progressDialog.dismiss();
		}
    }
	
	/**
	 * Looks up the string resource "province_" plus the code, e.g. code "10" reads "province_10".
	 * If no such resource exists, getIdentifier returns 0, getString throws, and the raw code is
	 * returned. A null or empty code is returned unchanged.
	 */
	private String getProvinceNameByCode(String provinceCode){
		String provinceName = provinceCode;
		try {
			if (HelperUtil.IsNotNullOrEmpty(provinceCode)) {
				provinceCode = "province_" + provinceCode; 
				int stringResourceId = getActivity().getResources().getIdentifier(provinceCode, "string", getActivity().getPackageName());
				provinceName = getActivity().getResources().getString(stringResourceId);
			}
		} catch (Exception ex) {
			
		}
		return provinceName;
	}
	
	/**
	 * Labels get the bold condensed face and inputs the regular condensed face; sizes come from
	 * FontManager per view type.
	 */
	private void initFontView() {
		tvFirstName.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_67_CONDENSED_BOLD(mainActivity));
		tvLastName.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_67_CONDENSED_BOLD(mainActivity));
		tvPhoneNumber.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_67_CONDENSED_BOLD(mainActivity));
		tvEmailAddress.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_67_CONDENSED_BOLD(mainActivity));
		
		txtFirstName.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_57_CONDENSED(mainActivity));
		txtLastName.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_57_CONDENSED(mainActivity));
		txtPhoneNumber.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_57_CONDENSED(mainActivity));
		txtEmailAddress.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_57_CONDENSED(mainActivity));
		
		
		FontManager.setFontSizeInfomationLabel(getActivity(), tvFirstName);
		FontManager.setFontSizeInfomationLabel(getActivity(), tvLastName);
		FontManager.setFontSizeInfomationLabel(getActivity(), tvEmailAddress);
		FontManager.setFontSizeInfomationLabel(getActivity(), tvPhoneNumber);
		
		FontManager.setFontSizeInfomationBlanks(getActivity(), txtFirstName);
		FontManager.setFontSizeInfomationBlanks(getActivity(), txtLastName);
		FontManager.setFontSizeInfomationBlanks(getActivity(), txtPhoneNumber);
		FontManager.setFontSizeInfomationBlanks(getActivity(), txtEmailAddress);
		
		FontManager.setFontSizeButton(getActivity(), btnSave);
	}
	
	private void setGradient(TextView view){
		// Vertical gradient from black at the top of the text to gray at one text-size height,
		// mirrored beyond that; the zero rotation leaves the matrix as identity.
		Shader shader = new LinearGradient(0, 0, 0, view.getTextSize(), Color.BLACK, Color.GRAY, Shader.TileMode.MIRROR);
        Matrix matrix = new Matrix();
        
        matrix.setRotate(0);        
        shader.setLocalMatrix(matrix);
        
        view.getPaint().setShader(shader);
	}
	
	private void loadProfileFromDB(){
		try{
			DBController dbController = new DBController();
			ProfileVO profileVO = dbController.getProfile(getActivity());
			
			if(profileVO != null){
				txtFirstName.setText(profileVO.getFirstname());
				txtLastName.setText(profileVO.getLastname());
				// The field starts unfocused, so the stored digits are shown in dashed form.
				String fPhoneNum = createPhoneNumberFormat(profileVO.getPhoneNumber());
				txtPhoneNumber.setText(fPhoneNum);
				txtEmailAddress.setText(profileVO.getEmail());

				Log.d(TAG, "Success to loadProfileFromDB");
			}else{
				Log.d(TAG, "No profile in database");
			}
		} catch(Exception e){
			// On any error the fields stay empty and only a log entry is written.
			Log.e(TAG, "Fail to loadProfileFromDB ", e);
		}
	}
	
    /**
     * Clearing the phone field's focus fires its listener, which re-adds the dashes.
     */
    private void clearInputFormFocus(){
    	txtFirstName.clearFocus();
    	txtLastName.clearFocus();
    	txtPhoneNumber.clearFocus();
    	txtEmailAddress.clearFocus();
    }
    
    /**
     * Strips dashes, then inserts one before the 4th and 7th characters: "0812345678" becomes
     * "081-234-5678", and "081234" becomes "081-234". Null or empty input is returned as is.
     */
    private String createPhoneNumberFormat(String strPhoneNumber){
    	String result = strPhoneNumber;
		if (!TextUtils.isEmpty(strPhoneNumber)) {
			StringBuilder strBuilder = new StringBuilder("");
			int index = 0;
			String strTmp = strPhoneNumber.replace("-", "");
			
			for (char c : strTmp.toCharArray()) {
				if (index == 3 || index == 6)
					strBuilder.append("-");
				strBuilder.append(c);
				++index;
			}
			
			result = strBuilder.toString();
		}
		return result;
    }
    
    private void setUpProfileToView()
    {
    	// Does nothing until _profileVO has been assigned.
    	if(_profileVO != null)
    	{
    		txtFirstName.setText(HelperUtil.ParseNull(_profileVO.getFirstname()));
    		txtLastName.setText(HelperUtil.ParseNull(_profileVO.getLastname()));
    		txtPhoneNumber.setText(HelperUtil.ParseNull(_profileVO.getPhoneNumber()));
    		txtEmailAddress.setText(HelperUtil.ParseNull(_profileVO.getEmail()));
    	}
    }
    
    /**
     * Checks run in order and stop at the first failure, which shows a Crouton alert; true is
     * returned only if every check passes.
     */
    private boolean validateForm(){
    	boolean valid = false;
		
    	if(HelperUtil.IsEmpty(txtFirstName.getText().toString())){	    		
    		Crouton.makeText(getActivity(), getActivity().getResources().getString(R.string.required_firstname), Style.ALERT_INPUT_FORM).show();
    	}
    	else if(HelperUtil.IsEmpty(txtLastName.getText().toString())){
    		Crouton.makeText(getActivity(), getActivity().getResources().getString(R.string.required_lastname), Style.ALERT_INPUT_FORM).show();
    	}
    	else if(HelperUtil.IsEmpty(txtPhoneNumber.getText().toString())){
    		Crouton.makeText(getActivity(), getActivity().getResources().getString(R.string.required_phone_number), Style.ALERT_INPUT_FORM).show();
    	}
    	else if(HelperUtil.IsEmpty(txtEmailAddress.getText().toString())){
    		Crouton.makeText(getActivity(), getActivity().getResources().getString(R.string.required_email), Style.ALERT_INPUT_FORM).show();
    	}
    	else if(!txtPhoneNumber.getText().toString().matches("^[0]\\d{2}\\-\\d{3}-\\d{4}") && !txtPhoneNumber.getText().toString().matches("^[0]\\d{9}")){
    		Crouton.makeText(getActivity(), getActivity().getResources().getString(R.string.invalid_format_phone_number), Style.ALERT_INPUT_FORM).show();
    	}
    	else if(!txtEmailAddress.getText().toString().matches("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}")){
    		Crouton.makeText(getActivity(), getActivity().getResources().getString(R.string.invalid_format_email), Style.ALERT_INPUT_FORM).show();
    	}
    	else{
    		valid = true;
    	}
    	
    	return valid;
    }
    
    /**
     * Returns false on any exception so the upload chain is not started; the registered-profile
     * flag is set only after the database write succeeds.
     */
    private boolean saveProfile(){
    	boolean saved = true;
    	
    	try
        {
            ProfileVO p = CreateProfileVO();
            DBController.SaveProfile(getActivity().getBaseContext(), p);
            SharedPreferencesUtil.setIsRegisteredProfile(getActivity(), true);
        }
        catch(Exception e)
        {
        	e.printStackTrace();
            saved = false;
        }
    	
    	return saved;
    }
    
    private ProfileVO CreateProfileVO()
    {
        ProfileVO p = new ProfileVO();
        
        p.setFirstname(HelperUtil.ParseNull(txtFirstName.getText().toString()));
        p.setLastname(HelperUtil.ParseNull(txtLastName.getText().toString()));
        // The number is stored without dashes; loadProfileFromDB adds them again for display.
        p.setMobilePhone(HelperUtil.ParseNull(txtPhoneNumber.getText().toString().replace("-", "")));
        p.setEmail(HelperUtil.ParseNull(txtEmailAddress.getText().toString()));

        return p;
        
    }
    
    private void goToProfileFragment(boolean callFromSettingFragment) {
		if (callFromSettingFragment) {
			FragmentManager fm = mainActivity
					.getSupportFragmentManager();
			// Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, so the entry named TAG and all
			// entries above it are popped.
			fm.popBackStack(TAG, 1);
		}
	}
}
