package com.drataro.commonsdk.listener;

/**
 * Rewarded ad callbacks that the ad plug-ins report to; no ad plug-in is in this build.
 */
public interface WalleAdsCallbackListener {
}
