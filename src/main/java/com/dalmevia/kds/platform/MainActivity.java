/*
 * Unity host activity that records the launching intent's data string and passes each incoming
 * intent to TDFCMHandler. It does this both when the activity is created and when a new intent
 * reaches the running activity. It also publishes itself through a static field so other code can
 * reach the current instance. For one specific package name it initialises the payment plugin
 * bridge with a listener whose callbacks do nothing.
 */
package com.dalmevia.kds.platform;

import android.content.Intent;
import android.os.Bundle;

import com.dalmevia.kds.core.TDFCMHandler;
import com.dalmevia.kds.core.bridges.FlexionPluginBridge;
import com.dalmevia.kds.core.payment.FFOrder;
import com.dalmevia.kds.core.payment.FFProduct;
import com.dalmevia.kds.core.payment.GlobalPayListener;
import com.unity3d.player.UnityPlayerActivity;
import com.drataro.commonsdk.common.PlainLogger;

import java.util.List;

public class MainActivity extends UnityPlayerActivity {

    private static final String LOG_TAG     = "MainActivity#UnityPlayerActivity";

    /**
     * Set to the latest instance in onCreate and never cleared here, so it refers to the most
     * recently created activity.
     */
    public static volatile MainActivity mainActivity;
    /**
     * Data URI string of the most recent intent. It is null when that intent carries no data, and
     * it is overwritten on every onNewIntent.
     */
    public static volatile String       mData;

    /**
     * Creates a new instance of MainActivity
     *
     */
    public MainActivity() {
    }


    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);

        PlainLogger.d("MainActivity#UnityPlayerActivityonCreate(...) called");

        mainActivity = this;

        // Both the data capture and the handler call are skipped when there is no launching
        // intent.
        if(this.getIntent() != null){
            mData = this.getIntent().getDataString();
            TDFCMHandler.getInstance().tryToHandleTCMFromTDInBackgroundThread(this.getIntent());
        }

        // The payment bridge is only set up when the app runs under this exact package name; every
        // other build skips it.
        if(this.getPackageName().equals("com.ddup.zombiewaves.zw.flexion")){
            FlexionPluginBridge.getInstance().initPay(this, new GlobalPayListener() {
                @Override
                public void onPayFinish(int code, String msg, FFOrder order) {

                }

                @Override
                public void onPurchasedFinish(FFOrder order) {

                }

                @Override
                public void onRepairOrder(int code, String msg, FFOrder order) {

                }

                @Override
                public void onLocalizedProducts(int code, String msg, List<FFProduct> list) {

                }
            });
        }

    }

    @Override
    public void onNewIntent(Intent intent){
        super.onNewIntent(intent);

        PlainLogger.d("MainActivity#UnityPlayerActivityonNewIntent(...) called");

        if(intent != null){
            mData = intent.getDataString();
            TDFCMHandler.getInstance().tryToHandleTCMFromTDInBackgroundThread(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        PlainLogger.d("MainActivity#UnityPlayerActivityonResume() called");
    }
}
