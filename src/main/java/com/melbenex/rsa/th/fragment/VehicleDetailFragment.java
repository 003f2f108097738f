/*
 * Shows a form for adding or editing one vehicle. The form is prefilled from a vehicle passed in
 * the arguments bundle, or else from stored Honda link data, and the vehicle is saved locally
 * before it is reported to a push campaign. initView wires the fields, and the model and province
 * fields open picker fragments after CreateVehicleVO copies the form into vehicleVO and the
 * bundle. Saving runs validateForm, then saveVehicle, then checkPolicyAndAddCustomerData, whose
 * async callback ends in backToParentPage. While focused, the VIN field holds up to 17 letters and
 * digits with no hyphen; otherwise a hyphen follows the tenth character, and CreateVehicleVO
 * strips it.
 */
package com.melbenex.rsa.th.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.melbenex.rsa.pushcampaign.RsaPushCampaign;
import com.melbenex.rsa.pushcampaign.network.AddCustomerData;
import com.melbenex.rsa.th.MainActivity;
import com.melbenex.rsa.th.db.DBController;
import com.melbenex.rsa.th.external.honda.HondaLinkData;
import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.layoutcustom.RelativeLayoutCustom;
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

public class VehicleDetailFragment extends SherlockFragment {

	/**
	 * Also used as the back-stack name that goToVehicleListFragment pops to.
	 */
	public static final String TAG = "[RSA_TH]" + VehicleDetailFragment.class.getSimpleName();

	private MainActivity mainAct;

	private RelativeLayoutCustom rootLayoutCustom;
	private LinearLayout rootLayoutInputForm;
	private ImageView imageCallCenter;

	private EditText txtVehicleId, txtBrand, txtModel, txtYearMake, txtVINNumber, txtProvince,
			txtLicensePlate, txtColor;
	private Button btnSave;

	/**
	 * Kept on the fragment instance rather than the view, so when the view is rebuilt after a
	 * picker returns, initView reuses it instead of reading the arguments again; it is also handed
	 * to both picker fragments as their arguments.
	 */
	private Bundle bunVehicleObj;
	private VehicleVO vehicleVO;
	/**
	 * Last source text accepted by the VIN character filter; reset to empty each time the VIN
	 * field gains focus.
	 */
	private String strVinInput;

	private ImageView imgInfo;

