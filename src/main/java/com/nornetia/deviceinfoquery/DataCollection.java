/*
 * Static helpers that report device facts as strings: API level, maker and model, an IMEI plus
 * Android ID pair, whether an su binary exists, the network type and the mobile operator. Every
 * helper that needs the system shares one static Context, which SetContext must set first; until
 * then those helpers return "" or "unknown". IMEI, Android ID and the root result are cached in
 * static fields after their first lookup, so later calls return the stored value. GetNetworkType
 * relies on GetNetworkOperator for its operator label.
 */
package com.nornetia.deviceinfoquery;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;

public class DataCollection {
    /**
     * Null until SetContext runs; every context-dependent getter checks it before using it.
     */
    static Context m_context = null;
    /**
     * A null cache means "not looked up yet". A failed lookup stores "" so the lookup is not
     * repeated.
     */
    static String m_strIMEI;
    static String m_strAndroidID;
    static String m_strRootInfo;

    // =================================
    // GetAPILevel
    // 返回Level信息
    // =================================
    public static String GetAPILevel()
    {
        int apiLevel = 0;
        try {
            apiLevel = Build.VERSION.SDK_INT;
        } catch (NumberFormatException localThrowable) {
        }
        // Formats the level as a decimal string, e.g. 29 becomes "29".
        return String.format("%d", apiLevel);
    }

    // =================================
    // GetDevice
    // 返回设备信息
    // =================================
    public static String GetDevice()
    {
        // Joined with no separator, e.g. maker "Acme" and model "X1" give "AcmeX1".
        String device = Build.MANUFACTURER + Build.MODEL;
        return device;
    }

    // =================================
    // GetDeviceUUID
    // 返回 imei-android id
    // 注意imei权限 android.permission.READ_PHONE_STATE
    // =================================
    public static String GetDeviceUUID()
    {
        // Yields "<imei>-<androidId>". Either part can be empty, so with no context set the result
        // is just "-".
        String uuid = "";
        uuid += GetImei();
        uuid += "-";
        uuid += GetAndroidId();
        return uuid;
    }

