/*
 * Runs PermissionActivity for a request code, then hands it an answer through
 * onRequestPermissionsResult. Each case checks the activity result and the answer that
 * SharedPreferencesUtil reads back.
 */
package com.melbenex.rsa.th;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.melbenex.rsa.th.utilities.ConstantsUtil;
import com.melbenex.rsa.th.utilities.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The stored answer the callers read: they open PermissionActivity only while it is not 100, so any
 * answer stores 100 (no asking again on every resume), a request ended without an answer stores
 * -100; call and location answers are kept apart.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {

    /**
     * Robolectric gives each test a fresh application, so the stored answers start unset and read
     * back as 0.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private int answer(int requestCode, int... results) {
        Intent ask = new Intent(app, PermissionActivity.class).putExtra(ConstantsUtil.REQUEST_PERMISSION, requestCode);
        PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        // Reuses the permissions the screen itself requested, so the result array lines up with
        // them.
        String[] asked = Shadows.shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        // Passing no results stands for a request that ended without an answer, which the platform
        // reports with empty arrays.
        screen.onRequestPermissionsResult(requestCode, results.length == 0 ? new String[0] : asked, results);
        return Shadows.shadowOf(screen).getResultCode();
    }

    @Test
    public void anyAnswerIsStoredAsAnsweredUnderItsOwnKey() {
        assertEquals(Activity.RESULT_OK, answer(ConstantsUtil.REQUEST_CALL_PERMISSION, PackageManager.PERMISSION_GRANTED));
        assertEquals(ConstantsUtil.PERMISSION_GRANTED, SharedPreferencesUtil.getCallPermissionResult(app));
        // The call answer above left the location key untouched.
        assertEquals(0, SharedPreferencesUtil.getLocationPermissionResult(app));

        assertEquals(Activity.RESULT_CANCELED, answer(ConstantsUtil.REQUEST_LOCATION_PERMISSION,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED));
        assertEquals(ConstantsUtil.PERMISSION_GRANTED, SharedPreferencesUtil.getLocationPermissionResult(app));

        // Asked again with no results, the stored call answer turns from answered to not answered.
        assertEquals(Activity.RESULT_CANCELED, answer(ConstantsUtil.REQUEST_CALL_PERMISSION));
        assertEquals(ConstantsUtil.PERMISSION_DENIED, SharedPreferencesUtil.getCallPermissionResult(app));
    }
}
