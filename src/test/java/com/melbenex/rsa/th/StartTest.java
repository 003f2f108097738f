/*
 * Starts the app the way the launcher does and checks where the user lands. startFromLauncher
 * builds SelectorActivity from a MAIN/LAUNCHER intent, takes the intent it started, checks that it
 * targets MainActivity and builds MainActivity from it; each MainActivity controller it builds is
 * recorded in a static list that destroyStarted tears down after each test, including when called
 * from other test classes. registerProfileAndVehicle writes one profile, one vehicle and both
 * registered flags, which is enough to land on the home screen; without it the privacy statement
 * comes first.
 */
package com.melbenex.rsa.th;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.melbenex.rsa.th.db.DBController;
import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.fragment.HomeFragment;
import com.melbenex.rsa.th.fragment.PrivacyFragment;
import com.melbenex.rsa.th.utilities.SharedPreferencesUtil;
import com.melbenex.rsa.th.vo.ProfileVO;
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

/** The launcher intent leads through SelectorActivity to MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Static so that test classes calling startFromLauncher share one list and can clear it
     * through any StartTest instance.
     */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    /** Destroys what a test started, as the system would, so no MainActivity stays "in the stack". */
    @After
    public void destroyStarted() {
        for (ActivityController<?> controller : started) {
            // Pause, stop, destroy walks back down from the resumed state that setup() leaves.
            controller.pause().stop().destroy();
        }
        // Emptying the list keeps a later test from destroying the same controllers again.
        started.clear();
    }

    static MainActivity startFromLauncher() {
        Intent launcher = new Intent(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() creates, starts and resumes the selector; the activity it starts meanwhile is
        // only recorded by the shadow, not launched.
        SelectorActivity selector = Robolectric.buildActivity(SelectorActivity.class, launcher).setup().get();
        Intent next = Shadows.shadowOf(selector).getNextStartedActivity();
        // If the selector started nothing, next is null and this throws NullPointerException
        // instead of failing the assert.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        started.add(main);
        // Runs work posted during MainActivity's startup, such as fragment commits, so callers see
        // the settled screen.
        ShadowLooper.idleMainLooper();
        return main.get();
    }

    static void registerProfileAndVehicle(Context context) throws Exception {
        ProfileVO profile = new ProfileVO();
        profile.setFirstname("Somchai");
        profile.setLastname("Jaidee");
        DBController.SaveProfile(context, profile);
        VehicleVO vehicle = new VehicleVO();
        vehicle.setLicensePlate("1กข 1234");
        vehicle.setProvince("10");
        vehicle.setChassisNumber("ABCDEFGHJKL123456");
        DBController.SaveVehicle(context, vehicle);
        SharedPreferencesUtil.setIsRegisteredProfile(context, true);
        SharedPreferencesUtil.setIsRegisteredVehicle(context, true);
    }

    private static Fragment current(MainActivity main) {
        // Whichever fragment fills the main content frame is the screen the user sees.
        return main.getSupportFragmentManager().findFragmentById(R.id.frameContent);
    }

    @Test
    public void registeredUserLandsOnHomeWithActionBarAndBottomMenu() throws Exception {
        registerProfileAndVehicle(RuntimeEnvironment.getApplication());
        MainActivity main = startFromLauncher();

        assertTrue(current(main) instanceof HomeFragment);
        // The title lives in the action bar's custom view, not in the standard title.
        TextView title = (TextView) main.getSupportActionBar().getCustomView().findViewById(R.id.absTitle);
        assertEquals(main.getString(R.string.abs_home), title.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottomMenu).getVisibility());
    }

    @Test
    public void firstStartShowsThePrivacyStatement() {
        MainActivity main = startFromLauncher();

        assertTrue(current(main) instanceof PrivacyFragment);
        assertEquals(View.GONE, main.findViewById(R.id.bottomMenu).getVisibility());
    }
}
