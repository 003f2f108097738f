/*
 * Collects a vehicle's brand, model, year, VIN, colour, licence plate and province, validates
 * them, stores the vehicle locally, checks its policy and sends customer data before returning to
 * the home screen. onCreateView inflates the layout and initView wires every listener, then fills
 * the form, first from the argument bundle and then from the first vehicle row in the database.
 * Model and province are chosen in separate fragments. Before opening either one, CreateVehicleVO
 * copies the form into vehicleVO, which travels in bunVehicleObj. Next runs validateForm,
 * saveVehicle, then CheckPolicyAsync, whose callback reads the profile, calls
 * RsaPushCampaign.addCustomerData and finally goToHomeWithFirstOpen.
 */
package com.melbenex.rsa.th.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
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
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.melbenex.rsa.pushcampaign.RsaPushCampaign;
import com.melbenex.rsa.pushcampaign.network.AddCustomerData;
import com.melbenex.rsa.th.MainActivity;
import com.melbenex.rsa.th.db.DBController;
import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.layoutcustom.RelativeLayoutCustom;
import com.melbenex.rsa.th.utilities.CheckPolicyAsync;
import com.melbenex.rsa.th.utilities.FontManager;
import com.melbenex.rsa.th.utilities.HelperUtil;
import com.melbenex.rsa.th.utilities.ObjHolder;
import com.melbenex.rsa.th.utilities.SharedPreferencesUtil;
import com.melbenex.rsa.th.utilities.Utils;
import com.melbenex.rsa.th.utilities.WSConnector;
import com.melbenex.rsa.th.utilities.XMLResourceManager;
import com.melbenex.rsa.th.vo.ProfileVO;
import com.melbenex.rsa.th.vo.RegisterMobileResponseVO;
import com.melbenex.rsa.th.vo.VehicleVO;

import de.neofonie.mobile.app.android.widget.crouton.Crouton;
import de.neofonie.mobile.app.android.widget.crouton.Style;

public class RegisterVehicleFragment extends SherlockFragment {
    /**
     * Log tag used by every Log call in this fragment and its inner task.
     */
    public static final String TAG = "[RSA_TH]" + RegisterVehicleFragment.class.getSimpleName();

    private MainActivity mainAct;

    /**
     * Brand is made read-only in initView. Model and province are non-focusable and open picker
     * fragments on click. Province shows a display name while its tag holds the province code.
     */
    private EditText txtBrand, txtModel, txtYearMake, txtVINNumber, txtColor, txtLicensePlate, txtProvince;
    private Button btnNext;
    private ImageView imgInfo;

    private ProgressDialog progRegIdToAppServ, progChkPolicyOnAppServ;
    private AlertDialog contactUsDialog;

    private View actionBarView;
    private TextView tvABSTitle;
    private ImageView imgABSBackButton;

    /**
     * Argument bundle of this fragment, or a new empty Bundle when none was given. The same
     * instance receives the current VehicleVO and is set as the arguments of the model and
     * province picker fragments.
     */
    private Bundle bunVehicleObj;
    /**
     * Last snapshot of the form, taken first from the arguments and then refreshed by
     * CreateVehicleVO, which creates it only when it is still null.
     */
    private VehicleVO vehicleVO;

    private LinearLayout rootLayoutInputForm;
    private RelativeLayoutCustom rootLayoutCustom;

    private AsyncTask<Context, Void, String> regIdToAppServTask;
    private AsyncTask<Context, Void, String> checkPolicyOnServTask;

    private ImageView imageCallCenter;

    /**
     * Source text last accepted by the VIN input filter. It is reset to an empty string each time
     * the VIN field gains focus.
     */
    private String strVinInput;
    private Intent intentNetworkState = null;
    /**
     * Keeps the most recent connectivity broadcast in intentNetworkState; every branch stores the
     * incoming intent. A missing "noConnectivity" extra reads as false, so it counts as connected.
     */
    BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean hasConnectivity = !intent.getBooleanExtra("noConnectivity", false);

