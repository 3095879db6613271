/*
 * Reports one of three outcomes: success with data, cancellation, or failure with a code and text.
 */
package com.drataro.commonsdk.protocols.callbacks;

public interface OperationCallback<T> {
    void onSucceeded(T data);
    void onCancelled();
    void onFailed(int nCode, String extraInfo);
}
