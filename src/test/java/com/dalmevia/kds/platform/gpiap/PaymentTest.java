/*
 * Exercises Google Play billing through CpsUnityBridge using BillingClient's test hooks and a
 * GameServer started before each test. In init the billing state is reset, a MainActivity built,
 * Google Play installed through UnityHost and the SDK configured with the server as passport and
 * payment endpoint. Answers are read from UnityPlayer.sent by await, which removes each message it
 * returns. login and play bring the bridge to a logged-in, in-game state with products loaded, and
 * status asks the server for an order's state.
 */
package com.dalmevia.kds.platform.gpiap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.dalmevia.kds.core.utils.MarketUtil;
import com.dalmevia.kds.core.utils.OkHttpUtils;
import com.dalmevia.kds.platform.MainActivity;
import com.dalmevia.kds.platform.gpiap.db.OperateDatabase;
import com.dalmevia.kds.unity.CpsUnityBridge;
import com.unity3d.player.UnityPlayer;

import gameserver.GameServer;

import host.UnityHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

/** Google Play payment through CpsUnityBridge as the game calls it, against the billing and game server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /**
     * The player passed to enterGame; it carries the playerId that payWithoutAPlayerIs21001 leaves
     * out.
     */
    private static final String PLAYER = "{\"playerId\":\"p1\",\"playerName\":\"Hero\",\"serverId\":\"s1\"}";
    private final CpsUnityBridge bridge = CpsUnityBridge.getInstance();
    private Activity activity;
    /**
     * The URL from GameServer.start() in init, reused by status and by direct order requests.
     */
    private String server;

    @Before
    public void init() throws Exception {
        // Reset first so approvals or purchases queued by an earlier test do not reach this one.
        BillingClient.testReset();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        UnityHost.installGooglePlay();
        server = GameServer.start();
        bridge.initNativeSDK(activity, "{\"Cps\":{\"gameId\":\"1001\",\"passportUrl\":\"" + server + "\",\"paymentUrl\":\"" + server + "\"}}");
        // the process's first init asks for the notification permission: the device's dialog is no screen of the SDK
        Shadows.shadowOf(activity).clearNextStartedActivities();
        // Runs what init posted to the main thread, then clears the messages so await sees only
        // this test's answers.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        UnityPlayer.sent.clear();
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void initStartsBillingAndKeepsTheStoreCountry() {
        assertEquals("FR", bridge.getTheCountryCodeOfGPStoreAccount());
    }

    @Test
    public void localizedProductsGivesTheStoreDetails() throws Exception {
        // Both ids go in one JSON array, and the products come back in the order asked for.
        bridge.localizedProducts("[\"gem_pack_small\",\"gem_pack_medium\"]");
        JSONObject result = new JSONObject(await("ProductsCallback"));
        assertEquals(0, result.getInt("code"));
        JSONArray products = result.getJSONArray("products");
        assertEquals(2, products.length());
        JSONObject medium = products.getJSONObject(1);
        assertEquals("gem_pack_medium", medium.getString("productId"));
        assertEquals("Medium Gem Pack", medium.getString("title"));
        assertEquals("330 gems", medium.getString("description"));
        assertEquals("USD", medium.getString("currency"));
        assertEquals("$4.99", medium.getString("price"));
        // amount is the numeric price, 4.99 for the "$4.99" string.
        assertEquals(4.99, medium.getDouble("amount"), 1e-6);
    }

    @Test
    public void localizedProductsBeforeBillingIsReadyIs52001() throws Exception {
        // A new start: the billing connection is not set up until the main thread runs it.
        bridge.initNativeSDK(activity, "{\"Cps\":{\"gameId\":\"1001\",\"paymentUrl\":\"" + server + "\"}}");
        // Called right after the new init with no idling, so billing is not yet connected and
        // 52001 is expected.
        bridge.localizedProducts("[\"gem_pack_small\"]");
        assertEquals(52001, new JSONObject(await("ProductsCallback")).getInt("code"));
    }

    @Test
    public void payEndsUnpaidAndDropsTheOrder() throws Exception {
        // No approval is queued, so the purchase ends unpaid.
        play();
        bridge.pay("{\"productId\":\"gem_pack_small\",\"payload\":\"slot1\"}");
        JSONObject payment = new JSONObject(await("PaymentCallback"));
        assertEquals(0, payment.getInt("type"));
        assertEquals(52002, payment.getJSONObject("result").getInt("code"));
        String orderId = null;
        // The order id comes from the last message whose payload has cps_state "billingclient";
        // the split keeps everything after the second pipe as JSON.
        for (String m : UnityPlayer.sent) {
            if (m.contains("\"cps_state\":\"billingclient\"")) orderId = new JSONObject(m.split("\\|", 3)[2]).getString("cps_orderid");
        }
        assertTrue(orderId.startsWith("ORD"));
        // The unpaid order is no longer in the local order table.
        assertNull(OperateDatabase.getInstance().queryOrderByOrderId(orderId));
    }

    @Test
    public void aPaidPurchaseIsVerifiedConsumedAndReported() throws Exception {
        play();
        // Queues an approval so the next launched purchase is paid.
        BillingClient.testApproveNextPurchase();
        bridge.pay("{\"productId\":\"gem_pack_medium\",\"payload\":\"slot2\"}");
        // PurchasedCallback gives the orderId and transactionId that the PaymentCallback's order
        // must repeat.
        JSONObject purchased = new JSONObject(await("PurchasedCallback"));
        String orderId = purchased.getString("orderId");
        JSONObject payment = new JSONObject(await("PaymentCallback"));
        assertEquals(0, payment.getInt("type"));
        assertEquals(0, payment.getJSONObject("result").getInt("code"));
        JSONObject order = payment.getJSONObject("result").getJSONObject("order");
        assertEquals(orderId, order.getString("orderId"));
        assertEquals(purchased.getString("transactionId"), order.getString("transactionId"));
        assertTrue(order.getString("transactionId").startsWith("GPA."));
        // Amount and currency match the store details loaded in play(), and payload is the one
        // passed to pay.
        assertEquals(4.99, order.getDouble("amount"), 1e-6);
        assertEquals("USD", order.getString("currency"));
        assertEquals("slot2", order.getString("payload"));
        // Consumed on the server and at Play, the order leaves the device's table.
        waitFor(() -> OperateDatabase.getInstance().queryOrderByOrderId(orderId) == null);
        // The server reports the order consumed.
        assertEquals("consumed", status(orderId));
    }

    @Test
    public void anOwnedPurchaseIsRepairedAtEnterGame() throws Exception {
        // The order is created straight on the server through OkHttpUtils, then registered as a
        // Play purchase, so the SDK starts with an owned but unverified purchase.
        String userId = login();
        // An order the server issued, paid at Play, but the app stopped before it was verified.
        JSONObject created = new JSONObject(OkHttpUtils.syncPostRequest(server + "/payment/api/v1/order",
                new JSONObject().put("userId", userId).put("productId", "gem_pack_large")));
        // "data" holds a JSON string, so it is parsed a second time.
        String orderId = new JSONObject(created.getString("data")).getString("orderId");
        BillingClient.testPurchase("gem_pack_large", orderId, orderId);
        // enterGame triggers the repair; its PaymentCallback has type 1, unlike the type 0 of a
        // pay call.
        bridge.enterGame(PLAYER);
        JSONObject repair = new JSONObject(await("PaymentCallback"));
        assertEquals(1, repair.getInt("type"));
        assertEquals(0, repair.getJSONObject("result").getInt("code"));
        assertEquals(orderId, repair.getJSONObject("result").getJSONObject("order").getString("orderId"));
        assertEquals("consumed", status(orderId));
    }

    @Test
    public void payOfAnUnknownProductIs52003() throws Exception {
        play();
        // gem_pack_huge is not among the products play() loaded.
        bridge.pay("{\"productId\":\"gem_pack_huge\"}");
        assertEquals(52003, new JSONObject(await("PaymentCallback")).getJSONObject("result").getInt("code"));
    }

    @Test
    public void payWithoutAPlayerIs21001() throws Exception {
        login();
        // Player JSON with no playerId.
        bridge.enterGame("{\"playerName\":\"Hero\"}");
        bridge.pay("{\"productId\":\"gem_pack_small\"}");
        assertEquals(21001, new JSONObject(await("PaymentCallback")).getJSONObject("result").getInt("code"));
    }

    @Test
    public void reviewCompletesAndStoreDetailsOpensTheStorePage() throws Exception {
        bridge.requestReview();
        // ReviewCallback's payload is the bare string "1".
        assertEquals("1", await("ReviewCallback"));
        bridge.storeDetails();
        Intent page = Shadows.shadowOf(activity).getNextStartedActivity();
        // storeDetails opens the market details URL of this package, pinned to the Play Store
        // app's package.
        assertEquals("market://details?id=" + activity.getPackageName(), page.getDataString());
        assertEquals("com.android.vending", page.getPackage());
    }

    @Test
    public void externalBillingProgramCalls() throws Exception {
        bridge.checkBillingProgramAvailable();
        // is_available comes back as the string "true".
        assertEquals("true", new JSONObject(await("CheckBillingProgramAvailableCallback")).getString("is_available"));
        bridge.createExternalTransactionToken();
        // Only a token longer than one character is required.
        assertTrue(new JSONObject(await("CreateExternalTransactionTokenCallback")).getString("external_transaction_token").length() > 1);
        bridge.prepareToLaunchExternalLink("https://pay.example.com/checkout");
        assertEquals("true", new JSONObject(await("PrepareToLaunchExternalLinkCallback")).getString("ready_to_launch"));
    }

    private String login() throws Exception {
        bridge.login(1);
        // A guest login (type 1) that must succeed; its uId is returned.
        JSONObject result = new JSONObject(await("PassportCallback")).getJSONObject("result");
        assertEquals(0, result.getInt("code"));
        return result.getJSONObject("user").getString("uId");
    }

    /** Logged in and in the game, with the store's products loaded. */
    private void play() throws Exception {
        login();
        bridge.enterGame(PLAYER);
        bridge.localizedProducts("[\"gem_pack_small\",\"gem_pack_medium\"]");
        // Waits here so products are loaded before any pay.
        assertNotNull(await("ProductsCallback"));
    }

    private String status(String orderId) throws Exception {
        // "data" holds the status string, such as "consumed".
        return new JSONObject(OkHttpUtils.syncPostRequest(server + "/payment/api/v1/get_order_status",
                new JSONObject().put("orderId", orderId))).getString("data");
    }

    /** The next message to that Unity callback; meanwhile it runs the main looper (the SDK also answers from other threads). */
    private static String await(String callback) throws Exception {
        // Returns the part after "CPSSDKCallback|name|" and removes that message, so a second
        // await for the same callback waits for a new one.
        String prefix = "CPSSDKCallback|" + callback + "|";
        // Up to 200 rounds of 50 ms, about 10 s, then an AssertionError names the callback.
        for (int i = 0; i < 200; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            for (String m : UnityPlayer.sent) {
                if (m.startsWith(prefix)) {
                    UnityPlayer.sent.remove(m);
                    return m.substring(prefix.length());
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + callback);
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        // Up to 200 rounds of 50 ms; the final assert turns a timeout into a test failure.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void openStoreFromTheApplicationOpensTheStorePageInANewTask() {
        // a deep link that the Play Store opens, and one of a store that is not on the device (its web page)
        String[] links = {"market://details?id=" + activity.getPackageName(), "samsungapps://ProductDetail/" + activity.getPackageName()};
        // The Play link opens as given, while the link of the store that is not installed is
        // replaced by that store's web page for the same package.
        String[] opened = {links[0], "https://apps.samsung.com/appquery/appDetail.as?appId=" + activity.getPackageName()};
        for (int i = 0; i < 2; i++) {
            MarketUtil.openStore(RuntimeEnvironment.getApplication(), links[i]);
            Intent page = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(opened[i], page.getDataString());
            // FLAG_ACTIVITY_NEW_TASK is needed because the context is the Application, not an
            // activity.
            assertNotEquals(0, page.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }
}
