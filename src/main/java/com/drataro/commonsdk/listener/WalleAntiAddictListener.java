package com.drataro.commonsdk.listener;

/**
 * Anti-addiction callbacks that the channel plug-ins report to; no such plug-in is in this build.
 */
public interface WalleAntiAddictListener {
}
