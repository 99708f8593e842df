/*
 * Checks DataCollection's device-info getters against Robolectric shadows; each test launches
 * MainActivity and keeps its TelephonyManager shadow for setting the IMEI, subscriber ID and SIM
 * state.
 */
package com.nornetia.deviceinfoquery;

import static android.content.Context.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.*;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.nornetia.DEVINE.Launch;
import com.nornetia.DEVINE.MainActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.io.File;
import java.util.stream.Stream;

/** MainActivity.onCreate sets the context; the IMEI, Android ID and root caches last for the class. */
@RunWith(RobolectricTestRunner.class)
public class DataCollectionTest {
    private MainActivity a;
    private ShadowTelephonyManager tm;

    @Before
    public void start() {
        a = Launch.mainActivity();
        tm = shadowOf((TelephonyManager) a.getSystemService(TELEPHONY_SERVICE));
    }

    @Test
    public void apiLevelAndDevice() {
        ShadowBuild.setManufacturer("Xiaomi");
        ShadowBuild.setModel("MI 8");
        // GetAPILevel gives the SDK level as text, so this expects Robolectric at level 35;
        // GetDevice joins manufacturer and model with no separator.
        assertEquals("35", DataCollection.GetAPILevel());
        assertEquals("XiaomiMI 8", DataCollection.GetDevice());
    }

    @Test
    public void uuidIsImeiDashAndroidId() {
        tm.setDeviceId("864000000000001");
        Settings.Secure.putString(a.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // The UUID is the IMEI, a dash, then the Android ID.
        assertEquals("864000000000001-a1b2c3", DataCollection.GetDeviceUUID());
    }

    @Test
    public void rootCheckedOnceThenCached() {
        // Clearing the cache forces a fresh probe; the expectation looks for an su file in the
        // same five host directories, "1" if any exists.
        DataCollection.m_strRootInfo = null;
        boolean su = Stream.of("/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/").anyMatch(d -> new File(d + "su").exists());
        assertEquals(su ? "1" : "0", DataCollection.GetDeviceRootInfo());
        DataCollection.m_strRootInfo = su ? "0" : "1"; // a later answer comes from the cache, not the files
        assertEquals(su ? "0" : "1", DataCollection.GetDeviceRootInfo());
    }

    @Test
    public void networkType() {
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) a.getSystemService(CONNECTIVITY_SERVICE));
        // Type 1 gives "WIFI". A connected mobile network gives operator, dash, subtype: "CMCC-13"
        // for subtype 13 and an IMSI starting 46000, and "unknow", spelled so, for an unlisted
        // IMSI. A disconnected one gives "other".
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 1, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("WIFI", DataCollection.GetNetworkType());
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 0, 13, true, NetworkInfo.State.CONNECTED));
        tm.setSubscriberId("460001234567890");
        assertEquals("CMCC-13", DataCollection.GetNetworkType());
        tm.setSubscriberId("310260000000000");
        assertEquals("unknow", DataCollection.GetNetworkType());
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, 0, 13, true, NetworkInfo.State.DISCONNECTED));
        assertEquals("other", DataCollection.GetNetworkType());
    }

    @Test
    public void operatorPrefixes() {
        // Each token is a five-digit IMSI prefix and the operator it maps to; e.g. 46001CUCC sets
        // 460011234567890 and expects CUCC, and 46004 expects unknown.
        for (String c : "46000CMCC 46002CMCC 46007CMCC 46001CUCC 46006CUCC 46003CTCC 46005CTCC 46004unknown".split(" ")) {
            tm.setSubscriberId(c.substring(0, 5) + "1234567890");
            assertEquals(c, c.substring(5), DataCollection.GetNetworkOperator());
        }
        // With no subscriber ID and a ready SIM the SIM operator is used: "46006" gives CUCC but
        // the six-digit "460061" gives unknown, and an absent SIM gives unknown even with that
        // operator set.
        tm.setSubscriberId(null);
        tm.setSimState(TelephonyManager.SIM_STATE_READY);
        tm.setSimOperator("460061");
        assertEquals("unknown", DataCollection.GetNetworkOperator());
        tm.setSimOperator("46006");
        assertEquals("CUCC", DataCollection.GetNetworkOperator());
        tm.setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertEquals("unknown", DataCollection.GetNetworkOperator());
    }
}
