// Stand-in for the QQ open SDK's entry class (com.tencent.tauth.Tencent): starts QQ's share screen
// for result and reports QQ's answer to the share's listener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class Tencent {
    private static final int REQUEST_QQ_SHARE = 10103;
    private static final int REQUEST_QZONE_SHARE = 10104;

    // QQ's answer data: a non-zero error code means the share failed.
    public static final String KEY_ERROR_CODE = "key_error_code";
    public static final String KEY_ERROR_MSG = "key_error_msg";
    public static final String KEY_ERROR_DETAIL = "key_error_detail";

    // The listener of the share in flight and its request code; one answer clears it.
    private static IUiListener sm_listener;
    private static int sm_nRequestCode;

    private final String m_strAppId;

    private Tencent(String appId) {
        m_strAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, "mqqapi://share/to_fri", REQUEST_QQ_SHARE, params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, "mqqapi://share/to_qzone", REQUEST_QZONE_SHARE, params, listener);
    }

    private void share(Activity activity, String uri, int requestCode, Bundle params, IUiListener listener) {
        sm_listener = listener;
        sm_nRequestCode = requestCode;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.setPackage("com.tencent.mobileqq");
        intent.putExtras(params);
        intent.putExtra("app_id", m_strAppId);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Reports QQ's answer to the given listener, or to the remembered one when it is null.
     * Returns false when the answer is not for a share in flight.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (listener == null) {
            if (sm_listener == null || requestCode != sm_nRequestCode) {
                return false;
            }
            listener = sm_listener;
            sm_listener = null;
        }

        int nErrorCode = (data == null) ? 0 : data.getIntExtra(KEY_ERROR_CODE, 0);
        if (nErrorCode != 0) {
            listener.onError(new UiError(nErrorCode, data.getStringExtra(KEY_ERROR_MSG), data.getStringExtra(KEY_ERROR_DETAIL)));
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onComplete(data == null ? null : data.getStringExtra("result"));
        } else {
            listener.onCancel();
        }
        return true;
    }
}
