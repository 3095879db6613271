/*
 * Routes payment requests. With channel type 0, every registered plugin's pay is called with the
 * caller's listener. Otherwise the choice dialog opens and the user's pick returns here through
 * doPay. The listener from the latest pay call is kept in a field for doPay to pass on, so pay has
 * to run before doPay.
 */
package com.drataro.commonsdk.pay;

import android.app.Activity;
import android.util.Log;

import com.drataro.commonsdk.WallePlugin;
import com.drataro.commonsdk.WalleSDK;
import com.drataro.commonsdk.bean.WallePayInfo;
import com.drataro.commonsdk.listener.WalleCallbackListener;

public class WallePayHelper  {

    private Activity mActivity;
    private WalleCallbackListener payCallbackListener;

    /**
     * Created on the first getInstance call, without any locking.
     */
    private  static  WallePayHelper _INSTANCE;

    private final String TAG;
    public static WallePayHelper getInstance() {
        if (_INSTANCE == null) {
            _INSTANCE = new WallePayHelper();
        }
        return _INSTANCE;
    }

    public WallePayHelper(){
        TAG = this.getClass().getSimpleName();
    }

    public void pay(Activity activity,  WallePayInfo product, WalleCallbackListener payListener) {
        mActivity = activity;
        payCallbackListener = payListener;

        // Channel 0 calls pay on every plugin in list order, not on a single chosen one.
        if (WalleSDK.getInstance().getChannelType() == 0){
            for(int i = 0;i < WalleSDK.getInstance().getWallePluginsList().size(); i++){
                WallePlugin walleplugin = WalleSDK.getInstance().getWallePluginsList().get(i);
                walleplugin.pay(mActivity, product, payCallbackListener);
            }
        }else {
           new OtherPayDialog(mActivity, product).show();
        }
    }

    public void doPay(Activity activity,  WallePayInfo product, int payType){
        // Picks the plugin matching the WalleType; when none matches, it only logs, and no
        // listener is called.
        WallePlugin walleplugin = WalleSDK.getInstance().findPluginByType(payType);

        if (walleplugin != null) {
            Log.d(TAG, "pay: Using plugin=" + walleplugin.getClass().getSimpleName());
            walleplugin.pay(activity, product, payCallbackListener);
        } else {
            Log.e(TAG, "pay: No valid plugin found for type=" + payType);
        }

    }
}
