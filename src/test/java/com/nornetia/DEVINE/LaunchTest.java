/*
 * Robolectric tests of startup and what it drives: the launcher path through the permission gate,
 * native patch unpacking when MainActivity is created, and the channel list. writePatch puts a
 * version file and a zip in the Update folder under the external files directory before the
 * activity starts, so MainActivity's startup finds them. The channel tests check that saved
 * entries read back and that a list file of other classes gives an empty map.
 */
package com.nornetia.DEVINE;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContextWrapper;
import android.os.Environment;

import com.quararex.ghome.sdk.gameapp.channel.GameAppChannelApi;
import com.quararex.ghome.sdk.gameapp.channel.GameAppChannelInfo;
import com.ralbelio.gshare.GSharePlatformType;
import com.ralbelio.gshare.GShareUnityAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherGoesThroughTheGateToMainActivity() throws Exception {
        Activity running = Launch.launch();

        assertTrue(running instanceof MainActivity);
        assertTrue(running.isResumed());
        // Startup is expected to have set the running MainActivity's platformId to "G01".
        assertEquals("G01", ((MainActivity) running).platformId);
        assertTrue(ShadowLog.getLogsForTag("GHome").stream().anyMatch(l -> l.msg.equals("onCreate MainActivity")));
        // The share adapter shows its picker on the running activity.
        GShareUnityAdapter.getInstance().doShareTextBySystem(GSharePlatformType.SDK_CHOOSE_PLATFORM, "hi", null);
        // The dialog's context wraps the activity, so its base context is the one compared.
        assertSame(running, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }

    private static File writePatch(String version) throws Exception {
        Launch.install();
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Update");
        dir.mkdirs();
        // The line follows the local_version= format that GUpdateSoInterface parses.
        Files.write(new File(dir, "local_version.dat").toPath(), ("local_version=" + version + "\n").getBytes());
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "solist.zip")))) {
            // One .so inside folders and one non-.so entry: the first should be unpacked flat, the
            // second skipped.
            zip.putNextEntry(new ZipEntry("lib/arm64-v8a/libgame.so"));
            zip.write(new byte[] {1, 2, 3});
            zip.putNextEntry(new ZipEntry("readme.txt"));
            zip.write(new byte[] {4});
        }
        return dir;
    }

    @Test
    public void newerPatchUnpacksItsLibrariesOnCreate() throws Exception {
        File dir = writePatch("1.0.0.10");
        Launch.mainActivity();
        // libgame.so lands directly in Update, not under lib/arm64-v8a.
        assertTrue(new File(dir, "libgame.so").isFile());
        assertFalse(new File(dir, "readme.txt").exists());
    }

    @Test
    public void patchNotNewerThanTheApkIsLeft() throws Exception {
        File dir = writePatch("0.9.9.9");
        Launch.mainActivity();
        assertFalse(new File(dir, "libgame.so").exists());
    }

    @Test
    public void channelInfoSavedIsReadBack() {
        Launch.install();
        // Arguments are package, version code, version name, channel and three extras, as the
        // reads below check.
        assertTrue(GameAppChannelApi.saveGameAppChannelInfo("com.example.a", 41, "0.97", "G01", "x", "y", "z"));
        assertTrue(GameAppChannelApi.saveGameAppChannelInfo("com.example.b", 2, "2.0", "A1", null, null, null));

        GameAppChannelInfo info = GameAppChannelApi.getGameAppChannelMap().get("com.example.a");
        // Two saved packages give two entries in the map, which is keyed by package name.
        assertEquals(2, GameAppChannelApi.getGameAppChannelMap().size());
        assertEquals(41, info.getAppVersionCode());
        assertEquals("0.97", info.getAppVersionName());
        assertEquals("G01", info.getChannel());
        assertEquals("x" + "y" + "z", info.getExt1() + info.getExt2() + info.getExt3());
    }

    @Test
    public void channelFileOfOtherClassesIsNotRead() throws Exception {
        Launch.install();
        GameAppChannelApi.getGameAppChannelMap(); // makes the shared folder
        File list = new File(Environment.getExternalStorageDirectory(), "ghome-mobile/game-app-channel.list");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(list))) {
            // A map holding a Date in place of channel info, written where the channel list is
            // read from.
            out.writeObject(new HashMap<>(Map.of("com.example.a", new Date(0))));
        }
        // A list file holding other classes is read as no entries rather than as wrong ones.
        assertTrue(GameAppChannelApi.getGameAppChannelMap().isEmpty());
    }
}
