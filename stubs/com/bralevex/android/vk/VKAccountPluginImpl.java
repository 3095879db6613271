// Stand-in for the VK sign-in plug-in that VKPluginBridge loads by name (no VK SDK here): every sign-in (login,
// switch, bind, unbind) signs in the stand-in's own test VK account with a fresh access token and answers on the
// main looper. A test may set another account or make the next sign-in cancel (code 102).
package com.bralevex.android.vk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.drataro.commonsdk.common.PlainLogger;
import com.drataro.commonsdk.protocols.AccountPluginProtocol;
import com.drataro.commonsdk.protocols.callbacks.ResultCallback;
import com.drataro.commonsdk.protocols.callbacks.StatusCallback;
import com.drataro.commonsdk.protocols.models.AuthorizedAccountInfo;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;

public class VKAccountPluginImpl extends AccountPluginProtocol {
    private static final int VK_ACCOUNT_TYPE = 21;
    private static volatile String[] account = {"100000001", "Test User", "test.user@example.com"};
    private static volatile boolean cancelNext;
    private volatile AuthorizedAccountInfo signedIn;

    /** Test-only: the account that the next sign-ins answer. */
    public static void testSetAccount(String id, String name, String email) {
        account = new String[]{id, name, email};
    }

    /** Test-only: the next sign-in ends as cancelled by the user. */
    public static void testCancelNextSignIn() {
        cancelNext = true;
    }

    @Override
    public void onApplicationCreate(Application application) {
        PlainLogger.d("VKAccountPluginImpl.onApplicationCreate(...) called");
    }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        PlainLogger.d("VKAccountPluginImpl.onActivityCreate(...) called");
    }

    @Override
    public void initialize(Activity activity, HashMap<String, Object> params, StatusCallback callback) {
        PlainLogger.d("VKAccountPluginImpl.initialize(...) called , configJson: " + params.get("configJson"));
        callback.onFinished(true);
    }

    @Override
    public void loginAccount(Activity context, HashMap<String, Object> loginInfo, ResultCallback<AuthorizedAccountInfo> resultCallback) {
        signIn(resultCallback);
    }

    @Override
    public void bindAccount(Activity context, HashMap<String, Object> bindInfo, ResultCallback<AuthorizedAccountInfo> resultCallback) {
        signIn(resultCallback);
    }

    @Override
    public void unbindAccount(Activity context, HashMap<String, Object> unbindInfo, ResultCallback<AuthorizedAccountInfo> resultCallback) {
        signIn(resultCallback);
    }

    @Override
    public void switchAccount(Activity context, HashMap<String, Object> switchInfo, ResultCallback<AuthorizedAccountInfo> resultCallback) {
        signIn(resultCallback);
    }

    @Override
    public void logoutAccount(Activity context, HashMap<String, Object> logoutInfo, ResultCallback<AuthorizedAccountInfo> resultCallback) {
        signedIn = null;
        answer(resultCallback, 0, "succeeded", new AuthorizedAccountInfo(VK_ACCOUNT_TYPE));
    }

    @Override
    public void retrieveCachedValidAccountInfo(Activity context, HashMap<String, Object> retrieveInfo, boolean needVerify, ResultCallback<AuthorizedAccountInfo> resultCallback) {
        AuthorizedAccountInfo info = signedIn;
        if (info != null) {
            answer(resultCallback, 0, "success", info);
        } else {
            signIn(resultCallback);
        }
    }

    private void signIn(ResultCallback<AuthorizedAccountInfo> resultCallback) {
        PlainLogger.d("VKAccountPluginImpl.signIn(...) called");
        AuthorizedAccountInfo info = new AuthorizedAccountInfo(VK_ACCOUNT_TYPE);
        if (cancelNext) {
            cancelNext = false;
            answer(resultCallback, 102, "User Cancelled", info);
            return;
        }
        String[] current = account;
        byte[] random = new byte[48];
        new SecureRandom().nextBytes(random);
        info.setId(current[0]);
        info.setName(current[1]);
        info.setEmail(current[2]);
        info.setAvatar("https://example.com/vk/" + current[0] + ".jpg");
        info.setToken("vk1.a." + Base64.getUrlEncoder().withoutPadding().encodeToString(random));
        signedIn = info;
        answer(resultCallback, 0, "success", info);
    }

    private static void answer(ResultCallback<AuthorizedAccountInfo> resultCallback, int code, String message,
                               AuthorizedAccountInfo info) {
        new Handler(Looper.getMainLooper()).post(() -> resultCallback.callback(code, message, info));
    }
}
