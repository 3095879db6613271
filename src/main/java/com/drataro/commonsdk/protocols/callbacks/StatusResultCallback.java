/*
 * Reports completion as an ok flag with extra text and typed data in one call.
 */
package com.drataro.commonsdk.protocols.callbacks;

public interface StatusResultCallback<T> {
    void callback(boolean isOk, String extraInfo, T data);
}
