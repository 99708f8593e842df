/*
 * Receives the open-API response delivered to this handler activity and hands it, together with
 * this activity, to DaoyuLogin's auth callback.
 */
package com.nornetia.DEVINE.dyapi;

import com.ghomesdk.gameplus.login.thirdLogin.DaoyuLogin;
import com.shengqu.daoyu.opensdk.activity.DaoYuHandlerActivity;
import com.shengqu.daoyu.opensdk.model.OpenApiResp;

public class DYEntryActivity extends DaoYuHandlerActivity {

	public void onResp(OpenApiResp resp) {
		DaoyuLogin.onDaoyuAuthCallback(DYEntryActivity.this, resp);
	}
}
