/*
 * Shows the profile form (first name, last name, phone, email), fills it from the database on each
 * resume, and on Next validates, saves and routes to the next screen. The phone field switches
 * modes on focus: while focused it holds at most ten digits under input filters, and on focus loss
 * the filters are removed and the text is reformatted with dashes. The Next handler runs
 * validateForm, then saveProfile, and only if both succeed chooses the next screen. That choice
 * uses the registered-vehicle flag, the bottom menu item selected in MainActivity and the stored
 * vehicle count. Navigation replaces the fragment in R.id.frameContent through the activity's
 * support FragmentManager.
 */
package com.melbenex.rsa.th.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.melbenex.rsa.th.MainActivity;
import com.melbenex.rsa.th.db.DBController;
import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.layoutcustom.RelativeLayoutCustom;
import com.melbenex.rsa.th.utilities.ConstantsUtil;
import com.melbenex.rsa.th.utilities.FontManager;
import com.melbenex.rsa.th.utilities.HelperUtil;
import com.melbenex.rsa.th.utilities.ObjHolder;
import com.melbenex.rsa.th.utilities.SharedPreferencesUtil;
import com.melbenex.rsa.th.vo.ProfileVO;
import com.melbenex.rsa.th.vo.VehicleVO;

import de.neofonie.mobile.app.android.widget.crouton.Crouton;
import de.neofonie.mobile.app.android.widget.crouton.Style;

public class RegisterProfileFragment extends SherlockFragment {

	public static final String TAG = "[RSA_TH]" + RegisterProfileFragment.class.getSimpleName();
	
	private LinearLayout formLayout;

	private MainActivity mainAct;

	private TextView tvFirstName;
	private TextView tvLastName;
	private TextView tvPhoneNumber;
	private TextView tvEmailAddress;

	private EditText txtFirstName;
	private EditText txtLastName;
	private EditText txtPhoneNumber;
	private EditText txtEmailAddress;
	private Button btnNext;

	private ImageView imageCallCenter;

	private ProgressDialog progressDialog;

