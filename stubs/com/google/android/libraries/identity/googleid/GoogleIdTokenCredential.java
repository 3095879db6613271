// Stand-in for Google ID's GoogleIdTokenCredential: the ID token (a JWT: header.payload.signature, base64url) of the
// stand-in's own test account, signed with HMAC-SHA256 under a key made at start-up, not by Google. A test may set
// another account, or remove it (a device without a Google account: no sign-in answers a credential).
package com.google.android.libraries.identity.googleid;

import android.os.Bundle;

import androidx.credentials.CustomCredential;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class GoogleIdTokenCredential extends CustomCredential {
    public static final String TYPE_GOOGLE_ID_TOKEN_CREDENTIAL =
            "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL";
    private static final String BUNDLE_KEY_ID_TOKEN = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID_TOKEN";
    private static final byte[] SIGNING_KEY = new byte[32];
    private static volatile String[] account = {"100000000000000000001", "test.user@example.com", "Test User",
            "https://example.com/avatar/100000000000000000001.png"};

    private final String idToken;

    static {
        new SecureRandom().nextBytes(SIGNING_KEY);
    }

    private GoogleIdTokenCredential(Bundle data) {
        super(TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data);
        this.idToken = data.getString(BUNDLE_KEY_ID_TOKEN);
    }

    /** Test-only: the account that the next sign-ins answer. */
    public static void testSetAccount(String sub, String email, String name, String picture) {
        account = new String[]{sub, email, name, picture};
    }

    /** Test-only: the device has no Google account until a test sets one. */
    public static void testRemoveAccount() {
        account = null;
    }

    public static GoogleIdTokenCredential createFrom(Bundle data) {
        if (data.getString(BUNDLE_KEY_ID_TOKEN) == null) {
            throw new IllegalArgumentException("The bundle holds no Google ID token.");
        }
        return new GoogleIdTokenCredential(data);
    }

    public String getIdToken() {
        return idToken;
    }

    /** Signs the account in to the server client: a CustomCredential whose data holds the account's ID token; null without an account. */
    static CustomCredential signIn(String serverClientId) {
        String[] current = account;
        if (current == null) {
            return null;
        }
        long now = System.currentTimeMillis() / 1000;
        Map<String, Object> claims = new LinkedHashMap<>();
        claims.put("iss", "https://accounts.google.com");
        claims.put("aud", serverClientId);
        claims.put("sub", current[0]);
        claims.put("email", current[1]);
        claims.put("email_verified", true);
        claims.put("name", current[2]);
        claims.put("picture", current[3]);
        claims.put("iat", now);
        claims.put("exp", now + 3600);
        // HS256 under a random per-process key, so a verifier using Google's published keys will
        // reject this token.
        String signed = base64Url("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + base64Url(new JSONObject(claims).toString().getBytes(StandardCharsets.UTF_8));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SIGNING_KEY, "HmacSHA256"));
            Bundle data = new Bundle();
            data.putString(BUNDLE_KEY_ID_TOKEN,
                    signed + "." + base64Url(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8))));
            return new CustomCredential(TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64Url(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
