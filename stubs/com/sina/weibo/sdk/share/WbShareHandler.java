// Stand-in for the Weibo SDK's share handler (com.sina.weibo.sdk.share.WbShareHandler): hands the message
// to WbShareTransActivity, which starts Weibo's share screen and hands Weibo's answer back to this callback.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    // Weibo's answer code in the result data: 0 success, 1 cancel, anything else failure.
    public static final String KEY_ERRCODE = "_weibo_resp_errcode";

    // The handler whose share is in flight; one answer clears it.
    private static WbShareHandler sm_current;

    private final Activity m_activity;
    private final String m_strAppKey;
    private WbShareCallback m_callback;

    public WbShareHandler(Activity activity, String appKey) {
        m_activity = activity;
        m_strAppKey = appKey;
    }

    public void shareMessage(WeiboMultiMessage message, WbShareCallback callback) {
        m_callback = callback;
        sm_current = this;
        Intent intent = new Intent(m_activity, WbShareTransActivity.class);
        intent.putExtras(message.toBundle(new Bundle()));
        intent.putExtra("_weibo_appKey", m_strAppKey);
        m_activity.startActivity(intent);
    }

    static void onResult(int resultCode, Intent data) {
        WbShareHandler handler = sm_current;
        sm_current = null;
        if (handler == null) {
            return;
        }
        int nDefault = (resultCode == Activity.RESULT_OK) ? 0 : 1;
        int nCode = (data == null) ? nDefault : data.getIntExtra(KEY_ERRCODE, nDefault);
        if (nCode == 0) {
            handler.m_callback.onWbShareSuccess();
        } else if (nCode == 1) {
            handler.m_callback.onWbShareCancel();
        } else {
            handler.m_callback.onWbShareFail();
        }
    }
}
