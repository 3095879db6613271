/*
 * Reports completion as a plain boolean, with no code or data.
 */
package com.drataro.commonsdk.protocols.callbacks;

public interface StatusCallback {
    void onFinished(boolean isOk);
}
