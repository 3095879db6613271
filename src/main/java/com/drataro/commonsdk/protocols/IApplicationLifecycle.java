/*
 * Declares two Application hooks mirroring attachBaseContext and onCreate, which Android calls in
 * that order.
 */
package com.drataro.commonsdk.protocols;

import android.app.Application;
import android.content.Context;

public interface IApplicationLifecycle {
    void attachApplicationBaseContext(Context context);
    void onApplicationCreate(Application application);
}