	/**
	 * Source text last passed by the phone digit filter; reset to "" each time the phone field
	 * gains focus, so the first input after that is always digit-checked.
	 */
	private String strPhoneNumInput;
	 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
		// Kept as a field because the listeners, navigation helpers and database calls all use the
		// host activity.
		mainAct = (MainActivity) getActivity();
		View v = inflater.inflate(R.layout.activity_regiter_profile, container, false);
		initView(v);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Runs on every resume, so any text typed into the fields is overwritten by the stored
		// profile whenever one exists.
		loadProfileFromDB();
	}

	private void initView(View v) {
		initActionBar();

		formLayout = (LinearLayout) v.findViewById(R.id.formLayout);

		tvFirstName = (TextView) v.findViewById(R.id.tvFirstName);
		tvLastName = (TextView) v.findViewById(R.id.tvLastName);
		tvPhoneNumber = (TextView) v.findViewById(R.id.tvPhoneNumber);
		tvEmailAddress = (TextView) v.findViewById(R.id.tvEmailAddress);

		txtFirstName = (EditText) v.findViewById(R.id.txtFirstName);
		txtLastName = (EditText) v.findViewById(R.id.txtLastName);
		txtPhoneNumber = (EditText) v.findViewById(R.id.txtPhoneNumber);
		txtEmailAddress = (EditText) v.findViewById(R.id.txtEmailAddress);

		btnNext = (Button) v.findViewById(R.id.btnNext);

		imageCallCenter = (ImageView) v.findViewById(R.id.imageCallCenter);
		RelativeLayoutCustom reLayoutRoot = (RelativeLayoutCustom) v.findViewById(R.id.reLayoutRoot);
	    // The call-center image is hidden while the soft keyboard is up and shown again when it
	    // closes. If the link object in SharedPreferencesUtil is present, the image stays GONE in
	    // both cases.
	    reLayoutRoot.setOnSoftKeyboardListener(new RelativeLayoutCustom.OnSoftKeyboardListener() {
				@Override
				public void onShown() {
					imageCallCenter.setVisibility(View.GONE);   
					
					if(SharedPreferencesUtil.getHondaLinkObj(mainAct) != null){
						imageCallCenter.setVisibility(View.GONE);
					}
				}

				@Override
				public void onHidden() {
					imageCallCenter.setVisibility(View.VISIBLE);
					
					if(SharedPreferencesUtil.getHondaLinkObj(mainAct) != null){
						imageCallCenter.setVisibility(View.GONE);
					}
				}
			});
	    
	    if(SharedPreferencesUtil.getHondaLinkObj(mainAct) != null){
			imageCallCenter.setVisibility(View.GONE);
		}

		// Tapping the form background closes the keyboard and clears focus from every field.
		// Losing focus also makes the phone field reformat itself with dashes.
		formLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HelperUtil.hideKeyboard(mainAct, v);
				clearInputFormFocus();
			}
		});
		
		txtPhoneNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {  
            
            @Override  
            public void onFocusChange(View v, boolean hasFocus) {  
                	
            	if(hasFocus){
            		
            		// while editing: digits only, at most 10, without dashes
            		strPhoneNumInput = "";
            		InputFilter[] phoneFilter = new InputFilter[]{ new InputFilter.LengthFilter(10),
		            		new InputFilter() {
							@Override
							public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
								// A source equal to the last passed one skips the digit check.
								// Otherwise one non-digit character rejects the whole insertion,
								// because returning "" drops it: typing "5" is kept, pasting
								// "08-1" inserts nothing.
								if (!source.toString().equals(strPhoneNumInput)) {
									for (int i = start; i < end; i++) {
										if (!Character.isDigit(source.charAt(i))) {
											return "";
										}
									}
								}
								strPhoneNumInput = source.toString();
								// Returning null accepts the source unchanged. The LengthFilter
								// earlier in the array still caps the total at ten characters.
								return null;
							}
						}
					};

		            // Dashes are stripped and the text is set before the filters are installed.
		            // Otherwise the dashed text would be run through the digit filter and
		            // rejected.
		            String newText = txtPhoneNumber.getText().toString().replace("-", "");
		            txtPhoneNumber.setText(newText);
		            // Keeps the cursor at the end after the text is replaced.
		            txtPhoneNumber.setSelection(txtPhoneNumber.getText().length());
		            txtPhoneNumber.setFilters(phoneFilter);
            		
            	}else{
            		// Filters are cleared before the formatted text is set. The dashed result, for
            		// example "081-234-5678", is twelve characters and would fail both the length
            		// and digit filters.
            		txtPhoneNumber.setFilters(new InputFilter[] {});
            		String strPhoneNumWithFormat = createPhoneNumberFormat(txtPhoneNumber.getText().toString());
            		txtPhoneNumber.setText(strPhoneNumWithFormat);
            	}
            }
            
        });

		initFontView();

		// Darkens the button background while pressed and clears the tint on any other action,
		// including moves. Returning false lets the click listener still receive the tap.
		btnNext.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					btnNext.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
				}else{
					btnNext.getBackground().setColorFilter(null);
				}
				return false;
			}
		});

		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HelperUtil.hideKeyboard(mainAct, v);
				
				// The && short-circuits, so nothing is saved unless every field passes validation,
				// and no navigation happens if the save throws.
				if (validateForm() && saveProfile()) {
					if (!isRegisteredVehicle()) {
						goToRegisterVehicleFragment();
					} else {
						// In the request-problem flow, the saved profile is loaded back into
						// ObjHolder.creatFileRequest. The stored vehicle count then picks the
						// screen: one vehicle is attached directly and leads to the problem list,
						// several lead to the vehicle list, and none leads to adding a vehicle.
						if (mainAct.getBottomMenuItemSelected() == ConstantsUtil.BottomMenuItem.RequestProblem) {
							try {
								ProfileVO profileVO = new DBController().getProfile(mainAct);
								ObjHolder.creatFileRequest.setProfile(profileVO);

								long numOfVehicleRows = new DBController().getNumOfVehicleRows(getActivity());
								if (numOfVehicleRows == 1) {
									VehicleVO vehicle = new DBController().getVehicleFirstRow(getActivity());
									ObjHolder.creatFileRequest.setVehicle(vehicle);
									goToProblemListFragment();
								} else if (numOfVehicleRows > 1) {
									goToVehicleListFragment();
								} else if (numOfVehicleRows == 0){
									goToVehicleDetailFragment();
								}
							} catch (Exception e) {
								// Any database or navigation exception here is only printed, and
								// the user stays on this screen.
								e.printStackTrace();
							}

						} else {
							goToHomeFragment();
						}
					}
				}
			}
		});

		// Same pressed-state tint as the Next button, applied to the image itself.
		imageCallCenter.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					imageCallCenter.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
				} else {
					imageCallCenter.setColorFilter(null);
				}
				return false;
			}
		});
		
		imageCallCenter.setOnClickListener(new View.OnClickListener() {
				@Override
			public void onClick(View v) {
					goToCallCenterListFragment();
			}
		}); 
		
		
		initActionBar();
	}

	private void clearInputFormFocus() {
		txtFirstName.clearFocus();
		txtLastName.clearFocus();
		txtPhoneNumber.clearFocus();
		txtEmailAddress.clearFocus();
	}

	/**
	 * Strips existing dashes, then inserts a dash before the 4th and 7th characters: "0812345678"
	 * becomes "081-234-5678", "0812" becomes "081-2", and "08123456789" becomes "081-234-56789".
	 * Null or empty input is returned unchanged.
	 */
	private String createPhoneNumberFormat(String strPhoneNumber){
		String result = strPhoneNumber;
		
		if(!TextUtils.isEmpty(strPhoneNumber)){
			
			StringBuilder strBuilder = new StringBuilder("");
			
			int index = 0;
			// Stripping first makes the method idempotent, so reformatting already formatted text
			// does not double the dashes.
			String strTmp = strPhoneNumber.replace("-", "");
			for (char c : strTmp.toCharArray()) {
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
	
	private boolean isRegisteredVehicle() {
		return SharedPreferencesUtil.getIsRegisteredVehicle(getActivity());
	}

	/**
	 * Unlike the other navigation helpers, any exception from the transaction is caught and
	 * ignored.
	 */
	private void goToProblemListFragment() {
		ProblemListFragment problemListFragment = new ProblemListFragment();
		try {
			FragmentTransaction ft = mainAct.getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.frameContent, problemListFragment, ProblemListFragment.TAG);
			ft.addToBackStack(ProblemListFragment.TAG);
			ft.commit();
		} catch (Exception e) {

		}
	}

	private void goToVehicleDetailFragment() {
		Bundle b = new Bundle();
		// The "ADD" action under this key is the argument VehicleDetailFragment receives when no
		// vehicle is stored yet.
		b.putString(VehicleVO.TAG + "[ACTION]", "ADD");
		VehicleDetailFragment vDetailFrg = new VehicleDetailFragment();
		vDetailFrg.setArguments(b);

		FragmentTransaction ft = mainAct.getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.frameContent, vDetailFrg, VehicleDetailFragment.TAG);
		ft.addToBackStack(VehicleDetailFragment.TAG);
		ft.commit();
	}

	private void goToVehicleListFragment() {
		FragmentTransaction ft = mainAct.getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.frameContent, new VehicleListFragment(), VehicleListFragment.TAG);
		ft.addToBackStack(VehicleListFragment.TAG);
		ft.commit();
	}

	/**
	 * The action-bar back button is shown only when the request-problem item is selected in the
	 * bottom menu.
	 */
	private void initActionBar() {
		mainAct.setActionBarTitle( mainAct.getResources().getString(R.string.complete_profile));
		if (mainAct.getBottomMenuItemSelected() == ConstantsUtil.BottomMenuItem.RequestProblem) {
			mainAct.setDisplayAbsBackButton(true);
		} else {
			mainAct.setDisplayAbsBackButton(false);
		}
	}

	private void initFontView() {
		tvFirstName.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_67_CONDENSED_BOLD(mainAct));
		tvLastName.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_67_CONDENSED_BOLD(mainAct));
		tvPhoneNumber.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_67_CONDENSED_BOLD(mainAct));
		tvEmailAddress.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_67_CONDENSED_BOLD(mainAct));

		txtFirstName.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_57_CONDENSED(mainAct));
		txtLastName.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_57_CONDENSED(mainAct));
		txtPhoneNumber.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_57_CONDENSED(mainAct));
		txtEmailAddress.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_57_CONDENSED(mainAct));

		// Sizes are set after the typefaces. Labels, input fields and the button each use their
		// own FontManager size helper.
		FontManager.setFontSizeInfomationLabel(getActivity(), tvFirstName);
		FontManager.setFontSizeInfomationLabel(getActivity(), tvLastName);
		FontManager.setFontSizeInfomationLabel(getActivity(), tvEmailAddress);
		FontManager.setFontSizeInfomationLabel(getActivity(), tvPhoneNumber);

		FontManager.setFontSizeInfomationBlanks(getActivity(), txtFirstName);
		FontManager.setFontSizeInfomationBlanks(getActivity(), txtLastName);
		FontManager.setFontSizeInfomationBlanks(getActivity(), txtPhoneNumber);
		FontManager.setFontSizeInfomationBlanks(getActivity(), txtEmailAddress);

		FontManager.setFontSizeButton(getActivity(), btnNext);

	}

	private void setGradient(TextView view) {
		Shader textShader = new LinearGradient(0, 0, 0, 20, Color.BLACK, Color.GRAY, Shader.TileMode.MIRROR);
		Matrix m = new Matrix();
		m.setRotate(0);
		textShader.setLocalMatrix(m);
		view.getPaint().setShader(textShader);
	}

	/**
	 * Fills the fields from the stored profile, showing the phone in dashed form. A missing
	 * profile leaves the fields as they are, and a read failure is only logged.
	 */
	private void loadProfileFromDB() {
		try {
			ProfileVO profileVO = new DBController().getProfile(mainAct);
			if (profileVO != null) {
				txtFirstName.setText(profileVO.getFirstname());
				txtLastName.setText(profileVO.getLastname());
				txtPhoneNumber.setText(createPhoneNumberFormat(profileVO.getPhoneNumber()));
				txtEmailAddress.setText(profileVO.getEmail());
				Log.d(TAG, "Success to loadProfileFromDB");
			} else {
				Log.d(TAG, "No profile in database");
			}
		} catch (Exception e) {
			Log.e(TAG, "Fail to loadProfileFromDB ", e);
		}
	}

	/**
	 * Checks run in a fixed order and only the first failure shows a Crouton, so an empty last
	 * name is reported before a badly formed phone. Returns true only when every check passes.
	 */
	private boolean validateForm() {
		boolean result = false;

		if (HelperUtil.IsEmpty(txtFirstName.getText().toString())) {
			Crouton.makeText(mainAct, getResources().getString(R.string.required_firstname), Style.ALERT_INPUT_FORM).show();
		} else if (HelperUtil.IsEmpty(txtLastName.getText().toString())) {
			Crouton.makeText(mainAct, getResources().getString(R.string.required_lastname), Style.ALERT_INPUT_FORM).show();
		} else if (HelperUtil.IsEmpty(txtPhoneNumber.getText().toString())) {
			Crouton.makeText(mainAct, getResources().getString(R.string.required_phone_number), Style.ALERT_INPUT_FORM).show();
		} else if (HelperUtil.IsEmpty(txtEmailAddress.getText().toString())) {
			Crouton.makeText(mainAct, getResources().getString(R.string.required_email), Style.ALERT_INPUT_FORM).show();

		} else if (!txtPhoneNumber.getText().toString().matches("^[0]\\d{2}\\-\\d{3}-\\d{4}") && !txtPhoneNumber.getText().toString().matches("^[0]\\d{9}")) {
			// Reached when the phone matches neither "0XX-XXX-XXXX" nor ten digits starting with
			// 0. Both forms are accepted because the field holds plain digits while focused and
			// the dashed form after losing focus.
			Crouton.makeText(mainAct, getResources().getString(R.string.invalid_format_phone_number), Style.ALERT_INPUT_FORM).show();
		} else if (!txtEmailAddress.getText().toString().matches("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}")) {
			Crouton.makeText(mainAct, getResources().getString(R.string.invalid_format_email), Style.ALERT_INPUT_FORM).show();
		} else {
			result = true;
		}

		return result;
	}

	/**
	 * Builds the profile from the fields, stores it and sets the registered-profile flag. Any
	 * exception is logged and turns the result to false, which stops navigation in the Next
	 * handler.
	 */
	private boolean saveProfile() {
		boolean result = true;

		try {
			ProfileVO profileVO =  CreateProfileVO();
			DBController.SaveProfile(mainAct, profileVO);
			SharedPreferencesUtil.setIsRegisteredProfile(getActivity(), true);
			Log.d(TAG, "Success to save profile in database");
		} catch (Exception e) {
			Log.e(TAG, "Fail to save profile in database", e);
			result = false;
		}

		return result;
	}

	private void callToEmergencyNumber() {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "1234"));
		startActivity(intent);
	}



	private ProfileVO CreateProfileVO() {
		
		ProfileVO p = new ProfileVO();
		p.setFirstname(HelperUtil.ParseNull(txtFirstName.getText().toString()));
		p.setLastname(HelperUtil.ParseNull(txtLastName.getText().toString()));
		// Dashes are removed so the phone is stored as digits only, whatever form the field showed
		// at the time.
		p.setMobilePhone(HelperUtil.ParseNull(txtPhoneNumber.getText().toString()).replace("-", ""));
		p.setEmail(HelperUtil.ParseNull(txtEmailAddress.getText().toString()));

 		return p;
	}

	private void goToRegisterVehicleFragment() {
		FragmentTransaction ft = mainAct.getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.frameContent, new RegisterVehicleFragment(), RegisterVehicleFragment.TAG);
		ft.addToBackStack(RegisterVehicleFragment.TAG);
		ft.commit();
	}

	/**
	 * A HomeFragment already held by the manager under its tag is reused; otherwise a new one is
	 * created. The transaction is not added to the back stack, so Back does not return to this
	 * form, and the bottom menu is shown again.
	 */
	private void goToHomeFragment() {
		FragmentManager fm = mainAct.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		// clear all back stack before open HomeFragment
		fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

		HomeFragment homeFragment = (HomeFragment) fm.findFragmentByTag(HomeFragment.TAG);
		if (homeFragment != null) {
			ft.replace(R.id.frameContent, homeFragment, HomeFragment.TAG);
		} else {
			ft.replace(R.id.frameContent, new HomeFragment(), HomeFragment.TAG);
		}

		ft.commit();
		mainAct.showBottomMenu();
	}

	private void goToCallCenterListFragment(){
		FragmentTransaction ft = mainAct.getSupportFragmentManager().beginTransaction();
    	ft.replace(R.id.frameContent, new CallCenterListFragment(),
    			CallCenterListFragment.TAG);
    	ft.addToBackStack(CallCenterListFragment.TAG);
    	ft.commit();
	}
	
	@Override
	public void onDestroyView() {
		// Removes Croutons queued for the activity so validation alerts from this form do not
		// outlive its view.
		Crouton.clearCroutonsForActivity(getActivity());
		super.onDestroyView();
	}

}
