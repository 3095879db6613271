/*
 * Drives Facebook sign-in and profile lookup as a process-wide singleton shared with
 * FBAccountActivity. login and acquireUserInfo both store the caller's ResultCallback in
 * loginResultCallback. With a valid current token, acquireUserInfo goes straight to pickMe;
 * otherwise login opens FBAccountActivity, whose callbacks call pickMe or onLoginFinished. pickMe
 * sends one asynchronous Graph request for the user's name, email, id and avatar, fills an
 * AuthorizedAccountInfo and ends in onLoginFinished, which hands the code, message and info to the
 * stored callback. Because only one callback is stored, a newer login or lookup replaces the
 * callback of one still pending.
 */
package com.bralevex.android.fb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.safedk.android.utils.Logger;
import com.drataro.commonsdk.common.PlainLogger;
import com.drataro.commonsdk.protocols.callbacks.ResultCallback;
import com.drataro.commonsdk.protocols.callbacks.ResultConstants;
import com.drataro.commonsdk.protocols.models.AuthorizedAccountInfo;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAccountImpl {
    /**
     * Substituted into the picture field together with avatarHeight, giving
     * picture.width(50).height(50).
     */
    public static final int avatarWidth = 50;
    public static final int avatarHeight = 50;
    /**
     * Account type given to every AuthorizedAccountInfo this code creates, including the ones sent
     * with failures.
     */
    public static final int FACEBOOK_ACCOUNT_TYPE = 10;

    /**
     * The callback that onLoginFinished reports to. It stays set after a result is delivered, so
     * later results go to it until login or acquireUserInfo replaces it.
     */
    private volatile ResultCallback<AuthorizedAccountInfo> loginResultCallback = null;

    private static volatile FacebookAccountImpl instance;
    /**
     * Lazily creates the single instance with double-checked locking; the volatile field keeps
     * other threads from seeing a partly built object.
     */
    public static FacebookAccountImpl getInstance() {
        if (instance == null) {
            synchronized (FacebookAccountImpl.class) {
                if (instance == null) {
                    instance = new FacebookAccountImpl();
                }
            }
        }

        return instance;
    }

    private FacebookAccountImpl() {
        PlainLogger.d("FacebookAccountImpl() called");
    }

    /**
     * Logs the outcome and forwards it unchanged. If no callback has been stored yet, the result
     * is only logged and then dropped.
     */
    public void onLoginFinished(final int stateCode, final String stateMsg, final AuthorizedAccountInfo accountInfo) {
        PlainLogger.d("FacebookAccountImpl.onLoginFinished(...) called , [ " + stateCode + " , " + stateMsg + " ]");

        if (accountInfo != null) {
            PlainLogger.d("AuthorizedAccountInfo: [ " + accountInfo.getId() + " , " + accountInfo.getName() + " ]");
        }

        if (FacebookAccountImpl.getInstance().loginResultCallback != null) {
            FacebookAccountImpl.getInstance().loginResultCallback.callback(stateCode, stateMsg, accountInfo);
        }
    }

    public void login(Activity activity,
                      ResultCallback<AuthorizedAccountInfo> callback) {
        // Stored before the activity starts, because FBAccountActivity reports through
        // onLoginFinished, which reads this field.
        FacebookAccountImpl.getInstance().loginResultCallback = callback;

        Intent intent=new Intent().setClass(activity, FBAccountActivity.class);
        safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, intent);
    }

    public boolean isConnected() {
        // True only for a non-null current token that has not expired; a null token short-circuits
        // before isExpired is called.
        return (AccessToken.getCurrentAccessToken() != null) && !AccessToken.getCurrentAccessToken().isExpired();
    }

    public void acquireUserInfo(Activity activity,
                                ResultCallback<AuthorizedAccountInfo> callback) {
        // A valid token skips the login screen: the profile is loaded with the current token and
        // reported to the given callback.
        if (isConnected()) {
            FacebookAccountImpl.getInstance().loginResultCallback = callback;
            FacebookAccountImpl.getInstance().pickMe(AccessToken.getCurrentAccessToken());
        }
        else {
            login(activity, callback);
        }
    }

    public void logout() {
        LoginManager.getInstance().logOut();
    }

    /**
     * Package-private so that FBAccountActivity can call it after a successful login. The result
     * comes back later through onLoginFinished from the Graph callback, never as a return value.
     */
    void pickMe(final AccessToken accessToken) {
        final AuthorizedAccountInfo authorizedAccountInfo = new AuthorizedAccountInfo(FACEBOOK_ACCOUNT_TYPE);
        final GraphRequest request = GraphRequest.newGraphPathRequest(
                accessToken,
                "me",
                null);
        // Set the fields we want to read from the response
        final Set<String> fields = new HashSet<>(Arrays.asList(
                "name", "email", String.format(Locale.ROOT, "picture.width(%d).height(%d)", avatarWidth, avatarHeight)));
        // The requested fields go in as a single comma-joined fields parameter; their order
        // follows HashSet iteration and is not fixed.
        final Bundle parameters = request.getParameters();
        parameters.putString("fields", TextUtils.join(",", fields));
        request.setParameters(parameters);
        request.setCallback(new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                // On a Graph error, the error's own code and message are reported, with account
                // info that holds only the type.
                if (response.getError() != null) {
                    PlainLogger.e("pickMe#GraphRequest.onCompleted(...) failed , " + response.getError());
                    FacebookAccountImpl.getInstance().onLoginFinished(response.getError().getErrorCode(),
                                                                      response.getError().getErrorMessage(),
                                                                      authorizedAccountInfo);
                }
                else {
                    try {
                        final JSONObject jsonResp = response.getJSONObject();
                        if (jsonResp != null) {
                            PlainLogger.d("pickMe#GraphRequest.onCompleted(...) response : " + jsonResp);
                        } else {
                            // Thrown so that a body-less response takes the same
                            // JSON_PARSE_FAILED_CODE path as malformed data.
                            throw new JSONException("the response has neither an error nor a JSON body");
                        }

                        // optString does not throw for a missing key, so an absent name, email or
                        // id does not fail the lookup.
                        String userName = jsonResp.optString("name");
                        String userEmail = jsonResp.optString("email");
                        String userId = jsonResp.optString("id");

                        // optString returns the nested picture object as text, which is parsed
                        // again to reach data.url. If that text does not parse as a JSON object,
                        // the JSONException goes to the catch below.
                        JSONObject pic=new JSONObject(jsonResp.optString("picture"));
                        JSONObject data=new JSONObject(pic.optString("data"));
                        String imgUrl = data.optString("url");

                        authorizedAccountInfo.setAvatar(imgUrl);
                        authorizedAccountInfo.setEmail(userEmail);
                        authorizedAccountInfo.setName(userName);
                        authorizedAccountInfo.setId(userId);
                        // The token is taken from the one the request was made with, so the caller
                        // receives the token the profile was read with.
                        authorizedAccountInfo.setToken(accessToken.getToken());
                        FacebookAccountImpl.getInstance().onLoginFinished(ResultConstants.SUCCEEDED_CODE,
                                                                          "success",
                                                                          authorizedAccountInfo);
                    } catch (JSONException e) {
                        FacebookAccountImpl.getInstance().onLoginFinished(ResultConstants.JSON_PARSE_FAILED_CODE,
                                                                          e.getMessage(),
                                                                          authorizedAccountInfo);
                    }
                }
            }
        });
        // The single request is wrapped in a batch and sent asynchronously, so onCompleted runs
        // later and pickMe returns at once.
        GraphRequestBatch batch = new GraphRequestBatch(request);
        GraphRequest.executeBatchAsync(batch);
    }

    /**
     * Logs the call and then starts the activity; a null intent makes it return without starting
     * anything.
     */
    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }

        activity.startActivity(intent);
    }
}
