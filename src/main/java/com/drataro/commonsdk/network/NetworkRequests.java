/*
 * Sends JSON POST requests through one shared OkHttpClient with 15-second connect, read and write
 * timeouts, and adds SDK headers to them. initSigningSessionKeyAsync stores the app id, channel id
 * and public key. It then sends a proof header built by calInitProof and caches the session id and
 * key from the response. Later signed posts read those ids from memory or shared preferences, and
 * getCommonRequestBuilder signs the body with the cached session key. If no valid session is
 * cached, the signature headers go out empty. Synchronous calls block and return null or an empty
 * string on failure; the async ones report on the main thread through NetworkResultCallback.
 */
package com.drataro.commonsdk.network;

import android.content.Context;
import android.util.Base64;

import com.google.gson.Gson;
import com.drataro.commonsdk.common.CommonSharedPreferences;
import com.drataro.commonsdk.common.PlainLogger;
import com.drataro.commonsdk.common.StringUtils;
import com.drataro.commonsdk.common.UUIDUtils;
import com.drataro.commonsdk.protocols.callbacks.StatusCallback;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class NetworkRequests {
    public static final int TIMEOUT_IN_SECONDS = 15;
    public static final MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
    public static final String TAG = "NetworkRequests#";
    public final OkHttpClient httpClient;
    /**
     * Created lazily by getInstance with double-checked locking; volatile makes the fully built
     * instance visible to other threads.
     */
    private static volatile NetworkRequests __instance = null;

    /**
     * In-memory copies of the values set during init; the getters fall back to shared preferences
     * when these are empty, for example after a process restart.
     */
    private static volatile String sdkAppId = "";
    private static volatile String sdkChannelId = "";
    private static volatile String sdkPublicKey = "";


    public static NetworkRequests getInstance() {
        if (__instance == null) {
            synchronized (NetworkRequests.class) {
                if (__instance == null) {
                    __instance = new NetworkRequests();
                }
            }
        }
        return __instance;
    }

    private NetworkRequests() {
        this.httpClient = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_IN_SECONDS,  TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_IN_SECONDS,  TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_IN_SECONDS,  TimeUnit.SECONDS)
                .build();

    }

    /**
     * Updates memory and persists the value, so getSDKAppId still works when the static field is
     * empty.
     */
    private static void setSDKAppId(Context context, String value) {
        NetworkRequests.sdkAppId = value;

        CommonSharedPreferences.save(context, "sdk-app-id-key", sdkAppId);
    }

    private static void setSDKChannelId(Context context, String value) {
        NetworkRequests.sdkChannelId = value;

        CommonSharedPreferences.save(context, "sdk-channel-id-key", sdkChannelId);
    }

    private static void setSdkPublicKey(String v) {
        // Values that are null or whose trimmed length is 0 or 1 are ignored and keep the previous
        // key. The deprecated overload passes "", so it leaves any earlier key unchanged.
        if (v != null && v.trim().length() > 1) {
            NetworkRequests.sdkPublicKey = v.trim();
        }
    }

    private static String getSDKAppId(Context context) {
        // The static field wins; preferences are read only when it is null or empty.
        if (StringUtils.isNotNullAndNotEmpty(NetworkRequests.sdkAppId)) {
            return NetworkRequests.sdkAppId;
        }

        return CommonSharedPreferences.getString(context, "sdk-app-id-key");
    }

    private static String getSDKChannelId(Context context) {
        if (StringUtils.isNotNullAndNotEmpty(NetworkRequests.sdkChannelId)) {
            return NetworkRequests.sdkChannelId;
        }

        return CommonSharedPreferences.getString(context, "sdk-channel-id-key");
    }

    private static String getSdkPublicKey() {
        return NetworkRequests.sdkPublicKey;
    }

    /**
     * A null or empty map, or a Gson failure, gives "{}", so callers always get a JSON object
     * string.
     */
    private static String toJsonString(Map<String, Object> params) {
        try {
            if (params != null && !params.isEmpty()) {
                return new Gson().toJson(params);
            }
        } catch (Throwable throwable) {
        }

        return "{}";
    }

    //将所有请求中的公共header放在这里，可按产品内容进行修改
    private static Request.Builder getPlainHeadersRequestBuilder(Context context, String url) {
        // Sets only the URL, with none of the SDK headers, for the post that is sent without
        // headers.
        Request.Builder builder = new Request.Builder();
        builder.url(url);

        return builder;
    }


    /**
     * Every step is inside the try, so a failure is logged and the builder comes back with only
     * the headers added before it. isInitSigningSessionKey adds the proof headers, and
     * requirePostBody adds the session id and signature headers.
     */
    private static Request.Builder getCommonRequestBuilder(Context context,
                                                           String url,
                                                           String postBodyJsonString,
                                                           boolean isInitSigningSessionKey,
                                                           boolean requirePostBody) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);

        try {
            final String sdkAppId = getSDKAppId(context);
            final String sdkChannelId = getSDKChannelId(context);
            // Seconds since the epoch, for example 12345678 ms becomes "12345"; the same value
            // feeds the proof and the signature.
            final String timestamp = String.valueOf(System.currentTimeMillis() / 1000L);
            // A fresh nonce per request; it is sent as a header and also mixed into the proof and
            // the signature.
            final String nonce = UUIDUtils.createTheRandomUUID(context);

            builder.addHeader("X-SDK-AppId", sdkAppId);
            builder.addHeader("X-SDK-ChannelId", sdkChannelId);
            builder.addHeader("X-SDK-Timestamp", timestamp);
            builder.addHeader("X-SDK-Nonce", nonce);
            builder.addHeader("X-SDK-KeyId", NetworkSigningInfo.CURRENT_KEY_VERSION_ID);

            if (isInitSigningSessionKey) {
                // The proof combines the app id, timestamp, nonce, device UUID and public key, so
                // the server can tie the session request to this device.
                builder.addHeader("X-Proof", NetworkRequests.calInitProof(sdkAppId, timestamp, nonce, UUIDUtils.getDeviceUUID(context), getSdkPublicKey()));
                builder.addHeader("X-Proof-Version", "1");
            }

            if (requirePostBody) {
                String sessionId = "";
                String signature = "";

                NetworkSigningInfo nsi = NetworkSigningInfo.getCurrentActiveSigningInfo(context);

                // A signature is made only when there is a body and the cached session is valid.
                // Otherwise both headers are still sent, but with empty values.
                if (StringUtils.isNotNullAndNotEmpty(postBodyJsonString) && nsi.isValid()) {
                    sessionId = nsi.getSessionId();

                    signature = NetworkSigningInfo.sign("POST", timestamp, nonce, postBodyJsonString, nsi.getSessionKey());
                }

                builder.addHeader("X-SDK-SessionId", sessionId);
                builder.addHeader("X-SDK-Signature", signature);
            }

        } catch (Throwable throwable) {
            PlainLogger.e(TAG + "getCommonRequestBuilder(...) executed with error: " + throwable);
        }

        return builder;
    }

    @Deprecated
    public static void initSigningSessionKeyAsync(final Context context,
                                                  String initSigningSessionKeyUrl,
                                                  String sdkAppId,
                                                  String sdkChannelId,
                                                  final StatusCallback statusCallback) {
        // Passes an empty public key, which setSdkPublicKey ignores, so any key stored earlier
        // stays in use.
        initSigningSessionKeyAsync(context, initSigningSessionKeyUrl, sdkAppId, sdkChannelId, "", statusCallback);
    }

    public static void initSigningSessionKeyAsync(final Context context,
                                                  String initSigningSessionKeyUrl,
                                                  String sdkAppId,
                                                  String sdkChannelId,
                                                  String sdkPublicKey,
                                                  final StatusCallback statusCallback) {

        PlainLogger.d(TAG + "initSigningSessionKeyAsync(...) called for:" + initSigningSessionKeyUrl);

        // These are stored before the request is built, because getCommonRequestBuilder reads the
        // app and channel ids back through the getters.
        NetworkRequests.setSDKAppId(context, sdkAppId);
        NetworkRequests.setSDKChannelId(context, sdkChannelId);
        NetworkRequests.setSdkPublicKey(sdkPublicKey);

        NetworkResultCallback callback = new NetworkResultCallback(context, new NetworkRequestCallback() {
            @Override
            public void onFinished(int resultCode, String resultMessage, String rawResponseJsonString) {
                // Stays false unless a valid session is parsed, so every failure path reports
                // false to statusCallback.
                boolean isSucceeded = false;

                try {
                    if (resultCode == NetworkResultCode.SUCCEEDED) {
                        JSONObject jsonObject = new JSONObject(rawResponseJsonString);
                        JSONObject dataObj = jsonObject.optJSONObject("data");

                        if (dataObj != null) {
                            // A missing timestamp defaults to -1 and a missing id or key defaults
                            // to "", and isValid decides whether such a result counts.
                            NetworkSigningInfo newValidNetworkSigningInfo = new NetworkSigningInfo(dataObj.optString("sessionId", ""),
                                    dataObj.optString("sessionKey", ""),
                                    dataObj.optLong("timestamp", -1L));

                            if (newValidNetworkSigningInfo.isValid()) {
                                NetworkSigningInfo currentActiveSigningInfo = NetworkSigningInfo.getCurrentActiveSigningInfo(context);

                                // A new session replaces the cache when none is valid, or when its
                                // getCreatedTs is later than the cached one, so an older reply
                                // arriving late cannot overwrite a newer session.
                                if (currentActiveSigningInfo == null || !currentActiveSigningInfo.isValid()) {
                                    NetworkSigningInfo.cachedSigningInfo(context, newValidNetworkSigningInfo);
                                } else if (newValidNetworkSigningInfo.getCreatedTs() > currentActiveSigningInfo.getCreatedTs()) {
                                    NetworkSigningInfo.cachedSigningInfo(context, newValidNetworkSigningInfo);
                                }

                                PlainLogger.d(TAG + "initSigningSessionKeyAsync succeeded:" + NetworkSigningInfo.getCurrentActiveSigningInfo(context).toJsonString());

                                isSucceeded = true;
                            }
                        }
                    }
                } catch (Throwable throwable) {
                    PlainLogger.e(TAG + "initSigningSessionKeyAsync" + " Throwable:" + throwable);
                }

                // Runs once per request, after the try, on the thread NetworkResultCallback uses,
                // which is the main thread.
                statusCallback.onFinished(isSucceeded);
            }
        });

        Map<String, Object> params = new HashMap<>();
        // The body carries only the device id, the same value that went into the proof.
        params.put("deviceId", UUIDUtils.getDeviceUUID(context));

        String postBodyJsonString = toJsonString(params);

        // An empty body string and requirePostBody false mean no session id or signature headers,
        // because no session exists yet.
        Request request = getCommonRequestBuilder(context, initSigningSessionKeyUrl,
                "",
                true,
                false).post(RequestBody.create(mediaType, postBodyJsonString.getBytes(StandardCharsets.UTF_8))).build();

        // Enqueued on OkHttp's dispatcher; the result goes through the NetworkResultCallback built
        // above.
        getInstance().httpClient.newCall(request).enqueue(callback);
    }

    /**
     * Blocks the calling thread. It returns the open Response only for a 2xx status, and the
     * caller must close it. Other statuses are closed here, and they and any exception return
     * null.
     */
    public static Response doPostRequestWithoutHeadersReturnedResponse(Context context, String urlString, String postBodyJsonString) {
        PlainLogger.d(TAG + "doPostRequestWithoutHeadersReturnedResponse(...) called for: " + urlString);

        Response ret = null;

        try {
            Request request = getPlainHeadersRequestBuilder(context, urlString).post(RequestBody.create(mediaType, postBodyJsonString.getBytes(StandardCharsets.UTF_8))).build();
            Response response = getInstance().httpClient.newCall(request).execute();

            PlainLogger.d(TAG + "doPostRequestWithoutHeadersReturnedResponse(...) returned code: " + response.code());

            if (response.isSuccessful()) {
                ret = response;
            } else {
                response.close();
            }
        } catch (Throwable throwable) {
            PlainLogger.e(TAG + "doPostRequestWithoutHeadersReturnedResponse(...) executed with error: " + throwable);
        }

        if (ret == null) {
            PlainLogger.e(TAG + "doPostRequestWithoutHeadersReturnedResponse(...) returned null");
        }

        return ret;
    }

    /**
     * Same contract as the method above, but the request carries the SDK headers and a body
     * signature.
     */
    public static Response doPostRequestReturnedResponse(Context context, String urlString, String postBodyJsonString) {
        PlainLogger.d(TAG + "doPostRequestReturnedResponse(...) called for: " + urlString);

        Response ret = null;

        try {
            Request request = getCommonRequestBuilder(context, urlString, postBodyJsonString, false, true).post(RequestBody.create(mediaType, postBodyJsonString.getBytes(StandardCharsets.UTF_8))).build();
            Response response = getInstance().httpClient.newCall(request).execute();

            PlainLogger.d(TAG + "doPostRequestReturnedResponse(...) returned code: " + response.code());

            if (response.isSuccessful()) {
                ret = response;
            } else {
                response.close();
            }
        } catch (Throwable throwable) {
            PlainLogger.e(TAG + "doPostRequestReturnedResponse(...) executed with error: " + throwable);
        }

        if (ret == null) {
            PlainLogger.e(TAG + "doPostRequestReturnedResponse(...) returned null");
        }

        return ret;
    }

    /**
     * Returns the body text, or "" when the request fails, the status is not 2xx, or the body is
     * missing or empty. Reading with body.string() consumes and closes the body.
     */
    public static String doPostRequestSync(Context context, String urlString, String postBodyJsonString) {
        PlainLogger.d(TAG + "doPostRequestSync(...) called for: " + urlString);

        String ret = "";

        try {
            Response response = NetworkRequests.doPostRequestReturnedResponse(context, urlString, postBodyJsonString);

            if (response != null && response.isSuccessful()) {
                ResponseBody body = response.body();

                if (body == null) {
                    throw new IOException("response body is null");
                }

                String s = body.string();

                if (StringUtils.isNullOrEmpty(s)) {
                    throw new IOException("response body string is null or empty");
                }

                ret = s;
            }
        } catch (Throwable throwable) {
            PlainLogger.e(TAG + "doPostRequestSync(...) executed with error: " + throwable);
        }

        PlainLogger.d(TAG + "doPostRequestSync(...) returned with: " + ret);

        return ret;
    }

    /**
     * Non-blocking signed post; the result, success or failure, reaches networkRequestCallback on
     * the main thread.
     */
    public static void doPostRequestAsync(Context context, String urlString, String postBodyJsonString, NetworkRequestCallback networkRequestCallback) {
        PlainLogger.d(TAG + "doPostRequestAsync(...) called for: " + urlString);

        NetworkResultCallback callback = new NetworkResultCallback(context, networkRequestCallback);
        Request request = getCommonRequestBuilder(context, urlString, postBodyJsonString, false, true).post(RequestBody.create(mediaType, postBodyJsonString.getBytes(StandardCharsets.UTF_8))).build();

        getInstance().httpClient.newCall(request).enqueue(callback);
    }

    /**
     * The proof pipeline: join the fields with "|", take SHA-256, shuffle the digest using its
     * first byte as seed, XOR it with the app id bytes, hash again, and Base64-encode without
     * padding or line breaks. Any null step or exception returns the fixed fallback string
     * instead.
     */
    private static String calInitProof(String appId, String timestamp, String nonce, String deviceUUID, String sdkPublicKey) {
        String errorRet = android.util.Base64.encodeToString("FATAL ERROR".getBytes(StandardCharsets.UTF_8), android.util.Base64.NO_PADDING | android.util.Base64.NO_WRAP);

        try {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(appId);
            stringBuilder.append("|");
            stringBuilder.append(timestamp);
            stringBuilder.append("|");
            stringBuilder.append(nonce);
            stringBuilder.append("|");
            stringBuilder.append(deviceUUID);
            stringBuilder.append("|");
            stringBuilder.append(sdkPublicKey);

            byte[] plainContent_0 = stringBuilder.toString().getBytes(StandardCharsets.UTF_8);
            byte[] hash_1 = NetworkRequests.sha256(plainContent_0);

            if (hash_1 == null) {
                return errorRet;
            }

            // The first digest byte is masked with 0xff so the seed is 0 to 255 instead of a
            // negative int.
            byte b = hash_1[0];

            byte[] shuffledBytes_2 = NetworkRequests.shuffleBytes(hash_1, b & 0xff);

            if (shuffledBytes_2 == null) {
                return errorRet;
            }

            byte[] secretKeyBytes = appId.getBytes(StandardCharsets.UTF_8);
            byte[] xorRet_3 = NetworkRequests.xorCycle(shuffledBytes_2, secretKeyBytes);

            if (xorRet_3 == null) {
                return errorRet;
            }

            byte[] hash_4 = NetworkRequests.sha256(xorRet_3);

            if (hash_4 == null) {
                return errorRet;
            }

            String base64Str_5 = android.util.Base64.encodeToString(hash_4, android.util.Base64.NO_PADDING | android.util.Base64.NO_WRAP);
            // NO_WRAP already avoids line breaks; this also strips any stray whitespace from the
            // header value.
            base64Str_5 = base64Str_5.replaceAll("\\s+", "");

            return base64Str_5;
        } catch (Throwable ignored) {

        }

        return errorRet;
    }

    private static byte[] sha256(byte[] input) {
        try {
            // A digest is 32 bytes; a failure to get the algorithm returns null, which
            // calInitProof treats as failure.
            return MessageDigest.getInstance("SHA-256").digest(input);
        } catch (Throwable ignored) {

        }

        return null;
    }

    /**
     * Works on a copy, so the caller's array is unchanged, and each index i is swapped with index
     * j in turn.
     */
    private static byte[] shuffleBytes(byte[] input, int seed) {
        if (input == null) {
            return null;
        }

        byte[] ret_0 = Arrays.copyOf(input, input.length);

        int len_1 = ret_0.length;

        for (int i_2 = 0; i_2 < len_1; i_2++) {
            // For a 32-byte input with seed 5: i=0 gives j=5, i=1 gives 7+5+13=25, and i=2 gives
            // 14+5+52=71, which is 7 after % 32. Swaps can repeat, so a position may move more
            // than once.
            int j_3 = ((i_2 * 7 + seed + (i_2 * i_2 * 13)) & 0xFF) % len_1;
            byte temp_4 = ret_0[i_2];

            ret_0[i_2] = ret_0[j_3];
            ret_0[j_3] = temp_4;
        }

        return ret_0;
    }

    private static byte[] xorCycle(byte[] input, byte[] secretKey) {
        if (input == null || secretKey == null) {
            return null;
        }

        byte[] ret_0 = new byte[input.length];

        int keyLen_1 = secretKey.length;

        for (int i_2 = 0; i_2 < input.length; i_2++) {
            // The key wraps around, so with a 3-byte key, index 4 uses key[1]. An empty key makes
            // i % 0 throw ArithmeticException, which calInitProof catches and turns into its
            // fallback.
            ret_0[i_2] = (byte) (input[i_2] ^ secretKey[i_2 % keyLen_1]);
        }

        return ret_0;
    }


}
