/*
 * Callback that reports the current number of unread messages as an int.
 */
package com.dalmevia.kds.core.account;

/**
 * 未读消息的回调
 */
public interface UnreadMessageListener {
    void onUnreadMessageCallback(int count);
}
