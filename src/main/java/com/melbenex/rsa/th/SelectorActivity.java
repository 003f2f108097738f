/*
 * Entry point that reads Honda Link vehicle extras from the launching intent and routes to the
 * right screen. With no extras at all, the stored Honda Link data is cleared and the app returns
 * to MainActivity, starting it if needed. Otherwise the raw plate-plus-province text, delivery
 * date and colour code are converted into plate, province code and name, year and colour. Those
 * values are saved through SharedPreferencesUtil and forwarded in a bundle under "hondalink". The
 * bundle goes to VehicleDetailActivity for an unregistered vehicle, or to MainActivity with a
 * hasVehicle flag.
 */
package com.melbenex.rsa.th;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.melbenex.rsa.th.db.DBController;
import com.melbenex.rsa.th.external.honda.ConstantsHondaLinkUtil;
import com.melbenex.rsa.th.external.honda.HondaLinkData;
import com.melbenex.rsa.th.external.honda.HondaLinkWorkflowController;
import com.melbenex.rsa.th.utilities.HelperUtil;
import com.melbenex.rsa.th.utilities.ObjHolder;
import com.melbenex.rsa.th.utilities.SharedPreferencesUtil;
import com.melbenex.rsa.th.vo.VehicleVO;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SelectorActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent callerIntent = getIntent();
        // Raw values from the intent carry the strH prefix; the others are converted from them,
        // and any conversion that fails leaves its value null.
        String strHLicensePlateProvince = null;
        String strHVin = null;
        String strHDeliveryDate = null;
        String strHModel = null;
        String strHColorCode = null;

        String strLicensePlate = null;
        String strProvinceName = null;
        String strProvinceCode = null;

        String strYear = null;
        String strColor = null;

        if (callerIntent != null) {
            strHLicensePlateProvince = callerIntent.getStringExtra("licensePlate");
            strHVin = callerIntent.getStringExtra("vin");
            strHDeliveryDate = callerIntent.getStringExtra("deliveryDate");
            strHModel = callerIntent.getStringExtra("carModel");
            strHColorCode = callerIntent.getStringExtra("bodyColor");
        }

        // All five extras empty means a plain launch rather than a Honda Link hand-off.
        if (TextUtils.isEmpty(strHLicensePlateProvince) && TextUtils.isEmpty(strHVin) && TextUtils.isEmpty(strHDeliveryDate) &&
                TextUtils.isEmpty(strHModel) && TextUtils.isEmpty(strHColorCode)) {
            // Clears any previously saved Honda Link data.
            SharedPreferencesUtil.saveHondaLinkObj(this, null);

            // Both registration outcomes take the same route: if MainActivity is already on the
            // stack, finishing reveals it; otherwise it is started with NEW_TASK and CLEAR_TOP.
            if (!HondaLinkWorkflowController.isRegisteredVehicle(this)) {
                if (ObjHolder.MainActivityIsInStack) {
                    finish();
                } else {
                    Intent intent = new Intent(SelectorActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            } else {
                if (ObjHolder.MainActivityIsInStack) {
                    finish();
                } else {
                    Intent intent = new Intent(SelectorActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            }
        } else {

            //**** Transform data *****//
            //Get licenseplate
            if (!TextUtils.isEmpty(strHLicensePlateProvince)) {
                try {
                    // The first regex match is taken as the plate, and the text after it as the
                    // Honda province key. That key is translated to the app's province code and
                    // then to a display name. No match or any exception leaves plate, code and
                    // name null.
                    Pattern p = Pattern.compile(new ConstantsHondaLinkUtil().getLicensePlatePattern());
                    Matcher m = p.matcher(strHLicensePlateProvince);
                    if (m.find()) {
                        strLicensePlate = m.group();

                        // indexOf locates the matched text in the input, so the province suffix
                        // starts right after it.
                        int startIndex = strHLicensePlateProvince.indexOf(strLicensePlate) + strLicensePlate.length();

                        String strHProvinceCode = strHLicensePlateProvince.substring(startIndex);
                        Hashtable<String, String> hashProvince = new ConstantsHondaLinkUtil().getProvinces();
                        strProvinceCode = hashProvince.get(strHProvinceCode);

                        strProvinceName = getProvinceNameByCode(strProvinceCode);
                    }
                } catch (Exception ex) {
                }
            }

            //Get Year
            if (!TextUtils.isEmpty(strHDeliveryDate)) {
                // Year is the first four characters of the delivery date; a shorter value leaves
                // it null.
                if (strHDeliveryDate.length() >= 4) {
                    strYear = strHDeliveryDate.substring(0, 4);
                }
            }

            //Get Color
            if (!TextUtils.isEmpty(strHColorCode)) {
                Hashtable<String, String> hashColor = new ConstantsHondaLinkUtil().getColors();
                // Colour codes are uppercased before lookup; an unknown code yields null.
                strColor = hashColor.get(strHColorCode.toUpperCase());
            }


            //****  Pass data on to the next activity *****//
            Bundle bundle = new Bundle();
            // This bundle travels under the "hondalink" extra; hasVehicle is added below according
            // to the route taken.
            bundle.putString("licenseplate", strLicensePlate);
            bundle.putString("vin", strHVin);
            bundle.putString("year", strYear);
            bundle.putString("model", strHModel);
            bundle.putString("color", strColor);
            bundle.putString("province_code", strProvinceCode);
            bundle.putString("province_name", strProvinceName);

            //save to sharedpreferences object
            HondaLinkData hondaLinkData = new HondaLinkData();
            hondaLinkData.setLicensePlate(strLicensePlate);
            hondaLinkData.setVin(strHVin);
            hondaLinkData.setYear(strYear);
            hondaLinkData.setCarModel(strHModel);
            hondaLinkData.setBodyColor(strColor);
            hondaLinkData.setProvinceCode(strProvinceCode);
            hondaLinkData.setProvinceName(strProvinceName);
            // The same converted values are persisted, so they outlast this intent.
            SharedPreferencesUtil.saveHondaLinkObj(this, hondaLinkData);

            // An unregistered vehicle goes straight to VehicleDetailActivity with hasVehicle true.
            if (!HondaLinkWorkflowController.isRegisteredVehicle(this)) { // check if vehicle was registered
                Intent intent = new Intent(SelectorActivity.this, VehicleDetailActivity.class);
                bundle.putBoolean("hasVehicle", true);
                intent.putExtra("hondalink", bundle);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else {
                DBController dbController = new DBController();
                try {
                    // For a registered vehicle, MainActivity is started either way, and hasVehicle
                    // records whether the local database holds any vehicles. If the list is null
                    // or the query throws, no activity is started and this one is not finished.
                    List<VehicleVO> vehicleVoList = dbController.GetAllVehicles(this);
                    if (vehicleVoList != null) {
                        Intent intent;
                        if (vehicleVoList.size() > 0) {  //has vehicles
                            intent = new Intent(SelectorActivity.this, MainActivity.class);
                            bundle.putBoolean("hasVehicle", true);
                            intent.putExtra("hondalink", bundle);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        } else { //no vehicle
                            intent = new Intent(SelectorActivity.this, MainActivity.class);
                            bundle.putBoolean("hasVehicle", false);
                            intent.putExtra("hondalink", bundle);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

    }

    /**
     * Looks up the string resource named "province_" plus the code. A code rejected by
     * IsNotNullOrEmpty returns "". An unknown name gives id 0, whose getString throws; the
     * exception is swallowed and "" is returned as well.
     */
    private String getProvinceNameByCode(String code) {
        String strProvinceName = "";

        try {
            if (HelperUtil.IsNotNullOrEmpty(code)) {
                int stringID = getResources().getIdentifier("province_" + code, "string", getPackageName());
                strProvinceName = getResources().getString(stringID);
            }
        } catch (Exception ex) {
        }

        return strProvinceName;
    }

    /**
     * Collects the top activity of each running task, prepending each one so the list ends up in
     * reverse order, and shows a toast when the given component string is among them.
     */
    private void check() {
        final ActivityManager activityManager = (ActivityManager) getBaseContext().getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningTaskInfo> services = activityManager.getRunningTasks(Integer.MAX_VALUE);

        ArrayList<String> runningactivities = new ArrayList<String>();

        for (int i = 0; i < services.size(); i++) {
            runningactivities.add(0, services.get(i).topActivity.toString());
        }
        if (runningactivities.contains("ComponentInfo{com.app/com.app.main.MyActivity}")) {
            Toast.makeText(getBaseContext(), "Activity is in foreground, active", 1000).show();
        }
    }
}