            if (intentNetworkState == null) {
                intentNetworkState = intent;
            } else {
                if (intentNetworkState.getBooleanExtra("noConnectivity", false) == !hasConnectivity) {
                    intentNetworkState = intent;
                } else {
                    intentNetworkState = intent;
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a MainActivity, or this cast throws. It runs before initView because
        // initActionBar, the keyboard helpers and the navigation methods all use mainAct.
        mainAct = (MainActivity) getActivity();

        View view = inflater.inflate(R.layout.activity_regiter_vehicle, container, false);

        initView(view);

        return view;
    }

    /**
     * Sets up the screen in this order: action bar, view lookups, listeners, fonts, the preset
     * brand, values from the arguments, and last the first database row, which overwrites the
     * fields it sets.
     */
    private void initView(View v) {
        initActionBar();
        rootLayoutCustom = (RelativeLayoutCustom) v.findViewById(R.id.layoutCustom);
        rootLayoutInputForm = (LinearLayout) v.findViewById(R.id.layoutInputForm);
        imageCallCenter = (ImageView) v.findViewById(R.id.imageCallCenter);
        // The call-center image is hidden while the soft keyboard is shown and shown again when
        // the keyboard hides.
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

        txtBrand = (EditText) v.findViewById(R.id.txtBrand);
        txtModel = (EditText) v.findViewById(R.id.txtModel);
        txtYearMake = (EditText) v.findViewById(R.id.txtYearMake);
        txtVINNumber = (EditText) v.findViewById(R.id.txtVINNumber);
        txtColor = (EditText) v.findViewById(R.id.txtColor);
        txtLicensePlate = (EditText) v.findViewById(R.id.txtLicensePlate);
        txtProvince = (EditText) v.findViewById(R.id.txtProvince);
        btnNext = (Button) v.findViewById(R.id.btnNext);
        imgInfo = (ImageView) v.findViewById(R.id.imgInfo);

        // Tapping the empty area of the form hides the keyboard and drops focus from the editable
        // fields. Losing focus on the VIN field puts its dash back.
        rootLayoutInputForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelperUtil.hideKeyboard(mainAct, v);
                clearInputFormFocus();
            }
        });
        // While focused, the VIN is edited without a dash, in capitals, at most 17 characters, and
        // letters or digits only. When focus leaves, the filters are removed first because the
        // alphanumeric filter would reject the dash and an 18-character value would exceed
        // LengthFilter(17). Then the dash is put back after the tenth character.
        txtVINNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    strVinInput = "";
                    InputFilter[] filterArray = new InputFilter[3];
                    filterArray[0] = new InputFilter.AllCaps();
                    filterArray[1] = new InputFilter.LengthFilter(17);
                    // Reject newly typed characters that are not letters or digits.
                    filterArray[2] = new InputFilter() {
                        @Override
                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                            // When the whole source equals the previously accepted one, the
                            // character check is skipped and the source is accepted again.
                            // Otherwise any non-alphanumeric character in start..end rejects the
                            // whole insertion by returning an empty string, and returning null
                            // keeps the source unchanged.
                            if (source.toString().equals(strVinInput)) {
                            } else {
                                for (int i = start; i < end; i++) {
                                    if (!Character.isLetterOrDigit(source.charAt(i))) {
                                        return "";
                                    }
                                }
                            }
                            strVinInput = source.toString();
                            return null;
                        }
                    };
                    // The dash is removed and the cursor moved to the end before the filters are
                    // installed, so the filters never see the dashed text.
                    String newText = txtVINNumber.getText().toString();
                    newText = newText.replace("-", "");
                    txtVINNumber.setText(newText);
                    txtVINNumber.setSelection(txtVINNumber.getText().length());
                    txtVINNumber.setFilters(filterArray);
                } else {
                    // Remove Filter.
                    txtVINNumber.setFilters(new InputFilter[]{});
                    String strTmp = txtVINNumber.getText().toString();
                    // Only values longer than ten characters get the dash, for example
                    // ABCDE12345FGHIJ67 becomes ABCDE12345-FGHIJ67; ten or fewer stay as typed.
                    if (strTmp.length() > 10) {
                        txtVINNumber.setText(strTmp.substring(0, 10) + "-" + strTmp.substring(10));
                    }
                }

            }
        });

        initFontView();
        // The brand starts as a fixed string resource, and removing the key listener stops typing
        // in it. The arguments or the database row may still replace this text.
        txtBrand.setText(getResources().getString(R.string.honda));
        txtBrand.setKeyListener(null);

        // Not focusable, so a tap goes to the click listener and opens the model list instead of
        // the keyboard.
        txtModel.setFocusable(false);
        if (txtModel != null) {
            txtModel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HelperUtil.hideKeyboard(mainAct, v);
                    goToVehicleModelListFragment();
                }
            });
        }

        // Not focusable, so a tap opens the province search rather than the keyboard.
        txtProvince.setFocusable(false);
        if (txtProvince != null) {
            txtProvince.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HelperUtil.hideKeyboard(mainAct, v);
                    goToSearchProvinceFragment();
                }
            });
        }

        imgInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogVinInfo();
            }
        });

        btnNext.setVisibility(View.VISIBLE);
        // Tints the button gray only while the finger is down. Returning false lets the click
        // listener still receive the tap.
        btnNext.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btnNext.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                } else {
                    btnNext.getBackground().setColorFilter(null);
                }
                return false;
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelperUtil.hideKeyboard(getActivity(), v);
                // Save, policy check and customer upload run only after validation passes. A
                // failed local save shows a toast and skips the rest.
                if (validateForm()) {
                    boolean isSaveVehicle = saveVehicle();
                    if (isSaveVehicle) {
                        final ProgressDialog progressDialog = Utils.showProgressDialog(getActivity(), getString(R.string.saving));

                        // VIN and plate are read from the fields as shown, so the VIN may carry
                        // the display dash even though the stored chassis number does not.
                        final CheckPolicyAsync checkPolicyAsync = new CheckPolicyAsync(getActivity(), txtVINNumber.getText().toString(), txtLicensePlate.getText().toString());
                        checkPolicyAsync.setListener(new CheckPolicyAsync.OnCheckPolicyListener() {
                            @Override
                            public void onCheckPolicyFinish(boolean isValid) {
                                try {
                                    DBController dbController = new DBController();
                                    ProfileVO profileVO = dbController.getProfile(getActivity());
                                    if (profileVO == null) {
                                        progressDialog.dismiss();
                                        goToHomeWithFirstOpen();
                                    } else {
                                        String brand = txtBrand.getText().toString();
                                        String model = txtModel.getText().toString();
                                        // The boolean policy result is sent as the text "Valid" or
                                        // "inValid".
                                        String inputPolAuth = isValid ? "Valid" : "inValid";
                                        String color = txtColor.getText().toString();
                                        String email = "";
                                        String firstname = "";
                                        String lastname = "";
                                        String licensePlate = txtLicensePlate.getText().toString();
                                        String mobileNumber = "";
                                        String year = txtYearMake.getText().toString();
                                        String province = txtProvince.getText().toString();
                                        String chassisNumber = txtVINNumber.getText().toString();

                                        // Email, names and phone default to empty strings and are
                                        // replaced from the profile.
                                        if (profileVO != null) {
                                            email = profileVO.getEmail();
                                            firstname = profileVO.getFirstname();
                                            lastname = profileVO.getLastname();
                                            mobileNumber = profileVO.getPhoneNumber();
                                        }
                                        // The chassis number sent here is the displayed VIN text,
                                        // which may include the dash.
                                        RsaPushCampaign.addCustomerData(brand, model, inputPolAuth, color, email, firstname, lastname, licensePlate, mobileNumber, year, province, chassisNumber, new AddCustomerData.OnAddCustomerListener() {
                                            @Override
                                            public void onAddCustomerFinish(boolean isAddCustomer) {
                                                progressDialog.dismiss();
                                                goToHomeWithFirstOpen();
                                            }
                                        });
                                    }
                                } catch (Exception e){
                                    e.printStackTrace();
                                    progressDialog.dismiss();
                                    goToHomeWithFirstOpen();
                                }
                            }
                        });
                        // On Honeycomb and later the task runs on the thread pool instead of the
                        // serial default executor, so other queued AsyncTasks cannot delay it.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            checkPolicyAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            checkPolicyAsync.execute();
                        }


                    } else {
                        Toast.makeText(getActivity(), R.string.vehicle_cannot_save, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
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

        // A missing bundle is replaced by an empty one, so later putParcelable calls before
        // navigation always have a target.
        bunVehicleObj = getArguments();
        if (bunVehicleObj == null) {
            bunVehicleObj = new Bundle();
        } else {
            // A VehicleVO stored under VehicleVO.TAG, for example one handed back from a picker,
            // refills the form. Province shows the name looked up from the code, and the code
            // itself goes in the tag.
            vehicleVO = bunVehicleObj.getParcelable(VehicleVO.TAG);
            if (vehicleVO != null) {
                txtBrand.setText(HelperUtil.ParseNull(vehicleVO.getBrand()));
                txtModel.setText(HelperUtil.ParseNull(vehicleVO.getModel()));
                txtVINNumber.setText(CreateVINNumberFormat(vehicleVO.getChassisNumber()));

                txtProvince.setText(getProvinceNameByCode(vehicleVO.getProvince()));
                txtProvince.setTag(vehicleVO.getProvince());

                txtLicensePlate.setText(HelperUtil.ParseNull(vehicleVO.getLicensePlate()));
                txtColor.setText(HelperUtil.ParseNull(vehicleVO.getColor()));
                txtYearMake.setText(HelperUtil.ParseNull(vehicleVO.getYear()));
            }
        }

        // Runs after the argument values, so when a database row exists its values replace the
        // ones from the bundle for every field it sets.
        loadVehicleFirstRowFromDB();
    }

    /**
     * Resets the fragment stack to the home screen and then asks MainActivity to open the user
     * guideline activity.
     */
    private void goToHomeWithFirstOpen(){
        goToHomeFragment();
        mainAct.goToUserGuidelineActivity();
    }

    private void clearInputFormFocus() {
        txtYearMake.clearFocus();
        txtVINNumber.clearFocus();
        txtColor.clearFocus();
        txtLicensePlate.clearFocus();
    }

    /**
     * Explains the VIN field. The dialog closes by its OK button, by back, or by a touch outside
     * it.
     */
    private void showDialogVinInfo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.dialog_vin_info).setCancelable(true)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }

    /**
     * Built once and kept in contactUsDialog, and shown only when not already visible, so repeated
     * calls never stack dialogs. It cannot be cancelled with back. Contact us opens the
     * call-center list.
     */
    private void showContactUsDialog() {
        if(contactUsDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.dialog_no_internet_title)
                    .setMessage(R.string.dialog_no_internet_message).setCancelable(false)
                    .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }).setPositiveButton(R.string.contact_us, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    goToCallCenterListFragment();
                    dialog.dismiss();
                }
            });
            contactUsDialog = builder.create();
        }

        if(!contactUsDialog.isShowing()) contactUsDialog.show();
    }

    /**
     * Hides the bottom menu and replaces the content frame with the call-center list, adding it to
     * the back stack so back returns here.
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
     * Finds the display name in a string resource named "province_" plus the code, for example
     * code 10 reads province_10. An empty or null code gives an empty string. An unknown code
     * makes getIdentifier return 0, so getString throws, the exception is swallowed, and the
     * result is also an empty string.
     */
    private String getProvinceNameByCode(String code) {
        String name = "";
        try {
            if (HelperUtil.IsNotNullOrEmpty(code)){
                String resName = "province_" + code;
                int resId = mainAct.getResources().getIdentifier(resName, "string", mainAct.getPackageName());
                name = mainAct.getResources().getString(resId);
            }
        } catch (Exception e) {
        }
        return name;
    }


    private void initActionBar() {
        // Sets the action-bar title and shows its back button on the host activity.
        mainAct.setActionBarTitle(mainAct.getResources().getString(R.string.complete_vehicle));
        mainAct.setDisplayAbsBackButton(true);
    }

    /**
     * Gives every form field the same condensed typeface and field font size, and gives the Next
     * button its button font size.
     */
    private void initFontView() {
        txtBrand.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_57_CONDENSED(mainAct));
        txtModel.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_57_CONDENSED(mainAct));
        txtYearMake.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_57_CONDENSED(mainAct));
        txtVINNumber.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_57_CONDENSED(mainAct));
        txtColor.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_57_CONDENSED(mainAct));
        txtLicensePlate.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_57_CONDENSED(mainAct));
        txtProvince.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_57_CONDENSED(mainAct));

        FontManager.setFontSizeInfomationBlanks(getActivity(), txtBrand);
        FontManager.setFontSizeInfomationBlanks(getActivity(), txtModel);
        FontManager.setFontSizeInfomationBlanks(getActivity(), txtYearMake);
        FontManager.setFontSizeInfomationBlanks(getActivity(), txtVINNumber);
        FontManager.setFontSizeInfomationBlanks(getActivity(), txtProvince);
        FontManager.setFontSizeInfomationBlanks(getActivity(), txtLicensePlate);
        FontManager.setFontSizeInfomationBlanks(getActivity(), txtColor);

        FontManager.setFontSizeButton(getActivity(), btnNext);
    }

    /**
     * Fills the form from the first stored vehicle, if any. Unlike the argument path, values are
     * set without HelperUtil.ParseNull. Any database error is logged and leaves the form as it
     * was.
     */
    private void loadVehicleFirstRowFromDB(){
        try {
            DBController dbController = new DBController();
            VehicleVO vehicleVO = dbController.getVehicleFirstRow(mainAct);

            if(vehicleVO != null){
                txtBrand.setText(vehicleVO.getBrand());
                txtModel.setText(vehicleVO.getModel());
                txtYearMake.setText(vehicleVO.getYear());
                txtVINNumber.setText(CreateVINNumberFormat(vehicleVO.getChassisNumber()));
                txtColor.setText(vehicleVO.getColor());
                txtLicensePlate.setText(vehicleVO.getLicensePlate());

                txtProvince.setText(getProvinceNameByCode(vehicleVO.getProvince()));
                txtProvince.setTag(vehicleVO.getProvince());
                Log.d(TAG, "Success to loadVehicleFirstRowFromDB");
            } else {
                Log.d(TAG, "No vehicle in database");
            }
        } catch(Exception e){
            Log.e(TAG, "Fail to loadVehicleFirstRowFromDB ", e);
        }
    }

    /**
     * Snapshots the form and places it in the shared bundle, so the model list receives the
     * current values as its arguments. It is added to the back stack so back returns here.
     */
    private void goToVehicleModelListFragment() {
        CreateVehicleVO();
        bunVehicleObj.putParcelable(VehicleVO.TAG, vehicleVO);

        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        VehicleModelListFragment vModelListFrg = new VehicleModelListFragment();
        vModelListFrg.setArguments(bunVehicleObj);

        ft.replace(R.id.frameContent, vModelListFrg, VehicleModelListFragment.TAG);

        ft.addToBackStack(VehicleModelListFragment.TAG);
        ft.commit();
    }

    /**
     * Stores the current vehicleVO on the shared ObjHolder.creatFileRequest before replacing the
     * content with the problem list.
     */
    private void goToProblemListFragment() {
        ProblemListFragment problemListFragment = new ProblemListFragment();
        ObjHolder.creatFileRequest.setVehicle(vehicleVO);

        FragmentManager fm = mainAct.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.frameContent, problemListFragment, ProblemListFragment.TAG);

        ft.addToBackStack(ProblemListFragment.TAG);
        ft.commit();
    }

    /**
     * Copies the form into vehicleVO and always sets the id to 0. The chassis number loses its
     * dash, so ABCDE12345-FGHIJ67 is stored as ABCDE12345FGHIJ67. Province takes the code from the
     * tag, or an empty string when no tag was set.
     */
    private void CreateVehicleVO() {
        if (vehicleVO == null) {
            vehicleVO = new VehicleVO();
        }
        vehicleVO.setId(0L);
        vehicleVO.setBrand(txtBrand.getText().toString());
        vehicleVO.setModel(txtModel.getText().toString());
        vehicleVO.setYear(txtYearMake.getText().toString());
        vehicleVO.setChassisNumber(txtVINNumber.getText().toString().replace("-",""));
        vehicleVO.setProvince(txtProvince.getTag()!= null ? txtProvince.getTag().toString() : "");
        vehicleVO.setLicensePlate(txtLicensePlate.getText().toString());
        vehicleVO.setColor(txtColor.getText().toString());
    }

    /**
     * Checks fields in a fixed order. The first empty one shows a Crouton and returns false, so
     * only one message appears per tap. The VIN must be 10 letters or digits, a dash and 7 more,
     * or 17 without a dash. For example ABCDE12345-FGHIJ67 passes and ABCDE1234-5FGHIJ67 fails.
     * Lowercase letters also match.
     */
    private boolean validateForm() {
        boolean isValid = false;
        if (HelperUtil.IsEmpty(txtModel.getText().toString())) {
            Crouton.makeText(mainAct, getResources().getString(R.string.required_model), Style.ALERT_INPUT_FORM).show();
        } else if (HelperUtil.IsEmpty(txtYearMake.getText().toString())) {
            Crouton.makeText(mainAct, getResources().getString(R.string.required_year), Style.ALERT_INPUT_FORM).show();
        } else if (HelperUtil.IsEmpty(txtVINNumber.getText().toString())) {
            Crouton.makeText(mainAct, getResources().getString(R.string.required_vin), Style.ALERT_INPUT_FORM).show();
        } else if (HelperUtil.IsEmpty(txtColor.getText().toString())) {
            Crouton.makeText(mainAct, getResources().getString(R.string.required_colour), Style.ALERT_INPUT_FORM).show();
        } else if (HelperUtil.IsEmpty(txtLicensePlate.getText().toString())) {
            Crouton.makeText(mainAct, getResources().getString(R.string.required_licence_plate), Style.ALERT_INPUT_FORM).show();
        } else if (HelperUtil.IsEmpty(txtProvince.getText().toString())) {
            Crouton.makeText(mainAct, getResources().getString(R.string.required_province), Style.ALERT_INPUT_FORM).show();
        } else if (txtVINNumber.getText().toString().matches("[A-Z0-9a-z]{10}\\-[A-Z0-9a-z]{7}")
                || txtVINNumber.getText().toString().matches("[A-Z0-9a-z]{17}")) {
            isValid = true;
        } else {
            Crouton.makeText(mainAct, getResources().getString(R.string.invalid_format_vin), Style.ALERT_INPUT_FORM).show();
        }
        return isValid;
    }

    /**
     * Starts the gateway registration with the activity as its context on the default executor.
     */
    private void regIdToServer() {
        new RegIdToServerAsync().execute(mainAct);
    }

    /**
     * Registers the device with the gateway in the background and returns COMPLETED or FAIL. On
     * success it stores the id returned by the gateway as the GUID.
     */
    private class RegIdToServerAsync extends AsyncTask<Context, Void, String> {
        private Context context;
        private String guid;
        private final String COMPLETE = "COMPLETED", FAIL = "FAIL";

        @Override
        protected String doInBackground(Context... params) {
            Log.d(TAG, "Device registering with Gateway");
            String result;
            context = params[0];

            try {
                String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                String guid = SharedPreferencesUtil.getGuid(context);
                String regId = SharedPreferencesUtil.getRegistrationId(context);
                // The push status is saved as whether a registration id is present.
                SharedPreferencesUtil.savePushStatus(context, HelperUtil.IsNotNullOrEmpty(regId));

                Log.d(TAG, "deviceId: " + deviceId);
                Log.d(TAG, "guid: " + guid);
                Log.d(TAG, "regId: " + regId);
                // This local guid hides the guid field. A null or empty stored value is sent as an
                // empty string.
                guid = HelperUtil.IsNotNullOrEmpty(guid) ? guid : "";
                // When a registration id exists it is sent in place of the Android ID, and the
                // final argument tells the server that push is available.
                deviceId = HelperUtil.IsNotNullOrEmpty(regId) ? regId : deviceId;

                String registerResponse = WSConnector.RegisterMobile(guid, deviceId, "FRD_THA_FIREBASE", HelperUtil.IsNotNullOrEmpty(regId) ? true : false);
                Log.d(TAG, "registerResponse: " + registerResponse);

                RegisterMobileResponseVO registerMobileResponseVO = XMLResourceManager.ParseRegisterMobileResponse(registerResponse);
                Log.d(TAG, "result.getNewDeviceId(): " + registerMobileResponseVO.getNewDeviceId());
                // The field, not the local variable, takes the new id from the parsed response,
                // and that field is what saveGUID persists.
                this.guid = registerMobileResponseVO.getNewDeviceId();

                Log.d(TAG, "Success to register with Gateway");
                result = COMPLETE;

                SharedPreferencesUtil.saveGUID(context, this.guid);
                Log.d(TAG, "Success to save GUID");
            } catch (Exception e) {
                Log.e(TAG, "Fail to register with Gateway");
                result = FAIL;
            }
            return result;
        }
    }

    /**
     * Returns true only when the insert succeeded. The registered-vehicle flag is set after the
     * insert, so a failed insert leaves the flag untouched.
     */
    private boolean saveVehicle(){
        boolean isCompleted = false;
        try {
            CreateVehicleVO();
            DBController.SaveVehicle(mainAct, vehicleVO);
            SharedPreferencesUtil.setIsRegisteredVehicle(getActivity(), true);
            isCompleted = true;
            Log.d(TAG, "Success to insert vehicle in database");
        } catch (Exception e) {
            Log.e(TAG, "Fail to insert vehicle in database", e);
        }
        return isCompleted;
    }

    /**
     * Adds the display dash after the tenth character, for example ABCDE12345FGHIJ67 becomes
     * ABCDE12345-FGHIJ67. Null, empty or values of ten characters or fewer are returned unchanged.
     */
    private String CreateVINNumberFormat(String strVinNumber) {
        String strFormatVin = strVinNumber;
        if (!TextUtils.isEmpty(strVinNumber)) {
            if (strVinNumber.length() > 10) {
                strFormatVin = strVinNumber.substring(0, 10) + "-" + strVinNumber.substring(10);
            }
        }
        return strFormatVin;
    }

    /**
     * Dismisses and clears the registration progress dialog, but only while it is showing.
     */
    private void dismissProgRegIdToServ() {
        if (progRegIdToAppServ != null && progRegIdToAppServ.isShowing()) {
            progRegIdToAppServ.dismiss();
            progRegIdToAppServ = null;
        }
    }

    private void callToEmergencyNumber() {
        // ACTION_CALL dials immediately instead of opening the dialer, and it needs the CALL_PHONE
        // permission.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "1234"));
        startActivity(intent);
    }

    /**
     * Same hand-off as the model list: snapshot the form, put it in the shared bundle, and open
     * the province search on the back stack.
     */
    private void goToSearchProvinceFragment() {
        CreateVehicleVO();
        bunVehicleObj.putParcelable(VehicleVO.TAG, vehicleVO);

        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        SearchProvinceFragment sProvinceFrg = new SearchProvinceFragment();
        sProvinceFrg.setArguments(bunVehicleObj);

        ft.replace(R.id.frameContent, sProvinceFrg, SearchProvinceFragment.TAG);

        ft.addToBackStack(SearchProvinceFragment.TAG);
        ft.commit();
    }

    /**
     * Pops the whole back stack, then shows the existing HomeFragment found by tag, or a new one
     * when none is found, and shows the bottom menu again.
     */
    private void goToHomeFragment() {
        FragmentManager fm = mainAct.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        HomeFragment homeFragment = (HomeFragment) fm.findFragmentByTag(HomeFragment.TAG);
        if(homeFragment != null) {
            ft.replace(R.id.frameContent, homeFragment, HomeFragment.TAG);
        } else {
            ft.replace(R.id.frameContent, new HomeFragment(), HomeFragment.TAG);
        }
        ft.commit();

        mainAct.showBottomMenu();
    }

    @Override
    public void onDestroyView() {
        // Cancels pending Crouton messages so none are still showing after this view is gone.
        Crouton.cancelAllCroutons();
        super.onDestroyView();
    }
}
