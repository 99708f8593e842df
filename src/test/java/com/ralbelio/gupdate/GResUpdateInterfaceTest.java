/*
 * Tests the static GResUpdateInterface API against local folders in a TemporaryFolder. init()
 * releases any environment left by an earlier test and creates a new one with a chosen local
 * version. Listener calls are collected as strings in m_heard, which heardUntil drains after
 * pumping the main looper. Only checkForUpdatesThenStartUpdateThenStopUpdate waits for callbacks,
 * running in order a failed check, a good check, a full update and an update held on a FIFO, then
 * a stop.
 */
package com.ralbelio.gupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Once an update has ended (onEnd), GResUpdateMessageHandler's poll thread stops for good in this JVM, so
 * every job that needs callbacks runs in one test, with the ending job last.
 */
@RunWith(RobolectricTestRunner.class)
public class GResUpdateInterfaceTest
{
    @Rule
    public TemporaryFolder m_tmp = new TemporaryFolder();

    private final List<String> m_heard = new ArrayList<>();

    private final GResUpdateListener m_listener = new GResUpdateListener()
    {
        public void onProgressChange(long cur, long total) { m_heard.add("progress " + cur + "/" + total); }
        public void onError(int errNo, String text) { m_heard.add("error " + errNo + " " + text); }
        public void onStageChange(int stage) { m_heard.add("stage " + stage); }
        public void onStart() { m_heard.add("start"); }
        public void onEnd() { m_heard.add("end"); }
        public void onAppNeedReboot() { m_heard.add("reboot"); }
        public void onReceivedServerVersion(String version) { m_heard.add("server " + version); }
        public void onCheckForUpdatesCompleted(int ret, int count, long size) { m_heard.add("checked " + ret + " " + count + " " + size); }
        public void onPatchDirFileDeleted(String path) { m_heard.add("deleted " + path); }
        public void onPatchDirFileAdded(String path) { m_heard.add("added " + path); }
        public void onPatchDirFileModifiled(String path) { m_heard.add("modified " + path); }
    };

    private void init(String version)
    {
        // Release comes first because, as initUpdateEnvSetsLocalVersionOnce shows, initializing a
        // live environment keeps its old version.
        GResUpdateInterface.releaseUpdateEnv();
        GResUpdateInterface.initUpdateEnv(m_tmp.getRoot().getPath(), "{}", null, version, "{}", m_listener);
    }

