/*
 * Decides at startup whether a patch set of native libraries should replace the APK's own, and
 * unpacks it if so. setPatchVerPath and setAPKVersionBuf fill two static fields and must be called
 * before loadPatchDirSo. loadPatchDirSo reads the patch version file and compares both versions
 * part by part. It then extracts the archive's .so entries into the archive's own folder. Failures
 * there are logged and leave the files as they were; only setPatchVerPath throws to its caller.
 */
package com.ralbelio.soupdate;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Native library patches: when the patch's version file is newer than the APK's own version, the
 * .so files of the patch archive are unpacked next to it, where the game loads them from.
 */
public class GUpdateSoInterface {
    private static final String TAG = "SoUpdateLog";
    /**
     * Both version texts hold the version on a line starting with this key; parseVersion takes the
     * first such line.
     */
    private static final String VERSION_KEY = "local_version=";

    private static File sm_patchVerFile = null;
    private static String sm_strAPKVersion = null;

    /**
     * Remembers the patch's version file and makes its folder.
     */
    public static void setPatchVerPath(String strPatchVerPath) throws IOException {
        File file = new File(strPatchVerPath);
        File dir = file.getParentFile();
        // An existing folder is accepted; a failed creation throws before the field is set, so
        // sm_patchVerFile keeps its old value.
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("can not make the patch dir " + dir);
        }
        sm_patchVerFile = file;
    }

    /**
     * The APK's own version, as "local_version=a.b.c.d".
     */
    public static void setAPKVersionBuf(String strVersionBuf) {
        // An unparsable buffer leaves this null; compareVersion then treats the APK as all zeros,
        // so any patch version with a nonzero part counts as newer.
        sm_strAPKVersion = parseVersion(strVersionBuf);
    }

    public static void loadPatchDirSo(Context context, String zipPath) {
        String strPatchVersion = null;
        try {
            if (sm_patchVerFile != null && sm_patchVerFile.isFile()) {
                // The whole file is decoded as UTF-8, and only its local_version= line is used.
                strPatchVersion = parseVersion(new String(Files.readAllBytes(sm_patchVerFile.toPath()), StandardCharsets.UTF_8));
            }
        } catch (IOException ex) {
            Log.w(TAG, "read patch version failed: " + ex.getMessage());
        }

        if (strPatchVersion == null || compareVersion(strPatchVersion, sm_strAPKVersion) <= 0) {
            Log.i(TAG, "patch version " + strPatchVersion + " is not newer than apk version " + sm_strAPKVersion + ", the apk's libraries are used.");
            return;
        }

        File zipFile = new File(zipPath);
        if (!zipFile.isFile()) {
            Log.w(TAG, "patch version " + strPatchVersion + " has no archive " + zipPath);
            return;
        }

        // Entries are unpacked under their file name alone, so every .so lands in the archive's folder.
        try (ZipFile zip = new ZipFile(zipFile)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // getName drops the folders, so lib/arm64-v8a/libgame.so becomes libgame.so; two
                // entries with the same file name overwrite each other, and the later one is kept.
                String name = new File(entry.getName()).getName();
                if (entry.isDirectory() || !name.endsWith(".so")) {
                    continue;
                }
                // FileOutputStream truncates an existing file of that name, so an earlier unpacked
                // copy is replaced.
                File out = new File(zipFile.getParentFile(), name);
                try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        os.write(buf, 0, n);
                    }
                }
                Log.i(TAG, "unpacked " + out.getAbsolutePath());
            }
        } catch (IOException ex) {
            Log.w(TAG, "unpack " + zipPath + " failed: " + ex.getMessage());
        }
    }

    private static String parseVersion(String strBuf) {
        if (strBuf == null) {
            return null;
        }
        // Splitting on \n leaves the \r of Windows line ends, which trim removes.
        for (String line : strBuf.split("\n")) {
            line = line.trim();
            if (line.startsWith(VERSION_KEY)) {
                return line.substring(VERSION_KEY.length()).trim();
            }
        }
        return null;
    }

    /**
     * Compares number by number; a missing or non-numeric part counts as 0.
     */
    private static int compareVersion(String lhs, String rhs) {
        String[] l = lhs.split("\\.");
        String[] r = rhs == null ? new String[0] : rhs.split("\\.");
        // Runs to the longer length, so 1.0 and 1.0.0 compare equal, while 1.0.1 is newer than
        // 1.0.
        for (int i = 0; i < Math.max(l.length, r.length); i++) {
            int diff = Integer.compare(toNumber(l, i), toNumber(r, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int toNumber(String[] parts, int i) {
        try {
            // "1.a.3" gives 1, 0, 3; " 2 " is trimmed to 2, and an empty part gives 0.
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException ex) {
            return 0;
        }
    }
}
