/*
 * Declares the single setter through which an ads callback listener reaches an implementation.
 */
package com.drataro.commonsdk.base;

import com.drataro.commonsdk.listener.WalleAdsCallbackListener;

/**
 * @Description: 回调设置接口，提供回调设置方法
 */
public interface WalleListenerManager {
    void setAdsCallbackListener(WalleAdsCallbackListener adsCallbackListener);
}
