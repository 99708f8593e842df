// Stand-in for the Daoyu SDK's answer model: the result code, message and data of an answer.
package com.shengqu.daoyu.opensdk.model;

import android.os.Bundle;

public class OpenApiResp {
    public int resultCode;
    public String resultMsg;
    public String data;

    public OpenApiResp(Bundle extras) {
        if (extras != null) {
            resultCode = extras.getInt("resultCode");
            resultMsg = extras.getString("resultMsg");
            data = extras.getString("data");
        }
    }

    @Override
    public String toString() {
        return "OpenApiResp{resultCode=" + resultCode + ", resultMsg=" + resultMsg + ", data=" + data + "}";
    }
}
