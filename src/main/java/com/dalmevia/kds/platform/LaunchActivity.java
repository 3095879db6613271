/*
 * Forwards the launch to MainActivity: a copy of the incoming intent is retargeted at MainActivity
 * and started, then this activity finishes at once.
 */
package com.dalmevia.kds.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.safedk.android.utils.Logger;

public class LaunchActivity extends Activity {
    /**
     * onDestroy clears this field only if it still points at the same instance, so an older
     * instance's teardown cannot clear a newer one.
     */
    public static LaunchActivity launchActivity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Static reference to this activity, cleared when it is destroyed.
        launchActivity = this;
        // The copied intent keeps the original action, data and extras; only the target class
        // changes.
        safedk_LaunchActivity_startActivity_729ad9b7141cadba6b57866640d8c2a1(this, new Intent(getIntent()).setClass(this, MainActivity.class));


        // Finishing right after the start removes this screen from the back stack.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (launchActivity == this) {
            launchActivity = null;
        }
    }

    // Logs the call and starts the activity only for a non-null intent
    public static void safedk_LaunchActivity_startActivity_729ad9b7141cadba6b57866640d8c2a1(LaunchActivity activity,
            Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/dalmevia/kds/platform/LaunchActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
