package com.drataro.commonsdk;

import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

/**
 * Keeps a static reference to the latest instance so other classes can tell whether one is alive;
 * it is cleared when that instance is destroyed.
 */
public class WalleSDKMainActivity extends UnityPlayerActivity {

    public static WalleSDKMainActivity mainActivity = null;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mainActivity is set in onCreate and cleared when the latest instance is destroyed.
        if(mainActivity != null){
            WalleSDK.getInstance().onResume();
        }
    }

    @Override
    protected void onDestroy() {
        if (mainActivity == this) {
            mainActivity = null;
        }
        super.onDestroy();
    }
}
