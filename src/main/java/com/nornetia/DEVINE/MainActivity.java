/*
 * Hosts the game as an Android activity and offers static and instance helpers that read device
 * state: battery, free memory, Wi-Fi signal, network generation, CPU kind, screen size, storage
 * and identifiers. The static helpers all reach the system through s_mainActivity, which onCreate
 * assigns only after super.onCreate, so onCreate must have run before any of them is called.
 * Screen dimming works as a pair: ScreenBrightDark records the current brightness mode and level
 * into fields and then forces a low manual level, and ScreenBrightNormal writes those recorded
 * values back. onCreate loads native libraries and sets patch paths before the base activity
 * starts, and lifecycle and result callbacks are passed to the GHome and GShare classes after the
 * base handler runs.
 */
package com.nornetia.DEVINE;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.ralbelio.gshare.GShareUnityAdapter;
import com.ralbelio.il2cpphotupdate.GIL2CppHotUpdateInterface;
import com.ralbelio.soupdate.GUpdateSoInterface;
import com.ghome.sdk.GHome;
import com.onevcat.uniwebview.AndroidPlugin;
import com.nornetia.deviceinfoquery.DataCollection;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class MainActivity extends AndroidPlugin {
    /**
     * Assigned in onCreate and read by every static helper, so those helpers depend on onCreate
     * having run first.
     */
    public static MainActivity s_mainActivity;

    int m_iWidth = 1280;
    int m_iHeight = 720;

    /**
     * Buckets returned by getNetworkClassByType; the Wi-Fi and unavailable buckets share their
     * values with the pseudo network types below.
     */
    static private final int NETWORK_CLASS_WIFI = -101;
    static private final int NETWORK_CLASS_UNAVAILABLE = -1;
    static private final int NETWORK_CLASS_UNKNOWN = 0;
    static private final int NETWORK_CLASS_2_G = 1;
    static private final int NETWORK_CLASS_3_G = 2;
    static private final int NETWORK_CLASS_4_G = 3;
    /**
     * These match the TelephonyManager network type codes, so the result of getNetworkType can be
     * switched on directly. Codes above 15 reach the default case and count as unknown.
     */
    public static final int NETWORK_TYPE_UNKNOWN = 0;
    public static final int NETWORK_TYPE_GPRS = 1;
    public static final int NETWORK_TYPE_EDGE = 2;
    public static final int NETWORK_TYPE_UMTS = 3;
    public static final int NETWORK_TYPE_CDMA = 4;
    public static final int NETWORK_TYPE_EVDO_0 = 5;
    public static final int NETWORK_TYPE_EVDO_A = 6;
    public static final int NETWORK_TYPE_1xRTT = 7;
    public static final int NETWORK_TYPE_HSDPA = 8;
    public static final int NETWORK_TYPE_HSUPA = 9;
    public static final int NETWORK_TYPE_HSPA = 10;
    public static final int NETWORK_TYPE_IDEN = 11;
    public static final int NETWORK_TYPE_EVDO_B = 12;
    public static final int NETWORK_TYPE_LTE = 13;
    public static final int NETWORK_TYPE_EHRPD = 14;
    public static final int NETWORK_TYPE_HSPAP = 15;
    /**
     * Negative, so neither can collide with a TelephonyManager type code.
     */
    private static final int NETWORK_TYPE_WIFI = -101;   /** Pseudo network type: Wi-Fi */
    private static final int NETWORK_TYPE_UNAVAILABLE = -1;      /** Pseudo network type: Unavailable */

    /**
     * Replaced in onCreate by the GHome channel code; onResume compares it with G46.
     */
    String platformId = "A1";

    public static Context s_context;

    /**
     * Reads the sticky ACTION_BATTERY_CHANGED broadcast: registering a null receiver returns the
     * last such Intent without subscribing, so nothing needs unregistering. A missing status extra
     * defaults to 0 and reads as not charging, and a full battery on power reports
     * BATTERY_STATUS_FULL, which also gives false.
     */
    public static boolean IsInCharging() {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = s_mainActivity.getApplicationContext().registerReceiver(null, ifilter);
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
        return status == BatteryManager.BATTERY_STATUS_CHARGING;
    }

    /**
     * Uses the same sticky-broadcast read as IsInCharging and returns the raw EXTRA_LEVEL without
     * dividing by EXTRA_SCALE. The value is therefore a percentage only where the scale is 100,
     * and it is 0 when the extra is missing.
     */
    public static int GetBatteryLevel(){
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = s_mainActivity.getApplicationContext().registerReceiver(null, ifilter);
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        return level;
    }

    public static long getUnusedMemory(){
        ActivityManager activityManager =(ActivityManager) s_mainActivity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo=new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // availMem is in bytes, so the result is in KiB; for example, 2147483648 bytes free
        // returns 2097152.
        return memoryInfo.availMem/1024;
    }

    public static int getWifiStrength(){
        WifiManager wifiManager = (WifiManager) s_mainActivity.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        String bssid = info.getBSSID();
        // A null BSSID means no access point is associated, and 0 is returned then. A connected
        // reading is the RSSI in dBm, which is normally negative, so 0 sets apart the
        // no-connection case.
        if(bssid != null){
            return info.getRssi();
        }
        else{
            return 0;
        }
    }

    /**
     * Folds a raw type code into a generation bucket. For example, LTE (13) gives the 4G class,
     * HSPA (10) gives 3G, and any unlisted code gives unknown.
     */
    private static int getNetworkClassByType(int networkType) {
        switch (networkType) {
            case NETWORK_TYPE_UNAVAILABLE:
                return NETWORK_CLASS_UNAVAILABLE;
            case NETWORK_TYPE_WIFI:
                return NETWORK_CLASS_WIFI;
            case NETWORK_TYPE_GPRS:
            case NETWORK_TYPE_EDGE:
            case NETWORK_TYPE_CDMA:
            case NETWORK_TYPE_1xRTT:
            case NETWORK_TYPE_IDEN:
                return NETWORK_CLASS_2_G;
            case NETWORK_TYPE_UMTS:
            case NETWORK_TYPE_EVDO_0:
            case NETWORK_TYPE_EVDO_A:
            case NETWORK_TYPE_HSDPA:
            case NETWORK_TYPE_HSUPA:
            case NETWORK_TYPE_HSPA:
            case NETWORK_TYPE_EVDO_B:
            case NETWORK_TYPE_EHRPD:
            case NETWORK_TYPE_HSPAP:
                return NETWORK_CLASS_3_G;
            case NETWORK_TYPE_LTE:
                return NETWORK_CLASS_4_G;
            default:
                return NETWORK_CLASS_UNKNOWN;
        }
    }

    private static int getNetworkClass() {
        // Stays 0 (unknown) if the lookup throws, or if the active network is neither Wi-Fi nor
        // mobile, such as Ethernet.
        int activeNetwork = 0;
        try {
            ConnectivityManager cm = (ConnectivityManager) s_mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
            // The network must be both available and connected; a network that is still connecting
            // counts as unavailable.
            if (activeNetworkInfo != null && activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnected()) {
                if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    activeNetwork = NETWORK_TYPE_WIFI;
                } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    TelephonyManager tm = (TelephonyManager) s_mainActivity.getSystemService(Context.TELEPHONY_SERVICE);
                    // The TelephonyManager code goes to getNetworkClassByType unchanged, because
                    // the constants above mirror it.
                    activeNetwork = tm.getNetworkType();
                }
            } else {
                activeNetwork = NETWORK_TYPE_UNAVAILABLE;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getNetworkClassByType(activeNetwork);
    }

    public static String getCurrentNetworkType() {
        int network = getNetworkClass();
        String networkType = "unknown";
        // Maps the bucket to the text the caller receives: 2G, 3G, 4G, Wifi, "no" for no
        // connection, or unknown.
        switch (network) {
            case NETWORK_CLASS_2_G:
                networkType = "2G";
                break;
            case NETWORK_CLASS_3_G:
                networkType = "3G";
                break;
            case NETWORK_CLASS_4_G:
                networkType = "4G";
                break;
            case NETWORK_CLASS_WIFI:
                networkType = "Wifi";
                break;
            case NETWORK_CLASS_UNAVAILABLE:
                networkType = "no";
                break;
            case NETWORK_CLASS_UNKNOWN:
                networkType = "unknown";
                break;
        }
        return networkType;
    }

    /**
     * Scans /proc/cpuinfo for the first line whose key is exactly Processor and reports whether
     * its value contains x86, ignoring case; parsing stops at that line. Lines that do not split
     * into exactly two parts on ':' are skipped. Returns false when the file cannot be read or has
     * no Processor line.
     */
    public static boolean isX86(){
        boolean bHasX86 = false;
        try {
            InputStream fis = new FileInputStream("/proc/cpuinfo");
            InputStreamReader reader = new InputStreamReader(fis);
            BufferedReader bufferedReader = new BufferedReader(reader);
            try {
                String line = null;
                while( (line = bufferedReader.readLine()) != null) {
                    Log.d("Unity", "line: " + line);
                    String lines[] = line.split(":");
                    if(lines.length != 2){
                        continue;
                    }

                    String attrName = (lines[0]).trim();
                    String attrValue = (lines[1]).trim().toLowerCase();
                    if(attrName.compareTo("Processor") == 0){
                        if(attrValue.indexOf("x86") >= 0){
                            bHasX86 = true;
                        }
                        break;
                    }
                }
            } finally {
                bufferedReader.close();
                reader.close();
                fis.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bHasX86;
    }

    /**
     * The mode and brightness fields hold the values that ScreenBrightNormal restores; their
     * defaults (manual mode 0, level 128) apply if nothing was recorded. m_iScreenDark is the
     * dimmed level on the 0–255 scale.
     */
    int m_iScreenMode = 0;
    int m_iScreenBrightness = 128;
    int m_iScreenDark = 16;

    private void RecordScreenBrightness(){
        try{
            int bright = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            // Levels at or below the dark level are not recorded, so a second ScreenBrightDark
            // call does not overwrite the saved level with the dimmed one.
            if( bright > m_iScreenDark ){
                m_iScreenBrightness = bright;
            }
        }
        catch (Exception localException) {
        }
    }

    private void RecordScreenMode(){
        try
        {
            int mode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
            // Manual mode at the dark level is what ScreenBrightDark leaves, so a second call keeps
            // the mode that the first one saved.
            if( mode != Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL || Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) > m_iScreenDark ){
                m_iScreenMode = mode;
            }
        } catch (Exception localException) {
        }
    }

    private void SetScreenMode(int iMode) {
        try
        {
            // Writing system settings needs the write-settings permission. When it is denied, the
            // exception is printed and the mode stays as it was.
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, iMode);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void SaveScreenBrightness(int iBright){
        try
        {
            // Changes the system-wide brightness for every app, unlike SetScreenBrightness, which
            // only overrides this window.
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, iBright);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void SetScreenBrightness(int iBright) {
        try {
            Window localWindow = getWindow();
            WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
            // Window brightness is a fraction from 0 to 1, so the 0–255 level is divided by 255;
            // for example, 16 gives about 0.063 and 128 about 0.502.
            localLayoutParams.screenBrightness = iBright / 255.0F;
            localWindow.setAttributes(localLayoutParams);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void ScreenBrightDark()
    { // 变更窗口亮度
        // The mode and level are recorded before manual mode is forced, because recording
        // afterwards would capture the forced values.
        RecordScreenMode();
        Log.d("Unity", "RecordScreenMode" + m_iScreenMode);

        RecordScreenBrightness();
        Log.d("Unity", "RecordScreenBrightness" + m_iScreenBrightness);

        SetScreenMode(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Log.d("Unity", "SetScreenMode");

        SaveScreenBrightness(m_iScreenDark);
        Log.d("Unity", "SaveScreenBrightness");

        SetScreenBrightness(m_iScreenDark);
        Log.d("Unity", "SetScreenBrightness");
    }

    public void ScreenBrightNormal()
    { // 变更窗口亮度
        // Writes back whatever the last ScreenBrightDark recorded, or the field defaults if it
        // never ran. The window override is set to the restored level rather than cleared.
        SetScreenMode(m_iScreenMode);
        Log.d("Unity", "SetScreenMode");

        SaveScreenBrightness(m_iScreenBrightness);
        Log.d("Unity", "SaveScreenBrightness");

        SetScreenBrightness(m_iScreenBrightness);
        Log.d("Unity", "SetScreenBrightness");
    }

    /**
     * Flattens the image at the given path onto a white background, replaces the file with the PNG
     * result, then inserts the decoded bitmap into the media store and broadcasts a scan of the
     * returned URI. With a null path, the launcher drawable is saved instead. The work runs on the
     * UI thread, and s_context is refreshed first so the Runnable can reach resources and the
     * content resolver.
     */
    public static void SaveImage2PhotoAlbum( final String file ){
        Log.e("cat", "SaveImage2PhotoAlbum : file = " + file);

        s_context = s_mainActivity.getApplicationContext();

        s_mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Bitmap bm = null;

                if( file != null ){
                    File tempfile = new File(file);
                    Bitmap bitmap_src = BitmapFactory.decodeFile(file);
                    Bitmap bitmap = Bitmap.createBitmap(bitmap_src.getWidth(), bitmap_src.getHeight(), bitmap_src.getConfig());
                    Canvas c = new Canvas(bitmap);
                    // Filling with white before drawing the source makes transparent areas of the
                    // source come out white in the saved PNG.
                    c.drawColor(Color.WHITE);
                    c.drawBitmap(bitmap_src, new Matrix(), new Paint());

                    // The copy goes next to the source under a name of its own and then replaces it.
                    String outPutFile = file + "_wb.png";
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(outPutFile);
                        // The quality value is ignored for PNG, which is lossless.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        tempfile.delete();
                        File newFile = new File(outPutFile);
                        newFile.renameTo(tempfile);
                        // Both bitmaps are recycled once the file is written, which frees their
                        // pixel memory before the final decode.
                        bitmap_src.recycle();
                        bitmap.recycle();
                        bitmap_src = null;
                        bitmap = null;
                        // Decoding from the original path reads the flattened image that now sits
                        // there, and that bitmap is what the media store receives.
                        bm = BitmapFactory.decodeFile(file);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if(fos != null){
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }else {
                    bm = BitmapFactory.decodeResource(s_context.getResources(), R.drawable.ic_app_launcher_writing);
                }

                ContentResolver contentResolver=s_context.getContentResolver();

                try {
                    // insertImage stores its own copy with title qrcode and description device,
                    // and returns the new content URI as a string.
                    String str= MediaStore.Images.Media.insertImage(contentResolver, bm, "qrcode", "device");
                    System.err.println("str:    "+str);
                    Intent localIntent=new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(str));
                    s_context.sendBroadcast(localIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public String GetAndroidId(){
        String ADID = "";

        // Returns the empty string if the lookup throws.
        try {
            ADID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception unused) {
        }
        return ADID;
    }

    public String GetImei()
    {
        TelephonyManager tm;
        // Any exception, including the SecurityException thrown without phone-state permission,
        // returns the empty string, as does a missing TelephonyManager.
        try {
            tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                return tm.getDeviceId();
            }
            return "";
        } catch (Exception ex) {
            return "";
        }
    }

    public long GetSDCardAvailableSize(){

        // Returns the free bytes on primary external storage that the app can use, or 0 when that
        // storage is not mounted for reading and writing; the log shows the same value in KB.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());

            long left_size = sf.getAvailableBytes();

            Log.d("Unity", "剩余大小:" + (left_size/1024) + "KB");
            return left_size;
        }else{
            Log.d("Unity", "SDCard不存在或无法读写");
        }

        return 0;
    }

    /**
     * 重启应用
     * @param delay 应用重启延迟时间，单位毫秒
     */
    public void RestartApp(int delay){
        // The delay is raised to at least 100 ms, so the alarm is set in the future before the
        // process dies; for example, 0 becomes 100.
        if(delay < 100){
            delay = 100;
        }
        Log.d("Unity", "MainActivity RestartApp" + delay);
        final Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        PendingIntent restartIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager mgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        // An RTC alarm uses wall-clock time and does not wake the device, so the relaunch fires at
        // or after that time.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + delay, restartIntent);
        //退出程序
        finish();
        // The alarm is held by AlarmManager, so it survives this kill and starts the launch
        // activity again.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public native void SetUpdatePath(String UpdatePath);
    void loadMyLibrary(String UpdatePath, String name, boolean bHasX86) {
        // Loads lib<name>.so through System.loadLibrary, which searches the app's installed native
        // library directory.
        System.loadLibrary(name);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go first to the base activity, then to the share adapter, then to GHome.
        GShareUnityAdapter.getInstance().onActivityResult(requestCode, resultCode, data);

        GHome.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        GHome.getInstance().onNewIntent(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        GHome.getInstance().onWindowFocusChanged(this, hasFocus);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        GHome.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        com.ralbelio.gshare.GShareInterface.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void CheckSoOldFile() {
    }

    /**
     * Native libraries and patch paths are set up before super.onCreate, so they are in place
     * before the base class initialises. s_mainActivity is assigned only after super.onCreate
     * returns, so the static helpers cannot be used from inside it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        boolean bHasX86 = isX86();
        Log.d("Unity", "isX86:" + bHasX86);

        //初始化SoUpdate
        File eDir = Environment.getExternalStorageDirectory();
        // Built from the external storage root and the package name; for example, root
        // /storage/emulated/0 and package com.example.app give
        // /storage/emulated/0/Android/data/com.example.app/files/Update.
        String UpdatePath = String.format("%s/Android/data/%s/files/Update", eDir.getAbsolutePath(), getApplicationContext().getPackageName());
        Log.d("Unity", "UpdatePath:" + UpdatePath);

        loadMyLibrary(UpdatePath, "datasubmit", bHasX86);
        loadMyLibrary(UpdatePath, "breakpad", bHasX86);

        Log.i("SoUpdateLog", "android: " + Build.CPU_ABI);

        String nativeLibDir = this.getApplicationInfo().nativeLibraryDir;
        // Keeps only the last path segment for the log; for example, /data/app/x/lib/arm64 gives
        // arm64.
        int nPos = nativeLibDir.lastIndexOf("/");
        String libDirName = nativeLibDir.substring(nPos + 1);
        Log.i("SoUpdateLog", "nativeLibDir: " + libDirName);

        // soDir holds the patch version file and the solist.zip archive, and it is also the
        // metadata patch directory.
        String soDir = getExternalFilesDir(null).toString() + "/Update";
        String zipPath = soDir + "/solist.zip";
        try {
            String pathVer = soDir + "/local_version.dat";
            // setPatchVerPath declares IOException; a failure is logged, and startup continues
            // with the zip load.
            GUpdateSoInterface.setPatchVerPath(pathVer);
        } catch(IOException ex) {
            Log.w("SoUpdateLog", "onCreate: " + ex.getMessage());
            ex.printStackTrace();
        }
        GUpdateSoInterface.setAPKVersionBuf("local_version=1.0.0.0");
        // Patched native libraries are loaded from the zip here, before the base onCreate runs.
        GUpdateSoInterface.loadPatchDirSo(this, zipPath);

        GIL2CppHotUpdateInterface.SetGlobalMetaDataPatchDirEx(soDir);

        super.onCreate(savedInstanceState);

        s_mainActivity = this;

        DataCollection.SetContext(this);

        GHome.getInstance().onCreate(this);

        // The channel code read here replaces the A1 default and decides the onResume branch.
        platformId = GHome.getInstance().getChannelCode();
        Log.d("Unity", "MainActivity onCreate called! platformId is:"+platformId);

        Log.d("Unity", "GShareUnityAdapter setCurrentActivity");
        GShareUnityAdapter.getInstance().setCurrentActivity(this);

        GShareUnityAdapter.getInstance().setWXAppID("YOUR_WX_APP_ID");

        GShareUnityAdapter.getInstance().setQQAppID("YOUR_QQ_APP_ID");

        GShareUnityAdapter.getInstance().setSinaWBAppKey("YOUR_SINA_WB_APP_KEY");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GHome.getInstance().onDestroy(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        GHome.getInstance().onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        GHome.getInstance().onResume(this);

        // Only for channel G46: on every resume the player gets a focus gain followed at once by a
        // focus loss, which leaves it unfocused.
        if(platformId.equals("G46")){
            mUnityPlayer.windowFocusChanged(true);
            mUnityPlayer.windowFocusChanged(false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        GHome.getInstance().onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GHome.getInstance().onStop(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        GHome.getInstance().onBackPressed(this);
    }

    /**
     * Computes the diagonal in inches by dividing each axis's pixel count by its physical dpi. For
     * example, 1080×1920 at 400 dpi on both axes gives 2.7 and 4.8 inches, a diagonal of about
     * 5.51.
     */
    public float getScreenInch(){
        DisplayMetrics dm = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(dm);

        float x = dm.widthPixels / dm.xdpi;

        float y = dm.heightPixels / dm.ydpi;

        return (float) Math.sqrt(x * x + y * y);
    }

}
