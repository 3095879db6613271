package com.drataro.commonsdk.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * @Description: Activity生命周期接口，提供SDK常用方法
 */
public interface WalleActivityCycleProxy {

    // Activity onCreate
    void onCreate(Bundle savedInstanceState, Activity thisActivity);

    // Activity onNewIntent
    void onNewIntent(Intent intent);

    // Activity onStart
    void onStart(Activity thisActivity);

    // Activity onResume
    void onResume();

    // Activity onRequestPermissionsResult
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    // Activity onPause
    void onPause();

    // Activity onStop
    void onStop(Activity thisActivity);

    // Activity onDestroy
    void onDestroy(Activity thisActivity);

    // Activity onRestart
    void onRestart();

    // Activity onConfigurationChanged
    void onConfigurationChanged(Configuration newConfig);

    // Activity onActivityResult
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
