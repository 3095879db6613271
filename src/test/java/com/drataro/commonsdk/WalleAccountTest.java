/*
 * Drives WalleSDK's login, switch, bind and pay calls against a local GameServer under
 * Robolectric, and checks what reaches Unity through UnityPlayer.sent and what reaches the
 * listener. setUp points the config at the server, starts WalleSDKMainActivity and inits the SDK,
 * then clears both records, so each test counts only its own answers. Answers come from background
 * requests, so waitFor polls and drains the main looper until they arrive. Screens the SDK starts
 * are built by hand from the recorded intent, and dialog views are found by resource id name.
 * Several tests depend on the order of PassportCallback messages, which passport(n) reads by
 * position.
 */
package com.drataro.commonsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dalmevia.kds.fb.FBAccountActivity;
import com.drataro.commonsdk.bean.WallePayInfo;
import com.drataro.commonsdk.bean.WalleUserInfo;
import com.drataro.commonsdk.data.WalleConstants;
import com.drataro.commonsdk.listener.WalleCallbackListener;
import com.drataro.commonsdk.listener.WalleLoginCallbackListener;
import com.drataro.commonsdk.loginauth.LoginContainerActivity;
import com.drataro.commonsdk.loginauth.ui.PhoneLoginDialog;
import com.drataro.commonsdk.loginauth.ui.VerificationCodeDialog;
import com.drataro.commonsdk.loginauth.utils.GetResUtils;
import com.drataro.commonsdk.pay.OtherPayDialog;
import com.drataro.commonsdk.utils.FPSMonitorUtils;
import com.facebook.login.LoginManager;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;

/** Walle login (guest, session, SMS code, Facebook), switch, bind and the pay dialog, as the game calls them. */
@RunWith(RobolectricTestRunner.class)
public class WalleAccountTest {
    /**
     * Prefix of the Unity messages that answer login, switch and bind; passports() cuts it off to
     * leave the JSON body.
     */
    private static final String PASSPORT = "CPSSDKCallback|PassportCallback|";
    /**
     * Each listener answer, as "onSuccess <message>" or "onFailed <message>", in arrival order;
     * tests index it in step with passport(n).
     */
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
    /**
     * The game activity that every SDK call is made with; intents the SDK starts are read from its
     * shadow.
     */
    private Activity activity;
    /**
     * Login screen built by codeDialog, kept so tearDown can destroy it; it stays null in tests
     * that never open it.
     */
    private ActivityController<LoginContainerActivity> container;

    @Before
    public void setUp() throws Exception {
        // The FPS monitor posts a frame callback on every frame, which would keep idle() from ever
        // finishing, so it is stopped before anything runs the looper.
        FPSMonitorUtils.getInstance().stop();
        // login re-reads the config asset (loopback port 8080): fix WalleConstants at the stand-in's address first
        String server = WalleSDKTest.useServer();
        // Guards against a request reaching any address other than the local server.
        assertTrue(WalleConstants.accountLoginUrl.startsWith(server));
        activity = Robolectric.buildActivity(WalleSDKMainActivity.class).setup().get();
        // Init answers PassportInitCallback and onSuccess; idle() lets those arrive before the
        // clears below, so tests count from their own first answer.
        WalleSDK.getInstance().init(activity, listener);
        idle();
        UnityPlayer.sent.clear();
        results.clear();
    }

    @After
    public void tearDown() {
        if (container != null) container.destroy(); // as Android ends the login screen: no live instance after this test
    }

    private static void idle() {
        // Runs every task queued on the main looper, including tasks that SDK threads posted
        // before this call.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of 50 ms sleep plus a looper drain, so network answers posted back to
        // the main thread get delivered; after about ten seconds the final assert fails with the
        // label what.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(what, done.getAsBoolean());
    }

    private static List<String> passports() {
        // Bodies of PassportCallback messages in send order; other callbacks, such as
        // PaymentCallback, are skipped.
        List<String> answers = new ArrayList<>();
        for (String m : UnityPlayer.sent) {
            if (m.startsWith(PASSPORT)) answers.add(m.substring(PASSPORT.length()));
        }
        return answers;
    }

    /** The n-th PassportCallback of this test, once it came. */
    private static JSONObject passport(int n) throws Exception {
        // n is 1-based: passport(2) waits for two answers and returns index 1. The list is rebuilt
        // on each call, so earlier answers keep their positions.
        waitFor("PassportCallback " + n, () -> passports().size() >= n);
        return new JSONObject(passports().get(n - 1));
    }

