package com.dalmevia.kds.core;

import android.content.Intent;
import android.os.Bundle;

import com.dalmevia.kds.core.listener.OnNoticeListener;
import com.drataro.commonsdk.common.PlainLogger;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps the push payload that the intent opening the app carries (a tapped notification puts its
 * fields in the extras) and hands it on to the notice listener once the SDK says it is ready. All
 * state changes run in order on one background thread.
 */
public class TDFCMHandler {
    private static final String TAG = "TDFCMHandler#";
    private static volatile TDFCMHandler instance;

    public static TDFCMHandler getInstance() {
        if (instance == null) {
            synchronized (TDFCMHandler.class) {
                if (instance == null) {
                    instance = new TDFCMHandler();
                }
            }
        }
        return instance;
    }

    /**
     * One thread runs every task in submission order. ready, pendingPayload and noticeListener are
     * only touched in those tasks, so they need no locks.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private boolean ready;
    private String pendingPayload;
    private OnNoticeListener noticeListener;

    private TDFCMHandler() {
    }

    public void setReadyStateInTheBackgroundThread(final boolean isReady) {
        worker.execute(() -> {
            PlainLogger.d(TAG + "ready: " + isReady);
            ready = isReady;
            handOn();
        });
    }

    public void setNoticeListener(final OnNoticeListener listener) {
        worker.execute(() -> {
            noticeListener = listener;
            handOn();
        });
    }

    /**
     * An intent whose extras hold a notification's "title"/"desc" or an FCM message id carries a
     * push payload: all its extras as JSON. Other intents are ignored.
     */
    public void tryToHandleTCMFromTDInBackgroundThread(Intent intent) {
        final Bundle extras = intent == null ? null : intent.getExtras();
        // Only intents carrying one of these keys count as a push. Any other intent leaves a
        // pending payload as it is.
        if (extras == null || !(extras.containsKey("title") || extras.containsKey("desc") || extras.containsKey("google.message_id"))) {
            return;
        }
        final JSONObject payload = new JSONObject();
        try {
            for (String key : extras.keySet()) {
                // Every value becomes its String.valueOf text, so a null extra becomes "null".
                payload.put(key, String.valueOf(extras.get(key)));
            }
        } catch (Throwable e) {
            PlainLogger.e(TAG + "failed to read the intent's extras: " + e);
            return;
        }
        worker.execute(() -> {
            // A newer push replaces one not yet handed on, so only the latest is kept.
            pendingPayload = payload.toString();
            handOn();
        });
    }

    private void handOn() {
        // Runs after each of the three inputs changes, so the payload goes out whichever of ready,
        // listener and payload comes last.
        if (!ready || pendingPayload == null || noticeListener == null) {
            return;
        }
        PlainLogger.d(TAG + "handing on the push payload: " + pendingPayload);
        String payload = pendingPayload;
        // Cleared before the call, so each payload reaches the listener at most once. The listener
        // runs on the worker thread.
        pendingPayload = null;
        noticeListener.onNotice(payload);
    }
}
