/*
 * Callback receiving real-name authentication data as a string after authentication succeeds.
 */
package com.dalmevia.kds.core.account;

public interface RealNameListener {
    void onAuthSuccess(String KIRealNameData);
}
