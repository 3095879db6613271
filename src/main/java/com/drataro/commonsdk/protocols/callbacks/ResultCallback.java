/*
 * Folds every outcome into one call, with nCode telling them apart and data alongside.
 */
package com.drataro.commonsdk.protocols.callbacks;

public interface ResultCallback<T> {
    void callback(int nCode, String extraInfo, T data);
}
