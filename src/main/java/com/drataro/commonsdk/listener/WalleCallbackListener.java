package com.drataro.commonsdk.listener;

/**
 * Result of a Walle call as the game receives it: a message on success or on failure.
 */
public interface WalleCallbackListener {
    /**
     * In the SMS login, the message is the JSON result that is also sent to Unity.
     */
    void onSuccess(String message);

    void onFailed(String message);
}
