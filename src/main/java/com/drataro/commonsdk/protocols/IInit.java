/*
 * Declares a single initialize call taking an Activity and a config map, with completion reported
 * as a boolean.
 */
package com.drataro.commonsdk.protocols;

import android.app.Activity;

import com.drataro.commonsdk.protocols.callbacks.StatusCallback;

import java.util.HashMap;

public interface IInit {
    void initialize(Activity pluginActivity, HashMap<String, Object> config, StatusCallback callback);
}
