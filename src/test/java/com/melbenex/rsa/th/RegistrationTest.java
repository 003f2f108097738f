/*
 * Walks a first run from the launcher through the privacy statement, the profile form and the
 * vehicle form to Home. It then checks what was saved in the local database and sent to the local
 * server. The static helpers drive MainActivity by view id and idle the main looper after clicks,
 * so a check made right after a click sees the work it posted. Validation errors are read from the
 * crouton view laid over the content.
 */
package com.melbenex.rsa.th;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melbenex.rsa.th.db.DBController;
import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.fragment.HomeFragment;
import com.melbenex.rsa.th.fragment.RegisterVehicleFragment;
import com.melbenex.rsa.th.utilities.Utils;
import com.melbenex.rsa.th.vo.ProfileVO;
import com.melbenex.rsa.th.vo.VehicleVO;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.LocalServer;

/** First-run registration from the privacy statement to Home and the user guide. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    @Before
    public void server() {
        LocalServer.start();
        LocalServer.reset();
    }

    @After
    public void destroy() {
        new StartTest().destroyStarted();
    }

    static Fragment current(MainActivity main) {
        // The fragment now in the frameContent container, which is the step the form flow has
        // reached.
        return main.getSupportFragmentManager().findFragmentById(R.id.frameContent);
    }

    static void tap(MainActivity main, int id) {
        main.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Sets the text without moving focus; fields that are checked after being left use
     * typeThenLeave instead.
     */
    static void type(MainActivity main, int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    /** Taps the row of a list whose text view (id) shows text. */
    static void tapRow(MainActivity main, int listId, int textId, String text) {
        // Idled first so the list has laid out its rows; only rows currently present as children
        // are searched.
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) main.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text.equals(((TextView) row.findViewById(textId)).getText().toString())) {
                // The child index counts from the first visible row, so with row 3 at the top,
                // child 2 is adapter position 5.
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Thrown when no laid-out row shows the text, which also happens for a matching row
        // scrolled out of view.
        throw new AssertionError("no row " + text);
    }

    /** The text of the crouton shown at the top of the screen, or null. */
    static String crouton(MainActivity main) {
        ViewGroup content = (ViewGroup) main.findViewById(android.R.id.content);
        // The last child of the content frame is taken as the crouton. If it is not a TextView the
        // result is null, which fails an assertEquals against a message.
        View last = content.getChildAt(content.getChildCount() - 1);
        return last instanceof TextView ? ((TextView) last).getText().toString() : null;
    }

    static void waitUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Stops after 200 rounds of 50 ms but never fails; the caller checks the state afterwards.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Types into a field the way a user does: focus it, type, then tap the empty form beside it. */
    static void typeThenLeave(MainActivity main, int id, String text, int formId) {
        EditText field = (EditText) main.findViewById(id);
        field.requestFocus();
        field.setText(text);
        // Tapping the form after focusing the field ends the edit as a user would, and tap idles
        // the looper so the field shows its final text when it is checked.
        tap(main, formId);
    }

    @Test
    public void privacyProfileVehicleThenHomeAndUserGuide() throws Exception {
        final MainActivity main = StartTest.startFromLauncher();
        tap(main, R.id.button_accept);

        type(main, R.id.txtFirstName, "Somchai");
        type(main, R.id.txtLastName, "Jaidee");
        typeThenLeave(main, R.id.txtPhoneNumber, "0812345678", R.id.formLayout);
        // After the field is left, the ten digits show grouped 3-3-4, while the profile stores
        // them without dashes.
        assertEquals("081-234-5678", ((TextView) main.findViewById(R.id.txtPhoneNumber)).getText().toString());
        // Next with no email gives the required-email message; an address with no dot after the @
        // then gives the format message.
        tap(main, R.id.btnNext);
        assertEquals(main.getString(R.string.required_email), crouton(main));
        type(main, R.id.txtEmailAddress, "somchai@mail");
        tap(main, R.id.btnNext);
        assertEquals(main.getString(R.string.invalid_format_email), crouton(main));
        type(main, R.id.txtEmailAddress, "somchai@mail.co.th");
        // Nine digits, one short of the ten that pass, fail the phone check.
        typeThenLeave(main, R.id.txtPhoneNumber, "081234567", R.id.formLayout);
        tap(main, R.id.btnNext);
        assertEquals(main.getString(R.string.invalid_format_phone_number), crouton(main));
        typeThenLeave(main, R.id.txtPhoneNumber, "0812345678", R.id.formLayout);
        tap(main, R.id.btnNext);
        assertTrue(current(main) instanceof RegisterVehicleFragment);

        tap(main, R.id.txtProvince);
        type(main, R.id.txtProvinceFilter, "chiang");
        // The typed filter leaves two province rows.
        waitUntil(() -> ((ListView) main.findViewById(R.id.lvProvince)).getCount() == 2);
        tapRow(main, R.id.lvProvince, R.id.tvProvince, "Chiang Mai");
        assertEquals("Chiang Mai", ((TextView) main.findViewById(R.id.txtProvince)).getText().toString());
        // Waits until the model list fetched in the background is saved locally, before the model
        // picker is opened.
        waitUntil(() -> Utils.loadCarModelListFromLocal(main).contains("Everest"));
        tap(main, R.id.txtModel);
        tapRow(main, R.id.lvVehicleModel, R.id.tvModelName, "Everest"); // only the content server has it
        type(main, R.id.txtYearMake, "2019");
        type(main, R.id.txtColor, "White");
        type(main, R.id.txtLicensePlate, "1กข1234");
        typeThenLeave(main, R.id.txtVINNumber, "MNAUMFF50JW00001", R.id.layoutInputForm);
        tap(main, R.id.btnNext);
        // A 16-character VIN fails the format check.
        assertEquals(main.getString(R.string.invalid_format_vin), crouton(main));
        typeThenLeave(main, R.id.txtVINNumber, "mnaumff50jw000001", R.id.layoutInputForm);
        // Lowercase input is upper-cased and shown with a dash after the tenth character; the
        // saved chassis number has no dash.
        assertEquals("MNAUMFF50J-W000001", ((TextView) main.findViewById(R.id.txtVINNumber)).getText().toString());
        tap(main, R.id.btnNext);
        waitUntil(() -> current(main) instanceof HomeFragment);

        // Repeated as an assertion because waitUntil itself never fails.
        assertTrue(current(main) instanceof HomeFragment);
        // The user guide is started as the next activity once registration finishes.
        Intent guide = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(UserGuidelineActivity.class.getName(), guide.getComponent().getClassName());
        ProfileVO profile = new DBController().getProfile(main);
        assertEquals("0812345678", profile.getPhoneNumber());
        assertEquals("somchai@mail.co.th", profile.getEmail());
        VehicleVO vehicle = new DBController().getVehicleFirstRow(main);
        // The vehicle stores a different value for the province than the name that is shown and
        // sent to the server.
        assertEquals("50", vehicle.getProvince());
        assertEquals("Everest", vehicle.getModel());
        assertEquals("MNAUMFF50JW000001", vehicle.getChassisNumber());
        Map<String, String> sent = LocalServer.lastCustomerData();
        assertEquals("Valid", sent.get("CheckWithPVE"));
        assertEquals("Chiang Mai", sent.get("Province"));
        assertEquals("0812345678", sent.get("MobileNo"));
    }
}
