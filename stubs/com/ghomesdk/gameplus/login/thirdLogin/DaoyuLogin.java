// Stand-in for the GHome SDK's Daoyu sign-in: logs the Daoyu answer it is handed.
package com.ghomesdk.gameplus.login.thirdLogin;

import android.app.Activity;

import com.ghomesdk.gameplus.log.LogDebugger;
import com.shengqu.daoyu.opensdk.model.OpenApiResp;

public class DaoyuLogin {
    public static void onDaoyuAuthCallback(Activity activity, OpenApiResp resp) {
        LogDebugger.println("onDaoyuAuthCallback " + resp);
    }
}
