/*
 * Receives the total number of unread messages as one int.
 */
package com.drataro.commonsdk.protocols.listeners;

public interface UnreadMessageCountListener {
    void onCallback(int totalUnreadCount);
}
