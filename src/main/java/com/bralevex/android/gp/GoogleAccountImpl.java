/*
 * Holds the Google account login state as a lazily built singleton. login and switchAccount store
 * the token in a static field and the caller's callback in an instance field, then start
 * GpAccountActivity with an extra "type" of "login" or "logout". The result comes back later
 * through onLoginFinished, which passes it to the most recently stored callback. logout works
 * without that activity: it clears credential state through CredentialManager and reports on a
 * shared single-thread executor.
 */
package com.bralevex.android.gp;

import android.app.Activity;
import android.content.Intent;
import android.os.CancellationSignal;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.exceptions.ClearCredentialException;

import com.safedk.android.utils.Logger;
import com.drataro.commonsdk.common.PlainLogger;
import com.drataro.commonsdk.common.StringUtils;
import com.drataro.commonsdk.protocols.callbacks.ResultCallback;
import com.drataro.commonsdk.protocols.callbacks.ResultConstants;
import com.drataro.commonsdk.protocols.models.AuthorizedAccountInfo;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class GoogleAccountImpl {

    /**
     * This type is set on every AuthorizedAccountInfo this class builds for logout.
     */
    public static final int GOOGLE_ACCOUNT_TYPE = 13;

    // the one thread on which every logout's result is reported
    private static final Executor LOGOUT_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Set by login and switchAccount even when the token is null or empty.
     */
    public static volatile String VALUE_TOKEN = "";
    private static volatile GoogleAccountImpl __instance = null;

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built instance, and the lock keeps two threads from each creating one.
     */
    public static GoogleAccountImpl getInstance() {
        if (__instance == null) {
            synchronized (GoogleAccountImpl.class) {
                if (__instance == null) {
                    __instance = new GoogleAccountImpl();
                }
            }
        }
        return __instance;
    }

    private GoogleAccountImpl() {
        PlainLogger.d("GoogleAccountImpl() called");
    }


    /**
     * Holds one callback only: a second login or switchAccount before the first finishes replaces
     * it, and only the newer caller gets the result.
     */
    private volatile ResultCallback<AuthorizedAccountInfo> loginResultCallback = null;

    /**
     * Passes the result to the stored callback; if none was stored yet, the result is logged and
     * dropped.
     */
    public void onLoginFinished(
            final int code,
            final String message,
            final AuthorizedAccountInfo authorizedAccountInfo) {
        PlainLogger.d("GoogleAccountImpl.onLoginFinished(...) called , " +
                "[ " + code + " , " + message + " ]");
        if (authorizedAccountInfo != null) {
            PlainLogger.d("AuthorizedAccountInfo: " +
                    "[ " + authorizedAccountInfo.getId() +
                    " , " + authorizedAccountInfo.getName() + " ]");
        }
        if (loginResultCallback != null) {
            loginResultCallback.callback(code, message, authorizedAccountInfo);
        }
    }







    public void login(Activity activity, String token,
                      ResultCallback<AuthorizedAccountInfo> loginResultCallback) {
        PlainLogger.d("GoogleAccountImpl.login(...) called");

        // The token is only checked for logging; a null or empty token still starts the activity.
        if (StringUtils.isNotNullAndNotEmpty(token)) {
            PlainLogger.d("GoogleAccountImpl.token: " + token);
        } else {
            PlainLogger.e("GoogleAccountImpl#fatal error: google config token is null or empty");
        }

        VALUE_TOKEN = token;
        this.loginResultCallback = loginResultCallback;

        Intent googleIntent = new Intent();
        googleIntent.setClass(activity, GpAccountActivity.class);
        // switchAccount sends "logout" here instead, which is the only difference between the two
        // flows.
        googleIntent.putExtra("type", "login");
        safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, googleIntent);
    }



    /**
     * Result codes are 0 for success, 102 for cancellation and 103 for failure; the callback runs
     * on a single-thread executor shared by all logouts, not on the caller's thread.
     */
    public void logout(Activity activity, ResultCallback<AuthorizedAccountInfo> resultCallback) {
        PlainLogger.d("GoogleAccountImpl.logout(...) called");

        ClearCredentialStateRequest request = new ClearCredentialStateRequest();

        final CancellationSignal cancellationSignal = new CancellationSignal();
        cancellationSignal.setOnCancelListener(() -> {
            resultCallback.callback(ResultConstants.CANCELLED_FAILED_CODE, "cancelled",
                    new AuthorizedAccountInfo(GOOGLE_ACCOUNT_TYPE));
        });
        // A manager is created from the given activity for each logout.
        CredentialManager credentialManager =
                CredentialManager.Companion.create(activity);
        credentialManager.clearCredentialStateAsync(request, cancellationSignal,
                LOGOUT_EXECUTOR,
                new CredentialManagerCallback<Void, ClearCredentialException>() {
                    @Override
                    public void onResult(Void unused) {
                        resultCallback.callback(ResultConstants.SUCCEEDED_CODE, "succeeded",
                                new AuthorizedAccountInfo(GOOGLE_ACCOUNT_TYPE));
                    }


                    @Override
                    public void onError(ClearCredentialException e) {
                        resultCallback.callback(ResultConstants.UNKNOWN_FAILED_CODE, "failed",
                                new AuthorizedAccountInfo(GOOGLE_ACCOUNT_TYPE));
                    }
                });
    }
    /**
     * Same steps as login, but the activity is started with type "logout".
     */
    public void switchAccount(Activity activity, String token,
                              ResultCallback<AuthorizedAccountInfo> loginResultCallback) {
        PlainLogger.d("GoogleAccountImpl.switchAccount(...) called");

        if (StringUtils.isNotNullAndNotEmpty(token)) {
            PlainLogger.d("GoogleAccountImpl.token: " + token);
        } else {
            PlainLogger.e("GoogleAccountImpl#fatal error: google config token is null or empty");
        }

        VALUE_TOKEN = token;
        this.loginResultCallback = loginResultCallback;

        Intent googleIntent = new Intent();
        googleIntent.setClass(activity, GpAccountActivity.class);
        googleIntent.putExtra("type", "logout");
        safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, googleIntent);
    }

    /**
     * Logs the call, then starts the activity; a null intent is skipped without error.
     */
    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
