// Stand-in for the GHome account and pay SDK: no sign-in or pay service is reached. Each call
// answers at once with code 0 and a data map of its own arguments; pay answers unpaid unless a
// test sets it paid. Lifecycle calls are logged.
package com.ghome.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ghome.sdk.common.IGHomeApi;
import com.ghomesdk.gameplus.utils.ManifestUtil;

import java.util.HashMap;
import java.util.Map;

public class GHome {
    public static final String TAG = "GHome";
    public static final int CODE_UNPAID = -1;

    private static GHome sm_instance;

    private Context m_context;
    private boolean m_bPaid = false;

    public static GHome getInstance() {
        if (sm_instance == null) {
            sm_instance = new GHome();
        }
        return sm_instance;
    }

    public Context getContext() {
        return m_context;
    }

    /**
     * Only a test calls this: the next pay calls answer paid.
     */
    public void setPaid(boolean paid) {
        m_bPaid = paid;
    }

    private static Map<String, String> args(String... keyValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            data.put(keyValues[i], keyValues[i + 1]);
        }
        return data;
    }

    private void lifecycle(String name, Activity activity) {
        m_context = activity.getApplicationContext();
        Log.d(TAG, name + " " + activity.getClass().getSimpleName());
    }

    public void initialize(Activity activity, String serverId, IGHomeApi.Callback callback) {
        lifecycle("initialize", activity);
        callback.callback(0, "initialize", args("serverId", serverId));
    }

    public void login(Activity activity, IGHomeApi.Callback callback) {
        callback.callback(0, "login", args());
    }

    public void logout(Activity activity, IGHomeApi.Callback callback) {
        callback.callback(0, "logout", args());
    }

    public void getTicket(Activity activity, String gameUid, String serverId, IGHomeApi.Callback callback) {
        callback.callback(0, "getTicket", args("gameUid", gameUid, "serverId", serverId));
    }

    public void pay(Activity activity, String orderUid, String productUid, String productName, String coinsPrice, IGHomeApi.Callback callback) {
        Map<String, String> data = args("orderUid", orderUid, "productUid", productUid, "productName", productName, "coinsPrice", coinsPrice);
        if (m_bPaid) {
            callback.callback(0, "paid", data);
        } else {
            callback.callback(CODE_UNPAID, "unpaid", data);
        }
    }

    public void getProductConfig(Activity activity, IGHomeApi.Callback callback) {
        callback.callback(0, "getProductConfig", args());
    }

    public void getAreaConfig(Activity activity, IGHomeApi.Callback callback) {
        callback.callback(0, "getAreaConfig", args());
    }

    public void doExtend(Activity activity, int type, Map<String, String> params, IGHomeApi.Callback callback) {
        Map<String, String> data = new HashMap<>(params);
        data.put("type", String.valueOf(type));
        callback.callback(0, "doExtend", data);
    }

    public void doPrivacyAgreement(Activity activity, String param, IGHomeApi.Callback callback) {
        callback.callback(0, "doPrivacyAgreement", args("param", param));
    }

    public String getChannelCode() {
        return ManifestUtil.getApplicationChannel();
    }

    public void onCreate(Activity activity) {
        lifecycle("onCreate", activity);
    }

    public void onStart(Activity activity) {
        lifecycle("onStart", activity);
    }

    public void onResume(Activity activity) {
        lifecycle("onResume", activity);
    }

    public void onPause(Activity activity) {
        lifecycle("onPause", activity);
    }

    public void onStop(Activity activity) {
        lifecycle("onStop", activity);
    }

    public void onDestroy(Activity activity) {
        lifecycle("onDestroy", activity);
    }

    public void onBackPressed(Activity activity) {
        lifecycle("onBackPressed", activity);
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        lifecycle("onWindowFocusChanged " + hasFocus, activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        lifecycle("onActivityResult " + requestCode + " " + resultCode, activity);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        lifecycle("onRequestPermissionsResult " + requestCode, activity);
    }

    public void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent " + intent);
    }
}
