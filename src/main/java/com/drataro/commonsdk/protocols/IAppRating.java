/*
 * Declares an app-rating action started from an Activity, with the outcome reported through a
 * StatusCallback.
 */
package com.drataro.commonsdk.protocols;

import android.app.Activity;

import com.drataro.commonsdk.protocols.callbacks.StatusCallback;

public interface IAppRating {
    void doAppRating(Activity from, StatusCallback callback);
}
