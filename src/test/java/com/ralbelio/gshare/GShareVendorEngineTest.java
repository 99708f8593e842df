/*
 * Tests the share adapter under Robolectric, from the share request to the platform's answer. Each
 * test gets a MainActivity from Launch with chosen packages registered and asks the
 * GShareUnityAdapter singleton to share. It then checks the intent that was launched and feeds the
 * platform's answer back. QQ and Qzone answers return through MainActivity.onActivityResult,
 * WeChat's through a WXEntryActivity built from a hand-made intent, and Weibo's through the
 * WbShareTransActivity that the share starts first. Every listener callback is recorded as a
 * string, and whole lists are compared in order, so an extra, missing or reordered callback fails.
 */
package com.ralbelio.gshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.nornetia.DEVINE.Launch;
import com.nornetia.DEVINE.MainActivity;
import com.nornetia.DEVINE.guopan.wxapi.WXEntryActivity;
import com.ralbelio.gshare.listener.GShareListener;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.share.WbShareTransActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GShareVendorEngineTest {

    /**
     * JUnit makes a new test-class instance for each test method, so this list starts empty in
     * every test.
     */
    private final List<String> m_events = new ArrayList<>();
    /**
     * Each callback becomes "complete TYPE", "cancel TYPE" or "error TYPE message", with the
     * engine's message appended verbatim, so the assertions pin the exact error text.
     */
    private final GShareListener m_listener = new GShareListener() {
        public void onComplete(GSharePlatformType type) { m_events.add("complete " + type); }
        public void onCancel(GSharePlatformType type) { m_events.add("cancel " + type); }
        public void onError(GSharePlatformType type, String message) { m_events.add("error " + type + " " + message); }
    };

    /** MainActivity running, with these apps known to the package manager. */
    private static MainActivity start(String... installed) {
        MainActivity a = Launch.mainActivity();
        // Each name is registered with the shadow package manager so that lookups by that package
        // succeed; the WeChat test calls start() with no names and expects the not-installed
        // error.
        for (String pkg : installed) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(a.getPackageManager()).installPackage(info);
        }
        return a;
    }

    /**
     * Writes a 4×4 bitmap as PNG to the same cache file on every call, overwriting it, and returns
     * its path; later asserts decode the shared image and expect width 4 to show it is this file.
     */
    private static String png(Context c) throws Exception {
        File f = new File(c.getCacheDir(), "share.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }

    @Test
    public void qqImageShareStartsQQAndItsAnswerReachesTheListener() throws Exception {
        MainActivity a = start("com.tencent.mobileqq");
        GShareUnityAdapter.getInstance().doShareImage(GSharePlatformType.QQ_PLATFORM, "t", "d", png(a), m_listener);

        // This call removes the oldest recorded start-for-result, so each share's intent must be
        // read before the next one is checked.
        ShadowActivity.IntentForResult qq = shadowOf(a).getNextStartedActivityForResult();
        // The answers below are sent back to MainActivity with this same request code, which is
        // how they reach the QQ engine.
        assertEquals(10103, qq.requestCode);
        assertEquals("com.tencent.mobileqq", qq.intent.getPackage());
        assertEquals(5, qq.intent.getIntExtra("req_type", 0));
        // Decoding the path in imageLocalUrl and getting width 4 shows the intent names the PNG
        // written by png().
        assertEquals(4, BitmapFactory.decodeFile(qq.intent.getStringExtra("imageLocalUrl")).getWidth());

        // Every engine made so far gets the result, yet the share is answered once.
        a.onActivityResult(10103, Activity.RESULT_OK, new Intent().putExtra("result", "complete"));
        // This makes a second QQ engine while the first has already answered; the expected list
        // holds one complete and one error, so the first answer is not replayed and the second is
        // not heard twice.
        GShareUnityAdapter.getInstance().doShareImage(GSharePlatformType.QQ_PLATFORM, "t", "d", png(a), m_listener);
        a.onActivityResult(10103, Activity.RESULT_OK, new Intent().putExtra(Tencent.KEY_ERROR_CODE, -6).putExtra(Tencent.KEY_ERROR_MSG, "bad"));
        // Worked example of the error text: error code -6 and message "bad", with no detail extra,
        // become "errcode=-6 errmsg=bad errdetail=null".
        assertEquals(Arrays.asList("complete QQ_PLATFORM", "error QQ_PLATFORM errcode=-6 errmsg=bad errdetail=null"), m_events);
    }

    @Test
    public void qzoneSharesOnlyWebMedia() throws Exception {
        MainActivity a = start("com.tencent.mobileqq");
        GShareUnityAdapter.getInstance().doShareImage(GSharePlatformType.QZONE_PLATFORM, "t", "d", png(a), m_listener);
        ShadowActivity.IntentForResult qzone = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(10104, qzone.requestCode);
        // The target URL is not among the arguments passed in, so the engine supplies it itself
        // for this image share.
        assertEquals("game.example", qzone.intent.getStringExtra("targetUrl"));
        assertTrue(new File(qzone.intent.getStringArrayListExtra("imageUrl").get(0)).length() > 0);

        GShareUnityAdapter.getInstance().doShareText(GSharePlatformType.QZONE_PLATFORM, "hi", m_listener);
        // A text share to Qzone launches nothing and only reports the error; the list holds just
        // that entry, so the earlier image share produced no callback.
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        assertEquals(Arrays.asList("error QZONE_PLATFORM 不支持的媒体类型。"), m_events);
    }

    @Test
    public void weChatMissingFailsAndTheEntryActivityHandsWeChatsAnswerOn() throws Exception {
        start();
        // The missing-WeChat error is reported during this call, before the entry activity runs,
        // which is why it comes first in the expected list.
        GShareUnityAdapter.getInstance().doShareText(GSharePlatformType.WEIXIN_CIRCLE_PLATFORM, "hi", m_listener);

        // WeChat's answer as WeChat sends it to the entry activity, with the SDK's own checksum.
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        // A user-cancel code in WeChat's answer is expected to reach the listener as onCancel for
        // the same platform type.
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The checksum is computed by the SDK's own helper from the same SDK version 1 and package
        // name given in the extras above, so those values and its arguments must change together.
        Intent intent = new Intent().putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", 1)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(null, 1, "com.tencent.mm"));
        // setup() drives the activity through create, start and resume, so it handles the intent
        // while being created.
        Robolectric.buildActivity(WXEntryActivity.class, intent).setup();

        assertEquals(Arrays.asList("error WEIXIN_CIRCLE_PLATFORM 微信未安装。", "cancel WEIXIN_CIRCLE_PLATFORM"), m_events);
    }

    @Test
    public void weiboImageShareGoesThroughWeiboAndItsAnswerReachesTheListener() throws Exception {
        MainActivity a = start("com.sina.weibo");
        GShareUnityAdapter.getInstance().doShareImage(GSharePlatformType.SINA_WB_PLATFORM, "t", "d", png(a), m_listener);

        // The Weibo share starts WbShareTransActivity with a plain startActivity; Robolectric only
        // records it, so the test builds that activity from the recorded intent.
        Intent toTrans = shadowOf(a).getNextStartedActivity();
        WbShareTransActivity trans = Robolectric.buildActivity(WbShareTransActivity.class, toTrans).setup().get();
        ShadowActivity.IntentForResult weibo = shadowOf(trans).getNextStartedActivityForResult();
        assertEquals("com.sina.weibo", weibo.intent.getPackage());
        assertEquals("YOUR_SINA_WB_APP_KEY", weibo.intent.getStringExtra("_weibo_appKey"));
        // The image travels as bytes, not a path; decoding them back to width 4 ties them to
        // png().
        byte[] image = weibo.intent.getByteArrayExtra("_weibo_message_image");
        assertEquals(4, BitmapFactory.decodeByteArray(image, 0, image.length).getWidth());

        // receiveResult delivers this answer to the trans activity's onActivityResult; error code
        // 0 is expected to give complete and to finish the activity.
        shadowOf(trans).receiveResult(weibo.intent, Activity.RESULT_OK, new Intent().putExtra(WbShareHandler.KEY_ERRCODE, 0));
        assertTrue(trans.isFinishing());
        assertEquals(Arrays.asList("complete SINA_WB_PLATFORM"), m_events);
    }
}