    // =================================
    // GetImei
    // 返回 imei
    // 注意imei权限 android.permission.READ_PHONE_STATE
    // =================================
    private static String GetImei()
    {
        // With no context, a value cached earlier is still returned; otherwise the result is "".
        if (m_context == null ) {
            return m_strIMEI == null ? "" : m_strIMEI;
        }
        if(m_strIMEI != null){
            return m_strIMEI;
        }
        try {
            TelephonyManager localTelephonyManager = (TelephonyManager)m_context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing permission or service lands in the catch and caches "", so later calls
            // skip the lookup.
            m_strIMEI = localTelephonyManager.getDeviceId();
        } catch (Exception localException1) {
            m_strIMEI = "";
        }
        return m_strIMEI;
    }
    // =================================
    // GetAndroidId
    // 返回 uniqueDeviceID
    // =================================
    private static String GetAndroidId()
    {
        // Unlike GetImei, a missing context returns "" even when an ID is already cached.
        if (m_context == null ) {
            return "";
        }
        if(m_strAndroidID != null){
            return m_strAndroidID;
        }
        try {
            // Prefixing "" turns a null result into the text "null", so the cache is never null
            // after this line and the lookup runs only once.
            m_strAndroidID = "" + Settings.Secure.getString(m_context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception localException1) {
            m_strAndroidID = "";
        }
        return m_strAndroidID;
    }

    // =================================
    // GetDeviceRootInfo
    // 返回设备Root信息
    // 1表示为root设备，0表示非root设备
    // =================================
    public static String GetDeviceRootInfo()
    {
        // The cached answer needs no context, so this check runs even before SetContext.
        if(m_strRootInfo != null){
            return m_strRootInfo;
        }
        // Looks for a file named "su" in each directory in turn. The first match caches and
        // returns "1".
        String[] roots = { "/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/" };
        try {
            int i = 0;
            for (; i < roots.length; i++)
                if (new File(roots[i] + "su").exists()) {
                    m_strRootInfo = "1";
                    return "1";
                }
        }
        catch (Exception localException)
        {
        }
        // Reached when no directory holds su or when the check threw; "0" is cached the same way.
        m_strRootInfo = "0";
        return "0";
    }

    // =================================
    // GetNetworkType
    // 返回连接的网络类型
    // WIFI: wifi连接
    // 运营商-子类型 (如 CMCC-13): 移动网络
    // unknow: 未识别运营商的移动网络
    // other: 未联网或其他类型
    // =================================
    @SuppressWarnings("deprecation")
	public static String GetNetworkType()
    {
        // "unknown" marks a missing context and is kept apart from "other", which means no usable
        // connection.
        if (m_context == null) {
            return "unknown";
        }
        ConnectivityManager connectivity = (ConnectivityManager)m_context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if ((info != null) && (info.isConnected())) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI)
            {
                return "WIFI";
            }
            // Only the three listed operators give "operator-subtype", e.g. CMCC on subtype 13
            // gives "CMCC-13". Any other operator, including "unknown", gives "unknow". A
            // connected network that is neither Wi-Fi nor mobile falls through to "other".
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                String operator =  GetNetworkOperator();

                if (  operator.equalsIgnoreCase("CMCC")
                        || operator.equalsIgnoreCase("CTCC")
                        || operator.equalsIgnoreCase("CUCC"))
                {
                    return String.format("%s-%d", operator, info.getSubtype());
                }
                return "unknow";
            }
        }
        return "other";
    }

    /**
     * Maps the subscriber ID, or failing that the SIM operator code, to CMCC, CUCC or CTCC.
     * Anything unmatched or failing stays "unknown".
     */
    public static String GetNetworkOperator()
    {
        if (m_context == null) {
            return "unknown";
        }
        String op = "unknown";
        String NetworkOperator = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager)m_context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                NetworkOperator = telephonyManager.getSubscriberId();
            } catch (SecurityException e) { // without READ_PHONE_STATE: the SIM operator below answers
                e.printStackTrace();
            }
            // A subscriber ID that matches no listed prefix leaves "unknown" and does not fall
            // back to the SIM operator.
            if(NetworkOperator != null)
            {
                // startsWith is used because the subscriber ID is longer than these five-digit
                // codes. Only its leading digits are compared.
                if (NetworkOperator.startsWith("46000")
                        || NetworkOperator.startsWith("46002")
                        || NetworkOperator.startsWith("46007"))
                {
                    op = "CMCC";
                }else if (NetworkOperator.startsWith("46001")
                        || NetworkOperator.startsWith("46006"))
                {
                    op = "CUCC";
                }else if (NetworkOperator.startsWith("46003")
                        || NetworkOperator.startsWith("46005"))
                {
                    op = "CTCC";
                }
            }else{
                // The SIM operator is consulted only when the SIM is ready. Its value is compared
                // whole with equals, e.g. "46001" gives CUCC.
                if(TelephonyManager.SIM_STATE_READY == telephonyManager.getSimState())
                {
                    NetworkOperator = telephonyManager.getSimOperator();
                    if(NetworkOperator == null){
                        return op;
                    }
                    if (NetworkOperator.equals("46000")
                            || NetworkOperator.equals("46002")
                            || NetworkOperator.equals("46007"))
                    {
                        op = "CMCC";
                    }else if (NetworkOperator.equals("46001")
                            || NetworkOperator.equals("46006"))
                    {
                        op = "CUCC";
                    }else if (NetworkOperator.equals("46003")
                            || NetworkOperator.equals("46005"))
                    {
                        op = "CTCC";
                    }

                }
            }
        } catch (Exception localException) {
            // Any other failure, such as a missing telephony service, is logged and leaves
            // "unknown".
            localException.printStackTrace();
        }
        return op;
    }

    // =================================
    // SetContext
    // =================================
    public static void SetContext(Context context) {
        // The context is stored as given and is used by every later lookup that needs one.
        m_context = context;
    }

}
