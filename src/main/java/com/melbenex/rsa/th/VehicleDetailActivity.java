/*
 * Shows a vehicle entry form, prefilled from a "hondalink" intent bundle or from stored link data,
 * and saves the entered vehicle to the database. The brand is fixed, and model and province are
 * chosen on picker activities whose results come back through onActivityResult. The VIN field
 * drops its dash and gets input filters while focused, then shows a dash after the tenth character
 * when focus leaves. Whether a vehicle is already registered, read from shared preferences, picks
 * the title, the save button, the back arrow and the call button. Saving runs validateForm, then
 * CreateVehicleVO, then saveVehicle, then navigation.
 */
package com.melbenex.rsa.th;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.melbenex.rsa.th.db.DBController;
import com.melbenex.rsa.th.external.honda.HondaLinkData;
import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.fragment.SearchProvinceFragment;
import com.melbenex.rsa.th.fragment.VehicleModelListFragment;
import com.melbenex.rsa.th.layoutcustom.RelativeLayoutCustom;
import com.melbenex.rsa.th.utilities.FontManager;
import com.melbenex.rsa.th.utilities.HelperUtil;
import com.melbenex.rsa.th.utilities.ObjHolder;
import com.melbenex.rsa.th.utilities.SharedPreferencesUtil;
import com.melbenex.rsa.th.vo.VehicleVO;
import com.melbenex.rsa.th.utilities.ConstantsUtil;

import de.neofonie.mobile.app.android.widget.crouton.Crouton;
import de.neofonie.mobile.app.android.widget.crouton.Style;

import java.util.List;

/**
 * This Activity for Displaying details for adding vehicle to check <br>
 * and help users for saving vehicle to the application.
 *
 */
public class VehicleDetailActivity extends SherlockActivity
{
	private final String TAG = "[RSA_TH]" + VehicleDetailActivity.class.getSimpleName();

	/**
	 * Launch intent, kept from onCreate so loadVehicleFromIntent can read its extras after the
	 * views exist.
	 */
	private Intent mIntent;

	private EditText txtBrand;
	private EditText txtModel;
	private EditText txtYearMake;
	private EditText txtVINNumber;
	private EditText txtColor;
	private EditText txtLicensePlate;
	private EditText txtProvince;

	/**
	 * Only one of the two save buttons is visible: this one when no vehicle is registered yet,
	 * btnSaveRed otherwise. Both call save().
	 */
	private Button btnSaveOrage;
	private Button btnSaveRed;
	private AlertDialog saveVehicleDialog;

	/**
	 * Last source text the VIN filter let through, reset to empty each time the field gains focus.
	 */
	private String strVinInput;

	/**
	 * The two request codes tell apart the model and province picker results in onActivityResult.
	 */
	private int requestModelCode = 1;
	private int requestProvinceCode = 2;

	/**
	 * Built lazily by CreateVehicleVO and reused on each later save attempt.
	 */
	private VehicleVO vehicleVO;

