/*
 * Drives the settings area of one MainActivity against the local stub server, step by step:
 * profile edit, vehicle edit, vehicle add, vehicle delete, switch to Thai, privacy statement, help
 * list. Where a step saves data, it is checked in up to three places: the SQLite rows through
 * DBController, the customer data the stub server last received, and the list or fragment on
 * screen. The steps share the activity and its stored state, so order matters: the added vehicle
 * is the one deleted, and after the language switch rows must be found by their Thai labels.
 */
package com.melbenex.rsa.th;

import static com.melbenex.rsa.th.RegistrationTest.current;
import static com.melbenex.rsa.th.RegistrationTest.tap;
import static com.melbenex.rsa.th.RegistrationTest.tapRow;
import static com.melbenex.rsa.th.RegistrationTest.type;
import static com.melbenex.rsa.th.RegistrationTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.melbenex.rsa.th.db.DBController;
import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.fragment.HelpListFragment;
import com.melbenex.rsa.th.fragment.SettingsListFragment;
import com.melbenex.rsa.th.fragment.VehicleListFragment;
import com.melbenex.rsa.th.utilities.Utils;
import com.melbenex.rsa.th.vo.VehicleVO;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.server.LocalServer;

/** Settings: profile, vehicles (edit, add, delete), language, privacy statement, help. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Runs before each test so the stub server is up before the app first calls out during launch.
     */
    @Before
    public void server() {
        LocalServer.start();
        LocalServer.reset();
    }

    @After
    public void destroy() {
        // StartTest keeps its started controllers in a static list, so a fresh instance here still
        // destroys the activity this test launched and empties the list.
        new StartTest().destroyStarted();
    }

    /**
     * Throws NullPointerException if the id is not in the current layout, or ClassCastException if
     * it is not a TextView.
     */
    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void profileVehiclesLanguageAndPrivacy() throws Exception {
        // The later assertion of two vehicles after a single add relies on this leaving exactly
        // one vehicle row, the one listed as "Fah Hybrid".
        HandOverTest.registerWithVehicle(RuntimeEnvironment.getApplication());
        final MainActivity main = StartTest.startFromLauncher();
        tap(main, R.id.btnMenuSettings);

        // Profile edit
        tapRow(main, R.id.lvSetting, R.id.tvSetting, "Profile");
        type(main, R.id.txtPhoneNumber, "0899999999");
        type(main, R.id.txtEmailAddress, "somchai@mail.co.th");
        tap(main, R.id.btnSave);
        // The save goes through the server, so the test waits for the return to the settings list
        // before reading the database.
        waitUntil(() -> current(main) instanceof SettingsListFragment);
        assertEquals("0899999999", new DBController().getProfile(main).getPhoneNumber());
        // The phone number is checked both as stored locally and as sent to the server under the
        // key MobileNo.
        assertEquals("0899999999", LocalServer.lastCustomerData().get("MobileNo"));

        // Vehicle edit
        tapRow(main, R.id.lvSetting, R.id.tvSetting, "Vehicles");
        tapRow(main, R.id.lvVehicle, R.id.tvModelName, "Fah Hybrid");
        type(main, R.id.txtColor, "Red");
        tap(main, R.id.btnSave);
        waitUntil(() -> current(main) instanceof VehicleListFragment);
        // getVehicleFirstRow is the edited vehicle because only one vehicle row exists at this
        // point.
        assertEquals("Red", new DBController().getVehicleFirstRow(main).getColor());

        // Vehicle add
        tap(main, R.id.layoutAddVehicle);
        tap(main, R.id.txtProvince);
        type(main, R.id.txtProvinceFilter, "phuket");
        // Waiting until the filter leaves exactly one row keeps tapRow from searching the
        // unfiltered list.
        waitUntil(() -> ((ListView) main.findViewById(R.id.lvProvince)).getCount() == 1);
        tapRow(main, R.id.lvProvince, R.id.tvProvince, "Phuket");
        // The model picker is opened only after "Focus" is in the locally stored model list, or it
        // might not appear as a row.
        waitUntil(() -> Utils.loadCarModelListFromLocal(main).contains("Focus"));
        tap(main, R.id.txtModel);
        tapRow(main, R.id.lvVehicleModel, R.id.tvModelName, "Focus");
        type(main, R.id.txtYearMake, "2021");
        type(main, R.id.txtVINNumber, "MNAUMFF50JW000002");
        type(main, R.id.txtColor, "Blue");
        type(main, R.id.txtLicensePlate, "2กค5678");
        tap(main, R.id.btnSave);
        waitUntil(() -> current(main) instanceof VehicleListFragment);
        List<VehicleVO> vehicles = new DBController().GetAllVehicles(main);
        assertEquals(2, vehicles.size());
        // The province is stored as a code, not a name: choosing "Phuket" saves "83"; index 1 is
        // the vehicle just added.
        assertEquals("83", vehicles.get(1).getProvince());
        assertEquals("Valid", LocalServer.lastCustomerData().get("CheckWithPVE"));
        assertEquals(2, ((ListView) main.findViewById(R.id.lvVehicle)).getCount());

        // Vehicle delete by long press (the list's long-click listener, as a held touch calls it)
        ListView list = (ListView) main.findViewById(R.id.lvVehicle);
        // Position 1 and id 1 select the added vehicle; the listener answers with a confirmation
        // dialog rather than deleting at once.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running posted work lets the delete, the list refresh and the toast all happen before
        // the asserts.
        ShadowLooper.idleMainLooper();
        assertEquals(1, new DBController().GetAllVehicles(main).size());
        assertEquals(1, list.getCount());
        assertEquals(main.getString(R.string.vehicle_deleted), ShadowToast.getTextOfLatestToast());
        // Back leaves the vehicle list for the settings list so the Language row can be tapped;
        // idling completes the fragment pop.
        main.onBackPressed();
        ShadowLooper.idleMainLooper();

        // Language
        tapRow(main, R.id.lvSetting, R.id.tvSetting, "Language");
        tapRow(main, R.id.lvLanguage, R.id.tvLanguage, "Thai");
        assertTrue(current(main) instanceof SettingsListFragment);
        // The title now reads in Thai, so later rows are looked up by their Thai labels.
        assertEquals("ตั้งค่า", text(main, R.id.absTitle));

        // Privacy statement, now in Thai
        tapRow(main, R.id.lvSetting, R.id.tvSetting, "นโยบายความเป็นส่วนตัว");
        assertEquals("ปิด", text(main, R.id.button_accept));
        WebView page = (WebView) main.findViewById(R.id.privacy_web_view);
        // Both the button text and the loaded asset page follow the chosen language.
        assertEquals("file:///android_asset/privacy_th/privacy_th.html", Shadows.shadowOf(page).getLastLoadedUrl());
        tap(main, R.id.button_accept);
        assertTrue(current(main) instanceof SettingsListFragment);

        // Help list
        tapRow(main, R.id.lvSetting, R.id.tvSetting, "ช่วยเหลือ");
        assertTrue(current(main) instanceof HelpListFragment);
        assertEquals(1, ((ListView) main.findViewById(R.id.lvHelp)).getCount());
    }
}
