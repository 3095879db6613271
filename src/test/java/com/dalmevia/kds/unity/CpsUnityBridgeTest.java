/*
 * Tests CpsUnityBridge's jobs apart from payment as Unity calls them: init and its callback,
 * device and app queries, player setup, a dialog, mail, malformed input and two image helpers.
 * Before each test init builds a MainActivity, runs initNativeSDK with CONFIG for env 0 and waits
 * until the server has recorded a launch_start event carrying the device's advertising id. Tests
 * then check UnityPlayer.sent, toasts, dialogs, logs or started intents.
 */
package com.dalmevia.kds.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.dalmevia.kds.core.R;
import com.dalmevia.kds.core.config.CPSChannelConfig;
import com.dalmevia.kds.core.data.FFAppData;
import com.dalmevia.kds.core.utils.AppUtil;
import com.dalmevia.kds.core.utils.FFUtils;
import com.dalmevia.kds.platform.CpsSdk;
import com.dalmevia.kds.platform.MainActivity;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import gameserver.GameServer;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Random;

/** The CPS front end's jobs as Unity calls them on CpsUnityBridge. */
@RunWith(RobolectricTestRunner.class)
public class CpsUnityBridgeTest {
    // the server stand-in's address, as every test class in this sandbox uses (account.Constants keeps the first one)
    private static final String CONFIG = "{\"Cps\":{\"gameId\":\"1001\",\"env\":%d,\"passportUrl\":\"" + GameServer.start() + "\"},"
            + "\"AIHelp\":\"{\\\"appId\\\":\\\"a\\\"}\",\"CLS\":{\"endpoint\":\"127.0.0.1\"}}";
    /**
     * The exact message Unity gets after a successful init; tests compare the whole string.
     */
    private static final String INIT_DONE = "CPSSDKCallback|PassportInitCallback|{\"code\":0,\"message\":\"SDK Initialization Succeeded\"}";
    private final CpsUnityBridge bridge = CpsUnityBridge.getInstance();
    private Activity activity;
    private String adId;

