/*
 * Bridges Unity script calls to the GHome SDK and returns the results to Unity as messages. Each
 * public entry point takes an Activity and forwards to GHome.getInstance(), passing a callback
 * that turns the SDK's code, message and data map into a JSON string. That string goes through
 * UnityPlayer.UnitySendMessage to the object named in the static receiver field, under a fixed
 * callback method name such as GHLoginCallback. Most entry points overwrite that field before
 * calling the SDK, so every reply goes to whichever receiver was set most recently.
 */
package com.unity3d.ghome.lib;

import android.app.Activity;
import android.util.Log;

import com.ghome.sdk.GHome;
import com.ghome.sdk.common.IGHomeApi;
import com.ghomesdk.gameplus.log.LogDebugger;
import com.ghomesdk.gameplus.utils.ManifestUtil;
import com.ghomesdk.gameplus.utils.ReflectorUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Unity3d {
    /**
     * Shared target object name for all outgoing Unity messages; it is read when a callback fires,
     * not when the request starts, so a later call with a different receiver redirects replies
     * still pending from earlier calls.
     */
    static String unityMessageReceiver = "";

    public static void initialize(final Activity activity, final String unityMessageReceiver, final String serverId) {
        // The receiver is stored before the SDK call so that an initialization callback arriving
        // at any time already has a target.
        Unity3d.unityMessageReceiver = unityMessageReceiver;
        Log.v("unity3dJavaLog","GHome.initialize() called@@@" + unityMessageReceiver + "!!!" + Unity3d.unityMessageReceiver);

        GHome.getInstance().initialize(activity, serverId, new IGHomeApi.Callback() {
            @Override
            public void callback(int code, String message, Map<String, String> data) {
                Log.v("unity3dJavaLog"," @@@@  libGHome initialize callback : " + message + "   @@@@@@@" + Unity3d.unityMessageReceiver);
                sendUnityMessage("GHInitializeCallback", code, message, data);
            }
        });
    }

    /**
     * Like resume, pause, loginArea and showFloatIcon, this only posts an empty Runnable to the UI
     * thread and performs no SDK call or message.
     */
    public static void destroy(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            public void run() {

            }
        });

    }

    public static void login(final Activity activity, final String unityMessageReceiver) {
        Unity3d.unityMessageReceiver = unityMessageReceiver;
        GHome.getInstance().login(activity, new IGHomeApi.Callback() {
            @Override
            public void callback(int code, String message, Map<String, String> data) {
                sendUnityMessage("GHLoginCallback", code, message, data);
            }
        });
    }

    public static void logout(final Activity activity, final String unityMessageReceiver) {
        Unity3d.unityMessageReceiver = unityMessageReceiver;
        GHome.getInstance().logout(activity, new IGHomeApi.Callback() {
            @Override
            public void callback(int code, String message, Map<String, String> data) {
                sendUnityMessage("GHLogoutCallback", code, message, data);
            }
        });
    }

    /**
     * Unity receives the SDK's result as GHGetTicketCallback; gameUid and serverId are passed
     * through unchanged.
     */
    public static void getTicket(final Activity activity, final String unityMessageReceiver, final String gameUid, final String serverId) {
        Unity3d.unityMessageReceiver = unityMessageReceiver;
        GHome.getInstance().getTicket(activity, gameUid, serverId, new IGHomeApi.Callback() {
            @Override
            public void callback(int code, String message, Map<String, String> data) {
                sendUnityMessage("GHGetTicketCallback", code, message, data);
            }
        });
    }


    /**
     * The SDK is queried twice, once for the log line and once for the return value.
     */
    public static String getChannelCode() {
        LogDebugger.exception("GHome.getChannelCode " + GHome.getInstance().getChannelCode());
        return GHome.getInstance().getChannelCode();
    }

    /**
     * The value comes from ManifestUtil rather than from the GHome instance, unlike
     * getChannelCode.
     */
    public static String getMarketCode() {
        return ManifestUtil.getApplicationChannel();
    }

    public static void pay(final Activity activity, final String unityMessageReceiver, String orderUid, String productUid, String productName, String coinsPrice) {
        // This logs before the assignment below, so the line shows the new receiver followed by
        // the previous one.
        Log.v("unity3dJavaLog","GHome.pay() called@@@" + unityMessageReceiver + "!!!" + Unity3d.unityMessageReceiver);
        Unity3d.unityMessageReceiver = unityMessageReceiver;
        GHome.getInstance().pay(activity, orderUid, productUid, productName, coinsPrice, new IGHomeApi.Callback() {
            @Override
            public void callback(int code, String message, Map<String, String> data) {
                sendUnityMessage("GHPayCallback", code, message, data);
            }
        });
    }

    public static void getProductConfig(final Activity activity, final String unityMessageReceiver) {
        Unity3d.unityMessageReceiver = unityMessageReceiver;
        GHome.getInstance().getProductConfig(activity, new IGHomeApi.Callback() {
            @Override
            public void callback(int code, String message, Map<String, String> data) {
                sendUnityMessage("GHGetProductConfigCallback", code, message, data);
            }
        });
    }

    public static void getAreaConfig(final Activity activity, final String unityMessageReceiver) {
        Unity3d.unityMessageReceiver = unityMessageReceiver;
        GHome.getInstance().getAreaConfig(activity, new IGHomeApi.Callback() {
            @Override
            public void callback(int code, String message, Map<String, String> data) {
                sendUnityMessage("GHGetAreaConfigCallback", code, message, data);
            }
        });
    }

    public static void resume(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
            }
        });

    }

    public static void pause(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            public void run() {

            }
        });

    }

    public static void loginArea(final Activity activity, final String serverCode) {
        activity.runOnUiThread(new Runnable() {
            public void run() {

            }
        });

    }

    public static void showFloatIcon(final Activity activity, final boolean isShow, final int left)
    {
        activity.runOnUiThread(new Runnable() {
            public void run() {

            }
        });
    }

    /**
     * The JSON parsing and the SDK call both run on the UI thread inside the posted Runnable,
     * after this method has already returned.
     */
    public static void doExtend(final Activity activity, String unityMessageReceiver , final int type, final String param) {
        Unity3d.unityMessageReceiver = unityMessageReceiver;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                System.out.println(param);
                Map<String, String> extendParam = new HashMap<String, String>();
                try {
                    // A flat JSON object is turned into a string map; for example
                    // {"a":"1","b":"x"} becomes a=1, b=x.
                    JSONObject obj = new JSONObject(param);
                    Iterator<?> keys = obj.keys();
                    while (keys.hasNext()) {
                        String key = keys.next().toString();
                        String value = obj.getString(key);
                        extendParam.put(key, value);
                    }
                } catch (JSONException e) {
                    // A parse failure is only logged, and the SDK still receives whatever entries
                    // were collected, which is an empty map if param itself was not valid JSON.
                    LogDebugger.exception(e.getMessage());
                }
                System.out.println("extend param " + extendParam);
                GHome.getInstance().doExtend(activity, type, extendParam, new IGHomeApi.Callback() {
                    @Override
                    public void callback(int code, String message, Map<String, String> data) {
                        sendUnityMessage("GHDoExtendCallback", code, message, data);
                    }
                });
            }
        });
    }

    public static void doPrivacyAgreement(final Activity activity, String unityMessageReceiver  , final String param) {
        Unity3d.unityMessageReceiver = unityMessageReceiver;
        Log.v("unity3dJavaLog","GHome.doPrivacyAgreement() called@@@" + unityMessageReceiver + "!!!" + Unity3d.unityMessageReceiver);
        GHome.getInstance().doPrivacyAgreement(activity, param, new IGHomeApi.Callback() {
            @Override
            public void callback(int code, String message, Map<String, String> data) {
                // The result is forwarded to Unity only when the code is 0, so any other code
                // produces no GHDoPrivacyAgreementCallback.
                if (code == 0) {
                    Log.v("unity3dJavaLog"," @@@@  libGHome doPrivacyAgreement callback : " + message + "   @@@@@@@" + Unity3d.unityMessageReceiver);
                    sendUnityMessage("GHDoPrivacyAgreementCallback", code, message, data);
                }
            }
        });
    }

    /**
     * This is the low-level send used by the structured overload below; message is already a
     * finished string at this point.
     */
    public static void sendUnityMessage(String methodName, String message) {
        try {
            LogDebugger.println(String.format("Unity3d %s(%s);", methodName, message));
            Log.v("unity3dJavaLog","   sendUnityMessage@@@05" + Unity3d.unityMessageReceiver + "!!!!!!");
            // UnityPlayer is resolved by reflection so this library does not link against Unity directly
            ReflectorUtil.invoke("com.unity3d.player.UnityPlayer", "UnitySendMessage", Unity3d.unityMessageReceiver, methodName, message);
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    /**
     * The code, message and data are packed into one JSON string because UnitySendMessage carries
     * only a single string argument.
     */
    public static void sendUnityMessage(String methodName, int code, String message, Map<String, String> data) {
        Log.v("unity3dJavaLog"," method : " + methodName + " message : " + message);
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("message", message);
            // A null map is sent as an empty string rather than an object, so code 0, message ok
            // and a null map produce {"code":0,"message":"ok","data":""}, while a map holding k=v
            // produces "data":{"k":"v"}.
            json.put("data", data != null ? new JSONObject(data) : "");
            sendUnityMessage(methodName, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
