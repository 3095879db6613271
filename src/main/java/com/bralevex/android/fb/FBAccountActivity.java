/*
 * Runs a Facebook login on behalf of FacebookAccountImpl. onCreate registers a callback with the
 * shared LoginManager and, when the SDK is already initialized, starts a login that asks only for
 * public_profile. The login UI returns through onActivityResult, which must pass the result to the
 * same CallbackManager so that the registered callback fires. Each outcome closes the activity.
 * Success passes the access token to pickMe to load the profile, while cancel and error report a
 * failure code straight to onLoginFinished.
 */
package com.bralevex.android.fb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.drataro.commonsdk.common.PlainLogger;
import com.drataro.commonsdk.protocols.callbacks.ResultConstants;
import com.drataro.commonsdk.protocols.models.AuthorizedAccountInfo;

import java.util.Arrays;
import java.util.List;


public class FBAccountActivity extends Activity {
    /**
     * Set in onCreate before any login starts, and read in onActivityResult to route the login
     * result back to the callback registered below.
     */
    private volatile CallbackManager mCallbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        PlainLogger.d("FacebookCallback.onSuccess(...) called");
                        // finish() only asks the system to close the activity, so the call below
                        // still runs from this callback.
                        FBAccountActivity.this.finish();
                        // A successful login is not yet a final result: pickMe fetches the profile
                        // and reports it through onLoginFinished later.
                        FacebookAccountImpl.getInstance().pickMe(loginResult.getAccessToken());
                    }

                    @Override
                    public void onCancel() {
                        PlainLogger.w("FacebookCallback.onCancel() called");
                        FBAccountActivity.this.finish();
                        // On cancel the AuthorizedAccountInfo carries only the account type, so
                        // the caller gets no id, name or token.
                        FacebookAccountImpl.getInstance().onLoginFinished(ResultConstants.CANCELLED_FAILED_CODE,
                                                                          "User Cancelled",
                                                                          new AuthorizedAccountInfo(FacebookAccountImpl.FACEBOOK_ACCOUNT_TYPE));
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        PlainLogger.e("FacebookCallback.onError(...) called , " + exception);
                        FBAccountActivity.this.finish();
                        FacebookAccountImpl.getInstance().onLoginFinished(ResultConstants.UNKNOWN_FAILED_CODE,
                                                                          exception.getMessage(),
                                                                          new AuthorizedAccountInfo(FacebookAccountImpl.FACEBOOK_ACCOUNT_TYPE));
                    }
                });

        final boolean sdkInitialized = FacebookSdk.isInitialized();
        PlainLogger.d("FacebookSdk.isInitialized() == " + sdkInitialized);
        // When the SDK is not yet initialized, this branch only initializes it, and no login
        // request is issued from this onCreate call.
        if (!sdkInitialized) {
            FacebookSdk.fullyInitialize();
        }
        else {
            final List<String> permissions = Arrays.asList("public_profile");
            LoginManager.getInstance().logInWithReadPermissions(this, permissions);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        PlainLogger.d("FBAccountActivity.onActivityResult(...) called with [ " + requestCode + " , " + resultCode + " ]");

        // Without this forwarding, the LoginManager callback registered in onCreate would never be
        // invoked and the caller would get no result.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

}