    private static JSONObject user(JSONObject answer) throws Exception {
        // Fails with the whole answer as the message unless result.code is 0, then returns
        // result.user.
        assertEquals(answer.toString(), 0, answer.getJSONObject("result").getInt("code"));
        return answer.getJSONObject("result").getJSONObject("user");
    }

    private static View view(Dialog dialog, String name) {
        // Resolves the id by its resource entry name against the dialog's own context.
        return dialog.findViewById(GetResUtils.getId(dialog.getContext(), name));
    }

    /** The activity the SDK started, to run as Android would (Robolectric only records it). */
    private Intent started(Class<? extends Activity> expected) {
        // Idles first so a start posted to the main looper is recorded; getNextStartedActivity
        // consumes the intent, so each start can be read only once.
        idle();
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    private void facebookLogin() {
        // Running the activity's lifecycle is what completes the Facebook sign-in with the user
        // given to LoginManager.testSetUser.
        Robolectric.buildActivity(FBAccountActivity.class, started(FBAccountActivity.class)).setup();
    }

    /** login 109: the phone-number step, the number typed, next: the code dialog, once the code was sent. */
    private Dialog codeDialog(String phone) throws Exception {
        // Type 109 starts LoginContainerActivity; its PhoneLoginDialog shows only once that
        // activity is built.
        WalleSDK.getInstance().login(activity, 109, listener);
        container = Robolectric.buildActivity(LoginContainerActivity.class, started(LoginContainerActivity.class)).setup();
        Dialog step = ShadowDialog.getLatestDialog();
        assertTrue(step instanceof PhoneLoginDialog && step.isShowing());
        ((TextView) view(step, "edit_phone_number")).setText(phone);
        // Next closes the phone dialog and opens the code dialog at once, but the code request
        // itself runs in the background.
        view(step, "btn_next").performClick();
        Dialog code = ShadowDialog.getLatestDialog();
        assertTrue(code instanceof VerificationCodeDialog && code.isShowing());
        assertFalse(step.isShowing());
        // This is the toast text the SDK shows when the code request succeeds; the code dialog is
        // only returned after that.
        waitFor("code sent", () -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        return code;
    }

    private static void typeCode(Dialog code, String digits) {
        // Puts one digit in each of text_box1 to text_box4; digits must hold at least four
        // characters or substring throws. The tests press no button: filling the boxes is enough
        // to submit the code.
        for (int i = 0; i < 4; i++) {
            ((TextView) view(code, "text_box" + (i + 1))).setText(digits.substring(i, i + 1));
        }
    }

    @Test
    public void guestLoginAnswersPassportCallbackAndSavesTheUser() throws Exception {
        // Type 100 is a guest login.
        WalleSDK.getInstance().login(activity, 100, listener);
        JSONObject answer = passport(1);
        // Answer type 0 marks a login; the other tests use 2 for switch and 3 for bind.
        assertEquals(0, answer.getInt("type"));
        String userId = user(answer).getString("userId");
        assertEquals(100, user(answer).getInt("type"));
        // The listener gets the same JSON text that Unity got.
        assertEquals("onSuccess " + answer, results.get(0));
        assertEquals(userId, WalleSDK.getInstance().getUserId());
        // The login type is saved under key "type" in this preferences file; the default 0 would
        // mean nothing was saved.
        assertEquals(100, activity.getSharedPreferences("com.merryrealm.sdk.account", Context.MODE_PRIVATE).getInt("type", 0));
        assertEquals(userId, WalleSDK.readLocalUserInfo(activity).getUserId());
    }

    @Test
    public void guestAndSessionLoginWithoutNetworkFail() throws Exception {
        WalleSDK.getInstance().login(activity, 100, listener); // a saved user for the session-key login
        passport(1);
        // With no active network, both logins below fail before any request.
        Shadows.shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        WalleSDK.getInstance().login(activity, 100, listener);
        WalleSDK.getInstance().login(activity, 999, listener);
        // Both offline answers carry code 10000; results index 0 is the first guest login, so the
        // failures are at 1 and 2.
        assertEquals(10000, passport(2).getJSONObject("result").getInt("code"));
        assertEquals(10000, passport(3).getJSONObject("result").getInt("code"));
        assertTrue(results.get(1).startsWith("onFailed") && results.get(2).startsWith("onFailed"));
    }

    @Test
    public void aTypeWithoutPlugInFailsLoginSwitchAndBind() throws Exception {
        WalleSDK.getInstance().login(activity, 101, listener); // this build has no Google plug-in
        WalleSDK.getInstance().switchAccount(activity, 101, listener);
        WalleSDK.getInstance().bindAccount(activity, 101, listener);
        for (int n = 1; n <= 3; n++) {
            // Expected types in call order: login 0, switch 2, bind 3. Each one answers code -1
            // and onFailed.
            assertEquals(new int[]{0, 2, 3}[n - 1], passport(n).getInt("type"));
            assertEquals(-1, passport(n).getJSONObject("result").getInt("code"));
            assertTrue(results.get(n - 1).startsWith("onFailed"));
        }
    }

    @Test
    public void aLoginAnswerThatIsNotJsonFails() throws Exception {
        // Port 0 lets the system choose a free port, which is read back from getAddress.
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", exchange -> {
            byte[] page = "<html>502 Bad Gateway</html>".getBytes(StandardCharsets.UTF_8); // a proxy's error page
            // Status 200 with an HTML body, so the failure comes from parsing the reply, not from
            // the status.
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        proxy.start();
        List<Integer> codes = new ArrayList<>();
        WalleLoginCallbackListener answer = new WalleLoginCallbackListener() {
            @Override
            public void onLoginFinish(int code, String message, WalleUserInfo userInfo) {
                codes.add(code);
            }

            @Override
            public void onLogout(String message) {
            }

            @Override
            public void onSuccess(String message) {
            }

            @Override
            public void onFailed(String message) {
            }
        };
        try {
            String url = "http://127.0.0.1:" + proxy.getAddress().getPort() + "/walle/login";
            // Calls doRequestLogin directly with this URL, bypassing the configured login URL.
            WalleSDK.getInstance().doRequestLogin(activity, 100, url, new JSONObject(), answer);
            waitFor("answer to the error page", () -> codes.size() == 1);
            // The unparsable reply is reported once, with the same code 10000 as an offline login.
            assertEquals(List.of(10000), codes);
        } finally {
            proxy.stop(0);
        }
    }

    @Test
    public void sessionLoginLogsTheSavedUserInAgain() throws Exception {
        WalleSDK.getInstance().login(activity, 999, listener); // nothing saved yet: a guest login
        JSONObject guest = user(passport(1));
        // The second 999 login finds the user saved by the first.
        WalleSDK.getInstance().login(activity, 999, listener);
        JSONObject session = user(passport(2));
        assertEquals(guest.getString("userId"), session.getString("userId"));
        assertEquals(guest.getString("sessionKey"), session.getString("sessionKey")); // /walle/login would give a new one
        // One listener answer per login, with none extra.
        assertEquals(2, results.size());
    }

    @Test
    public void smsLoginGoesThroughThePhoneAndCodeDialogs() throws Exception {
        // Each test uses its own phone number, so GameServer's last code for one phone never
        // carries over to another test.
        String phone = "13800138001";
        Dialog code = codeDialog(phone);
        // Back closes the code dialog and shows the phone dialog again.
        view(code, "btn_back").performClick();
        Dialog step = ShadowDialog.getLatestDialog();
        assertTrue(step instanceof PhoneLoginDialog && step.isShowing());
        assertFalse(code.isShowing());

        // The toast count is taken first, so the wait below notices the new toast whatever its
        // text.
        int toasts = ShadowToast.shownToastCount();
        view(step, "btn_next").performClick(); // a new code is sent
        code = ShadowDialog.getLatestDialog();
        waitFor("second code sent", () -> ShadowToast.shownToastCount() > toasts);
        // lastCaptcha now gives the second code, the one issued by the latest next press.
        typeCode(code, GameServer.lastCaptcha(phone));
        JSONObject answer = passport(1);
        assertEquals(0, answer.getInt("type"));
        assertEquals(109, user(answer).getInt("type"));
        assertEquals("onSuccess " + answer, results.get(0));
        assertFalse(code.isShowing());
        // A successful SMS login ends the login screen.
        assertTrue(LoginContainerActivity.getInstance().isFinishing());
        assertEquals(null, GameServer.lastCaptcha(phone)); // used up
    }

    @Test
    public void aWrongCodeKeepsTheCodeDialogAndAnswersNothing() throws Exception {
        String phone = "13800138002";
        Dialog code = codeDialog(phone);
        String issued = GameServer.lastCaptcha(phone);
        // Adding 1 modulo 10000 and padding to four digits always gives a different code: "0123"
        // becomes "0124", and "9999" becomes "0000".
        typeCode(code, String.format("%04d", (Integer.parseInt(issued) + 1) % 10000));
        waitFor("verification failed", () -> "验证失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(code.isShowing());
        // A failed check empties the boxes for another try.
        assertEquals("", ((TextView) view(code, "text_box1")).getText().toString());
        assertTrue(passports().isEmpty());
        assertTrue(results.isEmpty());
        // A wrong guess does not use up the code that was issued.
        assertEquals(issued, GameServer.lastCaptcha(phone));
    }

    @Test
    public void facebookBindLoginAndSwitchGoThroughTheFacebookPlugIn() throws Exception {
        // nanoTime makes a fresh Facebook id on each run, so the server holds no account for it
        // yet.
        String fbId = "fb" + System.nanoTime();
        LoginManager.testSetUser(fbId, "Fay", "fay@example.com");
        WalleSDK.getInstance().login(activity, 100, listener);
        String guest = user(passport(1)).getString("userId");

        // Binding type 102 after the guest login links Facebook to the guest account, so the
        // answer keeps the guest's userId.
        WalleSDK.getInstance().bindAccount(activity, 102, listener);
        facebookLogin();
        JSONObject bound = passport(2);
        assertEquals(3, bound.getInt("type"));
        assertEquals(guest, user(bound).getString("userId"));
        assertEquals(fbId, user(bound).getJSONObject("facebook").getString("openId"));

        WalleSDK.getInstance().login(activity, 102, listener); // the same Facebook user: the same account
        facebookLogin();
        JSONObject login = passport(3);
        assertEquals(0, login.getInt("type"));
        assertEquals(guest, user(login).getString("userId"));

        // A different Facebook user, so switching to Facebook gives another account.
        LoginManager.testSetUser(fbId + "b", "Bo", "bo@example.com");
        WalleSDK.getInstance().switchAccount(activity, 102, listener);
        facebookLogin();
        JSONObject switched = passport(4);
        assertEquals(2, switched.getInt("type"));
        assertNotEquals(guest, user(switched).getString("userId"));

        WalleSDK.getInstance().switchAccount(activity, 100, listener); // through AccountRequest
        JSONObject back = passport(5);
        assertEquals(2, back.getInt("type"));
        assertEquals(guest, user(back).getString("userId"));
        // Five calls, five listener answers.
        assertEquals(5, results.size());
    }

    @Test
    public void payShowsThePriceAndClosingTheDialogAnswersUserCancelled() {
        WallePayInfo product = new WallePayInfo();
        product.setProductId("gem_pack_small");
        product.setProductPrice("600");
        WalleSDK.getInstance().pay(activity, product, listener);
        Dialog pay = ShadowDialog.getLatestDialog();
        assertTrue(pay instanceof OtherPayDialog && pay.isShowing());
        // A price of "600" is shown as "6.0", that is 600 / 100.
        assertEquals("6.0", ((TextView) view(pay, "other_pay_price_text")).getText().toString());
        view(pay, "btn_pay_wechat").performClick(); // no WeChat plug-in in this build
        assertFalse(pay.isShowing());
        // The WeChat press closes the dialog and logs that no plugin was found, but sends nothing
        // to Unity; the check below sees only one message.
        assertTrue(ShadowLog.getLogsForTag("WallePayHelper").toString().contains("No valid plugin found for type=104"));

        WalleSDK.getInstance().pay(activity, product, listener);
        // Closing sends PaymentCallback with code 52002, and the listener is not called.
        view(ShadowDialog.getLatestDialog(), "btn_close").performClick();
        assertEquals(List.of("CPSSDKCallback|PaymentCallback|{\"type\":0,\"result\":{\"code\":52002,\"message\":\"用户取消支付\"}}"), UnityPlayer.sent);
        assertTrue(results.isEmpty());
    }

    @Test
    @Config(qualifiers = "ar")
    public void facebookLoginOnAnArabicDeviceSignsIn() throws Exception {
        String fbId = "fb" + System.nanoTime();
        LoginManager.testSetUser(fbId, "Fay", "fay@example.com");
        WalleSDK.getInstance().login(activity, 102, listener);
        facebookLogin();
        assertEquals(fbId, user(passport(1)).getJSONObject("facebook").getString("openId"));
    }
}
