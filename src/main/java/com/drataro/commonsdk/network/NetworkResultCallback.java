/*
 * Adapts OkHttp's callback to NetworkRequestCallback. It reads the body of a 2xx response as JSON
 * and takes "code" and "msg", or "message" when msg is empty. Code 0 is reported as success with
 * the raw JSON. Transport failures, non-2xx responses, unreadable bodies and other server codes go
 * to callbackFailed. Both paths post the listener call to the main thread, so listeners can touch
 * views.
 */
package com.drataro.commonsdk.network;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.drataro.commonsdk.common.PlainLogger;
import com.drataro.commonsdk.common.StringUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class NetworkResultCallback implements Callback {
    private static final String TAG = "NetworkResultCallback#";
    private final Context currentContext;
    private final NetworkRequestCallback networkRequestCallback;
    /**
     * Bound to the main looper, so posted actions run on the UI thread even when the context is
     * not an Activity.
     */
    private final Handler mainHandler;


    public NetworkResultCallback(Context context, NetworkRequestCallback networkRequestCallback) {
        this.currentContext = context;
        this.networkRequestCallback = networkRequestCallback;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onFailure(Call call, IOException e) {
        PlainLogger.e(TAG + "onFailure(...) executed with error:" + e);

        callbackFailed(NetworkResultCode.NETWORK_ERROR, "网络错误,请稍后重试", null);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            if (response.isSuccessful()) {
                // parseResponse returns "" rather than null on errors, so this check turns an
                // unreadable body into the network-error path.
                String rawResponseJsonString = parseResponse(response);

                if (rawResponseJsonString == null || TextUtils.isEmpty(rawResponseJsonString)) {
                    throw new IOException("response data is null or empty");
                }

                JSONObject responseJsonObj = new JSONObject(rawResponseJsonString);
                // A missing code defaults to FAILED, so a reply without one is reported as a
                // failure, never as success.
                int code = responseJsonObj.optInt("code", NetworkResultCode.FAILED);
                String msg = responseJsonObj.optString("msg", "");

                if (TextUtils.isEmpty(msg)) {
                    msg = responseJsonObj.optString("message", "");
                }

                if (code == NetworkResultCode.SUCCEEDED) {
                    callbackSucceeded(rawResponseJsonString);
                } else {
                    callbackFailed(code, msg, rawResponseJsonString);
                }
            } else {
                PlainLogger.e(TAG + "the sdk server failed to response");
                // The body is not read on this path, so the response is closed here; on the 2xx
                // path body.string() closes it.
                response.close();

                callbackFailed(NetworkResultCode.SERVER_ERROR, "服务器错误,请稍后重试", null);
            }
        } catch (Throwable throwable) {
            // Any exception here, including bad JSON, is reported as a network error with no raw
            // response.
            PlainLogger.e(TAG + "onResponse(...) executed with error:" + throwable);

            callbackFailed(NetworkResultCode.NETWORK_ERROR, "网络错误,请稍后重试", null);
        }
    }

    private String parseResponse(Response response) {
        String ret = "";

        if (response != null) {
            try {
                if (response.isSuccessful()) {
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
                PlainLogger.e(TAG + "parseResponse(...) executed with error:" + throwable);
            }

        }

        return ret;
    }

    private void callbackSucceeded(final String rawResponseJsonString) {
        PlainLogger.d(TAG + "callbackSucceeded(...) called with:" + rawResponseJsonString);

        Runnable action = new Runnable() {
            @Override
            public void run() {
                networkRequestCallback.onFinished(NetworkResultCode.SUCCEEDED, "success", rawResponseJsonString);
            }
        };

        // runOnUiThread runs the action at once when already on the UI thread and posts it
        // otherwise; the handler always posts.
        if (currentContext != null && currentContext instanceof Activity) {
            ((Activity) currentContext).runOnUiThread(action);
        } else {
            mainHandler.post(action);
        }
    }

    private void callbackFailed(final int failedCode, String failedMessage, final String rawResponseJsonString) {
        // A null or empty message is replaced with a default text, so listeners always get a
        // non-empty message.
        if (!StringUtils.isNotNullAndNotEmpty(failedMessage)) {
            failedMessage = "未知错误";
        }

        PlainLogger.e(TAG + "callbackFailed(...) called with [ " + failedCode + " , " + failedMessage + " , " + rawResponseJsonString + " ]");

        final String errorMessage = failedMessage;
        Runnable action = new Runnable() {
            @Override
            public void run() {
                networkRequestCallback.onFinished(failedCode, errorMessage, rawResponseJsonString);
            }
        };

        if (currentContext != null && currentContext instanceof Activity) {
            ((Activity) currentContext).runOnUiThread(action);
        } else {
            mainHandler.post(action);
        }
    }



}
