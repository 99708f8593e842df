/*
 * Static helpers that read the running package's own data through the package manager and
 * resources, read text from assets or over HTTP GET, and write logs under one tag. Each lookup
 * catches its own failure and returns a fallback instead: "" for strings, null for a failed
 * download, false for existence checks. Callers therefore test the result rather than catch.
 * readTxtFileInAssets and downloadTxtFile share readAll, which decodes the whole stream as UTF-8.
 */
package com.ralbelio.gshare.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Helpers of the share SDK: logging, manifest and package lookups, asset and HTTP text reads.
 */
public class GShareBaseUtility {

    /**
     * Tag shared by doLogger and GShareLogUtils.e, so one logcat filter shows both debug and error
     * lines.
     */
    public static final String TAG = "GShare";

    /**
     * The manifest meta-data entry that holds the channel code.
     */
    public static final String CHANNEL_META_DATA = "GHOME_CHANNEL";

    public static void doLogger(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * The channel code from the application's meta-data, or "" when absent.
     */
    public static String getChannelID(Context context) {
        try {
            // Without GET_META_DATA the returned metaData bundle stays null, so the flag is needed
            // for the entry to be seen at all.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // Bundle.get returns the raw typed value, so a numeric meta-data value is kept and
            // turned to text by toString below.
            Object channel = metaData == null ? null : metaData.get(CHANNEL_META_DATA);
            return channel == null ? "" : channel.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Returns 0 when no resource of that name and type exists, so callers must check for 0 before
     * use.
     */
    public static int getResourceId(Context context, String name, String type, String packageName) {
        return context.getResources().getIdentifier(name, type, packageName);
    }

    public static String getLocalVersionName(Context context) {
        try {
            // versionName is null when the manifest sets none, so a non-empty result is not
            // guaranteed.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The asset's text, or "" when it is missing.
     */
    public static String readTxtFileInAssets(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            return readAll(in);
        } catch (Exception e) {
            doLogger("read asset " + fileName + " failed: " + e.getMessage());
            return "";
        }
    }

    /**
     * HTTP GET of the URL; the body as text, or null on failure.
     */
    public static String downloadTxtFile(String strUrl) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(strUrl).openConnection();
            // Both timeouts are in milliseconds, so a dead host fails after about 10 seconds at
            // connect, and a stalled read fails after another 10.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Any status other than 200, such as 204 or 404, returns null without reading a body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                return readAll(in);
            }
        } catch (Exception e) {
            doLogger("download " + strUrl + " failed: " + e.getMessage());
            return null;
        } finally {
            // conn is still null when the URL is malformed or openConnection throws, hence the
            // guard.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // With a 4096-byte buffer read never returns 0, so the loop ends at -1, end of stream.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        // Decoding once over all bytes keeps a multi-byte UTF-8 character whole even when it is
        // split across two reads.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static boolean isClassExist(String className) {
        try {
            // Class.forName also runs the static initializer, and catching Throwable turns a
            // missing class or a failing initializer into false.
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * True when the package manager knows that activity (or activity-alias) of this package.
     */
    public static boolean isActivityExist(Context context, String activityName) {
        try {
            // The name is paired with this app's package and must be the full declared class or
            // alias name; an undeclared name throws and gives false.
            context.getPackageManager().getActivityInfo(new ComponentName(context.getPackageName(), activityName), 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Hex MD5 of the app's signing certificate, or "" when there is none.
     */
    @SuppressWarnings("deprecation")
    public static String getSignatureMD5(Context context) {
        try {
            // GET_SIGNATURES is deprecated on newer Android, hence the SuppressWarnings above; it
            // still fills info.signatures.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            // Only the first signature is hashed; any further signers are ignored.
            byte[] digest = MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff widens the signed byte to 0..255, so -1 prints as ff, and %02x pads 10
                // to 0a; the result is 32 lowercase hex characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
