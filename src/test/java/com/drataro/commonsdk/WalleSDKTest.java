/*
 * Exercises WalleSDK's launch, init, BI tracking, AIHelp, push and signing calls under Robolectric
 * against a local GameServer. useServer is shared with WalleAccountTest: it starts the server and
 * points the three configured URLs at it before any request. setUp stops the FPS monitor, sets the
 * URLs, clears Unity messages and resets WalleSDKMainActivity.mainActivity, so each test sees only
 * what it starts. startGame follows the real launch path from the launch activity to the main
 * activity, and initGame adds init. Background answers are awaited with waitFor, which polls and
 * drains the main looper.
 */
package com.drataro.commonsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.drataro.commonsdk.bean.WalleRoleInfo;
import com.drataro.commonsdk.bi.DatabaseAdapter;
import com.drataro.commonsdk.bi.WalleBIManager;
import com.drataro.commonsdk.data.WalleAppData;
import com.drataro.commonsdk.listener.WalleCallbackListener;
import com.drataro.commonsdk.network.NetworkSigningInfo;
import com.drataro.commonsdk.utils.FPSMonitorUtils;
import com.dalmevia.kds.core.utils.FFDevice;
import com.google.firebase.messaging.FirebaseMessaging;
import com.unity3d.player.UnityPlayer;

import net.aihelp.init.AIHelpSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;

/** The Walle front end as the game calls it: WalleSDK.getInstance().<method>(...). */
@RunWith(RobolectricTestRunner.class)
public class WalleSDKTest {
    /**
     * The body that init sends to both Unity and the listener.
     */
    private static final String INIT_OK = "{\"code\":0,\"message\":\"success\"}";
    private final List<String> results = new ArrayList<>();
    private final WalleCallbackListener listener = new WalleCallbackListener() {
        @Override
        public void onSuccess(String message) {
            results.add("onSuccess " + message);
        }

        @Override
        public void onFailed(String message) {
            results.add("onFailed " + message);
        }
    };
    private Activity activity;

    /**
     * Points the Walle URLs (SDKConfig_Android.json's GameConfig) at the server stand-in, whose
     * port is chosen when it starts; call before the first Walle request.
     */
    public static String useServer() throws Exception {
        String server = GameServer.start();
        // One address serves passport, payment and tracking, so GameServer sees every request.
        WalleAppData.getInstance().parseJson(new JSONObject().put("GameConfig", new JSONObject()
                .put("passportUrl", server).put("paymentUrl", server).put("trackingUrl", server)).toString());
        return server;
    }

    @Before
    public void setUp() throws Exception {
        // the BI data's FPS monitor asks for every frame, which never lets Robolectric's main looper idle
        FPSMonitorUtils.getInstance().stop();
        useServer();
        UnityPlayer.sent.clear();
        // The static is cleared so assertions on it see only the activity this test creates.
        WalleSDKMainActivity.mainActivity = null;
    }

    private void startGame() {
        // setup runs the launch activity through consent; it must start WalleSDKMainActivity and
        // finish.
        WalleSDKLaunchActivity launch = Robolectric.buildActivity(WalleSDKLaunchActivity.class).setup().get();
        Intent next = Shadows.shadowOf(launch).getNextStartedActivity();
        assertEquals(WalleSDKMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launch.isFinishing());
        activity = Robolectric.buildActivity(WalleSDKMainActivity.class, next).setup().get();
    }

    private void initGame() {
        startGame();
        WalleSDK.getInstance().init(activity, listener);
        idle();
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of 50 ms sleep and a looper drain, about ten seconds, before the assert
        // fails with the label.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(what, done.getAsBoolean());
    }

    private static boolean tracked(String event) {
        // Matches the JSON text "event":"<name>" anywhere in a tracked body, so any payload
        // carrying that event counts.
        for (String e : GameServer.trackedEvents()) {
            if (e.contains("\"event\":\"" + event + "\"")) return true;
        }
        return false;
    }

