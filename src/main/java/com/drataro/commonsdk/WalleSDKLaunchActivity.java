/*
 * Launch screen that shows the SDK privacy dialog first; on acceptance it tells Unity and opens
 * WalleSDKMainActivity, then finishes.
 */
package com.drataro.commonsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;
import com.drataro.commonsdk.listener.WalleCallbackListener;
import com.drataro.commonsdk.utils.Logger;

public class WalleSDKLaunchActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WalleSDK.getInstance().showPrivacyDialog(this, new WalleCallbackListener() {
            @Override
            public void onSuccess(String message) {
                Logger.d("UnityMessage///MainActivity", "showPrivacyDialog,onSuccess:,message = " + message);
                UnityPlayer.UnitySendMessage("CPSSDKCallback", "GdprCallback", "true");
                // Starts the main activity only if none is alive, as tracked by its static
                // mainActivity field; otherwise this activity stays open. onFailed is empty, so a
                // declined dialog leaves the user on this screen.
                if (WalleSDKMainActivity.mainActivity == null) {
                    startActivity(new Intent(WalleSDKLaunchActivity.this, WalleSDKMainActivity.class));
                    WalleSDKLaunchActivity.this.finish();
                }
            }

            @Override
            public void onFailed(String message) {
            }
        });
    }
}
