package com.drataro.commonsdk.protocols;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.drataro.commonsdk.protocols.callbacks.StatusCallback;

import java.util.HashMap;

/**
 * What every plugin answers: the application and activity create hooks and its initialisation.
 */
public abstract class BasePluginProtocol implements IInit {
    /**
     * The hooks run for the application and activity create steps named.
     */
    public abstract void onApplicationCreate(Application application);
    public abstract void onActivityCreate(Activity activity, Bundle savedInstanceState);
    /**
     * The plugin reports the outcome of initialisation through callback.
     */
    public abstract void initialize(Activity activity, HashMap<String, Object> params, StatusCallback callback);
}