    @Test
    public void applicationStartsThePlugInsAndTheLaunchScreenOpensTheGameAfterConsent() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof WalleSDKApplication);
        // The application class, plugin list and game id all come from the manifest and config
        // asset loaded at start.
        assertTrue(WalleApp.WallePluginList.contains("WalleSDK_AIHelp"));
        for (String name : new String[]{"WalleSDK_AIHelp", "WalleSDK_Facebook", "WalleSDK_Firebase"}) {
            assertNotNull(name, WalleSDK.getInstance().findPluginByClassName(name));
        }
        assertEquals("1001", WalleAppData.getInstance().getGameId());

        startGame();
        // Launching reports consent to Unity as GdprCallback true.
        assertTrue(UnityPlayer.sent.contains("CPSSDKCallback|GdprCallback|true"));
        assertEquals(activity, WalleSDKMainActivity.mainActivity);
    }

    @Test
    public void launchingAgainAfterTheGameActivityEndedOpensTheGame() {
        ActivityController<WalleSDKMainActivity> game = Robolectric.buildActivity(WalleSDKMainActivity.class).setup();
        game.pause().stop().destroy(); // back pressed: the game activity ends, the process lives on
        // Destroying the game activity clears the static reference.
        assertNull(WalleSDKMainActivity.mainActivity);
        startGame();
        assertEquals(activity, WalleSDKMainActivity.mainActivity);
    }

    @Test
    public void initAnswersPassportInitCallback() {
        initGame();
        assertTrue(UnityPlayer.sent.contains("CPSSDKCallback|PassportInitCallback|" + INIT_OK));
        assertEquals("onSuccess " + INIT_OK, results.get(0));
    }

    @Test
    public void biEventsReachTheTrackingServerAndStayQueuedWhileItIsDown() throws Exception {
        initGame();
        // BI starts once the device ids are in (once a process): its launch_start
        waitFor("BI started", () -> GameServer.trackedEvents().stream().anyMatch(e -> e.contains("\"projectId\"") && e.contains("\"event\":\"launch_start\"")));
        // setInfo with role data leads to a create_role event.
        WalleSDK.getInstance().setInfo(activity, new WalleRoleInfo("s1", "Server 1", "r7", "Ann", "3", "0", "0", "", "", "1700000000"), "");
        // Type 3 events go to the tracking server.
        WalleSDK.getInstance().TrackEvent(3, "level_up", "{\"level\":5}");
        waitFor("create_role and level_up tracked", () -> tracked("create_role") && tracked("level_up"));

        // Type 1 goes to the log tag "FA" instead.
        WalleSDK.getInstance().TrackEvent(1, "tutorial_done", "{\"step\":\"3\"}");
        assertFalse(ShadowLog.getLogsForTag("FA").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("FA").get(0).msg.contains("tutorial_done"));

        GameServer.stop();
        WalleSDK.getInstance().TrackEvent(3, "while_down", "{}");
        // 1.5 s gives the post time to fail while the server is down.
        Thread.sleep(1500);
        GameServer.start();
        // The event is held, not sent, even after the restart.
        assertFalse(tracked("while_down"));
        WalleBIManager.getInstance().stopTimer();
        // Restarting the timer makes the manager resend its queue.
        WalleBIManager.getInstance().startTimer();
        waitFor("queued event sent again", () -> tracked("while_down"));
    }

    @Test
    public void aBiEventThatFailsToPostIsKeptWithAnEmptyPlugInListAndNamesTheSdkVersion() throws Exception {
        initGame();
        waitFor("BI started", () -> tracked("launch_start"));
        // The singleton and plugin list are saved and put back in finally, so later tests see the
        // originals.
        WalleBIManager saved = WalleBIManager.mSingle;
        List<String> plugins = new ArrayList<>(WalleApp.WallePluginList);
        WalleApp.WallePluginList.clear();
        // With mSingle cleared, getInstance builds a new manager, which initMBI then starts.
        WalleBIManager.mSingle = null; // a start whose plug-in list is empty
        GameServer.stop();
        try {
            WalleBIManager.getInstance().initMBI(RuntimeEnvironment.getApplication());
            WalleSDK.getInstance().TrackEvent(3, "kept_event", "{}");
            // Stored rows are keyed by game id plus channel id; row[1] of the first batch holds
            // the event text.
            String token = WalleAppData.getInstance().getGameId() + WalleAppData.getInstance().getChannelId();
            waitFor("event kept", () -> {
                String[] row = DatabaseAdapter.getInstance(RuntimeEnvironment.getApplication()).generateDataString(token, 100);
                return row != null && row[1].contains("kept_event");
            });
            assertEquals("2.0.11", WalleAppData.toJSON().getString("sdkVersion"));
        } finally {
            WalleApp.WallePluginList.addAll(plugins);
            WalleBIManager.mSingle = saved;
            GameServer.start();
        }
    }

    @Test
    public void aiHelpCallsReachAIHelpAndTheUnreadCountAnswersUnity() {
        initGame();
        WalleSDK.getInstance().updateUserInfo("{\"userId\":\"u1\",\"playerName\":\"Ann\",\"serverId\":\"s1\"}");
        WalleSDK.getInstance().showAIHelp("E001");
        // The unread count is set before polling starts; idle() then delivers the count to Unity.
        AIHelpSupport.testSetUnreadMessageCount(4);
        WalleSDK.getInstance().startUnreadMessageCountPolling();
        idle();
        assertTrue(UnityPlayer.sent.contains("CPSSDKCallback|AIHelpMsgCountCallback|4"));
        assertTrue(ShadowLog.getLogsForTag("AIHelp").toString().contains("show entranceId=E001"));
    }

    @Test
    public void pushAndQueriesAnswerFromThePlugIns() {
        initGame();
        String token = WalleSDK.getInstance().getPushToken();
        assertFalse(token.isEmpty());
        // The push token is the one Firebase Messaging reports.
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), token);
        WalleSDK.getInstance().setTopicEvent(true, "news");
        // The device id is FFDevice's install id.
        assertEquals(FFDevice.getDeviceInstallId(activity), WalleSDK.getInstance().getDeviceId());
    }

    @Test
    public void aNewSigningSessionIsCachedAndKept() {
        Application app = RuntimeEnvironment.getApplication();
        // A session cached through cachedSigningInfo is returned as the current active one.
        NetworkSigningInfo.cachedSigningInfo(app, new NetworkSigningInfo("sid1", "key1", 1700000000L));
        assertEquals("sid1", NetworkSigningInfo.getCurrentActiveSigningInfo(app).getSessionId());
    }
}
