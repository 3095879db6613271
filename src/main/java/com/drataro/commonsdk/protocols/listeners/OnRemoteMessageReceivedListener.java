/*
 * Receives an incoming remote message payload as a single String.
 */
package com.drataro.commonsdk.protocols.listeners;

public interface OnRemoteMessageReceivedListener {
    void onRemoteMessageReceived(String data);
}
