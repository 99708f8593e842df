/*
 * Tests the Unity3d bridge, which is given an activity and a receiver name on each call and
 * answers through UnitySendMessage with a JSON body of code, message and data. In this test setup
 * UnityPlayer logs each message under the "Unity" tag as "UnitySendMessage(receiver, method,
 * body)", and sent() parses those logs. The SDK calls behind the bridge answer at once, so each
 * assertion can follow its call directly. Pay answers code -1 "unpaid" unless marked paid.
 */
package com.unity3d.ghome.lib;

import static org.junit.Assert.*;

import com.nornetia.DEVINE.Launch;
import com.nornetia.DEVINE.MainActivity;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class Unity3dTest {
    private MainActivity a;

    @Before
    public void start() {
        // A new activity is made before each test.
        a = Launch.mainActivity();
    }

    /** The one message UnityPlayer.UnitySendMessage got for receiver and method. */
    private static String sent(String receiver, String method) {
        // The prefix ends with ", ", and the body is cut before the last character to drop the
        // closing parenthesis.
        String head = "UnitySendMessage(" + receiver + ", " + method + ", ";
        List<String> got = ShadowLog.getLogsForTag("Unity").stream().map(l -> l.msg).filter(m -> m.startsWith(head))
                .map(m -> m.substring(head.length(), m.length() - 1)).collect(Collectors.toList());
        // It must be exactly one message, so a repeated callback for the same receiver and method
        // fails as well as a missing one.
        assertEquals(head, 1, got.size());
        return got.get(0);
    }

    private static String ok(String message, String data) {
        // data is spliced in raw, so callers pass JSON text such as "{}" rather than a quoted
        // string.
        return "{\"code\":0,\"message\":\"" + message + "\",\"data\":" + data + "}";
    }

    @Test
    public void eachCallAnswersItsReceiverPayUnpaid() throws Exception {
        Unity3d.initialize(a, "R1", "s9");
        Unity3d.login(a, "R2");
        Unity3d.logout(a, "R3");
        Unity3d.getTicket(a, "R4", "u7", "s9");
        Unity3d.getProductConfig(a, "R5");
        Unity3d.getAreaConfig(a, "R6");
        Unity3d.doPrivacyAgreement(a, "R7", "v2");
        Unity3d.pay(a, "R8", "o1", "p1", "Gems", "6");
        assertEquals(ok("initialize", "{\"serverId\":\"s9\"}"), sent("R1", "GHInitializeCallback"));
        assertEquals(ok("login", "{}"), sent("R2", "GHLoginCallback"));
        assertEquals(ok("logout", "{}"), sent("R3", "GHLogoutCallback"));
        JSONObject ticket = new JSONObject(sent("R4", "GHGetTicketCallback")).getJSONObject("data");
        // Joining the two fields checks both in one assert: "u7" + "s9".
        assertEquals("u7s9", ticket.getString("gameUid") + ticket.getString("serverId"));
        assertEquals(ok("getProductConfig", "{}"), sent("R5", "GHGetProductConfigCallback"));
        assertEquals(ok("getAreaConfig", "{}"), sent("R6", "GHGetAreaConfigCallback"));
        assertEquals(ok("doPrivacyAgreement", "{\"param\":\"v2\"}"), sent("R7", "GHDoPrivacyAgreementCallback"));
        JSONObject pay = new JSONObject(sent("R8", "GHPayCallback"));
        assertEquals("-1 unpaid o1", pay.getInt("code") + " " + pay.getString("message") + " " + pay.getJSONObject("data").getString("orderUid"));
        // initialize above gave the SDK a context; without it the stub's channel lookup would
        // return "" instead of the manifest's value.
        assertEquals("G01", Unity3d.getChannelCode());
        assertEquals("G01", Unity3d.getMarketCode());
    }

    @Test
    public void doExtendParamsAsStrings() throws Exception {
        Unity3d.doExtend(a, "Ext", 5, "{\"a\":1,\"b\":{\"c\":true}}");
        JSONObject data = new JSONObject(sent("Ext", "GHDoExtendCallback")).getJSONObject("data");
        // Every value in the JSON object becomes a string, including the nested object, and the
        // type 5 is added as "5".
        assertEquals("1", data.get("a"));
        assertEquals("{\"c\":true}", data.get("b"));
        assertEquals("5", data.get("type"));
    }

    @Test
    public void nullDataIsSentAsEmptyString() {
        // Sets the receiver field directly, since sendUnityMessage is called here without any SDK
        // call that would set it.
        Unity3d.unityMessageReceiver = "R0";
        Unity3d.sendUnityMessage("GHLoginCallback", 2, "failed", null);
        // Null data is sent as an empty JSON string, not as JSON null.
        assertEquals("{\"code\":2,\"message\":\"failed\",\"data\":\"\"}", sent("R0", "GHLoginCallback"));
    }
}
