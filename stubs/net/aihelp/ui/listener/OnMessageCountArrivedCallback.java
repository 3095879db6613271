// Stand-in for AIHelp's OnMessageCountArrivedCallback: told the number of unread support messages.
package net.aihelp.ui.listener;

public interface OnMessageCountArrivedCallback {
    void onMessageCountArrived(int unreadCount);
}