	private LinearLayout	rootLayoutInputForm;
	private RelativeLayoutCustom rootLayoutCustom;
	private ImageView imageCallCenter;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mIntent = getIntent();
		setContentView(R.layout.activity_regiter_vehicle);
		this.initView();

	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	/**
	 * Method for initial view.
	 */
	private void initView()
	{

		rootLayoutCustom = (RelativeLayoutCustom) findViewById(R.id.layoutCustom);
		rootLayoutInputForm =  (LinearLayout) findViewById(R.id.layoutInputForm);
		imageCallCenter = (ImageView)findViewById(R.id.imageCallCenter);


		// With a vehicle already registered, the call button stays hidden and keyboard events do
		// nothing. Otherwise the call button hides while the soft keyboard is shown and comes back
		// when it closes.
		if (this.isRegisteredVehicle()) {

			imageCallCenter.setVisibility(View.GONE);

			rootLayoutCustom.setOnSoftKeyboardListener(new RelativeLayoutCustom.OnSoftKeyboardListener() {
				@Override
				public void onShown() {

				}

				@Override
				public void onHidden() {

				}
			});
		}else{

			imageCallCenter.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					callToEmergencyNumber();
				}
			});

			rootLayoutCustom.setOnSoftKeyboardListener(new RelativeLayoutCustom.OnSoftKeyboardListener() {
				@Override
				public void onShown() {
					imageCallCenter.setVisibility(View.GONE);
				}

				@Override
				public void onHidden() {
					imageCallCenter.setVisibility(View.VISIBLE);
				}
			});
		}

		txtBrand = (EditText) findViewById(R.id.txtBrand);
		txtModel = (EditText) findViewById(R.id.txtModel);
		txtYearMake = (EditText) findViewById(R.id.txtYearMake);
		txtVINNumber = (EditText) findViewById(R.id.txtVINNumber);
		txtColor = (EditText) findViewById(R.id.txtColor);
		txtLicensePlate = (EditText) findViewById(R.id.txtLicensePlate);
		txtProvince = (EditText) findViewById(R.id.txtProvince);

		btnSaveOrage = (Button) findViewById(R.id.btnNext);
		btnSaveRed = (Button) findViewById(R.id.btnSave);

		// Tapping the form background hides the keyboard and clears focus from the first focused
		// text field. Clearing focus on the VIN field also triggers its dash formatting.
		rootLayoutInputForm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				HelperUtil.hideKeyboard(getApplicationContext(), v);

				if(txtYearMake.isFocused()){
					txtYearMake.clearFocus();
				}else if (txtVINNumber.isFocused()){
					txtVINNumber.clearFocus();
				}else if (txtColor.isFocused()){
					txtColor.clearFocus();
				}else if (txtLicensePlate.isFocused()){
					txtLicensePlate.clearFocus();
				}
			}
		});

		txtVINNumber.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if(hasFocus) {

					// Resetting this makes the filter check every character typed in the new focus
					// session.
					strVinInput = "";

					InputFilter[] vinFilter = new InputFilter[3];
					vinFilter[0] = new InputFilter.AllCaps();
					vinFilter[1] = new InputFilter.LengthFilter(17);
					// Rejects newly typed characters that are not letters or digits
					vinFilter[2] = new InputFilter() {
						public CharSequence filter(CharSequence src, int start,
												   int end, Spanned dst, int dstart, int dend) {

							// A source equal to the last accepted one skips the check. Any other
							// source with a character that is not a letter or digit is replaced by
							// "", so the whole edit is dropped.
							if(!src.toString().equals(strVinInput)) {
								for(int i=start;i<end;i++) {
									if(!Character.isLetterOrDigit(src.charAt(i))) {
										return "";
									}
								}
							}

							strVinInput = src.toString();
							return null;
						}
					};

					// The dash sits at index 10, so a cursor past it moves left by one once the
					// dash is gone. Example: "ABCDEFGHIJ-KLMNOPQ" with the cursor at 12 (after K)
					// gives 11, still after K in "ABCDEFGHIJKLMNOPQ".
					int i = txtVINNumber.getSelectionStart();

					if (i > 10) {
						i--;
					}

					String strTmp = txtVINNumber.getText().toString().replace("-", "");
					// The text is set before the filters are added, so the stripped text is not
					// run through them.
					txtVINNumber.setText(strTmp);
					txtVINNumber.setSelection(i);
					txtVINNumber.setFilters(vinFilter);

				}else{
					// Shows the VIN with a dash after the tenth character
					txtVINNumber.setFilters( new InputFilter[] {} );
					// The filters are cleared first; otherwise the 17-character limit and the
					// letter-or-digit filter would block the inserted dash. Example:
					// "ABCDEFGHIJKLMNOPQ" becomes "ABCDEFGHIJ-KLMNOPQ".
					String strTmp = txtVINNumber.getText().toString();
					if (strTmp.length() > 10) {
						strTmp = strTmp.substring(0, 10) + "-" + strTmp.substring(10);
						txtVINNumber.setText(strTmp);
					}
				}
			}
		});

		initFontView();

		// Brand is fixed to Honda and cannot be edited
		txtBrand.setText(getResources().getString(R.string.honda));
		// A null key listener makes the field read-only while it still shows the text.
		txtBrand.setKeyListener(null);

		// Model and province are not focusable, so a tap runs the click listener and opens a
		// picker instead of the keyboard.
		txtModel.setFocusable(false);
		if (txtModel != null)
		{
			txtModel.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					HelperUtil.hideKeyboard(getApplicationContext(), v);
					goToVehicleModelListActivity();
				}
			});
		}

		txtProvince.setFocusable(false);
		if (txtProvince != null)
		{
			txtProvince.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					HelperUtil.hideKeyboard(getApplicationContext(), v);
					goToSearchProvincelListActivity();
				}
			});
		}

		// Both branches wire the same save(); only which button is visible differs.
		if (this.isRegisteredVehicle())
		{
			btnSaveOrage.setVisibility(View.GONE);
			btnSaveRed.setVisibility(View.VISIBLE);
			btnSaveRed.setOnClickListener(new OnClickListener()
			{				
				@Override
				public void onClick(View v)
				{					
					save();

				}
			});
		}
		else
		{
			btnSaveRed.setVisibility(View.GONE);
			btnSaveOrage.setVisibility(View.VISIBLE);
			btnSaveOrage.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{

					save();
				}
			});
		}

		this.initActionBar();
		// Runs last so the prefilled VIN goes into a field that already has its focus listener and
		// font.
		this.loadVehicleFromIntent();
	}

	/**
	 * Method for saving Vehicle
	 */
	private void save() {
		// Nothing is built or written unless every required field passes.
		if (this.validateForm())
		{
			CreateVehicleVO();

			if (this.saveVehicle()){
				HondaLinkData hondaLinkData = SharedPreferencesUtil.getHondaLinkObj(VehicleDetailActivity.this);
				if (hondaLinkData != null){

					DBController db = new DBController();
					try {
						List<VehicleVO> vehicleList = db.GetAllVehicles(VehicleDetailActivity.this);
						if (vehicleList != null){

							// The flag is true only when the database holds exactly one vehicle
							// after this save. In that case the first-time-with-vehicle step is
							// also marked complete before the object is stored again.
							hondaLinkData.setHasANewCar(vehicleList.size() == 1 ? true : false);

							if (hondaLinkData.isHasANewCar()){

								// has a new vehicle
								hondaLinkData.setFirstTimeWithVehicleComplete(true);
							}

							SharedPreferencesUtil.saveHondaLinkObj(VehicleDetailActivity.this, hondaLinkData);

						}
					}catch (Exception e){e.printStackTrace();}

				}
				
				//Go to main activity if it's not in stack.
				if(!ObjHolder.MainActivityIsInStack){
					Intent intentMain = new Intent(this, MainActivity.class);
					intentMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					this.startActivity(intentMain);
				}
				
				//Go to userguideline activity if app never open user guideline.
				if(!this.isOpenedUserGuideline()){
					Intent intentGuideline = new Intent(this, UserGuidelineActivity.class);
					intentGuideline.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					this.startActivity(intentGuideline);
				}
				
				this.finish();
			}
			else
				Toast.makeText(this, R.string.vehicle_cannot_save, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Method for init font
	 */
	private void initFontView()
	{
		txtBrand.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_57_CONDENSED(this));
		txtModel.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_57_CONDENSED(this));
		txtYearMake.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_57_CONDENSED(this));
		txtVINNumber.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_57_CONDENSED(this));
		txtColor.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_57_CONDENSED(this));
		txtLicensePlate.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_57_CONDENSED(this));
		txtProvince.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_57_CONDENSED(this));
		btnSaveOrage.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_67_CONDENSED_BOLD(this));
		btnSaveRed.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_67_CONDENSED_BOLD(this));
	}

	/**
	 * Method for Gradient
	 * @param view
	 */
	private void setGradient(TextView view)
	{
		// Vertical black-to-gray gradient over 20 pixels, mirrored so it repeats for taller text.
		Shader textShader = new LinearGradient(0, 0, 0, 20, Color.BLACK, Color.GRAY, Shader.TileMode.MIRROR);
		Matrix matrix = new Matrix();
		matrix.setRotate(0);
		textShader.setLocalMatrix(matrix);
		view.getPaint().setShader(textShader);
	}

	/**
	 * Method for ActionBar
	 */
	private void initActionBar()
	{
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setBackgroundDrawable(null);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setIcon(null);
		actionBar.setLogo(null);
		actionBar.setStackedBackgroundDrawable(null);

		// Only the custom view is shown, so the title and back arrow come from abs_layout.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.abs_layout);

		View actionBarView = actionBar.getCustomView();
		TextView absTitle = (TextView) actionBarView.findViewById(R.id.absTitle);
		ImageView absBack = (ImageView) actionBarView.findViewById(R.id.absBack);

		absBack.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});

		absTitle.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_67_CONDENSED_BOLD(this));
		this.setGradient(absTitle);

		// Before the first vehicle is registered the back arrow is hidden and the title asks to
		// complete the vehicle. After that the title reads as adding a vehicle.
		if (!this.isRegisteredVehicle())
		{			
			absTitle.setText(R.string.complete_vehicle);
			absBack.setVisibility(View.GONE);
		}
		else
		{
			absTitle.setText(R.string.add_vehicle);
		}
	}

	/**
	 * Method checking whether a vehicle has been registered
	 * @return boolean
	 */
	private boolean isRegisteredVehicle()
	{
		return SharedPreferencesUtil.getIsRegisteredVehicle(this);
	}

	/**
	 * Returns null when the lookup throws; the exception is swallowed.
	 */
	private VehicleVO getVehicleByVin(String vin)
	{
		VehicleVO vehicle = null;
		try
		{
			DBController dbController = new DBController();
			vehicle = dbController.getVehicleByVin(this, vin);
		}
		catch (Exception e)
		{

		}

		return vehicle;
	}

	private boolean isOpenedUserGuideline()
	{
		return SharedPreferencesUtil.getIsOpenedUserGuideline(this);
	}

	private void loadVehicleFromIntent()
	{
		if (mIntent != null)
		{
			Bundle extras = mIntent.getExtras();
			if (extras != null)
			{
				// Extras without a "hondalink" bundle leave the form empty. The province field
				// shows the name and keeps the code in its tag, which CreateVehicleVO saves.
				Bundle bundleFromHondalink = extras.getBundle("hondalink");
				if (bundleFromHondalink != null)
				{
					txtModel.setText(HelperUtil.ParseNull(bundleFromHondalink.getString("model")));
					txtYearMake.setText(HelperUtil.ParseNull(bundleFromHondalink.getString("year")));
					txtVINNumber.setText(HelperUtil.ParseNull(bundleFromHondalink.getString("vin")));
					txtColor.setText(HelperUtil.ParseNull(bundleFromHondalink.getString("color")));
					txtLicensePlate.setText(HelperUtil.ParseNull(bundleFromHondalink.getString("licenseplate")));
					txtProvince.setText(HelperUtil.ParseNull(bundleFromHondalink.getString("province_name")));
					txtProvince.setTag(bundleFromHondalink.getString("province_code"));
				}

			}
		}
		else
		{
			// Fallback prefill from the link data stored in shared preferences, used only when
			// there is no launch intent.
			HondaLinkData hondaLinkData = SharedPreferencesUtil.getHondaLinkObj(this);
			if (hondaLinkData != null)
			{
				txtModel.setText(HelperUtil.ParseNull(hondaLinkData.getCarModel()));
				txtYearMake.setText(HelperUtil.ParseNull(hondaLinkData.getYear()));
				txtVINNumber.setText(HelperUtil.ParseNull(hondaLinkData.getVin()));
				txtColor.setText(HelperUtil.ParseNull(hondaLinkData.getBodyColor()));
				txtLicensePlate.setText(HelperUtil.ParseNull(hondaLinkData.getLicensePlate()));
				txtProvince.setText(HelperUtil.ParseNull(hondaLinkData.getProvinceName()));
				txtProvince.setTag(hondaLinkData.getProvinceCode());
			}
		}


	}

	/**
	 * Method for Intent Screen Vehicle Model List Activity
	 */
	private void goToVehicleModelListActivity()
	{
		Intent intent = new Intent(this, VehicleModelListActivity.class);
		startActivityForResult(intent, requestModelCode);
	}

	/**
	 * Method for Intent Screen search province List Activity
	 */
	private void goToSearchProvincelListActivity()
	{
		Intent intent = new Intent(this, SearchProvinceListActivity.class);
		startActivityForResult(intent, requestProvinceCode);
	}

	@Override
	/**
	 * Method for receiving the selected model or province
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == requestModelCode)
		{
			if (resultCode == RESULT_OK && data != null)
			{
				// The picked VehicleVO is read from a bundle keyed by the picker fragment's TAG;
				// only its model is used.
				Bundle bundle = data.getBundleExtra(VehicleModelListFragment.TAG);
				VehicleVO vehicle = (VehicleVO) bundle.getParcelable(VehicleVO.TAG);

				txtModel.setText(vehicle.getModel());
			}
		}
		else if (requestCode == requestProvinceCode)
		{
			if (resultCode == RESULT_OK && data != null)
			{
				Bundle bundle = data.getBundleExtra(SearchProvinceFragment.TAG);
				VehicleVO vehicle = (VehicleVO) bundle.getParcelable(VehicleVO.TAG);
				// The returned province holds a code: the field shows the matching name and keeps
				// the code as its tag.
				txtProvince.setText(this.getProvinceNameByCode(vehicle.getProvince()));
				txtProvince.setTag(vehicle.getProvince());
			}
		}

	}

	/**
	 * Method for get Province Name by province code
	 * @param provinceCode
	 */
	private String getProvinceNameByCode(String provinceCode)
	{
		String provinceName = "";
		try
		{
			if (HelperUtil.IsNotNullOrEmpty(provinceCode))
			{
				// The name comes from a string resource named "province_" plus the code, e.g. code
				// "10" looks up province_10. An unknown name gives id 0, getString throws, and the
				// method returns "".
				int stringResourceId = getResources().getIdentifier("province_"+provinceCode, "string", getPackageName());
				provinceName = getResources().getString(stringResourceId);
			}
		}
		catch (Exception e)
		{

		}

		return provinceName;
	}

	/**
	 * Method for save to the database
	 * @return boolean
	 */
	private boolean saveVehicle()
	{
		boolean success = true;
		try
		{
			// On success the registered flag is set. From then on this screen uses the
			// registered-vehicle layout, title and button.
			DBController.SaveVehicle(this, vehicleVO);
			SharedPreferencesUtil.setIsRegisteredVehicle(this, true);
			Log.d(TAG, "Success to insert vehicle in database");
		}
		catch (Exception e)
		{
			// Any exception from the insert makes save() show a toast and keep the activity open.
			Log.e(TAG, "Fail to insert vehicle in database", e);
			success = false;
		}

		return success;
	}

	/**
	 * Method for init VehicleVO
	 */
	private void CreateVehicleVO()
	{
		if (vehicleVO == null)
		{
			vehicleVO = new VehicleVO();
		}

		// The id is reset to 0 on every build, even when the object is reused from an earlier
		// attempt.
		vehicleVO.setId(0);
		vehicleVO.setBrand(txtBrand.getText().toString());
		vehicleVO.setModel(txtModel.getText().toString());
		vehicleVO.setYear(txtYearMake.getText().toString());
		// The VIN is stored without the display dash, and the province as its code from the tag,
		// or "" if none is set.
		vehicleVO.setChassisNumber(txtVINNumber.getText().toString().replace("-", ""));
		vehicleVO.setProvince(txtProvince.getTag() != null ? txtProvince.getTag().toString() : "");
		vehicleVO.setLicensePlate(txtLicensePlate.getText().toString());
		vehicleVO.setColor(txtColor.getText().toString());
	}

	/**
	 * Method validate form
	 * @return boolean
	 */
	private boolean validateForm()
	{
		// Fields are checked in screen order, and only the first failure shows a Crouton alert.
		// The VIN length is checked last, so an empty VIN gets the required message, not the
		// format one.
		boolean valid = false;

		if (HelperUtil.IsEmpty(txtModel.getText().toString()))
		{
			Crouton.makeText(this, getResources().getString(R.string.required_model), Style.ALERT_INPUT_FORM).show();
		}
		else if (HelperUtil.IsEmpty(txtYearMake.getText().toString()))
		{
			Crouton.makeText(this, getResources().getString(R.string.required_year), Style.ALERT_INPUT_FORM).show();
		}
		else if (HelperUtil.IsEmpty(txtVINNumber.getText().toString()))
		{
			Crouton.makeText(this, getResources().getString(R.string.required_vin), Style.ALERT_INPUT_FORM).show();
		}
		else if (HelperUtil.IsEmpty(txtColor.getText().toString()))
		{
			Crouton.makeText(this, getResources().getString(R.string.required_colour), Style.ALERT_INPUT_FORM).show();
		}
		else if (HelperUtil.IsEmpty(txtLicensePlate.getText().toString()))
		{
			Crouton.makeText(this, getResources().getString(R.string.required_licence_plate), Style.ALERT_INPUT_FORM).show();
		}
		else if (HelperUtil.IsEmpty(txtProvince.getText().toString()))
		{
			Crouton.makeText(this, getResources().getString(R.string.required_province), Style.ALERT_INPUT_FORM).show();
		}
		else if(txtVINNumber.getText().toString().replace("-", "").length() < 17)
		{
			Crouton.makeText(this, getResources().getString(R.string.invalid_format_vin), Style.ALERT_INPUT_FORM).show();
		}
		else
		{
			valid = true;
		}

		return valid;
	}


	private void callToEmergencyNumber() 
	{		
		// On API 23 and up without CALL_PHONE, a permission screen opens unless the stored
		// call-permission result reads as granted. In every other case the number is dialed
		// directly.
		if((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
				&& (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)) {

			if (SharedPreferencesUtil.getCallPermissionResult(getApplicationContext()) != ConstantsUtil.PERMISSION_GRANTED) {
				Intent permissionActivity = new Intent(this, PermissionActivity.class);
				permissionActivity.putExtra(ConstantsUtil.REQUEST_PERMISSION, ConstantsUtil.REQUEST_CALL_PERMISSION);
				startActivity(permissionActivity);
			}
		}else{

			// ACTION_CALL places the call without the dialer, which is why the permission check
			// comes first.
			Intent intent = new Intent(Intent.ACTION_CALL , Uri.parse("tel:1234"));
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {

		// Pending and queued Crouton alerts are cancelled before the activity is torn down.
		Crouton.cancelAllCroutons();
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		if (!this.isRegisteredVehicle())
		{
			super.onBackPressed();

		}
		else
		{
			super.onBackPressed();

		}
	}

}
