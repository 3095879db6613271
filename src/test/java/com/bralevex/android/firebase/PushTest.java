/*
 * Exercises push messaging and analytics through the bridge under Robolectric. It covers the push
 * token and topic calls, and messages arriving through MyFirebaseMessagingService or as raw c2dm
 * broadcasts. It also checks the notifications those messages post, the intents their taps open,
 * the notification-permission request, and the Firebase analytics log. Before each test a
 * MainActivity is built, UnityPlayer.sent is cleared, the push singleton's requestPermission field
 * is reset and the SDK is initialised. The SDK also works on its own threads, so results are
 * waited for with await, and notifications are read from the shadow NotificationManager.
 */
package com.bralevex.android.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.Settings;

import com.bralevex.android.firebase.push.FFFireBasePush;
import com.bralevex.android.firebase.push.MyFirebaseMessagingService;
import com.bralevex.android.firebase.push.utils.TipsActivity;
import com.dalmevia.kds.platform.LaunchActivity;
import com.dalmevia.kds.platform.MainActivity;
import com.dalmevia.kds.unity.CpsUnityBridge;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;
import gameserver.GameServer;

/** Push (token, topics, messages, notification permission) and analytics, as the game and Android reach them. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * A minimal config with only the Cps section; no push-specific keys are given.
     */
    private static final String CONFIG = "{\"Cps\":{\"gameId\":\"1001\",\"passportUrl\":\"" + GameServer.start() + "\"}}";
    private final CpsUnityBridge bridge = CpsUnityBridge.getInstance();
    private Activity activity;

    @Before
    public void init() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        UnityPlayer.sent.clear();
        // the push singleton outlives the app data that each test starts without
        ReflectionHelpers.setField(FFFireBasePush.getInstance(), "requestPermission", "");
        bridge.initNativeSDK(activity, CONFIG);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tokenTopicsAndAMessageWithAPictureBecomeANotificationAndReachUnity() throws Exception {
        String token = bridge.getPushToken();
        // Before any NEW_TOKEN event, the token is expected to be 32 characters long.
        assertEquals(32, token.length());
        // The test subscribes to and then unsubscribes from the same topic. The looper is idled so
        // queued completions run before the WSDK log is checked.
        bridge.setTopicEvent(true, "news");
        bridge.setTopicEvent(false, "news");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("WSDK", "FFFireBasePush#subscribe to the topic successfully"));
        assertTrue(logged("WSDK", "FFFireBasePush#unsubscribe from the topic successfully"));
        // A NEW_TOKEN intent with a token extra replaces the token, so getPushToken afterwards
        // must return "fresh-token".
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fresh-token"))
                .create().startCommand(0, 1);
        assertEquals("fresh-token", bridge.getPushToken());

        // An 8x8 PNG is served from a loopback server on port 0, which lets the system pick a free
        // port, so the message gets an image URL that can actually be fetched.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/picture.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            // The gcm.notification.* extras become the notification's title, text and big picture.
            // The picture is downloaded from the local server, which is why the notification is
            // awaited rather than read at once.
            Robolectric.buildService(MyFirebaseMessagingService.class, new Intent("com.google.firebase.MESSAGING_EVENT")
                    .putExtra("gcm.notification.title", "Daily reward").putExtra("gcm.notification.body", "Your chest is ready")
                    .putExtra("gcm.notification.image", "http://127.0.0.1:" + server.getAddress().getPort() + "/picture.png"))
                    .create().startCommand(0, 1);
            Notification n = awaitNotification();
            assertEquals("fcm_default_channel", n.getChannelId());
            assertEquals(R.drawable.venus_app_small_icon, n.getSmallIcon().getResId());
            assertEquals("Daily reward", n.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("Your chest is ready", n.extras.getString(Notification.EXTRA_TEXT));
            assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
            // The tap intent saved in the PendingIntent opens LaunchActivity and carries the body
            // as the "desc" extra.
            Intent open = Shadows.shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(LaunchActivity.class.getName(), open.getComponent().getClassName());
            assertEquals("Your chest is ready", open.getStringExtra("desc"));
        } finally {
            // The server is stopped in finally, so a failed assertion still frees the port.
            server.stop(0);
        }
        // Besides posting the notification, the message reaches Unity as a
        // RecvNotificationCallback carrying title and desc as JSON.
        assertTrue(UnityPlayer.sent.contains("CPSSDKCallback|RecvNotificationCallback|{\"title\":\"Daily reward\",\"desc\":\"Your chest is ready\"}"));
    }

    @Test
    public void eachPushOpensWithItsOwnPayload() throws Exception {
        // one through the messaging service with a click action (the intent's action), two as raw broadcasts
        for (int i = 1; i <= 3; i++) {
            Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(activity.getPackageName())
                    .putExtra("gcm.notification.title", "T" + i).putExtra("gcm.notification.body", "B" + i);
            if (i == 1) {
                Robolectric.buildService(MyFirebaseMessagingService.class, message.setAction("com.google.firebase.MESSAGING_EVENT")
                        .putExtra("gcm.notification.click_action", "com.example.OPEN_SHOP")).create().startCommand(0, 1);
            } else {
                activity.sendOrderedBroadcast(message, null);
            }
            int shown = i;
            // Waits until exactly i notifications exist before the next message is sent, so each
            // message is confirmed to have posted its own notification.
            await(() -> notifications().size() == shown);
            Thread.sleep(5);
        }
        // Each tap intent must carry its own body, for example B2 for T2, and only T1's intent has
        // an action, namely the click_action. A shared or reused intent would fail here by giving
        // every tap the same payload.
        for (Notification n : notifications()) {
            Intent open = Shadows.shadowOf(n.contentIntent).getSavedIntent();
            String title = n.extras.getString(Notification.EXTRA_TITLE);
            assertEquals(title.equals("T1") ? "com.example.OPEN_SHOP" : null, open.getAction());
            assertEquals("B" + title.substring(1), open.getStringExtra("desc"));
        }
    }

    @Test
    public void thePluginsReportTheirInitialisation() {
        // Both plug-ins report through the callback, and each is expected to report true, in call
        // order.
        List<Boolean> results = new ArrayList<>();
        new FirebaseTrackEventPluginImpl().initialize(activity, new HashMap<>(), results::add);
        new FirebaseRemoteMessagingPluginImpl().initialize(activity, new HashMap<>(), results::add);
        assertEquals(List.of(true, true), results);
    }

    @Test
    public void aRawBroadcastIsShownAndTheAppItOpensHandsThePayloadOnOnceLoginStarts() throws Exception {
        // A raw c2dm RECEIVE broadcast to the app's package bypasses the service, yet it must
        // still post a notification and reach Unity.
        activity.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(activity.getPackageName())
                .putExtra("gcm.notification.title", "Sale").putExtra("gcm.notification.body", "Half price today"), null);
        Notification n = awaitNotification();
        assertEquals("Sale", n.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(UnityPlayer.sent.contains("CPSSDKCallback|RecvNotificationCallback|{\"title\":\"Sale\",\"desc\":\"Half price today\"}"));

        // the tap opens meta-data app_activity_name with the payload; it waits until the SDK is ready
        Intent open = Shadows.shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        UnityPlayer.sent.clear();
        // MainActivity is launched with the tap intent. After 300 ms without a login the payload
        // must not have been handed on yet; after login(0), await expects it to arrive.
        Robolectric.buildActivity(MainActivity.class, open).setup();
        Thread.sleep(300);
        BooleanSupplier handedOn = () -> UnityPlayer.sent.stream().anyMatch(m -> m.startsWith("CPSSDKCallback|RecvNotificationCallback|")
                && m.contains("\"title\":\"Sale\"") && m.contains("\"desc\":\"Half price today\""));
        assertFalse(handedOn.getAsBoolean());
        bridge.login(0);
        await(handedOn);
    }

    @Test
    public void fromAndroid13InitAsksForTheNotificationPermissionOnce() {
        // The setup's init asked for POST_NOTIFICATIONS and nothing else. A second init on a new
        // activity is expected to ask nothing more.
        assertEquals(List.of(Manifest.permission.POST_NOTIFICATIONS),
                List.of(Shadows.shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        Activity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        bridge.initNativeSDK(next, CONFIG);
        assertNull(Shadows.shadowOf(next).getLastRequestedPermission());
    }

    @Test
    public void belowAndroid13TipsLeadToTheNotificationSettings() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 32, which is below Android 13, the release that introduced
        // POST_NOTIFICATIONS. The original value is restored in finally because it is a static
        // seen by later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            // Notifications are disabled, the permission field and the cmp_commons_data_save
            // preferences are cleared, and earlier started activities are dropped. Under these
            // conditions the next init is expected to start TipsActivity as its next activity.
            Shadows.shadowOf(manager).setNotificationsEnabled(false);
            ReflectionHelpers.setField(FFFireBasePush.getInstance(), "requestPermission", "");
            activity.getSharedPreferences("cmp_commons_data_save", Context.MODE_PRIVATE).edit().clear().commit();
            Shadows.shadowOf(activity).clearNextStartedActivities();
            bridge.initNativeSDK(activity, CONFIG);
            Intent tips = Shadows.shadowOf(activity).getNextStartedActivity();
            assertEquals(TipsActivity.class.getName(), tips.getComponent().getClassName());

            TipsActivity screen = Robolectric.buildActivity(TipsActivity.class, tips).setup().get();
            // Tapping next_btn must open the app notification settings for this package and finish
            // the tips screen.
            screen.findViewById(R.id.next_btn).performClick();
            Intent settings = Shadows.shadowOf(screen).getNextStartedActivity();
            assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
            assertEquals(activity.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
            assertTrue(screen.isFinishing());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void trackEventLogsTheEventWithItsParameters() {
        // Waits for the WSDK line reporting that the analytics instance was created before any
        // event is tracked.
        await(() -> logged("WSDK", "FFFireBaseEvent#mFirebaseAnalytics created"));
        // Keys with the fir_ prefix are expected in the log without it, so fir_value 0.012 appears
        // as value=0.012.
        bridge.TrackEvent("Ad_Impression_Revenue", "{\"fir_value\":0.012,\"fir_currency\":\"EUR\",\"fir_precisionType\":\"ESTIMATED\"}");
        // The nested JSON object is expected as a nested Bundle, item=Bundle[{id=sword}], and the
        // string "1.5" as value=1.5.
        bridge.TrackEvent("level_up", "{\"level\":5,\"value\":\"1.5\",\"item\":{\"id\":\"sword\"}}");
        bridge.TrackEvent("Total_Ads_Revenue_001", "{\"fir_value\":0.5}");
        List<String> events = ShadowLog.getLogsForTag("FA").stream().map(l -> l.msg).toList();
        // Only two FA lines are expected for three TrackEvent calls, because Total_Ads_Revenue_001
        // must not produce a logged event.
        assertEquals(2, events.size());
        assertTrue(events.get(0), events.get(0).startsWith("Logging event: Ad_Impression_Revenue {")
                && events.get(0).contains("value=0.012") && events.get(0).contains("currency=EUR") && events.get(0).contains("precisionType=ESTIMATED"));
        assertTrue(events.get(1), events.get(1).startsWith("Logging event: level_up {")
                && events.get(1).contains("level=5") && events.get(1).contains("value=1.5") && events.get(1).contains("item=Bundle[{id=sword}]"));
    }

    /**
     * Returns true if any message logged under the tag starts with the prefix.
     */
    private static boolean logged(String tag, String prefix) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.startsWith(prefix));
    }

    private List<Notification> notifications() {
        return Shadows.shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Waits until at least one notification exists and returns the first one.
     */
    private Notification awaitNotification() throws InterruptedException {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> !Shadows.shadowOf(manager).getAllNotifications().isEmpty());
        return Shadows.shadowOf(manager).getAllNotifications().get(0);
    }

    /** Runs the main looper until the condition holds (the SDK works on its own threads too). */
    private static void await(BooleanSupplier condition) {
        // The loop runs at most 100 rounds of a looper idle plus a 50 ms sleep, about five seconds
        // in total. It stops early once the condition holds; otherwise the final assert fails with
        // "timed out".
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
