// Stand-in for the Facebook SDK's LoginManager: no Facebook app or web login; the login signs in the stand-in's own
// test user with a fresh access token (base64url JSON of the user, '.', random part; valid 60 days). Its result
// comes back through the registered CallbackManager on the main looper, as the login screen's result does (an error
// when the manifest has no Facebook app id). A test may set another user or make the next login cancel.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class LoginManager {
    private static final int LOGIN_REQUEST_CODE = 0xface;
    private static final LoginManager INSTANCE = new LoginManager();
    private static volatile String[] user = {"100000000000001", "Test User", "test.user@example.com"};
    private static volatile boolean cancelNext;
    private volatile CallbackManager callbackManager;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Test-only: the user that the next logins sign in. */
    public static void testSetUser(String id, String name, String email) {
        user = new String[]{id, name, email};
    }

    /** Test-only: the next login ends as cancelled by the user. */
    public static void testCancelNextLogIn() {
        cancelNext = true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (data.hasExtra("error")) {
                callback.onError(new FacebookException(data.getStringExtra("error")));
            } else {
                AccessToken token = new AccessToken(data.getStringExtra("access_token"),
                        new Date(data.getLongExtra("expires", 0)));
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult(token));
            }
        });
    }

    /**
     * Ignores the permissions and opens no login screen, unlike the real SDK. The result is posted
     * straight to the registered CallbackManager.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final Intent data = new Intent();
        final int resultCode = cancelNext ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
        cancelNext = false;
        if (resultCode == Activity.RESULT_OK) {
            if (FacebookSdk.getApplicationId(activity) == null) {
                data.putExtra("error", "A valid Facebook app id must be set in the AndroidManifest.xml.");
            } else {
                String[] current = user;
                long expires = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(60);
                Map<String, Object> claims = new LinkedHashMap<>();
                claims.put("id", current[0]);
                claims.put("name", current[1]);
                claims.put("email", current[2]);
                byte[] random = new byte[16];
                new SecureRandom().nextBytes(random);
                Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
                data.putExtra("access_token", encoder.encodeToString(new JSONObject(claims).toString()
                        .getBytes(StandardCharsets.UTF_8)) + "." + encoder.encodeToString(random));
                data.putExtra("expires", expires);
            }
        }
        final CallbackManager manager = callbackManager;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (manager != null) {
                manager.onActivityResult(LOGIN_REQUEST_CODE, resultCode, data);
            }
        });
    }

    /**
     * Only clears the current access token, where the real logOut also clears the current Profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
