/*
 * Error-level logging under GShareBaseUtility's shared tag.
 */
package com.ralbelio.gshare.util;

import android.util.Log;

public class GShareLogUtils {
    public static void e(String msg) {
        Log.e(GShareBaseUtility.TAG, msg);
    }
}
