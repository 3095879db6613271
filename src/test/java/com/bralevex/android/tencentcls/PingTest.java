/*
 * Checks the bridge's ping call. Each ping type runs against loopback targets, and its result is
 * read back as the JSON of a PingResultCallback sent to Unity. init builds a MainActivity,
 * initialises the SDK with a CLS section filled from its arguments, and clears UnityPlayer.sent.
 * nextResult then polls that list and consumes the callback it returns. With empty CLS settings no
 * result may come.
 */
package com.bralevex.android.tencentcls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.dalmevia.kds.platform.MainActivity;
import com.dalmevia.kds.unity.CpsUnityBridge;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import gameserver.GameServer;

/** Network diagnosis (Tencent CLS) as the game calls it, against loopback only. */
@RunWith(RobolectricTestRunner.class)
public class PingTest {
    /**
     * The four %s are endpoint, secretId, secretKey and topicId, in the order init passes them.
     */
    private static final String CONFIG = "{\"Cps\":{\"gameId\":\"1001\",\"passportUrl\":\"" + GameServer.start() + "\"},"
            + "\"CLS\":{\"endpoint\":\"%s\",\"secretId\":\"%s\",\"secretKey\":\"%s\",\"topicId\":\"%s\"}}";
    private final CpsUnityBridge bridge = CpsUnityBridge.getInstance();

    private void init(String... cls) {
        // The (Object[]) cast spreads the varargs array into separate format arguments instead of
        // passing it as a single argument.
        bridge.initNativeSDK(Robolectric.buildActivity(MainActivity.class).setup().get(), String.format(CONFIG, (Object[]) cls));
        UnityPlayer.sent.clear();
    }

    /** The next PingResultCallback's JSON, or null when none comes within two seconds. */
    private static JSONObject nextResult() throws Exception {
        String prefix = "CPSSDKCallback|PingResultCallback|";
        // 40 rounds of 50 ms give the two seconds. Removing the matched message consumes it, so
        // the next call finds the following result; returning right after the removal means the
        // loop never iterates the modified list.
        for (int i = 0; i < 40; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            for (String message : UnityPlayer.sent) {
                if (message.startsWith(prefix)) {
                    UnityPlayer.sent.remove(message);
                    return new JSONObject(message.substring(prefix.length()));
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void eachTypeOfPingAnswersUnityWithItsResult() throws Exception {
        init("127.0.0.1", "demo_id", "demo_key", "demo_topic");
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes());
            exchange.close();
        });
        http.start();
        // A listening socket on a free loopback port gives tcpping something to connect to, and
        // try-with-resources closes it.
        try (ServerSocket tcp = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            // Type 1 is expected to come back as "ping" with 3 replies received, type 2 as
            // "tcpping" with no loss, type 3 as "traceroute" that reached the host, and type 4 as
            // "httpping" with status 200. A port is passed only for type 2.
            bridge.ping(1, "127.0.0.1", 0);
            JSONObject ping = nextResult();
            assertEquals("ping", ping.getString("method"));
            assertEquals(3, ping.getInt("received"));
            bridge.ping(2, "127.0.0.1", tcp.getLocalPort());
            JSONObject tcpPing = nextResult();
            assertEquals("tcpping", tcpPing.getString("method"));
            assertEquals(0, tcpPing.getInt("loss"));
            bridge.ping(3, "127.0.0.1", 0);
            JSONObject trace = nextResult();
            assertEquals("traceroute", trace.getString("method"));
            assertTrue(trace.getBoolean("reached"));
            bridge.ping(4, "http://127.0.0.1:" + http.getAddress().getPort() + "/", 0);
            JSONObject httpPing = nextResult();
            assertEquals("httpping", httpPing.getString("method"));
            assertEquals(200, httpPing.getInt("httpCode"));
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void withoutCLSSettingsAPingNeverAnswers() throws Exception {
        // a new app process: the CLS singleton outlives the app that each test starts
        ReflectionHelpers.setField(TencentCLSImpl.getInstance(), "hasInitialized", false);
        init("", "", "", "");
        bridge.ping(1, "127.0.0.1", 0);
        // A null from nextResult after its two seconds is the expected outcome here.
        assertEquals(null, nextResult());
    }
}
