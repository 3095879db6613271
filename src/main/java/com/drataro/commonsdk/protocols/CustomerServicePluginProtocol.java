/*
 * Declares the customer-service hooks a plugin must supply: taking a push token, opening a help
 * screen from a map of UI options, setting or resetting user info, and registering an unread-count
 * listener.
 */
package com.drataro.commonsdk.protocols;

import com.drataro.commonsdk.protocols.listeners.UnreadMessageCountListener;
import com.drataro.commonsdk.protocols.models.UserAccountInfo;

import java.util.HashMap;

public abstract class CustomerServicePluginProtocol extends BasePluginProtocol {
    public abstract void setCustomerServicePushToken(String pushToken);
    public abstract void showCustomerServiceHelpUI(HashMap<String, Object> uiInfo);
    public abstract void resetCustomerServiceUserInfo();
    public abstract void updateCustomerServiceUserInfo(UserAccountInfo userInfo);
    public abstract void setCustomerServiceUnreadMessageCountListener(UnreadMessageCountListener callback);
}
