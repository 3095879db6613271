/*
 * Drives CPS passport logins through CpsUnityBridge under Robolectric against the GameServer
 * started once for the class. Each test checks the PassportCallback messages captured in
 * UnityPlayer.sent and the account saved in the "com.puzzle.sdk.account" preferences. A test first
 * calls init, which configures the SDK with the server's URL as passport and payment endpoint and
 * waits out the first start's launch event. passport then runs one call and polls the main looper
 * until its answer arrives, and called searches the messages that follow it for an API path.
 */
package com.dalmevia.kds.global.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.bralevex.android.vk.VKAccountPluginImpl;
import com.dalmevia.kds.core.account.AccountListener;
import com.dalmevia.kds.core.account.FFUserInfo;
import com.dalmevia.kds.platform.MainActivity;
import com.dalmevia.kds.unity.CpsUnityBridge;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class CpsAccountTest {
    /**
     * Started when the class loads; the returned URL is both passport and payment endpoint in
     * every init, and tests that stop the server start it again in finally so later tests can
     * still reach it.
     */
    private static final String SERVER = GameServer.start();
    /**
     * A process-wide singleton shared by all tests in the class; every login and query below goes
     * through it.
     */
    private final CpsUnityBridge game = CpsUnityBridge.getInstance();
    private Activity activity;
    /**
     * A new instance is made per test, so within one test only the first init runs the wait loop,
     * because the loop checks this flag before anything else.
     */
    private boolean launched;

    @Before
    public void setUp() {
        // A fresh MainActivity for each test; init and accountPrefs both use it as their context.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void init(boolean offlineEnable) throws InterruptedException {
        // The event count before init; the loop below stops as soon as the server has recorded any
        // further event.
        int tracked = GameServer.trackedEvents().size();
        game.initNativeSDK(activity, "{\"Cps\":{\"gameId\":\"1001\",\"env\":0,\"autoBind\":true,\"offlineEnable\":" + offlineEnable
                + ",\"passportUrl\":\"" + SERVER + "\",\"paymentUrl\":\"" + SERVER + "\"}}");
        // the first start posts launch_start; the login waits for it, as its API-cost report reads the last request's URL
        for (int i = 0; i < 500 && !launched && GameServer.trackedEvents().size() == tracked; i++) {
            // Up to 500 rounds of 20 ms, about 10 s, and each round idles the main looper so work
            // the SDK posted there can run.
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        // Set even when the loop ran out of rounds, so a second init in the same test never waits
        // again.
        launched = true;
    }

    /** Makes the call and returns the PassportCallback's "result" that it leads to. */
    private JSONObject passport(Runnable call) throws Exception {
        // Cleared first so only this call's messages are matched, and so a later called() inspects
        // just this call's traffic.
        UnityPlayer.sent.clear();
        call.run();
        // Up to 250 rounds of 20 ms, about 5 s, before failing.
        for (int i = 0; i < 250; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            for (String m : UnityPlayer.sent) {
                // The split limit of 3 keeps everything after the second pipe whole, so for
                // "CPSSDKCallback|PassportCallback|{...}" part 2 is the full JSON even if it
                // contains a pipe; its "result" object is returned.
                if (m.startsWith("CPSSDKCallback|PassportCallback|")) return new JSONObject(m.split("\\|", 3)[2]).getJSONObject("result");
            }
            Thread.sleep(20);
        }
        // fail always throws; the return below is unreachable but Java requires one.
        fail("no PassportCallback");
        return null;
    }

    private JSONObject login(int type) throws Exception {
        // The type goes to CpsUnityBridge.login unchanged; these tests use 1 for the guest login,
        // 0 for the saved-session login and 21 for the account set on VKAccountPluginImpl.
        return passport(() -> game.login(type));
    }

    /** Whether a message sent during the last call names this passport path (the API-cost report, which may follow the answer). */
    private static boolean called(String path) throws InterruptedException {
        // Polls up to 100 rounds of 20 ms, about 2 s, because the report can arrive after the
        // answer passport() returned on.
        for (int i = 0; i < 100; i++) {
            // Unescapes "\/" because JSON writers may escape slashes, then requires a closing
            // quote right after the path, so "guest_login" does not match a longer path that
            // starts with it.
            for (String m : UnityPlayer.sent) if (m.replace("\\/", "/").contains("/passport/api/v1/" + path + "\"")) return true;
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return false;
    }

    /** A listener of the caller's own, keeping the codes of the logins it is answered. */
    private static AccountListener codes(List<Integer> codes) {
        // Only login codes are recorded and switch-account answers are dropped; callers pass a
        // CopyOnWriteArrayList so the test thread can read it while the listener adds to it.
        return new AccountListener() {
            @Override
            public void onLoginFinish(int code, String error, FFUserInfo userInfo) {
                codes.add(code);
            }

            @Override
            public void onSwitchAccountFinish(int code, String error, FFUserInfo userInfo) {
            }
        };
    }

    private SharedPreferences accountPrefs() {
        // The SDK's account store: the tests read "type" as the saved login type and key "1" as
        // the saved guest user's JSON.
        return activity.getSharedPreferences("com.puzzle.sdk.account", Activity.MODE_PRIVATE);
    }

    @Test
    public void guestLoginSavesTheUserAndAnswersUnity() throws Exception {
        init(false);
        JSONObject result = login(1);
        assertEquals(0, result.getInt("code"));
        // Checks the raw text, so the callback's outer JSON must start with type 0 before its
        // result.
        assertTrue(UnityPlayer.sent.stream().anyMatch(m -> m.startsWith("CPSSDKCallback|PassportCallback|{\"type\":0,")));
        JSONObject user = result.getJSONObject("user");
        assertFalse(user.getString("uId").isEmpty());
        assertFalse(user.getString("clientId").isEmpty());
        assertTrue(called("guest_login"));
        // After a guest login the saved type is 1 and the record under key "1" holds the new
        // session key.
        assertEquals(1, accountPrefs().getInt("type", -1));
        assertTrue(accountPrefs().getString("1", "").contains(user.getString("sessionKey")));
        // The last toast shown is the GDPR guest-login tip from the core module's strings.
        assertEquals(activity.getString(com.dalmevia.kds.core.R.string.gdpr_guest_login_tips), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sessionLoginWithoutSavedUserLogsInAsGuestThenBySavedSessionKey() throws Exception {
        init(false);
        // No user is saved yet, so the type-0 login falls back to guest_login.
        JSONObject guest = login(0).getJSONObject("user");
        assertTrue(called("guest_login"));
        // The second type-0 call finds the saved session key and goes through session_login,
        // returning the same uId and sessionKey.
        JSONObject result = login(0);
        assertEquals(0, result.getInt("code"));
        assertTrue(called("session_login"));
        assertEquals(guest.getString("uId"), result.getJSONObject("user").getString("uId"));
        assertEquals(guest.getString("sessionKey"), result.getJSONObject("user").getString("sessionKey"));
    }

    @Test
    public void expiredSessionKeyIsClearedAndTheSavedLoginTypeLogsIn() throws Exception {
        init(false);
        String userId = login(1).getJSONObject("user").getString("uId");
        // Replaces only the saved sessionKey; commit writes synchronously, so the next login reads
        // "expired".
        JSONObject saved = new JSONObject(accountPrefs().getString("1", null)).put("sessionKey", "expired");
        accountPrefs().edit().putString("1", saved.toString()).commit();
        JSONObject result = login(0);
        // the expired key's answer; its API-cost report may already name the guest login's URL, sent before it
        assertTrue(UnityPlayer.sent.stream().anyMatch(m -> m.contains("\"cps_ret_code\":\"20014\"")));
        // The rejected key is cleared and the saved guest type logs in again: same uId, new
        // session key.
        assertTrue(called("guest_login"));
        assertEquals(0, result.getInt("code"));
        assertEquals(userId, result.getJSONObject("user").getString("uId"));
        assertNotEquals("expired", result.getJSONObject("user").getString("sessionKey"));
    }

    @Test
    public void withoutServerAnswerLoginIsOfflineOnlyWhenEnabled() throws Exception {
        // Offline login is on, and the guest login made while the server is up leaves a saved user
        // to fall back on.
        init(true);
        String userId = login(1).getJSONObject("user").getString("uId");
        // With the server stopped the next login gets no answer; finally restarts it for the rest
        // of the class.
        GameServer.stop();
        try {
            JSONObject result = login(0);
            // With offline enabled the saved user is answered with code 20000.
            assertEquals(20000, result.getInt("code"));
            assertEquals(userId, result.getJSONObject("user").getString("uId"));
            // Re-init with offline off; launched is already true, so init does not wait.
            init(false);
            result = login(0);
            // With offline off the same failure gives code 10000 and no user.
            assertEquals(10000, result.getInt("code"));
            assertFalse(result.has("user"));
        } finally {
            GameServer.start();
        }
    }

    @Test
    public void offlineLoginLogsInAgainWhenTheNetworkComesBack() throws Exception {
        init(true);
        String userId = login(1).getJSONObject("user").getString("uId");
        // a phone delivers the current network state to a new receiver as a sticky broadcast: no re-login for it
        activity.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        GameServer.stop();
        try {
            // The offline answer while the server is down.
            assertEquals(20000, login(0).getInt("code"));
            // After half a second and an idle there is still exactly one PassportCallback, so the
            // sticky broadcast delivered to the new receiver did not start another login.
            Thread.sleep(500);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, UnityPlayer.sent.stream().filter(m -> m.startsWith("CPSSDKCallback|PassportCallback|")).count());
        } finally {
            GameServer.start();
        }
        // A fresh connectivity broadcast, sent once the server is back, leads to a new
        // PassportCallback with code 0 for the same user.
        JSONObject result = passport(() -> activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
        assertEquals(0, result.getInt("code"));
        assertEquals(userId, result.getJSONObject("user").getString("uId"));
    }

    @Test
    public void aLaterLoginAnswersItsOwnListener() throws Exception {
        init(false);
        login(1);
        UnityPlayer.sent.clear();
        List<Integer> codes = new CopyOnWriteArrayList<>();
        // Bypasses the bridge and calls AccountProcess directly with a listener of its own, after
        // a bridge login has saved a user.
        AccountProcess.getInstance().silentSessionKeyLogin(activity, codes(codes));
        // Polls up to 250 rounds of 20 ms until the listener records a code.
        for (int i = 0; i < 250 && codes.isEmpty(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("[0]", codes.toString());
        // The answer goes only to the caller's listener, with nothing sent to Unity's
        // PassportCallback.
        assertFalse(UnityPlayer.sent.stream().anyMatch(m -> m.startsWith("CPSSDKCallback|PassportCallback|")));
    }

    @Test
    public void emailRegisterWithoutNetworkAnswers10000() throws Exception {
        init(false);
        // A null active network makes the device look offline.
        Shadows.shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        List<Integer> codes = new CopyOnWriteArrayList<>();
        AccountProcess.getInstance().emailRegister(activity, "player@example.com", "secret1", "123456", codes(codes));
        // Checked straight after the call with no idling, so the 10000 answer has to arrive
        // synchronously.
        assertEquals("[10000]", codes.toString());
    }

    @Test
    public void socialLoginRejectedByTheServerIsReportedEvenWithOfflineLogin() throws Exception {
        init(true);
        // Offline is on and a guest user is saved, yet the social login must still report the
        // server's rejection.
        login(1);
        // An account whose id field is empty.
        VKAccountPluginImpl.testSetAccount("", "No Id", "no.id@example.com");
        try {
            JSONObject result = login(21);
            // Code 10001 and no user: the rejection is reported rather than the offline fallback.
            assertEquals(10001, result.getInt("code"));
            assertFalse(result.has("user"));
        } finally {
            // Restored in finally so later tests see the account the plugin reports by default.
            VKAccountPluginImpl.testSetAccount("100000001", "Test User", "test.user@example.com"); // the stand-in's own account
        }
    }

    @Test
    public void queriesAnswerForTheLoggedInUser() throws Exception {
        init(false);
        // Before any login getOfflineUser already carries the device's clientId, which the guest
        // login then reuses.
        String deviceClientId = new JSONObject(game.getOfflineUser()).getString("clientId");
        JSONObject user = login(1).getJSONObject("user");
        assertEquals(deviceClientId, user.getString("clientId"));
        assertEquals(user.getString("uId"), game.getCurrentUserId());
        assertEquals(user.getString("clientId"), game.getCurrentClientId());
        // After login the offline user's fpid equals the logged-in uId.
        assertEquals(user.getString("uId"), new JSONObject(game.getOfflineUser()).getString("fpid"));
        assertFalse(game.isBound(13));
    }

    @Test
    public void serverErrorReachesUnityWithItsMessage() throws Exception {
        init(false);
        login(1);
        // nanoTime gives ids unique to this run, so the first bind cannot collide with an account
        // left bound on the server by earlier runs or tests.
        String id = String.valueOf(System.nanoTime());
        VKAccountPluginImpl.testSetAccount(id + "1", "First", "first@example.com");
        // Binding the first social account to the guest user succeeds.
        assertEquals(0, passport(() -> game.authBind(21)).getInt("code"));
        VKAccountPluginImpl.testSetAccount(id + "2", "Second", "second@example.com");
        try {
            // A second account of the same type is refused; code 20017 and the server's message
            // reach Unity as sent.
            JSONObject result = passport(() -> game.authBind(21));
            assertEquals(20017, result.getInt("code"));
            assertEquals("(loopback) This user is already bound to another account of this type", result.getString("message"));
        } finally {
            VKAccountPluginImpl.testSetAccount("100000001", "Test User", "test.user@example.com"); // the stand-in's own account
        }
    }
}
