/*
 * Tests sharing through GShareInterface and GShareUnityAdapter on a launched MainActivity. System
 * shares become ACTION_SEND intents aimed at the platform's package. Vendor shares fall back to
 * them when the WeChat callback activity is missing or the channel's signature does not match.
 * SDK_CHOOSE_PLATFORM opens a list dialog whose rows depend on the media type, the share route and
 * the support option bits. Outcomes land in got through one listener, and the last two tests run a
 * local HttpServer to serve a channel config and to collect posted analytics records.
 */
package com.ralbelio.gshare;

import static com.ralbelio.gshare.GSharePlatformType.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.ListView;

import com.nornetia.DEVINE.Launch;
import com.nornetia.DEVINE.MainActivity;
import com.ralbelio.gshare.listener.GShareListener;
import com.ralbelio.gshare.share_media.*;
import com.ralbelio.gshare.util.GShareBaseUtility;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GShareInterfaceTest {
    /**
     * This build's package name, used to remove the callback activity and to edit the channel
     * metadata.
     */
    private static final String PKG = "com.nornetia.DEVINE.guopan";
    /**
     * The full picker in its fixed row order, as offered for web media.
     */
    private static final String ALL = "微信好友,微信朋友圈,QQ好友,QQ空间,新浪微博";
    private MainActivity a;
    private final List<String> got = new ArrayList<>();
    /**
     * Each outcome is recorded as a word plus the platform, so tests check both the order and the
     * count of callbacks.
     */
    private final GShareListener rec = new GShareListener() {
        public void onComplete(GSharePlatformType t) { got.add("ok " + t); }
        public void onCancel(GSharePlatformType t) { got.add("cancel " + t); }
        public void onError(GSharePlatformType t, String m) { got.add("error " + t); }
    };

    @Before
    public void setUp() {
        a = Launch.mainActivity();
        // 0x1F sets the five low bits, which gives the full five-row picker.
        GShareInterface.setPlatformSupportOptions(0x1F); // the default picker, whatever ran before
    }

    private void install(String... pkgs) {
        // Registers each package so the library finds the platform app installed.
        for (String p : pkgs) {
            PackageInfo info = new PackageInfo();
            info.packageName = p;
            shadowOf(a.getPackageManager()).installPackage(info);
        }
    }

    /** WeChat's vendor share needs this activity declared: without it WeChat shares go through the system. */
    private void dropWXCallbackActivity() {
        shadowOf(a.getPackageManager()).removeActivity(new ComponentName(PKG, "com.ralbelio.gshare.weixin.GShareWXCallbackActivity"));
    }

    private Intent started() {
        return shadowOf(a).getNextStartedActivity();
    }

    private static ListView list() {
        return ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
    }

    /**
     * Reads the latest dialog shown, even one already dismissed, joining row titles with commas in
     * row order.
     */
    private static String picker() {
        ListView lv = list();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < lv.getCount(); i++) titles.add((String) lv.getItemAtPosition(i));
        return String.join(",", titles);
    }

    private static void tap(int pos) {
        // The dialog is captured before the click so its dismissal can be checked afterwards.
        Dialog d = ShadowDialog.getLatestDialog();
        list().performItemClick(null, pos, pos);
        assertFalse(d.isShowing());
    }

    private static void waitFor(BooleanSupplier c) throws InterruptedException {
        // Polls up to 200 times at 50 ms (about 10 seconds), then asserts, so a condition that
        // never holds fails rather than hangs.
        for (int i = 0; i < 200 && !c.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(c.getAsBoolean());
    }

    private static String id(GSharePlatformType t) {
        // WeChat and QQ configs give their app ID; any other platform is cast to the Weibo config
        // and gives its app key.
        GSharePlatformConfig.GSharePlatform p = GSharePlatformConfig.getPlatform(t);
        if (p instanceof GSharePlatformConfig.GShareWeiXinPlatform) return ((GSharePlatformConfig.GShareWeiXinPlatform) p).getAppID();
        if (p instanceof GSharePlatformConfig.GShareQQPlatform) return ((GSharePlatformConfig.GShareQQPlatform) p).getAppID();
        return ((GSharePlatformConfig.GShareSinaWBPlatform) p).getAppKey();
    }

    @Test
    public void systemShareSendsToThePlatformAppOrReportsItMissing() throws Exception {
        install("com.tencent.mm", "com.tencent.mobileqq");
        GShareUnityAdapter.getInstance().doShareTextBySystem(WEIXIN_PLATFORM, "hello", rec);
        Intent i = started();
        assertEquals(Intent.ACTION_SEND, i.getAction());
        assertEquals("com.tencent.mm", i.getPackage());
        assertEquals("text/plain", i.getType());
        assertEquals("hello", i.getStringExtra(Intent.EXTRA_TEXT));

        File f = new File(a.getExternalFilesDir(null), "shot.png");
        Files.write(f.toPath(), new byte[] {1});
        // For an image, the file goes in EXTRA_STREAM as a file Uri and the description in
        // EXTRA_TEXT; the title is not checked.
        GShareUnityAdapter.getInstance().doShareImageBySystem(QQ_PLATFORM, "t", "desc", f.getPath(), rec);
        i = started();
        assertEquals(Intent.ACTION_SEND, i.getAction());
        assertEquals("com.tencent.mobileqq", i.getPackage());
        assertEquals("image/*", i.getType());
        assertEquals(Uri.fromFile(f), i.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("desc", i.getStringExtra(Intent.EXTRA_TEXT));

        GShareSystemPrimalVideoMedia video = new GShareSystemPrimalVideoMedia();
        // Two paths make a SEND_MULTIPLE intent carrying two streams.
        video.addMediaPath("/v/1.mp4");
        video.addMediaPath("/v/2.mp4");
        GShareInterface.doShareWithSystemPrimal(a, WEIXIN_PLATFORM, video, rec);
        i = started();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, i.getAction());
        assertEquals("video/*", i.getType());
        assertEquals(2, i.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // Weibo's app is not installed, so nothing starts and the listener gets an error instead.
        GShareUnityAdapter.getInstance().doShareImageBySystem(SINA_WB_PLATFORM, "t", "d", f.getPath(), rec);
        assertNull(started());
        assertEquals(Arrays.asList("ok WEIXIN_PLATFORM", "ok QQ_PLATFORM", "ok WEIXIN_PLATFORM", "error SINA_WB_PLATFORM"), got);
    }

    @Test
    public void vendorShareFallsBackToSystemShareWithoutTheVendorActivity() {
        install("com.tencent.mm");
        dropWXCallbackActivity();
        // With the callback activity gone, the vendor text share still reaches WeChat as a plain
        // system text intent.
        GShareUnityAdapter.getInstance().doShareText(WEIXIN_PLATFORM, "hi", rec);
        Intent i = started();
        assertEquals(Intent.ACTION_SEND, i.getAction());
        assertEquals("com.tencent.mm", i.getPackage());
        assertEquals("hi", i.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Arrays.asList("ok WEIXIN_PLATFORM"), got);
    }

    @Test
    public void pickerTapSharesToTheChosenPlatformAndOptionsRebuildIt() {
        install("com.tencent.mm", "com.tencent.mobileqq");
        // With both apps installed, the system text picker has four rows and no WeChat timeline
        // row; row 1 goes to com.tencent.mobileqq.
        GShareUnityAdapter.getInstance().doShareTextBySystem(SDK_CHOOSE_PLATFORM, "pick", rec);
        assertEquals("微信好友,QQ好友,QQ空间,新浪微博", picker());
        tap(1);
        Intent i = started();
        assertEquals("com.tencent.mobileqq", i.getPackage());
        assertEquals("pick", i.getStringExtra(Intent.EXTRA_TEXT));

        dropWXCallbackActivity();
        // The vendor text picker offers both WeChat rows and Weibo even without the callback
        // activity, and row 0 still goes to WeChat as a system intent.
        GShareUnityAdapter.getInstance().doShareText(SDK_CHOOSE_PLATFORM, "vendor", rec);
        assertEquals("微信好友,微信朋友圈,新浪微博", picker());
        tap(0);
        i = started();
        assertEquals("com.tencent.mm", i.getPackage());
        assertEquals("vendor", i.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Arrays.asList("ok QQ_PLATFORM", "ok WEIXIN_PLATFORM"), got);

        // These options leave only the WeChat friend and QZone rows; the extra 0x20 bit adds no
        // row, and rows keep their fixed order whatever the order of the bits.
        GShareInterface.setPlatformSupportOptions(GShareInterface.QZONE_PLATFORM_SUPPORT_OPTION | GShareInterface.WEIXIN_PLATFORM_SUPPORT_OPTION | 0x20);
        GShareUnityAdapter.getInstance().doShareImageBySystem(SDK_CHOOSE_PLATFORM, "t", "d", "/p.png", rec);
        assertEquals("微信好友,QQ空间", picker());
    }

    @Test
    public void pickerOffersOnlyThePlatformsTheMediaSuits() {
        // Expected rows per media class on the vendor route; the class name is the failure
        // message.
        Object[][] vendor = {
            {new GShareWebMedia(), ALL},
            {new GShareTextMedia(), "微信好友,微信朋友圈,新浪微博"},
            {new GShareVendorSDKImageMedia(), "微信好友,微信朋友圈,QQ好友,新浪微博"},
            {new GShareVendorSDKVideoMedia(), "微信好友,微信朋友圈,新浪微博"},
            {new GShareVendorSDKMusicMedia(), "微信好友,微信朋友圈,QQ好友"}};
        for (Object[] c : vendor) {
            GShareInterface.doShareWithVendorSDK(a, SDK_CHOOSE_PLATFORM, (GShareBaseMedia) c[0], rec);
            assertEquals(c[0].getClass().getSimpleName(), c[1], picker());
        }
        // The same for the system route, where the sets differ.
        Object[][] system = {
            {new GShareSystemPrimalImageMedia(), ALL},
            {new GShareTextMedia(), "微信好友,QQ好友,QQ空间,新浪微博"},
            {new GShareSystemPrimalVideoMedia(), "微信好友,QQ好友"},
            {new GShareSystemPrimalMusicMedia(), "QQ好友"}};
        for (Object[] c : system) {
            GShareInterface.doShareWithSystemPrimal(a, SDK_CHOOSE_PLATFORM, (GShareBaseMedia) c[0], rec);
            assertEquals(c[0].getClass().getSimpleName(), c[1], picker());
        }
        // Web media has no system route: no dialog opens and one error is reported, while opening
        // the pickers above reported nothing.
        Dialog last = ShadowDialog.getLatestDialog();
        GShareInterface.doShareWithSystemPrimal(a, SDK_CHOOSE_PLATFORM, new GShareWebMedia(), rec);
        assertSame(last, ShadowDialog.getLatestDialog());
        assertEquals(Arrays.asList("error SDK_CHOOSE_PLATFORM"), got);
    }

    /**
     * Only the first successful channel setup of a process applies, so both lookups run here: two
     * calls started together, the second answered only after this build's channel was changed.
     */
    @Test
    public void channelConfigAppliesTheChannelsAppIdsElseThePackageNames() throws Exception {
        // Single quotes are swapped for double quotes. The default block sets platform 2's key.
        // The first channel entry matches this build's channel but names another package, the
        // second names this package under B2, and both carry signature 00.
        String cfg = ("{'default_gshare_infos':[{'platform_id':2,'app_id':'wbDef'}],'channels_gshare_infos':["
            + "{'channel_id':'" + GShareBaseUtility.getChannelID(a) + "','package_name':'other.app','signature':'00','gshare_infos':[{'platform_id':0,'app_id':'wxChan'}]},"
            + "{'channel_id':'B2','package_name':'" + PKG + "','signature':'00','gshare_infos':"
            + "[{'platform_id':0,'app_id':'wxPkg'},{'platform_id':1,'app_id':'qqPkg'}]}]}").replace('\'', '"');
        byte[] body = cfg.getBytes(UTF_8);
        CountDownLatch gate = new CountDownLatch(1);
        // Port 0 lets the system pick a free port.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ExecutorService pool = Executors.newCachedThreadPool(); // "/later" waits while "/now" is answered
        s.setExecutor(pool);
        s.createContext("/", x -> {
            // Every path answers the same config, but /later first waits on the gate, up to 10
            // seconds, until the channel has been changed.
            if (x.getRequestURI().getPath().equals("/later")) {
                try { gate.await(10, TimeUnit.SECONDS); } catch (InterruptedException e) { }
            }
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        s.start();
        try {
            String url = "http://127.0.0.1:" + s.getAddress().getPort();
            // The /later setup starts first, but /now is answered first.
            GShareInterface.initChannelShareEnv(a.getApplicationContext(), url + "/later");
            GShareInterface.initChannelShareEnv(a.getApplicationContext(), url + "/now");
            // the manifest's channel matches; the default adds the Weibo key
            waitFor(() -> "wxChan".equals(id(WEIXIN_CIRCLE_PLATFORM)) && "wbDef".equals(id(SINA_WB_PLATFORM)));
            // The matched channel entry has no platform 1, so the QQ ID keeps its placeholder.
            assertEquals("YOUR_QQ_APP_ID", id(QQ_PLATFORM));

            // Renaming the channel to Z9 before the gate opens makes the held answer match no
            // channel ID, so only the package-name entry fits.
            shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(PKG).applicationInfo.metaData
                .putString(GShareBaseUtility.CHANNEL_META_DATA, "Z9");
            gate.countDown();
            // an unknown channel falls back to the entry of this package name
            waitFor(() -> "wxPkg".equals(id(WEIXIN_PLATFORM)) && "qqPkg".equals(id(QZONE_PLATFORM)));

            // the channel's signature does not match this build's: WeChat shares through the system
            install("com.tencent.mm");
            GShareUnityAdapter.getInstance().doShareText(WEIXIN_PLATFORM, "sig", rec);
            Intent i = started();
            assertEquals(Intent.ACTION_SEND, i.getAction());
            assertEquals("com.tencent.mm", i.getPackage());
        } finally {
            // Stops the server and its pool even on failure, so a held handler does not outlive
            // the test.
            s.stop(0);
            pool.shutdown();
        }
    }

    @Test
    public void analyticsRecordsReachTheShippedConfigsReceiver() throws Exception {
        BlockingQueue<JSONObject> records = new LinkedBlockingQueue<>();
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Each body is parsed as one record, or an empty object if it is not JSON, and answered
        // 200 with no body.
        s.createContext("/", x -> {
            try {
                records.add(new JSONObject(new String(x.getRequestBody().readAllBytes(), UTF_8)));
            } catch (Exception e) {
                records.add(new JSONObject());
            }
            x.sendResponseHeaders(200, -1);
            x.close();
        });
        s.start();
        try {
            String shipped = GShareBaseUtility.readTxtFileInAssets(a, "swy_submit_data_config.json");
            // Every http URL in the shipped config is pointed at this server's /r path; the
            // inequality proves there was one to replace.
            String local = shipped.replaceAll("http://[^\"]+", "http://127.0.0.1:" + s.getAddress().getPort() + "/r");
            assertNotEquals(shipped, local);
            assertEquals(0, GShareInterface.initSubmitDataConfig(local));
            // A text that is not a config returns -1, and the records below still arrive, so the
            // earlier config stays in use.
            assertEquals(-1, GShareInterface.initSubmitDataConfig("no config"));

            GShareInterface.setUserID("u7");
            GShareInterface.AddCustomFieldToDataCode("server_id", "s1");
            // setCustomDataValue changes a field added before, s1 to s2, and is ignored for a name
            // never added.
            GShareInterface.setCustomDataValue("server_id", "s2");
            GShareInterface.setCustomDataValue("never_added", "x");
            GShareInterface.intentToShare("lobby");
            GShareUnityAdapter.getInstance().doShareTextBySystem(SINA_WB_PLATFORM, "t", rec); // Weibo missing
            GShareInterface.setSceneName("shop");
            // A null scene falls back to the name set by setSceneName.
            GShareInterface.intentToShare(null);

            // Each poll waits up to 10 seconds for the next record; the first carries the scene,
            // user, custom field, version and channel.
            JSONObject r = records.poll(10, TimeUnit.SECONDS);
            assertEquals("20000101", r.getString("code"));
            assertEquals("lobby", r.getString("scene_name"));
            assertEquals("u7", r.getString("user_id"));
            assertEquals("s2", r.getString("server_id"));
            assertEquals("1.0.3.5", r.getString("app_version"));
            assertEquals(GShareBaseUtility.getChannelID(a), r.getString("channel_id"));
            assertFalse(r.has("never_added"));
            // The missing-app share yields two records: one with share_type, then one whose msg
            // names the missing package.
            r = records.poll(10, TimeUnit.SECONDS);
            assertEquals("20000102", r.getString("code"));
            assertEquals("SINA_WB_PLATFORM", r.getString("share_type"));
            r = records.poll(10, TimeUnit.SECONDS);
            assertEquals("20990102", r.getString("code"));
            assertTrue(r.getString("msg").contains("com.sina.weibo"));
            // The last record has the scene set by setSceneName and no msg.
            r = records.poll(10, TimeUnit.SECONDS);
            assertEquals("20000101", r.getString("code"));
            assertEquals("shop", r.getString("scene_name"));
            assertFalse(r.has("msg"));
        } finally {
            s.stop(0);
        }
    }
}
