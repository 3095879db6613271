/*
 * Holds one session's signing credentials (key version, session id, session key, creation time),
 * stores them as JSON in shared preferences, and signs requests with HMAC-SHA256.
 * cachedSigningInfo puts a valid instance in a static volatile field and saves it.
 * getCurrentActiveSigningInfo returns that cached instance while it is valid. Otherwise it
 * rebuilds an instance from the stored JSON, which can come back cleared and invalid. The JSON
 * constructor and toJsonString use the same four key names, so a saved value reads back field for
 * field.
 */
package com.drataro.commonsdk.network;

import android.content.Context;
import android.text.TextUtils;

import com.drataro.commonsdk.common.CommonSharedPreferences;
import com.drataro.commonsdk.common.DataEncoders;
import com.drataro.commonsdk.common.PlainLogger;
import com.drataro.commonsdk.common.StringUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class NetworkSigningInfo {

    /**
     * Base preference key; both the save and the read append "-v1", so the two must stay in step.
     */
    private static final String SP_KEY = "WSDKNetworkSigningInfoSK";

    public static final String CURRENT_KEY_VERSION_ID = "v1";

    private static final String KEY_ID = "keyId";
    private static final String SESSION_ID = "sessionId";
    private static final String SESSION_KEY = "sessionKey";
    private static final String CREATED_TS = "createdTs";

    private static volatile NetworkSigningInfo currentActiveSigningInfo;

    private String keyId = "";
    private String sessionId = "";
    private String sessionKey = "";

    private long createdTs = -1L;

    /**
     * Always stamps the current key version, whatever source the session values came from.
     */
    public NetworkSigningInfo(String sessionId, String sessionKey, long createdTs) {
        this.keyId = CURRENT_KEY_VERSION_ID;
        this.sessionId = sessionId;
        this.sessionKey = sessionKey;
        this.createdTs = createdTs;
    }

    /**
     * Null or empty input, or any parse failure, leaves every field cleared so isValid is false; a
     * missing key falls back to "" or -1.
     */
    public NetworkSigningInfo(String json) {
        try {
            if (StringUtils.isNotNullAndNotEmpty(json)) {
                JSONObject obj = new JSONObject(json);
                keyId = obj.optString(KEY_ID, "");
                sessionId = obj.optString(SESSION_ID, "");
                sessionKey = obj.optString(SESSION_KEY, "");
                createdTs = obj.optLong(CREATED_TS, -1);
            } else {
                clear();
            }
        } catch (Throwable t) {
            clear();
        }
    }

    private void clear() {
        keyId = "";
        sessionId = "";
        sessionKey = "";
        createdTs = -1;
    }

    public String getKeyId() {
        return keyId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getSessionKey() {
        return sessionKey;
    }


    /**
     * Autoboxes the primitive field, so this never returns null.
     */
    public Long getCreatedTs() {
        return createdTs;
    }


    /**
     * All three strings must be non-empty and createdTs must be above 1, so the cleared value -1
     * always fails.
     */
    public boolean isValid() {
        return StringUtils.isNotNullAndNotEmpty(keyId) &&
                StringUtils.isNotNullAndNotEmpty(sessionId) &&
                StringUtils.isNotNullAndNotEmpty(sessionKey) &&
                createdTs > 1L;
    }

    /**
     * Returns "{}" if building the JSON throws.
     */
    public String toJsonString() {
        try {
            JSONObject obj = new JSONObject();
            obj.put(KEY_ID, keyId);
            obj.put(SESSION_ID, sessionId);
            obj.put(SESSION_KEY, sessionKey);
            obj.put(CREATED_TS, createdTs);
            return obj.toString();
        } catch (Throwable t) {
            return "{}";
        }
    }

    /**
     * Only a valid cached instance is returned. Otherwise each call reads preferences again, and
     * the result is not put into the cache.
     */
    public static NetworkSigningInfo getCurrentActiveSigningInfo(Context context) {
        if (currentActiveSigningInfo != null && currentActiveSigningInfo.isValid()) {
            return currentActiveSigningInfo;
        }
        return retrieveSigningInfo(context);
    }

    /**
     * Does nothing on a null context, null info or invalid info, so nothing invalid is ever cached
     * or saved.
     */
    public static void cachedSigningInfo(Context context, NetworkSigningInfo signingInfo) {
        if (context != null && signingInfo != null && signingInfo.isValid()) {
            currentActiveSigningInfo = signingInfo;
            CommonSharedPreferences.save(context, SP_KEY + "-v1", signingInfo.toJsonString());
        }
    }

    private static NetworkSigningInfo retrieveSigningInfo(Context context) {
        return new NetworkSigningInfo(CommonSharedPreferences.getString(context, SP_KEY + "-v1"));
    }

    /**
     * Hashes the UTF-8 payload with SHA-256 and hex-encodes it. It joins method, timestamp, nonce
     * and that hex digest, each followed by a newline. It then computes HMAC-SHA256 over that
     * string, keyed with the UTF-8 session key bytes, and returns the result Base64-encoded. An
     * empty key throws inside the try, so it returns the Base64 of an empty byte array, as any
     * other failure such as a null payload does.
     */
    public static String sign(String method, String timestamp, String nonce, String stringPayload, String sessionKey) {
        try {
            if (TextUtils.isEmpty(sessionKey)) {
                throw new IllegalArgumentException("invalid secret key");
            }
            MessageDigest sec = MessageDigest.getInstance("SHA-256");
            sec.update(stringPayload.getBytes(StandardCharsets.UTF_8));
            // Example: method "POST", timestamp "123", nonce "abc" give "POST\n123\nabc\n<hex>\n";
            // the trailing newline is part of the signed bytes.
            String stringToSign = method + "\n" + timestamp + "\n" + nonce + "\n" + DataEncoders.bytesToHexString(sec.digest()) + "\n";
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(sessionKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String base64EncodedSign = DataEncoders.base64Encode(mac.doFinal(stringToSign.getBytes(StandardCharsets.UTF_8)));
            PlainLogger.d("base64EncodedSign:" + base64EncodedSign);
            return base64EncodedSign;
        } catch (Throwable t) {
            return DataEncoders.base64Encode("".getBytes(StandardCharsets.UTF_8));
        }
    }
}
