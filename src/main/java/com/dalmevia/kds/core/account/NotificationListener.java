/*
 * Callback fired when a notification is clicked, receiving its payload string.
 */
package com.dalmevia.kds.core.account;

/**
 * 通知点击的监听
 */
public interface NotificationListener {

    void onNotificationClicked(String payload);
}
