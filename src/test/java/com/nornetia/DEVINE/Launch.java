/*
 * Robolectric helpers that bring the app up as a device would. install prepares the Application's
 * native library folder and mounted external storage. mainActivity builds MainActivity directly.
 * launch instead starts the launcher activity and grants each settings page it opens, until it
 * starts a named component, and builds that one. start is a runnable test that prints which
 * activity ends up running.
 */
package com.nornetia.DEVINE;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;

/**
 * Starts the app under Robolectric as Android would: `mvn -q test -Dtest=Launch`.
 * Tests use mainActivity() for a running MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    /** What Android's installer sets up before the app starts. */
    public static Application install() {
        Application app = RuntimeEnvironment.getApplication();
        // Code that loads from nativeLibraryDir looks in the first folder of the JVM's
        // java.library.path.
        app.getApplicationInfo().nativeLibraryDir = System.getProperty("java.library.path").split(":")[0];
        // The mounted state lets external-storage paths be used, as the patch and channel-list
        // tests need.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return app;
    }

    public static MainActivity mainActivity() {
        install();
        // setup runs create, start, post-create, resume and visible, so the returned activity is
        // resumed.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void start() throws Exception {
        // Sends the app's log output to the console for this run.
        ShadowLog.stream = System.out;
        Activity running = launch();
        System.out.println("Running activity: " + running.getClass().getName() + ", resumed: " + running.isResumed());
    }

    /** The launcher intent through the permission gate, as a user who grants each settings page. */
    public static Activity launch() throws Exception {
        Application app = install();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity gate = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        ShadowActivity.IntentForResult page;
        // An intent without a component is a settings action; the loop ends at the first started
        // intent that names a class.
        while ((page = shadowOf(gate).getNextStartedActivityForResult()).intent.getComponent() == null) {
            System.out.println("Settings page " + page.intent.getAction() + " opened: the user grants it");
            if (Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(page.intent.getAction())) {
                // Only the overlay action is told apart; every other action is granted as
                // permission to install packages.
                ShadowSettings.setCanDrawOverlays(true);
            } else {
                shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
            }
            // The result code is canceled, so the gate can only move on by checking the permission
            // it was just granted.
            shadowOf(gate).receiveResult(page.intent, Activity.RESULT_CANCELED, null);
        }
        Intent next = page.intent;
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    }
}
