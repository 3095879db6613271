package com.dalmevia.kds.core.listener;

/**
 * ping初始化结果回调
 * **/
public interface PingResultListener {
    /**
     * ping初始化结果回调
     *
     * @param ping ping结果
     *
     * **/
    void onPingResultCallback(String ping);
}
