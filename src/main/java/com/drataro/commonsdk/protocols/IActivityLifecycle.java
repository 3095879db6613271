/*
 * Declares one method per Activity lifecycle event, each taking the Activity concerned plus the
 * values the matching Android callback receives, so a host can pass its Activity events on to a
 * plugin.
 */
package com.drataro.commonsdk.protocols;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public interface IActivityLifecycle {
    void onActivityCreate(Activity activity, Bundle savedInstanceState);
    void onActivityNewIntent(Activity activity, Intent intent);
    void onActivityConfigurationChanged(Activity activity, Configuration newConfig);
    /**
     * grantResults lines up index by index with permissions, as in Android's own permission-result
     * callback.
     */
    void onActivityRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
    void onActivityActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
    void onActivityRestart(Activity activity);
    void onActivityResume(Activity activity);
    void onActivityPause(Activity activity);
    void onActivityStart(Activity activity);
    void onActivityStop(Activity activity);
    void onActivityDestroy(Activity activity);
}
