/*
 * Checks through the package manager whether the package named in a ComponentName is installed.
 * Only the package part is used, so the component's class itself is never checked.
 */
package com.ralbelio.gshare.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

public class GShareUtils {

    /**
     * True when the component's package is installed.
     */
    public static boolean isInstalled(Context context, ComponentName cn) {
        try {
            context.getPackageManager().getPackageInfo(cn.getPackageName(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
