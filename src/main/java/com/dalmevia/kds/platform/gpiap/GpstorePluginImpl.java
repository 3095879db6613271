/*
 * Implements the store plugin protocol for Google Play, logging each entry. Payment calls are
 * forwarded to the CpsGooglePlayIAP singleton and billing-program calls to the GPBillingProgram
 * singleton. Callers must call initPay before enterGame, queryProductDetails or pay, since the
 * billing manager is created there. requestReview runs the Play in-app review flow in two
 * asynchronous steps: it requests the review info, then launches the flow with it and reports to
 * an optional listener.
 */
package com.dalmevia.kds.platform.gpiap;

import android.app.Activity;

import com.dalmevia.kds.core.base.ICallback;
import com.dalmevia.kds.core.listener.IReviewListener;
import com.dalmevia.kds.core.payment.FFProduct;
import com.dalmevia.kds.core.payment.GlobalPayListener;
import com.dalmevia.kds.core.protocols.GpstorePluginProtocol;
import com.drataro.commonsdk.common.PlainLogger;
import com.dalmevia.kds.platform.gpiap.external.GPBillingProgram;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.util.List;

public class GpstorePluginImpl implements GpstorePluginProtocol {

    /**
     * Creates a new instance of GpstorePluginImpl
     *
     */
    public GpstorePluginImpl() {
    }

    /**
     * Always initialises in non-sandbox mode; the flag is passed as false.
     */
    @Override
    public void initPay(Activity activity, GlobalPayListener listener) {
        PlainLogger.d("GpstorePluginImpl.initPay(...) called");
        CpsGooglePlayIAP.getInstance().initGooglePlay(activity,
                false,
                listener);
    }

    @Override
    public void enterGame(){
        PlainLogger.d("GpstorePluginImpl.enterGame(...) called");
        CpsGooglePlayIAP.getInstance().enterGame();
    }

    @Override
    public void queryProductDetails(List<String> list) {
        PlainLogger.d("GpstorePluginImpl.queryProductDetails(...) called");
        CpsGooglePlayIAP.getInstance().queryProductDetails(list);
    }

    @Override
    public void pay(Activity activity, FFProduct product) {
        PlainLogger.d("GpstorePluginImpl.pay(...) called");
        CpsGooglePlayIAP.getInstance().pay(activity, product);
    }

    @Override
    public void storeDetails() {
        // Only logs; no store details are fetched or returned.
        PlainLogger.d("GpstorePluginImpl.storeDetails(...) called");
    }

    @Override
    public void checkBillingProgramAvailableAsync(Activity activity, ICallback<Boolean> callback) {
        PlainLogger.d("GpstorePluginImpl.checkBillingProgramAvailableAsync(...) called");
        GPBillingProgram.getInstance().checkBillingProgramAvailableAsync(activity, callback);
    }

    @Override
    public void createExternalTransactionTokenAsync(Activity activity, ICallback<String> callback) {
        PlainLogger.d("GpstorePluginImpl.createExternalTransactionTokenAsync(...) called");
        GPBillingProgram.getInstance().createExternalTransactionTokenAsync(activity, callback);
    }

    @Override
    public void prepareToLaunchExternalLinkAsync(Activity activity, String externalLink, ICallback<Boolean> callback) {
        PlainLogger.d("GpstorePluginImpl.prepareToLaunchExternalLinkAsync(...) called");
        GPBillingProgram.getInstance().prepareToLaunchExternalLinkAsync(activity, externalLink, callback);
    }

    /**
     * Reports true once a launched review flow completes, and false only when the review info
     * request fails. A null listener is allowed on both paths.
     */
    @Override
    public void requestReview(Activity activity, IReviewListener listener) {
        PlainLogger.d("GpstorePluginImpl.requestReview(...) called");

        ReviewManager manager = ReviewManagerFactory.create(activity);
        //  Request the Play Store to return the in-app review object.
        Task<ReviewInfo> request = manager.requestReviewFlow();

        // This listener runs when the request task finishes, whether it succeeded or failed, so
        // both outcomes are handled inside it.
        request.addOnCompleteListener(task -> {
            if(task.isSuccessful()){
                PlainLogger.d("GpstorePluginImpl.requestReview(...) , request succeeded");

                // We got the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();

                // The launch needs the ReviewInfo from the successful request above, which is why
                // it is nested in that callback rather than called directly.
                Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                flow.addOnCompleteListener(task1 -> {
                    // The flow has finished; completion is reported whatever its outcome.
                    PlainLogger.d("GpstorePluginImpl.requestReview(...) , the review flow has done");
                    if(listener != null){
                        listener.OnReviewCompleteListener(true);
                    }
                });
            }else {
                PlainLogger.w("GpstorePluginImpl.requestReview(...) , failed");
                if(listener != null){
                    listener.OnReviewCompleteListener(false);
                }
            }
        });
    }
}
