/*
 * Drives the AIHelp calls of the Unity bridge under Robolectric and checks them through the log
 * lines tagged "AIHelp" and the messages captured in UnityPlayer.sent. Each test builds a
 * MainActivity, initialises the bridge with a config whose AIHelp section it chooses, and then
 * plays the same four calls. With a filled section each call is expected in the log and the unread
 * count of 3 is expected to reach Unity. With empty strings nothing may be logged or sent.
 */
package com.bralevex.android.aihelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.dalmevia.kds.platform.MainActivity;
import com.dalmevia.kds.unity.CpsUnityBridge;
import com.unity3d.player.UnityPlayer;

import net.aihelp.init.AIHelpSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import gameserver.GameServer;

/** AIHelp customer service as the game calls it: set up from the config's "AIHelp" section. */
@RunWith(RobolectricTestRunner.class)
public class AIHelpTest {
    /**
     * playTheFourCalls fills %s with the AIHelp section as raw JSON, and GameServer.start()
     * supplies the passport URL that the Cps section needs.
     */
    private static final String CONFIG = "{\"Cps\":{\"gameId\":\"1001\",\"passportUrl\":\"" + GameServer.start() + "\"},\"AIHelp\":%s}";
    private static final String PLAYER = "{\"userId\":\"u1\",\"playerId\":\"p1\",\"playerName\":\"Hero\",\"serverId\":\"s1\",\"vipLevel\":\"2\"}";
    private final CpsUnityBridge bridge = CpsUnityBridge.getInstance();

    /**
     * The order matters here. After init, the main looper is idled so initialisation can finish,
     * and only then is UnityPlayer.sent cleared, so counts() sees only the messages from the four
     * calls. The unread count is set to 3 before polling starts so the poll has a known value to
     * report. The method returns the "AIHelp" log messages in order.
     */
    private List<String> playTheFourCalls(String aihelpSection) {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        bridge.initNativeSDK(activity, String.format(CONFIG, aihelpSection));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        UnityPlayer.sent.clear();
        AIHelpSupport.testSetUnreadMessageCount(3);
        bridge.showAIHelp("E001");
        bridge.updateUserInfo(PLAYER);
        bridge.startUnreadMessageCountPolling();
        bridge.resetUserInfo();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return ShadowLog.getLogsForTag("AIHelp").stream().map(l -> l.msg).toList();
    }

    /**
     * Keeps only the unread-count callbacks that Unity received; the single expected one carries
     * the count of 3 set before polling.
     */
    private static List<String> counts() {
        return UnityPlayer.sent.stream().filter(m -> m.startsWith("CPSSDKCallback|AIHelpMsgCountCallback|")).toList();
    }

    @Test
    public void theFourCallsReachAIHelpAndTheUnreadCountReachesUnity() {
        List<String> aihelp = playTheFourCalls("{\"appKey\":\"key\",\"domain\":\"demo.aihelp.example\",\"appId\":\"app\"}");
        // region=CN is expected even though the AIHelp section gives no region.
        assertTrue(aihelp.toString(), aihelp.contains("init domain=demo.aihelp.example appId=app region=CN"));
        assertTrue(aihelp.toString(), aihelp.stream().anyMatch(m -> m.startsWith("show entranceId=E001")));
        assertTrue(aihelp.toString(), aihelp.stream().anyMatch(m -> m.startsWith("updateUserInfo UserConfig{userId=u1, userName=Hero, serverId=s1")
                && m.contains("\"rid\":\"p1\"")));
        // None of the four calls sets a push token directly, yet a setPushTokenAndPlatform line
        // ending in FIREBASE is expected among the logs.
        assertTrue(aihelp.toString(), aihelp.stream().anyMatch(m -> m.startsWith("setPushTokenAndPlatform ") && m.endsWith(" FIREBASE")));
        assertTrue(aihelp.toString(), aihelp.contains("resetUserInfo"));
        assertEquals(List.of("CPSSDKCallback|AIHelpMsgCountCallback|3"), counts());
    }

    @Test
    public void withoutAppKeyDomainAndAppIdNothingIsInitialisedAndTheCallsDoNothing() {
        // All three keys are empty strings, so no AIHelp line may be logged, not even an init. No
        // count may reach Unity either, even though 3 unread messages are set.
        List<String> aihelp = playTheFourCalls("{\"appKey\":\"\",\"domain\":\"\",\"appId\":\"\"}");
        assertEquals(List.of(), aihelp);
        assertEquals(List.of(), counts());
    }
}
