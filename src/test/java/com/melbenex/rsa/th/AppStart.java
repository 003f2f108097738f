/*
 * Runs one launch sequence end to end and prints what it finds instead of asserting. It brings up
 * the local server, optionally seeds a registered device, and waits for push registration to yield
 * a device id. It then follows the intent SelectorActivity starts into MainActivity, lets the main
 * looper run, dumps the visible texts, and renders the decor view to a PNG. Failures show only as
 * exceptions, such as a null next intent or FileOutputStream failing when the target directory is
 * absent.
 */
package com.melbenex.rsa.th;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.melbenex.rsa.th.utilities.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * Starts the app as the launcher would, with Robolectric as the host: the local server and the
 * push-host stand-in, SelectorActivity with the launcher intent, then MainActivity. Prints the
 * screen's visible texts and saves target/app-start.png. With -Dstart.registered=true the device
 * already holds a registered profile and vehicle. Run with the README's start command;
 * left out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        stubs.server.LocalServer.start();
        if (Boolean.getBoolean("start.registered")) {
            // A device on which the first-run registration was already done.
            StartTest.registerProfileAndVehicle(RuntimeEnvironment.getApplication());
        }
        // Creating the service starts token handling. The loop then polls up to 20 times at 100 ms
        // (about two seconds), idling the main looper each round so posted work can store the
        // device id. If no id arrives, it goes on with an empty one.
        Robolectric.buildService(FCMMessagingService.class).create().get();
        for (int i = 0; i < 20 && SharedPreferencesUtil.getGuid(RuntimeEnvironment.getApplication()).isEmpty(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        System.out.println("Push token " + SharedPreferencesUtil.getRegistrationId(RuntimeEnvironment.getApplication())
                + " registered; device id from the gateway: " + SharedPreferencesUtil.getGuid(RuntimeEnvironment.getApplication()));

        Intent launcher = new Intent(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        launcher.setClassName(RuntimeEnvironment.getApplication(), SelectorActivity.class.getName());
        SelectorActivity selector = Robolectric.buildActivity(SelectorActivity.class, launcher).setup().get();
        // The intent SelectorActivity started is passed unchanged to MainActivity, so its
        // component and extras match the real hand-off. If SelectorActivity started nothing, next
        // is null and the print throws.
        Intent next = Shadows.shadowOf(selector).getNextStartedActivity();
        System.out.println("SelectorActivity started " + next.getComponent().getClassName());

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup().visible();
        // A fixed two seconds of looper idling with no exit condition, so delayed posts and loads
        // can settle before the capture.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        View root = main.get().getWindow().getDecorView();
        System.out.println("Visible texts:");
        printTexts(root);

        // The bitmap takes the decor view's laid-out size, so visible() must have run first; a
        // zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/app-start.png");
    }

    /**
     * Walks the tree depth first. It skips any view that is not VISIBLE along with its whole
     * subtree, and prints every non-empty TextView, which includes buttons and edit texts because
     * they extend TextView.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
