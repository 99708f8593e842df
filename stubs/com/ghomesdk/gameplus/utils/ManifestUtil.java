// Stand-in for the GHome SDK's manifest helper: the channel code from the application's meta-data.
package com.ghomesdk.gameplus.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.ghome.sdk.GHome;

public class ManifestUtil {
    public static final String CHANNEL_META_DATA = "GHOME_CHANNEL";

    /**
     * The channel code, or "" before GHome knows a context or when the entry is absent.
     */
    public static String getApplicationChannel() {
        Context context = GHome.getInstance().getContext();
        if (context == null) {
            return "";
        }
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object channel = metaData == null ? null : metaData.get(CHANNEL_META_DATA);
            return channel == null ? "" : channel.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
