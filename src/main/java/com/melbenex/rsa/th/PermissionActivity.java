package com.melbenex.rsa.th;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.melbenex.rsa.th.utilities.ConstantsUtil;
import com.melbenex.rsa.th.utilities.SharedPreferencesUtil;

/**
 * Asks for the runtime permission named by the REQUEST_PERMISSION extra: REQUEST_LOCATION_PERMISSION
 * (coarse + fine location) or REQUEST_CALL_PERMISSION (CALL_PHONE), stores the outcome and finishes.
 *
 * Callers open this screen from onResume or a tap while the permission is missing and the stored
 * result is not PERMISSION_GRANTED, and check again on their next onResume. So once the user has
 * answered, PERMISSION_GRANTED is stored ("answered, do not ask again"; the platform check then
 * tells a grant from a refusal), otherwise every refusal would reopen this screen at once.
 * PERMISSION_DENIED is stored when the request ends without an answer, so the caller asks again.
 */
public class PermissionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int requestCode = getIntent().getIntExtra(ConstantsUtil.REQUEST_PERMISSION, 0);
        String[] permissions = getPermissions(requestCode);
        if (permissions == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            finish();
            return;
        }
        if (savedInstanceState == null) {
            requestPermissions(permissions, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = false;
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                granted = true;
            }
        }
        int stored = grantResults.length > 0 ? ConstantsUtil.PERMISSION_GRANTED : ConstantsUtil.PERMISSION_DENIED;
        if (requestCode == ConstantsUtil.REQUEST_LOCATION_PERMISSION) {
            SharedPreferencesUtil.saveLocationPermissionResult(this, stored);
        } else if (requestCode == ConstantsUtil.REQUEST_CALL_PERMISSION) {
            SharedPreferencesUtil.saveCallPermissionResult(this, stored);
        }
        setResult(granted ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    private static String[] getPermissions(int requestCode) {
        if (requestCode == ConstantsUtil.REQUEST_LOCATION_PERMISSION) {
            return new String[] { Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION };
        } else if (requestCode == ConstantsUtil.REQUEST_CALL_PERMISSION) {
            return new String[] { Manifest.permission.CALL_PHONE };
        }
        return null;
    }
}
