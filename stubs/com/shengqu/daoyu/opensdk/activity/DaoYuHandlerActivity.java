// Stand-in for the Daoyu SDK's answer activity: reads the answer from its intent and hands it to onResp.
package com.shengqu.daoyu.opensdk.activity;

import android.app.Activity;
import android.os.Bundle;

import com.shengqu.daoyu.opensdk.model.OpenApiResp;

public abstract class DaoYuHandlerActivity extends Activity {

    public abstract void onResp(OpenApiResp resp);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onResp(new OpenApiResp(getIntent().getExtras()));
        finish();
    }
}
