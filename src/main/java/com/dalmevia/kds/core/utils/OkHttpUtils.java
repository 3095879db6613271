package com.dalmevia.kds.core.utils;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Blocking JSON POSTs. The url, HTTP status and cost (ms) of the last request stay in the static
 * fields for the callers' API-cost reports, which clear them.
 */
public class OkHttpUtils {
    private static final String TAG = "OkHttpUtils";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient();

    public static String url;
    public static String http_status;
    public static String cost;

    public static JSONObject getPostJsonData(Map<String, Object> params) {
        return new JSONObject(params);
    }

    public static String syncPostRequest(String url, JSONObject json) {
        return syncPostRequest(url, json, 10000L);
    }

    /**
     * Returns the response body whatever the HTTP status (the callers parse it), or null when the
     * request cannot be made. timeoutMs is both the connect and the read timeout.
     */
    public static String syncPostRequest(String url, JSONObject json, long timeoutMs) {
        // The url is recorded before the call, so a failed request still reports it. http_status
        // changes only when a response arrives, so after a failure it keeps whatever value it held
        // before.
        OkHttpUtils.url = url;
        long start = System.currentTimeMillis();
        try {
            // newBuilder shares the base client's connection pool and dispatcher; only the two
            // timeouts differ per call.
            OkHttpClient c = client.newBuilder()
                    .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                    .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                    .build();
            Request request = new Request.Builder().url(url)
                    .post(RequestBody.create(JSON, String.valueOf(json))).build();
            // try-with-resources closes the response, which releases its connection even when
            // reading the body fails.
            try (Response response = c.newCall(request).execute()) {
                http_status = String.valueOf(response.code());
                return response.body().string();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "syncPostRequest " + url + " failed: " + e);
            return null;
        } finally {
            // This is in finally, so the cost covers failed requests too.
            cost = String.valueOf(System.currentTimeMillis() - start);
        }
    }
}
