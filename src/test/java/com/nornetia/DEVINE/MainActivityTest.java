/*
 * Exercises MainActivity's device helpers under Robolectric. Each test first sets shadow system
 * state, such as a sticky battery broadcast, memory info, Wi-Fi, connectivity, settings or files,
 * then calls a helper and compares its answer. Other tests drive MainActivity and
 * PermissionActivity through lifecycle and permission callbacks and read what they logged under
 * the GHome and Unity tags. Every test starts with Launch.mainActivity or Launch.install.
 */
package com.nornetia.DEVINE;

import static android.Manifest.permission.*;
import static android.content.Context.*;
import static android.os.BatteryManager.*;
import static android.provider.Settings.System.SCREEN_BRIGHTNESS;
import static android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.net.*;
import android.net.wifi.*;
import android.os.*;
import android.provider.*;
import android.telephony.TelephonyManager;

import com.nornetia.DEVINE.dyapi.DYEntryActivity;
import com.nornetia.DEVINE.guopan.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.io.*;
import java.nio.file.*;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The application the launched activity runs in, so its shadow records the broadcasts sent
     * during a test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Keeps only the message text of each entry under the tag, in logging order, so assertions
     * compare plain strings.
     */
    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    /**
     * Replaces the sticky ACTION_BATTERY_CHANGED intent; the plugged extra is always 1 and no
     * scale extra is set.
     */
    private void battery(int status, int level) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(EXTRA_STATUS, status).putExtra(EXTRA_LEVEL, level).putExtra(EXTRA_PLUGGED, 1));
    }

    @Test
    public void battery() {
        Launch.mainActivity();
        battery(BATTERY_STATUS_CHARGING, 57);
        assertTrue(MainActivity.IsInCharging());
        // With no scale extra the level comes back as sent: 57 in, 57 out.
        assertEquals(57, MainActivity.GetBatteryLevel());
        battery(BATTERY_STATUS_FULL, 100);
        // Plugged is still 1, so IsInCharging follows the status alone: CHARGING gives true and
        // FULL gives false.
        assertFalse(MainActivity.IsInCharging());
    }

    @Test
    public void memoryKbAndSdCardBytes() {
        MainActivity a = Launch.mainActivity();
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // getUnusedMemory reports kilobytes: 2147483648 bytes / 1024 = 2097152.
        mi.availMem = 2147483648L;
        shadowOf((ActivityManager) a.getSystemService(ACTIVITY_SERVICE)).setMemoryInfo(mi);
        assertEquals(2097152, MainActivity.getUnusedMemory());
        // 1000 blocks, 300 free and 200 available; with the shadow's default 4096-byte block the
        // result is 200 * 4096 = 819200, so available blocks count, not free ones.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 300, 200);
        assertEquals(200L * 4096, a.GetSDCardAvailableSize());
        // Once storage is unmounted the size is 0, although the stats are still registered.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals(0, a.GetSDCardAvailableSize());
    }

    @Test
    public void wifiStrength() {
        MainActivity a = Launch.mainActivity();
        WifiInfo info = ShadowWifiInfo.newInstance();
        // With only the RSSI set and no BSSID, getWifiStrength gives 0; once a BSSID is present it
        // gives the RSSI itself, -55.
        shadowOf(info).setRssi(-55);
        shadowOf((WifiManager) a.getSystemService(WIFI_SERVICE)).setConnectionInfo(info);
        assertEquals(0, MainActivity.getWifiStrength());
        shadowOf(info).setBSSID("02:11:22:33:44:55");
        assertEquals(-55, MainActivity.getWifiStrength());
    }

    @Test
    public void networkTypeAndClassTable() {
        MainActivity a = Launch.mainActivity();
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) a.getSystemService(CONNECTIVITY_SERVICE));
        ShadowTelephonyManager tm = shadowOf((TelephonyManager) a.getSystemService(TELEPHONY_SERVICE));
        // Type 1 is TYPE_WIFI and gives "Wifi"; a null active network gives "no".
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 1, 0, true, true));
        assertEquals("Wifi", MainActivity.getCurrentNetworkType());
        cm.setActiveNetworkInfo(null);
        assertEquals("no", MainActivity.getCurrentNetworkType());
        // Type 0 is TYPE_MOBILE, so from here the answer follows the telephony network type set in
        // the loop.
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 0, 0, true, true));
        // One character per type code 0..20: 'u' expects "unknown" and a digit d expects "dG". For
        // example, code 13 reads '4' and expects "4G", while codes 0 and 16 to 20 expect
        // "unknown".
        String table = "u223233233323433uuuuu";
        for (int code = 0; code <= 20; code++) {
            tm.setNetworkType(code);
            char c = table.charAt(code);
            // The code is the failure message, so a mismatch names the type that broke.
            assertEquals("" + code, c == 'u' ? "unknown" : c + "G", MainActivity.getCurrentNetworkType());
        }
    }

    @Test
    public void androidIdAndImei() {
        MainActivity a = Launch.mainActivity();
        Settings.Secure.putString(a.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        shadowOf((TelephonyManager) a.getSystemService(TELEPHONY_SERVICE)).setDeviceId("864000000000001");
        assertEquals("a1b2c3", a.GetAndroidId());
        assertEquals("864000000000001", a.GetImei());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void x86AndScreenInch() throws IOException {
        MainActivity a = Launch.mainActivity();
        // The JVM runs on the host, so the expectation comes from the host's /proc/cpuinfo: the
        // first "Processor : value" line with one colon, or "" (which expects false). readAllLines
        // throws if the host has no such file.
        String cpu = Files.readAllLines(Paths.get("/proc/cpuinfo")).stream().filter(l -> l.matches("\\s*Processor\\s*:[^:]+")).findFirst().orElse("");
        assertEquals(cpu.toLowerCase().contains("x86"), MainActivity.isX86());
        // xhdpi at 360x640 dp is 720x1280 px at 320 dpi, so the diagonal is hypot(2.25, 4.0),
        // about 4.59 inches, within 0.01.
        assertEquals(Math.hypot(720 / 320.0, 1280 / 320.0), a.getScreenInch(), 0.01);
    }

    @Test
    public void screenDarkThenNormalRestores() throws Exception {
        MainActivity a = Launch.mainActivity();
        // Mode 1 is automatic brightness; dark must switch to manual at 16, and normal must
        // restore the saved mode 1 and level 200.
        Settings.System.putInt(a.getContentResolver(), SCREEN_BRIGHTNESS_MODE, 1);
        Settings.System.putInt(a.getContentResolver(), SCREEN_BRIGHTNESS, 200);
        a.ScreenBrightDark();
        assertScreen(a, 0, 16);
        a.ScreenBrightNormal();
        assertScreen(a, 1, 200);
    }

    /**
     * Checks both settings and the window's brightness, the 0..255 setting scaled to 0..1: 16/255
     * is about 0.063, 200/255 about 0.784.
     */
    private static void assertScreen(MainActivity a, int mode, int bright) throws Exception {
        assertEquals(mode, Settings.System.getInt(a.getContentResolver(), SCREEN_BRIGHTNESS_MODE));
        assertEquals(bright, Settings.System.getInt(a.getContentResolver(), SCREEN_BRIGHTNESS));
        assertEquals(bright / 255f, a.getWindow().getAttributes().screenBrightness, 1e-4);
    }

    @Test
    public void saveImageToGallery() throws Exception {
        MainActivity a = Launch.mainActivity();
        // Real files of known size, 4x3 PNG and 5x2 JPEG, so a rewrite that changed their
        // dimensions would show in the heights below.
        File png = new File(a.getExternalFilesDir(null), "shot.png");
        try (FileOutputStream o = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        File jpg = new File(a.getExternalFilesDir(null), "shot.jpg");
        try (FileOutputStream o = new FileOutputStream(jpg)) {
            Bitmap.createBitmap(5, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        MainActivity.SaveImage2PhotoAlbum(png.getPath());
        MainActivity.SaveImage2PhotoAlbum(jpg.getPath());
        // A null path must not throw.
        MainActivity.SaveImage2PhotoAlbum(null);
        // Default (legacy) graphics keeps no pixels, so the white fill is not checked.
        assertEquals(3, BitmapFactory.decodeFile(png.getPath()).getHeight());
        assertEquals(2, BitmapFactory.decodeFile(jpg.getPath()).getHeight());
        // No leftover file with "_wb" in its name may remain beside the images.
        assertFalse(List.of(png.getParentFile().list()).stream().anyMatch(n -> n.contains("_wb")));
        // Exactly three broadcasts may carry a media-store image URI.
        assertEquals(3, shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> ("" + i.getDataString()).startsWith("content://media/external/images/media/")).count());
    }

    @Test
    public void restartApp() {
        MainActivity a = Launch.mainActivity();
        long before = System.currentTimeMillis();
        a.RestartApp(10);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) a.getSystemService(ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        // For an argument of 10, the RTC alarm must fall at least 100 ms after the clock reading
        // taken before the call.
        assertTrue(alarm.getTriggerAtMs() >= before + 100);
        // The alarm's PendingIntent must open PermissionActivity, and the current activity must be
        // finishing.
        assertEquals(PermissionActivity.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid())); // only recorded
    }

    @Test
    public void lifecycleReachesGHome() {
        Launch.install();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        c.windowFocusChanged(true).newIntent(new Intent("x"));
        c.get().onActivityResult(7, -1, null);
        c.get().onRequestPermissionsResult(3, new String[0], new int[0]);
        c.get().onBackPressed();
        c.pause().stop().destroy();
        // Each callback, whether forced or from the controller, logs one GHome line in call order,
        // with " MainActivity" stripped before comparing; without the G46 channel no focus change
        // reaches the Unity tag.
        assertEquals(List.of("onCreate", "onStart", "onResume", "onWindowFocusChanged true", "onNewIntent Intent { act=x }", "onActivityResult 7 -1",
                "onRequestPermissionsResult 3", "onBackPressed", "onPause", "onStop", "onDestroy"),
                logs("GHome").stream().map(m -> m.replace(" MainActivity", "")).collect(Collectors.toList()));
        assertFalse(logs("Unity").stream().anyMatch(m -> m.startsWith("windowFocusChanged")));
    }

    @Test
    public void g46FocusPairOnResume() {
        Launch.install();
        // The channel goes into application metadata before the activity is built, and the built
        // activity reports it as platformId.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString("GHOME_CHANNEL", "G46");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("G46", a.platformId);
        // For G46, setup logs a focus gain followed by a loss under the Unity tag, in that order.
        assertEquals(List.of("windowFocusChanged(true)", "windowFocusChanged(false)"),
                logs("Unity").stream().filter(m -> m.startsWith("windowFocusChanged")).collect(Collectors.toList()));
    }

    @Test
    public void permissionResultGate() {
        Launch.install();
        PermissionActivity p = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        // Activities started during setup are drained by the loop below, so later checks see only
        // what the results start.
        ShadowActivity sp = shadowOf(p);
        while (sp.getNextStartedActivity() != null) ;
        String[] perms = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};
        // A result for request code 2, and a code-1 result with empty arrays, must start nothing
        // and show no dialog.
        p.onRequestPermissionsResult(2, perms, new int[] {-1, -1});
        p.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertNull(sp.getNextStartedActivity());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // One denial out of two gives a dialog naming only the denied permission in brackets.
        p.onRequestPermissionsResult(1, perms, new int[] {0, -1});
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("需要权限:[" + perms[1] + "]", shadowOf(d).getMessage().toString());
        // The positive button asks again for both permissions with code 1; idling the main looper
        // runs anything the click posted.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, sp.getLastRequestedPermission().requestCode);
        assertArrayEquals(perms, sp.getLastRequestedPermission().requestedPermissions);
        sp.getNextStartedActivity(); // the system's permission request

        // Once every permission is granted, MainActivity starts and PermissionActivity finishes.
        p.onRequestPermissionsResult(1, perms, new int[] {0, 0});
        assertEquals(MainActivity.class.getName(), sp.getNextStartedActivity().getComponent().getClassName());
        assertTrue(p.isFinishing());
    }

    @Test
    public void daoyuAnswerAndWxPayEntry() {
        Launch.install();
        Intent answer = new Intent().putExtra("resultCode", 0).putExtra("resultMsg", "ok").putExtra("data", "t=1");
        // The entry activity finishes during create and logs the response built from the three
        // extras.
        assertTrue(Robolectric.buildActivity(DYEntryActivity.class, answer).create().get().isFinishing());
        assertTrue(logs("GHome").contains("onDaoyuAuthCallback OpenApiResp{resultCode=0, resultMsg=ok, data=t=1}"));
        // The pay entry must resolve under the package name plus .wxapi.WXPayEntryActivity and
        // reach the resumed state.
        Intent pay = new Intent().setClassName(app, app.getPackageName() + ".wxapi.WXPayEntryActivity");
        assertNotNull(app.getPackageManager().resolveActivity(pay, 0));
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, pay).setup().get().isResumed());
    }
}
