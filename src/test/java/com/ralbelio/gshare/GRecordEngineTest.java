/*
 * Drives screen recording through GShareInterface on a launched MainActivity. startRecord asks for
 * the microphone permission unless it is already granted, then opens the system's media-projection
 * consent. Only a granted consent starts recording, shown by onStart, RECORDING status and one
 * extra display. stopRecordAndShare ends recording, reports the file path through onStop, frees
 * the display and opens a share picker whose choice sends the video. Both listeners append to one
 * event list, so tests assert the callback order across recording and sharing.
 */
package com.ralbelio.gshare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Binder;
import android.view.Display;
import android.widget.ListView;

import com.nornetia.DEVINE.Launch;
import com.nornetia.DEVINE.MainActivity;
import com.ralbelio.gshare.listener.GShareListener;
import com.ralbelio.gshare.listener.GShareRecordListener;
import com.ralbelio.gshare.record.GRecordEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GRecordEngineTest {

    /**
     * JUnit builds a fresh test instance per method, so each test starts with an empty list.
     */
    private final List<String> m_events = new ArrayList<>();

    private final GShareRecordListener m_recordListener = new GShareRecordListener() {
        public void onStart() { m_events.add("start"); }
        public void onStop(String path) { m_events.add("stop " + path); }
        public void onError(String message) { m_events.add("error"); }
    };

    private final GShareListener m_shareListener = new GShareListener() {
        public void onComplete(GSharePlatformType type) { m_events.add("shared " + type); }
        public void onCancel(GSharePlatformType type) { m_events.add("cancel " + type); }
        public void onError(GSharePlatformType type, String message) { m_events.add("share error " + message); }
    };

    /** The displays the engine mirrors the screen onto. */
    private static int recordDisplays(Activity activity) {
        int n = 0;
        for (Display d : ((DisplayManager) activity.getSystemService(Context.DISPLAY_SERVICE)).getDisplays()) {
            // The default display is always present, so only the others count: 1 while recording,
            // 0 once stopped.
            n += d.getDisplayId() != Display.DEFAULT_DISPLAY ? 1 : 0;
        }
        return n;
    }

    /** What the system's consent page returns when the user agrees: a projection token. */
    private static Intent consent() {
        return new Intent().putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder());
    }

    @Test
    public void recordsTheScreenAndSharesTheVideo() {
        MainActivity a = Launch.mainActivity();
        Application app = RuntimeEnvironment.getApplication();
        // Granting RECORD_AUDIO up front skips the permission page, so the first activity for
        // result is the consent page; the installed WeChat package gives the video a target app.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wx);

        GShareInterface.initRecordService(a);
        GShareInterface.startRecord(m_recordListener);
        ShadowActivity.IntentForResult ask = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.android.systemui/.mediaprojection.permission.MediaProjectionPermissionActivity",
                ask.intent.getComponent().flattenToShortString());
        // Returning RESULT_OK with a projection token is what starts the recording.
        shadowOf(a).receiveResult(ask.intent, Activity.RESULT_OK, consent());
        assertEquals(Arrays.asList("start"), m_events);
        assertEquals(GRecordEngine.RECORD_STATUS_RECORDING, GShareInterface.getRecordStatus());
        assertEquals(1, recordDisplays(a));

        GShareInterface.stopRecordAndShare(a, m_shareListener);
        String path = GShareInterface.getRecordFilePath();
        // The video lands in the app's external files directory under a fixed name.
        assertEquals(new File(a.getExternalFilesDir(null), "gshare_record_video.mp4").getPath(), path);
        assertEquals(Arrays.asList("start", "stop " + path), m_events);
        assertEquals(GRecordEngine.RECORD_STATUS_STOPPED, GShareInterface.getRecordStatus());
        assertEquals(0, recordDisplays(a));

        ListView list = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("微信好友", list.getAdapter().getItem(0));
        assertEquals("QQ好友", list.getAdapter().getItem(1));
        list.performItemClick(null, 0, 0);
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("video/*", sent.getType());
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals(Uri.fromFile(new File(path)), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("shared " + GSharePlatformType.WEIXIN_PLATFORM, m_events.get(2));
        // A second stop after the share returns false.
        assertFalse(GRecordEngine.stopRecord());
    }

    /** The user answers the microphone permission page (the answer reaches MainActivity as Android's would). */
    private static void answerPermission(Activity a, String[] asked, int result) {
        ShadowActivity.IntentForResult page = shadowOf(a).getNextStartedActivityForResult();
        assertArrayEquals(asked, page.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
        // One grant value matches the single permission asked.
        shadowOf(a).receiveResult(page.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
    }

    @Test
    public void refusedPermissionOrConsentIsAnErrorAndNothingIsStopped() {
        MainActivity a = Launch.mainActivity();
        GShareInterface.initRecordService(a);
        String[] mic = {Manifest.permission.RECORD_AUDIO};

        GShareInterface.startRecord(m_recordListener);
        // A denial reports one error, and no consent page follows.
        answerPermission(a, mic, PackageManager.PERMISSION_DENIED);
        assertEquals(Arrays.asList("error"), m_events);
        assertNull(shadowOf(a).getNextStartedActivityForResult());

        GShareInterface.startRecord(m_recordListener);
        // Granting the microphone leads to the consent page, which is then cancelled.
        answerPermission(a, mic, PackageManager.PERMISSION_GRANTED);
        ShadowActivity.IntentForResult ask = shadowOf(a).getNextStartedActivityForResult();
        // a result of another request is not the engine's business
        a.onActivityResult(1, Activity.RESULT_OK, consent());
        shadowOf(a).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        // The cancellation is the second error.
        assertEquals(Arrays.asList("error", "error"), m_events);
        // Neither refusal leaves the engine recording or a display created.
        assertNotEquals(GRecordEngine.RECORD_STATUS_RECORDING, GShareInterface.getRecordStatus());
        assertEquals(0, recordDisplays(a));

        // A stop now returns false and adds no onStop event.
        assertFalse(GRecordEngine.stopRecord());
        assertEquals(2, m_events.size());
    }
}
