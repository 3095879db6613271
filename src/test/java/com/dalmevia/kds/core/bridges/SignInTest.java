/*
 * Signs in through the bridge's login, switchAccount, authBind and authUnBind with Google,
 * Facebook, VK and guest accounts. It checks the PassportCallback result each call sends to Unity
 * and what isBound reports afterwards. Setup initialises the SDK with a Google client token and
 * gives each sign-in plug-in fresh accounts numbered by the static counter next. passport(type)
 * runs the sign-in screens the SDK starts, idles the main looper and waits for the callback with
 * that type. In these tests, type 0 follows login, 2 switchAccount, 3 authBind and 5 authUnBind.
 */
package com.dalmevia.kds.core.bridges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.credentials.CredentialManager;

import com.bralevex.android.vk.VKAccountPluginImpl;
import com.dalmevia.kds.global.account.AccountRequest;
import com.dalmevia.kds.platform.MainActivity;
import com.dalmevia.kds.unity.CpsUnityBridge;
import com.facebook.login.LoginManager;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.unity3d.player.UnityPlayer;

import gameserver.GameServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.Locale;

/** Google (13), Facebook (10) and VK (21) sign-in through CpsUnityBridge, against the game server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Incremented once per test in setup, so within a test it is the number in that test's account
     * ids. When next is 4, for example, the expected openIds are g4, f4 and v4.
     */
    private static int next;
    private final CpsUnityBridge bridge = CpsUnityBridge.getInstance();
    private Activity activity;

    @Before
    public void init() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // googlePlaySignInToken gives the Google sign-in its client id; the Cps fields match the
        // other tests.
        bridge.initNativeSDK(activity, "{\"Cps\":{\"gameId\":\"1001\",\"passportUrl\":\"" + GameServer.start()
                + "\",\"googlePlaySignInToken\":\"demo-client-id.apps.example\"}}");
        // the process's first init asks for the notification permission: the device's dialog is no screen of the SDK
        Shadows.shadowOf(activity).clearNextStartedActivities();
        // Server records outlive a test: each test signs in with accounts of its own.
        String id = String.valueOf(++next);
        GoogleIdTokenCredential.testSetAccount("g" + id, "g" + id + "@example.com", "G " + id, "https://example.com/g" + id + ".png");
        LoginManager.testSetUser("f" + id, "F " + id, "f" + id + "@example.com");
        VKAccountPluginImpl.testSetAccount("v" + id, "V " + id, "v" + id + "@example.com");
        UnityPlayer.sent.clear();
    }

    @Test
    public void loginWithEachPluginGivesTheUserWithItsBindInfo() throws Exception {
        String[] keys = {"google", "facebook", "vk"};
        int[] types = {13, 10, 21};
        for (int i = 0; i < 3; i++) {
            bridge.login(types[i]);
            JSONObject result = passport(0);
            assertEquals(0, result.getInt("code"));
            JSONObject bind = result.getJSONObject("user").getJSONObject(keys[i]);
            assertEquals(types[i], bind.getInt("type"));
            // keys[i].charAt(0) + next rebuilds the openId set up for that plug-in, for example
            // "f4" for Facebook.
            assertEquals(keys[i].charAt(0) + String.valueOf(next), bind.getString("openId"));
            assertTrue(bridge.isBound(types[i]));
        }
    }

    @Test
    public void switchAccountSignsInTheOtherAccountAndAGuestSwitchIsRefused() throws Exception {
        // A guest logs in first so there is a session to switch from. Switching to VK must sign in
        // the VK account, while a switch with type 1 is expected to answer code -1.
        guestLogin();
        bridge.switchAccount(21, false);
        JSONObject result = passport(2);
        assertEquals(0, result.getInt("code"));
        assertEquals("v" + next, result.getJSONObject("user").getJSONObject("vk").getString("openId"));
        bridge.switchAccount(1, false);
        assertEquals(-1, passport(2).getInt("code"));
    }

    @Test
    public void authBindBindsTheGoogleAccountToTheGuest() throws Exception {
        // The guest's uId must be unchanged after binding, so Google is expected on the same user
        // rather than on a new one.
        String userId = guestLogin();
        assertFalse(bridge.isBound(13));
        bridge.authBind(13);
        JSONObject result = passport(3);
        assertEquals(0, result.getInt("code"));
        assertEquals(userId, result.getJSONObject("user").getString("uId"));
        assertEquals("g" + next, result.getJSONObject("user").getJSONObject("google").getString("openId"));
        assertTrue(bridge.isBound(13));
    }

    @Test
    public void authBindBeforeAnyLoginIs21001() throws Exception {
        // A new app process: nobody has logged in yet (the login state is a static of AccountRequest).
        Field loggedIn = AccountRequest.class.getDeclaredField("isLoggedIn");
        loggedIn.setAccessible(true);
        loggedIn.set(null, false);
        bridge.authBind(10);
        assertEquals(21001, passport(3).getInt("code"));
    }

    @Test
    public void authUnBindUnbindsTheFacebookAccount() throws Exception {
        guestLogin();
        // Facebook is bound first so that the unbind has something to remove; afterwards the user
        // must have no facebook entry.
        bridge.authBind(10);
        assertEquals(0, passport(3).getInt("code"));
        bridge.authUnBind(10);
        JSONObject result = passport(5);
        assertEquals(0, result.getInt("code"));
        assertFalse(result.getJSONObject("user").has("facebook"));
        assertFalse(bridge.isBound(10));
    }

    @Test
    public void authUnBindOfAnUnboundTypeIs20016() throws Exception {
        guestLogin();
        // Google was never bound to this guest, so unbinding it is expected to answer 20016.
        bridge.authUnBind(13);
        assertEquals(20016, passport(5).getInt("code"));
    }

    @Test
    public void authUnBindWithAnotherVkAccountIs20019() throws Exception {
        guestLogin();
        bridge.authBind(21);
        assertEquals(0, passport(3).getInt("code"));
        // The VK plug-in now signs in a different account from the bound one. The unbind is
        // expected to answer 20019 and leave VK bound.
        VKAccountPluginImpl.testSetAccount("other" + next, "Other", "other@example.com");
        bridge.authUnBind(21);
        assertEquals(20019, passport(5).getInt("code"));
        assertTrue(bridge.isBound(21));
    }

    @Test
    public void aCancelledSignInReachesUnityWithThePluginsCode() throws Exception {
        // GpAccountActivity reports every credential error but a silent sign-in's "no credential"
        // (it falls back to the interactive one) as 12501 (Google's sign-in-cancelled code); the
        // Facebook and VK plug-ins report a cancel as 102.
        Runnable[] cancelNext = {CredentialManager::testCancelNextSignIn, LoginManager::testCancelNextLogIn,
                VKAccountPluginImpl::testCancelNextSignIn};
        int[] types = {13, 10, 21};
        int[] codes = {12501, 102, 102};
        for (int i = 0; i < 3; i++) {
            // Each hook cancels only the next sign-in, so it is armed right before the matching
            // login.
            cancelNext[i].run();
            bridge.login(types[i]);
            JSONObject result = passport(0);
            assertEquals(codes[i], result.getInt("code"));
            assertFalse(result.has("user"));
        }
    }

    @Test
    public void aGoogleLoginOnADeviceWithoutAGoogleAccountEndsWithAnError() throws Exception {
        // The silent request finds no credential, the interactive one neither: that one is reported.
        GoogleIdTokenCredential.testRemoveAccount();
        bridge.login(13);
        JSONObject result = passport(0);
        assertEquals(12501, result.getInt("code"));
        assertFalse(result.has("user"));
    }

    @Test
    public void facebookLoginWorksUnderALocaleWithArabicDigits() throws Exception {
        Locale locale = Locale.getDefault();
        // Arabic-Indic digits become the default locale, so numbers formatted with the default
        // locale use non-ASCII digits. The Facebook login must still succeed, and the JVM-wide
        // default is restored in finally.
        Locale.setDefault(Locale.forLanguageTag("ar-EG-u-nu-arab"));
        try {
            bridge.login(10);
            JSONObject result = passport(0);
            assertEquals(0, result.getInt("code"));
            assertEquals("f" + next, result.getJSONObject("user").getJSONObject("facebook").getString("openId"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    /**
     * Logs in as a guest (type 1), asserts success and returns the new user's uId.
     */
    private String guestLogin() throws Exception {
        bridge.login(1);
        JSONObject result = passport(0);
        assertEquals(0, result.getInt("code"));
        return result.getJSONObject("user").getString("uId");
    }

    /**
     * The result of the next PassportCallback of that type. Meanwhile it runs the sign-in screens the
     * SDK starts (Robolectric only records them) and the main looper; the plug-ins answer on other threads.
     */
    @SuppressWarnings("unchecked")
    private JSONObject passport(int type) throws Exception {
        // The loop runs up to 200 rounds of 50 ms, about ten seconds. Robolectric only records
        // startActivity, so each started activity is built and set up here to let the sign-in flow
        // run its lifecycle. Callbacks of other types stay in the list for later calls.
        for (int i = 0; i < 200; i++) {
            for (Intent started; (started = Shadows.shadowOf(activity).getNextStartedActivity()) != null; ) {
                // The class named in the intent's component is loaded and cast to an Activity
                // subclass, which is the unchecked cast the annotation covers.
                Robolectric.buildActivity((Class<? extends Activity>) Class.forName(started.getComponent().getClassName()), started).setup();
            }
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            for (String m : UnityPlayer.sent) {
                String prefix = "CPSSDKCallback|PassportCallback|";
                if (m.startsWith(prefix) && new JSONObject(m.substring(prefix.length())).getInt("type") == type) {
                    UnityPlayer.sent.remove(m);
                    return new JSONObject(m.substring(prefix.length())).getJSONObject("result");
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no PassportCallback of type " + type);
    }
}
