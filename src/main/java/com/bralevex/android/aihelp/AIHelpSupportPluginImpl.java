package com.bralevex.android.aihelp;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.drataro.commonsdk.common.MapUtils;
import com.drataro.commonsdk.common.PlainLogger;
import com.drataro.commonsdk.protocols.CustomerServicePluginProtocol;
import com.drataro.commonsdk.protocols.callbacks.StatusCallback;
import com.drataro.commonsdk.protocols.listeners.UnreadMessageCountListener;
import com.drataro.commonsdk.protocols.models.UserAccountInfo;

import java.util.HashMap;
import java.util.Map;

public class AIHelpSupportPluginImpl extends CustomerServicePluginProtocol {
    @Override
    public void onApplicationCreate(Application application) {
        PlainLogger.d("AIHelpSupportPluginImpl.onApplicationCreate(...) called , do nothing for now");
    }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        PlainLogger.d("AIHelpSupportPluginImpl.onActivityCreate(...) called , do nothing for now");
    }

    @Override
    public void initialize(final Activity activity, final HashMap<String, Object> params, final StatusCallback statusCallback) {
        PlainLogger.d("AIHelpSupportPluginImpl.initialize(...) called");

        try {
            if (params.containsKey("AIHelp")) {
                Map aihelp = (Map) params.get("AIHelp");

                if (aihelp != null) {
                    String appKey = MapUtils.getStringValueFromMap("appKey", aihelp);
                    String domain = MapUtils.getStringValueFromMap("domain", aihelp);
                    String appId = MapUtils.getStringValueFromMap("appId", aihelp);

                    AIHelpSupportImpl.getInstance().init(
                            activity,
                            appKey,
                            domain,
                            appId,
                            statusCallback
                    );
                    return;
                }
            }
        } catch (Throwable ex) {
            PlainLogger.e("AIHelpSupportPluginImpl.initialize(...) failed with " + ex);
        }
        // no AIHelp section, or init failed
        statusCallback.onFinished(false);
    }

    @Override
    public void showCustomerServiceHelpUI(HashMap<String, Object> params) {
        PlainLogger.d("AIHelpSupportPluginImpl.showCustomerServiceHelpUI(...) called");

        String entranceId = "";
        if(params != null && params.containsKey("entranceId")) {
            entranceId = String.valueOf(params.get("entranceId"));
        }

        AIHelpSupportImpl.getInstance().show(entranceId);
    }

    @Override
    public void updateCustomerServiceUserInfo(UserAccountInfo accountInfo) {
        PlainLogger.d("AIHelpSupportPluginImpl.updateCustomerServiceUserInfo(...) called");

        String playerInfo = accountInfo.getRawJsonUserInfo();

        AIHelpSupportImpl.getInstance().updateUserInfo(playerInfo);
    }

    @Override
    public void resetCustomerServiceUserInfo() {
        PlainLogger.d("AIHelpSupportPluginImpl.resetCustomerServiceUserInfo() called");

        AIHelpSupportImpl.getInstance().resetUserInfo();
    }

    @Override
    public void setCustomerServiceUnreadMessageCountListener(final UnreadMessageCountListener listener) {
        PlainLogger.d("AIHelpSupportPluginImpl.setCustomerServiceUnreadMessageCountListener(...) called");

        AIHelpSupportImpl.getInstance().startUnreadMessageCountPolling(listener);
    }

    @Override
    public void setCustomerServicePushToken(String token) {
        PlainLogger.d("AIHelpSupportPluginImpl.setCustomerServicePushToken(...) called");

        AIHelpSupportImpl.getInstance().setPushToken(token);
    }
}