    /** Runs the main looper, where the poll thread posts every 500 ms, until the listener heard last. */
    private List<String> heardUntil(String last) throws Exception
    {
        // Runs at most 50 rounds of a 100 ms sleep followed by an idle, about 5 s. The sleep lets
        // the poll thread post, and the idle runs what it posted. If last never arrives, the loop
        // just ends and the caller's equals assert fails instead of hanging.
        for (int i = 0; i < 50 && !m_heard.contains(last); i++)
        {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The copy is returned and the list cleared, so the next call sees only newer callbacks.
        List<String> heard = new ArrayList<>(m_heard);
        m_heard.clear();
        return heard;
    }

    private static File write(File f, String text) throws Exception
    {
        Files.write(f.toPath(), text.getBytes());
        return f;
    }

    private static String read(File f) throws Exception
    {
        return new String(Files.readAllBytes(f.toPath()));
    }

    @Test
    public void uninitializedCallsReturnMinusOneAndNoVersion()
    {
        init("1.0");
        // Releasing right after init shows these -1 and null results also hold for a released
        // environment, not only one never set up.
        GResUpdateInterface.releaseUpdateEnv();
        assertNull(GResUpdateInterface.getLocalVersion());
        assertEquals(-1, GResUpdateInterface.checkForUpdates(m_tmp.getRoot().getPath()));
        assertEquals(-1, GResUpdateInterface.startUpdate(m_tmp.getRoot().getPath()));
        assertEquals(-1, GResUpdateInterface.stopUpdate());
    }

    @Test
    public void initUpdateEnvSetsLocalVersionOnce()
    {
        init("1.2.3");
        // The second call, with other values and nulls, is expected to change nothing while an
        // environment exists.
        GResUpdateInterface.initUpdateEnv(null, null, null, "9.9", null, m_listener);
        assertEquals("1.2.3", GResUpdateInterface.getLocalVersion());
    }

    @Test
    public void checkForUpdatesThenStartUpdateThenStopUpdate() throws Exception
    {
        init("1.9.0");
        File server = m_tmp.newFolder("server");
        // The server's 1.10.0 is expected to be newer than the local 1.9.0, although as plain
        // strings it would sort lower.
        write(new File(server, "version"), "1.10.0\n");
        write(new File(server, "a.pak"), "aaaa");
        write(new File(server, "b.pak"), "bbbbbb");
        File target = m_tmp.newFolder("target");
        // a.pak is absent from the target and b.pak holds other text, which is why the update
        // reports one added and one modified file.
        File a = new File(target, "a.pak"), b = write(new File(target, "b.pak"), "old");

        File missing = new File(m_tmp.getRoot(), "missing");
        // The call still returns 0 for a missing folder; the failure only arrives through the
        // callbacks.
        assertEquals(0, GResUpdateInterface.checkForUpdates(missing.getPath()));
        assertEquals(Arrays.asList("error -1 patch server folder or version file missing: " + missing + "/version",
                "checked -1 0 0"), heardUntil("checked -1 0 0"));

        assertEquals(0, GResUpdateInterface.checkForUpdates("file:" + server));
        // "checked 1 2 10" means two files needing 4 + 6 = 10 bytes; the "file:" prefix is
        // accepted in place of a plain path.
        assertEquals(Arrays.asList("server 1.10.0", "checked 1 2 10"), heardUntil("checked 1 2 10"));

        assertEquals(0, GResUpdateInterface.startUpdate(target.getPath()));
        // Progress is cumulative: a.pak's 4 bytes give 4/10 and b.pak's 6 give 10/10. After "end"
        // the local version is the server's.
        assertEquals(Arrays.asList("start", "stage 1", "stage 2", "added " + a, "progress 4/10",
                "modified " + b, "progress 10/10", "stage 3", "end"), heardUntil("end"));
        assertEquals("aaaa", read(a));
        assertEquals("bbbbbb", read(b));
        assertEquals("1.10.0", GResUpdateInterface.getLocalVersion());

        // A FIFO as the first target file holds the update in its first file until it is read.
        File held = m_tmp.newFolder("held");
        // Needs a host with mkfifo on the PATH. Writing a FIFO blocks until a reader opens it, so
        // the update stays on a.pak until read() below.
        new ProcessBuilder("mkfifo", held + "/a.pak").start().waitFor();
        assertEquals(0, GResUpdateInterface.startUpdate(held.getPath()));
        assertEquals(0, GResUpdateInterface.stopUpdate());
        // Opening the FIFO for reading releases the writer, which still delivers all of "aaaa"
        // after stopUpdate.
        assertEquals("aaaa", read(new File(held, "a.pak")));
        GResUpdateInterface.releaseUpdateEnv();
        // b.pak never appears, so the stop took effect before the second file was written.
        assertFalse(new File(held, "b.pak").exists());
    }

    @Test
    public void mergeLittlePackCopyFilesListToPatchAppendsMissingLines() throws Exception
    {
        // Called after release, so this merge needs no update environment.
        GResUpdateInterface.releaseUpdateEnv();
        File ask = write(m_tmp.newFile("ask"), "a\nb\nc\nc\n"), patch = write(m_tmp.newFile("patch"), "b");
        GResUpdateInterface.mergeLittlePackCopyFilesListToPatch(ask.getPath(), patch.getPath(), m_tmp.getRoot().getPath());
        // The existing patch line "b" is kept and gets a newline, then "a" and "c" are appended;
        // "b" is skipped as already present, and the duplicate "c" is added once.
        assertEquals("b\na\nc\n", read(patch));
    }
}
