/*
 * Tests the hand-over in which a partner app starts SelectorActivity with the extras licensePlate,
 * vin, deliveryDate, carModel and bodyColor. handOver returns the intent the selector starts next.
 * Without a saved vehicle, that intent opens a prefilled VehicleDetailActivity. With one, it opens
 * MainActivity carrying a "hondalink" bundle, and MainActivity then shows the vehicle list whether
 * it starts fresh or receives the intent while already open. The last test checks how the plate
 * suffix becomes a province, the delivery date a year, and the colour code a colour name.
 * Controllers are added to started and shut down after each test.
 */
package com.melbenex.rsa.th;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.melbenex.rsa.th.db.DBController;
import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.fragment.HomeFragment;
import com.melbenex.rsa.th.fragment.ProblemListFragment;
import com.melbenex.rsa.th.fragment.VehicleListFragment;
import com.melbenex.rsa.th.vo.VehicleVO;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** A partner app hands a vehicle over to SelectorActivity. */
@RunWith(RobolectricTestRunner.class)
public class HandOverTest {

    /**
     * The third test sends its new intent through started.get(0), so the first controller
     * AssistanceRequestTest.launch adds must be MainActivity's.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void destroyStarted() {
        for (ActivityController<?> controller : started) {
            // Each controller goes through pause, stop and destroy in lifecycle order.
            controller.pause().stop().destroy();
        }
    }

    /** Starts SelectorActivity as the partner app does and returns the intent it starts next. */
    private static Intent handOver(String plate, String deliveryDate, String colour) {
        // The extra keys match the ones a partner app sends; only the plate, date and colour
        // change between calls.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.putExtra("licensePlate", plate);
        intent.putExtra("vin", "MNAUMFF50JW000001");
        intent.putExtra("deliveryDate", deliveryDate);
        intent.putExtra("carModel", "Fah Hybrid");
        intent.putExtra("bodyColor", colour);
        SelectorActivity selector = Robolectric.buildActivity(SelectorActivity.class, intent).setup().get();
        // Only the next started intent is returned; the tests then build that activity themselves
        // or read its bundle.
        return Shadows.shadowOf(selector).getNextStartedActivity();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A registered profile and one complete vehicle (Fah Hybrid 1กข1234, Bangkok). */
    static void registerWithVehicle(Context context) throws Exception {
        StartTest.registerProfileAndVehicle(context);
        // registerProfileAndVehicle has already stored a vehicle, so the first row is edited in
        // place and saved back.
        VehicleVO vehicle = new DBController().getVehicleFirstRow(context);
        vehicle.setBrand(context.getString(R.string.honda));
        vehicle.setModel("Fah Hybrid");
        vehicle.setYear("2019");
        vehicle.setColor("White");
        DBController.SaveVehicle(context, vehicle);
    }

    @Test
    public void withoutVehicleTheVehicleFormOpensFilledIn() throws Exception {
        // The plate carries a province suffix and the colour comes in lower case; the form below
        // shows "1กข1234", Bangkok, the year 2019 from "2019-05-20", and White.
        Intent next = handOver("1กข1234กท", "2019-05-20", "wh");

        assertEquals(VehicleDetailActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<VehicleDetailActivity> form = Robolectric.buildActivity(VehicleDetailActivity.class, next).setup();
        started.add(form);
        VehicleDetailActivity activity = form.get();
        assertEquals("1กข1234", text(activity, R.id.txtLicensePlate));
        assertEquals("Bangkok", text(activity, R.id.txtProvince));
        assertEquals("2019", text(activity, R.id.txtYearMake));
        assertEquals("Fah Hybrid", text(activity, R.id.txtModel));
        assertEquals("White", text(activity, R.id.txtColor));

        // A 16-character VIN, shown with its dash once the field is left, is refused.
        EditText vin = (EditText) activity.findViewById(R.id.txtVINNumber);
        vin.requestFocus();
        vin.setText("MNAUMFF50JW00001");
        activity.findViewById(R.id.layoutInputForm).performClick();
        // The dash goes after the tenth character: "MNAUMFF50J" and "W00001".
        assertEquals("MNAUMFF50J-W00001", vin.getText().toString());
        activity.findViewById(R.id.btnNext).performClick();
        // The refused 16-character VIN leaves nothing saved, so no first row exists.
        assertNull(new DBController().getVehicleFirstRow(activity));
        vin.requestFocus();
        // The valid VIN has 17 characters.
        vin.setText("MNAUMFF50JW000001");
        activity.findViewById(R.id.btnNext).performClick();
        // The province is stored as the code "10", not the name shown in the form.
        assertEquals("10", new DBController().getVehicleFirstRow(activity).getProvince());
        // Started in this order: MainActivity, then the user guide on top (read back last first).
        assertEquals(UserGuidelineActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Read second because the shadow returns the activities in the reverse of their start
        // order.
        assertEquals(MainActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withVehicleHomeStartsTheRequestOnce() throws Exception {
        registerWithVehicle(RuntimeEnvironment.getApplication());
        Intent next = handOver("1กข1234กท", "2019-05-20", "WH");

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Only the plate without its suffix is passed on.
        assertEquals("1กข1234", next.getBundleExtra("hondalink").getString("licenseplate"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        started.add(controller);
        MainActivity main = controller.get();
        // Runs the fragment work posted during startup before the current fragment is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(RegistrationTest.current(main) instanceof VehicleListFragment);
        assertEquals(main.getString(R.string.abs_select_vehicle), text(main, R.id.absTitle));

        // Back from the vehicle list goes to home.
        main.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(RegistrationTest.current(main) instanceof HomeFragment);
    }

    @Test
    public void handOverWithScreensOpenAboveHomeEndsOnTheVehicleList() throws Exception {
        registerWithVehicle(RuntimeEnvironment.getApplication());
        // Launched through another test's helper with the same started list, so the controller is
        // shut down with the others.
        MainActivity main = AssistanceRequestTest.launch(started);
        main.findViewById(R.id.btnRoadsideAss).performClick(); // one vehicle: the problem list
        ShadowLooper.idleMainLooper();
        assertTrue(RegistrationTest.current(main) instanceof ProblemListFragment);

        // A different suffix gives province code "30".
        Intent next = handOver("7ขค3344นม", "2019-05-20", "WH");
        assertEquals("30", next.getBundleExtra("hondalink").getString("province_code"));
        // The intent goes to the activity that is already running, as when the partner app brings
        // it to the front.
        started.get(0).newIntent(next);
        ShadowLooper.idleMainLooper();
        assertTrue(RegistrationTest.current(main) instanceof VehicleListFragment);
        assertEquals(main.getString(R.string.abs_select_vehicle), text(main, R.id.absTitle));
        // The add button uses the hand-over text, not the plain add text.
        assertEquals(main.getString(R.string.text_btn_add_new_vehicle_from_hondalink), text(main, R.id.txtAddVehicle));
        main.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(RegistrationTest.current(main) instanceof HomeFragment);
    }

    @Test
    public void plateProvinceAndColourAreDecoded() {
        // "กข 12ชม": the last two characters give code "50", Chiang Mai, and "pw" gives Pearl
        // White.
        Bundle known = handOver("กข 12ชม", "2019-05-20", "pw").getBundleExtra("hondalink");
        assertEquals("กข 12", known.getString("licenseplate"));
        assertEquals("50", known.getString("province_code"));
        assertEquals("Chiang Mai", known.getString("province_name"));
        assertEquals("Pearl White", known.getString("color"));

        // A three-character suffix is still read as code "10"; a date of only "2019" still gives
        // the year, and an unknown colour code gives null.
        Bundle longBangkok = handOver("1กข1234กทม", "2019", "XX").getBundleExtra("hondalink");
        assertEquals("10", longBangkok.getString("province_code"));
        assertEquals("2019", longBangkok.getString("year"));
        assertNull(longBangkok.getString("color"));

        // An unknown suffix is still cut off the plate but gives no code and an empty name; a
        // three-character date gives no year.
        Bundle unknown = handOver("9ขข99ZZ", "201", "BK").getBundleExtra("hondalink");
        assertEquals("9ขข99", unknown.getString("licenseplate"));
        assertNull(unknown.getString("province_code"));
        assertEquals("", unknown.getString("province_name"));
        assertNull(unknown.getString("year"));
    }
}
