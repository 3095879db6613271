/*
 * Receives the result code, message and raw JSON of a request.
 */
package com.drataro.commonsdk.network;

public interface NetworkRequestCallback {

    void onFinished(int resultCode, String resultMessage, String rawResponseJsonString);
}