	private TextWatcher textVINWatcher;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_regiter_vehicle, container, false);

		mainAct = (MainActivity) getActivity();

		initView(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initView(final View view) {
		rootLayoutCustom = (RelativeLayoutCustom) view.findViewById(R.id.layoutCustom);
		rootLayoutInputForm = (LinearLayout) view.findViewById(R.id.layoutInputForm);
		txtVehicleId = (EditText) view.findViewById(R.id.txtVehicleId);
		// A value of "0" marks a vehicle not yet saved; initActionBar chooses the add title from
		// it and CreateVehicleVO parses it as the id, so it must stay a number.
		txtVehicleId.setText("0");
		txtBrand = (EditText) view.findViewById(R.id.txtBrand);
		txtModel = (EditText) view.findViewById(R.id.txtModel);
		txtYearMake = (EditText) view.findViewById(R.id.txtYearMake);
		txtVINNumber = (EditText) view.findViewById(R.id.txtVINNumber);
		txtProvince = (EditText) view.findViewById(R.id.txtProvince);
		txtLicensePlate = (EditText) view.findViewById(R.id.txtLicensePlate);
		txtColor = (EditText) view.findViewById(R.id.txtColor);
		btnSave = (Button) view.findViewById(R.id.btnSave);
		imgInfo = (ImageView) view.findViewById(R.id.imgInfo);

		// Every editable field and the save button get the same typeface and size settings.
		txtBrand.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_67_CONDENSED_BOLD(getActivity()));
		txtModel.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_67_CONDENSED_BOLD(getActivity()));
		txtYearMake.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_67_CONDENSED_BOLD(getActivity()));
		txtVINNumber.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_67_CONDENSED_BOLD(getActivity()));
		txtProvince.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_67_CONDENSED_BOLD(getActivity()));
		txtLicensePlate.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_67_CONDENSED_BOLD(getActivity()));
		txtColor.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_67_CONDENSED_BOLD(getActivity()));

		FontManager.setFontSizeInfomationBlanks(getActivity(), txtBrand);
		FontManager.setFontSizeInfomationBlanks(getActivity(), txtModel);
		FontManager.setFontSizeInfomationBlanks(getActivity(), txtYearMake);
		FontManager.setFontSizeInfomationBlanks(getActivity(), txtVINNumber);
		FontManager.setFontSizeInfomationBlanks(getActivity(), txtProvince);
		FontManager.setFontSizeInfomationBlanks(getActivity(), txtLicensePlate);
		FontManager.setFontSizeInfomationBlanks(getActivity(), txtColor);

		FontManager.setFontSizeButton(getActivity(), btnSave);

		txtVINNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus) {
					strVinInput = "";

					/** Filter for Vin Number */
					InputFilter[] vinFilter = new InputFilter[] {

							// 1. Make All Upper Case
							new InputFilter.AllCaps(),

							// 2. Limit the length of the String
							new InputFilter.LengthFilter(17),

							// 3. Filter for Character that allow Only Number and Alphabet
							new InputFilter() {

								public CharSequence filter(CharSequence source, int start, int end,
										Spanned dest, int dstart, int dend) {

									if (!source.toString().equals(strVinInput)) {
										for (int i = start; i < end; i++) {

											if (!Character.isLetterOrDigit(source.charAt(i))) {
												return "";
											}
										}
									}

									strVinInput = source.toString();
									return null;
								}
							} };

					String newText = txtVINNumber.getText().toString().replace("-", "");
					txtVINNumber.setText(newText);
					txtVINNumber.setSelection(txtVINNumber.getText().length());
					txtVINNumber.setFilters(vinFilter);

				} else {
					txtVINNumber.setFilters(new InputFilter[] {});
					String strTmp = txtVINNumber.getText().toString();
					if (strTmp.length() > 10) {
						txtVINNumber.setText(strTmp.substring(0, 10) + "-" + strTmp.substring(10));
					}

				}
			}
		});

		imageCallCenter = (ImageView) view.findViewById(R.id.imageCallCenter);
		imageCallCenter.setVisibility(View.GONE);

		rootLayoutCustom
				.setOnSoftKeyboardListener(new RelativeLayoutCustom.OnSoftKeyboardListener() {

					@Override
					public void onShown() {

					}

					@Override
					public void onHidden() {

					}
				});

		// Tapping the form background hides the keyboard and clears focus from the typed fields;
		// when the VIN field loses focus this way, its listener puts the hyphen back.
		rootLayoutInputForm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HelperUtil.hideKeyboard(getActivity(), view);
				clearInputFormFocus();
			}
		});

		// While focused, the VIN is edited without its hyphen under three filters; on focus loss
		// the filters are dropped and the hyphen is put back after the tenth character.
		txtVINNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus) {

					strVinInput = "";

					/** Filter for Vin Number */
					InputFilter[] vinFilter = new InputFilter[] {

							// 1. Make All Upper Case
							new InputFilter.AllCaps(),

							// 2. Limit the length of the String
							new InputFilter.LengthFilter(17),

							// 3. Filter for Character that allow Only Number and Alphabet
							new InputFilter() {

								// Rejects the whole edit by returning the empty string when any
								// inserted character in start..end is not a letter or digit; a
								// source equal to the last accepted one skips the check, and
								// returning null keeps the edit as given. Filters run in array
								// order, so AllCaps and the 17 character cut apply before this
								// check.
								public CharSequence filter(CharSequence source, int start, int end,
										Spanned dest, int dstart, int dend) {

									if (!source.toString().equals(strVinInput)) {
										for (int i = start; i < end; i++) {

											if (!Character.isLetterOrDigit(source.charAt(i))) {
												return "";
											}
										}
									}

									strVinInput = source.toString();
									return null;
								}
							} };

					// The hyphen is stripped and the text is set before setFilters, so the rewrite
					// itself does not pass through the filters; the cursor is then moved to the
					// end of the rewritten text.
					String newText = txtVINNumber.getText().toString().replace("-", "");
					txtVINNumber.setText(newText);
					txtVINNumber.setSelection(txtVINNumber.getText().length());
					txtVINNumber.setFilters(vinFilter);

				} else {
					// Filters are cleared first because the inserted hyphen would fail the
					// letter-or-digit filter and the 18 characters would exceed the length filter.
					// Example: ABCDEFGHIJ1234567 becomes ABCDEFGHIJ-1234567; text of ten or fewer
					// characters is left unchanged.
					txtVINNumber.setFilters(new InputFilter[] {});
					String strTmp = txtVINNumber.getText().toString();
					if (strTmp.length() > 10) {
						txtVINNumber.setText(strTmp.substring(0, 10) + "-" + strTmp.substring(10));
					}
				}

			}
		});

		// Brand is fixed to the honda string and cannot be edited or typed into.
		txtBrand.setText(getResources().getString(R.string.honda));
		txtBrand.setEnabled(false);
		txtBrand.setKeyListener(null);

		// Not focusable, so a tap goes to the click listener and opens the model list instead of
		// the keyboard.
		txtModel.setFocusable(false);
		txtModel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HelperUtil.hideKeyboard(getActivity(), view);
				goToVehicleModelListFragment();
			}
		});

		// Province is also picked from a list rather than typed; its text is the shown name and
		// its tag holds the province code.
		txtProvince.setFocusable(false);
		if (txtProvince != null) {
			txtProvince.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					HelperUtil.hideKeyboard(getActivity(), v);
					goToSearchProvinceFragment();
				}
			});
		}

		btnSave.setVisibility(View.VISIBLE);
		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				HelperUtil.hideKeyboard(getActivity(), v);

				// validateForm stops at the first problem it shows, and saveVehicle returns false
				// after its own toast, so the policy check and campaign upload run only after a
				// successful local save.
				if (validateForm()) {
					if (saveVehicle()) {
						checkPolicyAndAddCustomerData();
					}
				}

			}
		});

		// Honda link data is read once here and used only when no vehicle came in the bundle.
		HondaLinkData hondaLinkData = SharedPreferencesUtil.getHondaLinkObj(getActivity());

		// A bundle already held from earlier wins over the arguments, so values written before
		// opening a picker come back when the view is rebuilt.
		if (bunVehicleObj == null) {
			bunVehicleObj = getArguments();
		}
		if (bunVehicleObj == null) {
			bunVehicleObj = new Bundle();

			// With no bundle at all, the form is filled from Honda link data when present and
			// copied into vehicleVO at once.
			if (hondaLinkData != null) {

				txtModel.setText(HelperUtil.ParseNull(hondaLinkData.getCarModel()));
				txtVINNumber.setText(CreateVINNumberFormat(hondaLinkData.getVin()));
				txtProvince.setText(getProvinceNameByCode(hondaLinkData.getProvinceCode()));
				txtProvince.setTag(hondaLinkData.getProvinceCode());
				txtLicensePlate.setText(HelperUtil.ParseNull(hondaLinkData.getLicensePlate()));
				txtColor.setText(HelperUtil.ParseNull(hondaLinkData.getBodyColor()));
				txtYearMake.setText(HelperUtil.ParseNull(hondaLinkData.getYear()));

				CreateVehicleVO();

			}

		}
		else {
			// A passed vehicle is shown as given and keeps its id, which initActionBar and
			// CreateVehicleVO then use; the province name is looked up from the code, and the code
			// itself is kept in the tag.
			vehicleVO = bunVehicleObj.getParcelable(VehicleVO.TAG);
			if (vehicleVO != null) {

				txtVehicleId.setText(String.valueOf(vehicleVO.getId()));
				txtBrand.setText(getActivity().getString(R.string.honda));
				txtModel.setText(HelperUtil.ParseNull(vehicleVO.getModel()));
				txtVINNumber.setText(CreateVINNumberFormat(vehicleVO.getChassisNumber()));
				txtProvince.setText(getProvinceNameByCode(vehicleVO.getProvince()));
				txtProvince.setTag(vehicleVO.getProvince());
				txtLicensePlate.setText(HelperUtil.ParseNull(vehicleVO.getLicensePlate()));
				txtColor.setText(HelperUtil.ParseNull(vehicleVO.getColor()));
				txtYearMake.setText(HelperUtil.ParseNull(vehicleVO.getYear()));

			}
			else {
				// A bundle without a vehicle falls back to Honda link data, filled the same way as
				// above.
				if (hondaLinkData != null) {

					txtModel.setText(HelperUtil.ParseNull(hondaLinkData.getCarModel()));
					txtVINNumber.setText(CreateVINNumberFormat(hondaLinkData.getVin()));
					txtProvince.setText(getProvinceNameByCode(hondaLinkData.getProvinceCode()));
					txtProvince.setTag(hondaLinkData.getProvinceCode());
					txtLicensePlate.setText(HelperUtil.ParseNull(hondaLinkData.getLicensePlate()));
					txtColor.setText(HelperUtil.ParseNull(hondaLinkData.getBodyColor()));
					txtYearMake.setText(HelperUtil.ParseNull(hondaLinkData.getYear()));

					CreateVehicleVO();
				}
			}

		}

		imgInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialogVinInfo();

			}
		});

		// Runs last, after txtVehicleId may have been set from a passed vehicle.
		initActionBar();
	}

	private void initActionBar() {
		// Example: a new form keeps "0" and shows the add title, while a vehicle with id 5 shows
		// the vehicle title; both show the back button.
		if (txtVehicleId.getText().toString().equals("0")) {
			mainAct.setActionBarTitle(mainAct.getResources().getString(R.string.abs_add_vehicle));
			mainAct.setDisplayAbsBackButton(true);
		}
		else {
			mainAct.setActionBarTitle(mainAct.getResources().getString(R.string.abs_vehicle));
			mainAct.setDisplayAbsBackButton(true);
		}
	}

	private void showDialogVinInfo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.dialog_vin_info).setCancelable(true)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(true);
		alert.show();
	}

	private void goToVehicleModelListFragment() {

		// Called before the put so the bundle carries what is typed now, not the values from when
		// the form opened.
		CreateVehicleVO();
		// Current form values go into the bundle this fragment keeps, so the form is rebuilt
		// from them when the back stack returns here.
		bunVehicleObj.putParcelable(VehicleVO.TAG, vehicleVO);

		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

		VehicleModelListFragment vModelListFrg = new VehicleModelListFragment();
		vModelListFrg.setArguments(bunVehicleObj);

		// Replacing into frameContent with addToBackStack lets back return here, which rebuilds
		// this fragment's view through onCreateView and initView.
		ft.replace(R.id.frameContent, vModelListFrg, VehicleModelListFragment.TAG);
		ft.addToBackStack(VehicleModelListFragment.TAG);
		ft.commit();

	}

	private void goToSearchProvinceFragment() {

		if (vehicleVO == null) {
			vehicleVO = new VehicleVO();
		}

		CreateVehicleVO();
		bunVehicleObj.putParcelable(VehicleVO.TAG, vehicleVO);

		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

		SearchProvinceFragment sProvinceFrg = new SearchProvinceFragment();
		sProvinceFrg.setArguments(bunVehicleObj);

		ft.replace(R.id.frameContent, sProvinceFrg, SearchProvinceFragment.TAG);
		ft.addToBackStack(SearchProvinceFragment.TAG);
		ft.commit();

	}

	/**
	 * Looks up a string resource named province_ plus the code, so code 10 gives province_10.
	 * getIdentifier returns 0 when no such resource exists and getString then throws; the catch
	 * turns that into an empty name, the same result as a null or empty code.
	 */
	private String getProvinceNameByCode(String provinceCode) {
		String provinceName = "";

		try {
			if (HelperUtil.IsNotNullOrEmpty(provinceCode)) {
				int stringResourceId = mainAct.getResources().getIdentifier(
						"province_" + provinceCode, "string", mainAct.getPackageName());

				provinceName = mainAct.getResources().getString(stringResourceId);
			}
		}
		catch (Exception ex) {}

		return provinceName;
	}

	/**
	 * Inserts a hyphen after the tenth character when the value is longer than ten; null, empty
	 * and shorter values are returned unchanged. A 17 character VIN becomes 10 characters, a
	 * hyphen and 7 more, the form validateForm accepts.
	 */
	private String CreateVINNumberFormat(String strVinNumber) {
		String result = strVinNumber;

		if (!TextUtils.isEmpty(strVinNumber)) {
			if (strVinNumber.length() > 10) {
				result = strVinNumber.substring(0, 10) + "-" + strVinNumber.substring(10);
			}
		}

		return result;
	}

	/**
	 * Fields are checked in this order and only the first missing one is reported; province is
	 * checked by its shown text, not its tag. The VIN must then be 10 letters or digits, a hyphen
	 * and 7 more, or 17 with no hyphen; 16 characters or a hyphen elsewhere fails with the format
	 * message.
	 */
	private boolean validateForm() {
		boolean isComplete = false;

		if (HelperUtil.IsEmpty(txtModel.getText().toString())) {
			Crouton.makeText(getActivity(),
					getActivity().getResources().getString(R.string.required_model),
					Style.ALERT_INPUT_FORM).show();
		}
		else if (HelperUtil.IsEmpty(txtYearMake.getText().toString())) {
			Crouton.makeText(getActivity(),
					getActivity().getResources().getString(R.string.required_year),
					Style.ALERT_INPUT_FORM).show();
		}
		else if (HelperUtil.IsEmpty(txtVINNumber.getText().toString())) {
			Crouton.makeText(getActivity(),
					getActivity().getResources().getString(R.string.required_vin),
					Style.ALERT_INPUT_FORM).show();
		}
		else if (HelperUtil.IsEmpty(txtColor.getText().toString())) {
			Crouton.makeText(getActivity(),
					getActivity().getResources().getString(R.string.required_colour),
					Style.ALERT_INPUT_FORM).show();
		}
		else if (HelperUtil.IsEmpty(txtLicensePlate.getText().toString())) {
			Crouton.makeText(getActivity(),
					getActivity().getResources().getString(R.string.required_licence_plate),
					Style.ALERT_INPUT_FORM).show();
		}
		else if (HelperUtil.IsEmpty(txtProvince.getText().toString())) {
			Crouton.makeText(getActivity(),
					getActivity().getResources().getString(R.string.required_province),
					Style.ALERT_INPUT_FORM).show();
		}
		else if (txtVINNumber.getText().toString().matches("[A-Z0-9a-z]{10}\\-[A-Z0-9a-z]{7}")
				|| txtVINNumber.getText().toString().matches("[A-Z0-9a-z]{17}")) {

			isComplete = true;
		}
		else {
			Crouton.makeText(mainAct, getResources().getString(R.string.invalid_format_vin),
					Style.ALERT_INPUT_FORM).show();
		}

		return isComplete;
	}

	/**
	 * Copies the form into vehicleVO and stores it, then shows the id read back from vehicleVO and
	 * records that a vehicle is registered. Any exception, including a non-numeric id during
	 * parsing, gives false and the cannot-save toast.
	 */
	private boolean saveVehicle() {
		boolean isComplete = true;

		try {

			CreateVehicleVO();

			DBController.SaveVehicle(getActivity(), vehicleVO);
			txtVehicleId.setText(String.valueOf(vehicleVO.getId()));

			SharedPreferencesUtil.setIsRegisteredVehicle(getActivity(), true);

		}
		catch (Exception e) {
			isComplete = false;
			HelperUtil.showToastMessage(getActivity(), R.string.vehicle_cannot_save);
		}

		return isComplete;
	}

	/**
	 * Method for check customer policy and then add customer data to the push campaign
	 */
	private void checkPolicyAndAddCustomerData() {

		// The dialog stays up until one of the callback paths below dismisses it just before
		// leaving the page.
		final ProgressDialog progressDialog = Utils.showProgressDialog(getActivity(),
				getString(R.string.saving));

		// The VIN is passed as the field shows it, which may include the hyphen.
		CheckPolicyAsync checkPolicyAsync = new CheckPolicyAsync(getActivity(), txtVINNumber.getText()
				.toString(),
				txtLicensePlate.getText().toString());
		checkPolicyAsync
				.setListener(new CheckPolicyAsync.OnCheckPolicyListener() {

					@Override
					public void onCheckPolicyFinish(boolean isValid) {

						try {

							DBController dbController = new DBController();
							ProfileVO profileVO = dbController.getProfile(getActivity());
							// With no stored profile, nothing is sent to the push campaign and the
							// page is left straight away.
							if (profileVO == null) {

								progressDialog.dismiss();
								backToParentPage();
							}
							else {

								String carBrand = txtBrand.getText().toString();
								String carModel = txtModel.getText().toString();
								// The policy result is sent as one of these two strings.
								String carPolicy = isValid ? "Valid" : "inValid";

								String color = txtColor.getText().toString();
								String email = "";
								String firstName = "";
								String lastName = "";
								String licensePlate = txtLicensePlate.getText().toString();
								String phoneNumber = "";
								String modelYear = txtYearMake.getText().toString();
								String province = txtProvince.getText().toString();
								String vinNumber = txtVINNumber.getText().toString();

								if (profileVO != null) {
									email = profileVO.getEmail();
									firstName = profileVO.getFirstname();
									lastName = profileVO.getLastname();
									phoneNumber = profileVO.getPhoneNumber();
								}

								// Navigation waits for the campaign callback, whatever its result,
								// so the dialog is dismissed only once the upload reports back.
								RsaPushCampaign.addCustomerData(carBrand, carModel, carPolicy, color, email, firstName, lastName, licensePlate,
										phoneNumber, modelYear, province, vinNumber,
										new AddCustomerData.OnAddCustomerListener() {

											@Override
											public void onAddCustomerFinish(boolean isAddCustomer) {

												progressDialog.dismiss();
												backToParentPage();

											}
										});
							}

						}
						catch (Exception e) {
							// A failure while reading the profile or starting the upload still
							// dismisses the dialog and leaves the page.
							e.printStackTrace();
							progressDialog.dismiss();

							backToParentPage();
						}

					}
				});

		// executeOnExecutor exists from API 11; on those versions plain execute runs tasks one
		// after another, while the thread pool lets this check run beside other tasks.
		if (Build.VERSION.SDK_INT >= 11) {
			checkPolicyAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else {
			checkPolicyAsync.execute();
		}

	}

	/**
	 * In the request-problem flow the saved vehicle goes on to the problem list; otherwise the
	 * back stack is popped. In both cases the Honda link flag for a newly added car is set
	 * afterwards.
	 */
	private void backToParentPage() {

		if (mainAct.getBottomMenuItemSelected() == ConstantsUtil.BottomMenuItem.RequestProblem) {
			goToProblemListFragment();
		}
		else {
			goToVehicleListFragment();
		}

		HondaLinkData hondaLinkData = SharedPreferencesUtil.getHondaLinkObj(getActivity());
		if (hondaLinkData != null) {
			hondaLinkData.setJustAddedNewCar(true);
			SharedPreferencesUtil.saveHondaLinkObj(getActivity(), hondaLinkData);
		}
	}

	private void goToProblemListFragment() {

		ProblemListFragment problemListFragment = new ProblemListFragment();

		// The vehicle is stored on the shared request holder before the problem list is shown.
		ObjHolder.creatFileRequest.setVehicle(vehicleVO);

		FragmentTransaction ft = mainAct.getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.frameContent, problemListFragment, ProblemListFragment.TAG);
		ft.addToBackStack(ProblemListFragment.TAG);
		ft.commit();

	}

	private void clearInputFormFocus() {

		txtYearMake.clearFocus();
		txtVINNumber.clearFocus();
		txtColor.clearFocus();
		txtLicensePlate.clearFocus();

	}

	/** Method to invoke for call Save Vehicle */
	public void callSaveVehicle() {
		if (btnSave != null)
			btnSave.performClick();
	}

	/** Method to prepare VehicleVO object */
	private void CreateVehicleVO() {

		// Reuses the existing vehicleVO, so a passed vehicle keeps its object. The id is parsed
		// from txtVehicleId, the VIN is stored without its hyphen, and the province is stored as
		// the tag code, or empty when none was picked.
		if (vehicleVO == null) {
			vehicleVO = new VehicleVO();
		}

		vehicleVO.setId(Long.parseLong(txtVehicleId.getText().toString()));
		vehicleVO.setBrand(txtBrand.getText().toString());
		vehicleVO.setModel(txtModel.getText().toString());
		vehicleVO.setYear(txtYearMake.getText().toString());
		vehicleVO.setChassisNumber(txtVINNumber.getText().toString().replace("-", ""));
		vehicleVO.setProvince(txtProvince.getTag() != null ? txtProvince.getTag().toString() : "");
		vehicleVO.setLicensePlate(txtLicensePlate.getText().toString());
		vehicleVO.setColor(txtColor.getText().toString());

	}

	private void goToVehicleListFragment() {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		// Pops every entry down to and including the most recent one named TAG, so this form and
		// any pickers above it go; if no entry has that name, nothing is popped.
		fm.popBackStack(TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	@Override
	public void onDestroyView() {

		// Drops croutons shown or queued by validateForm so they do not appear after the form's
		// view is gone.
		Crouton.cancelAllCroutons();

		super.onDestroyView();
	}

}
