// Stand-in for the GHome SDK's logger: writes to logcat.
package com.ghomesdk.gameplus.log;

import android.util.Log;

public class LogDebugger {
    public static final String TAG = "GHome";

    public static void exception(String msg) {
        Log.e(TAG, msg);
    }

    public static void println(String msg) {
        Log.d(TAG, msg);
    }
}