    @Before
    public void init() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        UnityPlayer.sent.clear();
        // CONFIG's %d is the env value: 0 here, and 1 where the sandbox toast is tested.
        bridge.initNativeSDK(activity, String.format(CONFIG, 0));
        // the process's first init asks for the notification permission: the device's dialog is no screen of the SDK
        Shadows.shadowOf(activity).clearNextStartedActivities();
        // The advertising id used to pick out this device's launch_start events.
        adId = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
        // the first start posts launch_start once the advertising id is in (on the main thread): wait, so that no
        // test leaves it to the next one
        for (int i = 0; i < 100 && launchStarts(adId) == 0; i++) {
            // Up to 100 rounds of 50 ms, about 5 s.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A last idle runs what the launch left on the main looper.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initAnswersUnityAndShowsTheSandboxToastOutsideEnv0() {
        assertTrue(UnityPlayer.sent.contains(INIT_DONE));
        // No toast after the env 0 init.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // Re-init with env 1; the sandbox toast appears once the main looper runs.
        bridge.initNativeSDK(activity, String.format(CONFIG, 1));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("The app run sandbox environment !", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void queriesAnswer() {
        assertEquals(BuildConfig.VERSION_NAME, bridge.getSDKVersion());
        assertEquals(1, bridge.getAppVersionCode());
        assertEquals(32, bridge.getDeviceId().length());
        // The expected locale and screen values follow Robolectric's default device: en-US and a
        // 320x470 screen.
        assertEquals("en", bridge.getSystemLanguage());
        assertEquals("US", bridge.getSystemCountry());
        assertEquals("googleplay", bridge.getChannel(activity));
        assertEquals("googleplay", bridge.getMetaData(activity, "CHANNEL"));
        // Unknown keys answer an empty string, not null.
        assertEquals("", bridge.getMetaData(activity, "missing"));
        assertEquals("", bridge.getBiValue(activity, "unknown"));
        assertTrue(bridge.isNetworkAvailable());
        assertFalse(bridge.isGooglePlayAvail());
        assertFalse(bridge.isInEUCountry());
        assertFalse(bridge.readConsentChoices());
        // readConsentChoices turns true once a purpose-consent string is stored under this key in
        // the default preferences.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("IABTCF_PurposeConsents", "1011").commit();
        assertTrue(bridge.readConsentChoices());
        assertEquals(320, CpsUnityBridge.getScreenWidth());
        assertEquals(470, CpsUnityBridge.getScreenHeight());
        assertEquals(45, CpsUnityBridge.getAgeTipsWidth());
        assertEquals(60, CpsUnityBridge.getAgeTipsHeight());
    }

    @Test
    public void initPostsLaunchStartOnceWithTheAdvertisingId() throws Exception {
        // Exactly one launch_start for this advertising id, which getBiValue also returns as GAID.
        assertEquals(1, launchStarts(adId));
        assertEquals(adId, bridge.getBiValue(activity, "GAID"));
        bridge.initNativeSDK(activity, String.format(CONFIG, 0));
        // A second init followed by half a second adds no second launch_start.
        Thread.sleep(500);
        assertEquals(1, launchStarts(adId));
    }

    /**
     * Counts tracked events named launch_start whose properties.gaid equals adId; optString gives
     * "" for a missing name, so such events are skipped.
     */
    private static long launchStarts(String adId) throws Exception {
        long n = 0;
        for (String e : GameServer.trackedEvents()) {
            JSONObject event = new JSONObject(e);
            if (event.optString("event").equals("launch_start") && adId.equals(event.getJSONObject("properties").optString("gaid"))) n++;
        }
        return n;
    }

    @Test
    public void enterGameSetsThePlayer() {
        bridge.enterGame("{\"playerId\":\"p1\",\"playerName\":\"Hero\",\"serverId\":\"s1\",\"level\":\"12\",\"vipLevel\":\"3\",\"createTime\":1700000000}");
        assertEquals("p1", CpsSdk.getPlayer().getPlayerId());
        assertEquals("s1", FFAppData.serverId);
        assertEquals("Hero", FFAppData.playerName);
        // createTime reaches FFAppData as a long.
        assertEquals(1700000000L, FFAppData.playerCreateTime);
    }

    @Test
    public void showMsgBoxShowsTheJson() {
        bridge.showMsgBox("Order", "{\"orderId\":\"o-1\"}");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Order", Shadows.shadowOf(dialog).getTitle().toString());
        // The JSON is shown pretty-printed with a two-space indent.
        assertEquals("{\n  \"orderId\": \"o-1\"\n}", ((TextView) dialog.findViewById(R.id.rv_json)).getText().toString());
    }

    @Test
    public void sendEmailOpensAMailChooser() {
        bridge.SendEmail("help@example.com", "Hi", "Body");
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Subject and body are appended as query parameters of the mailto URI, and the mail intent
        // is wrapped in a chooser.
        assertEquals("mailto:help@example.com?subject=Hi&body=Body", mail.getDataString());
    }

    @Test
    public void malformedConfigAndPlayerAreLoggedAndDoNotCrash() {
        UnityPlayer.sent.clear();
        bridge.initNativeSDK(activity, "not a config");
        // A config that is not JSON still answers init success and leaves the earlier gameId,
        // 1001, in place.
        assertTrue(UnityPlayer.sent.contains(INIT_DONE));
        assertEquals("1001", CPSChannelConfig.getInstance().getGameId());
        bridge.enterGame("not a player");
        // A player that is not JSON leaves playerId empty, and the error is logged under the WSDK
        // tag.
        assertEquals("", CpsSdk.getPlayer().getPlayerId());
        assertTrue(ShadowLog.getLogsForTag("WSDK").stream().anyMatch(l -> l.msg.startsWith("CpsUnityBridge#enterGame(...) called with error:")));
    }

    @Test
    public void getBitmapDrawsAnAdaptiveAppIcon() {
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.BLUE);
        background.setSize(108, 108);
        GradientDrawable foreground = new GradientDrawable();
        foreground.setSize(108, 108);
        // An adaptive icon is not a bitmap drawable, so getBitmap must draw it, and the bitmap
        // takes the icon's intrinsic size.
        AdaptiveIconDrawable adaptive = new AdaptiveIconDrawable(background, foreground);
        Shadows.shadowOf(activity.getPackageManager()).setApplicationIcon(activity.getPackageName(), adaptive);
        Bitmap icon = AppUtil.getBitmap(activity);
        assertEquals(adaptive.getIntrinsicWidth(), icon.getWidth());
        assertEquals(adaptive.getIntrinsicHeight(), icon.getHeight());
    }

    @Test
    public void returnBitMapGivesALargerThan8KbImageUnderTheTargetSizeInFull() throws Exception {
        // a 64x64 image of noise: its PNG is larger than the stream's 8 KB buffer
        Bitmap noise = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        // A fixed seed makes the image, and so its PNG size, the same on every run.
        Random random = new Random(1);
        for (int x = 0; x < 64; x++) {
            // OR with 0xff000000 sets full alpha on each random pixel.
            for (int y = 0; y < 64; y++) noise.setPixel(x, y, random.nextInt() | 0xff000000);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        noise.compress(Bitmap.CompressFormat.PNG, 100, png);
        assertTrue(png.size() > 8192);
        // Port 0 lets the system choose a free port, read back from getAddress below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The response length is set to the whole PNG.
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream body = exchange.getResponseBody()) {
                png.writeTo(body);
            }
        });
        server.start();
        try {
            Bitmap image = FFUtils.returnBitMap("http://127.0.0.1:" + server.getAddress().getPort() + "/avatar.png", 1);
            // A full 64x64 decode shows the bytes past the first 8 KB were read too.
            assertEquals(64, image.getWidth());
            assertEquals(64, image.getHeight());
        } finally {
            server.stop(0);
        }
    }
}
