/*
 * Offers callers three asynchronous billing steps, each answered through an ICallback: checking
 * program availability, creating an external transaction token, and preparing an external link
 * launch. Each public method moves to the Activity's UI thread, lazily creates the one shared
 * GPExternalLink there, then hands off to a private worker. The worker turns Execution results
 * into a Boolean or String. Only the availability check asks for a connection first; the token and
 * launch steps call the client without requesting one.
 */
package com.dalmevia.kds.platform.gpiap.external;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.dalmevia.kds.core.base.ICallback;

public class GPBillingProgram {
  /**
   * The singleton instance of the class.
   */
  private static volatile GPBillingProgram singletonInstance = null;

  /**
   * Get the instance of the class.
   */
  public static GPBillingProgram getInstance() {
    // The first null test skips the lock once the instance exists. The second test, made under the
    // class lock, stops two threads that both saw null from each creating an instance.
    if (singletonInstance == null) {
      synchronized (GPBillingProgram.class) {
        if (singletonInstance == null) {
          singletonInstance = new GPBillingProgram();
        }
      }
    }
    return singletonInstance;
  }

  private final String tag = "CPS#GPBillingProgram";

  /**
   * Created by the first initialize call from the Activity passed in, then reused by every later
   * call. Its BillingClient is therefore built from that first context.
   */
  private volatile GPExternalLink gpExternalLink = null;

  private GPBillingProgram() {
    Log.d(tag, "create the singleton instance of the GPBillingProgram");
  }

  /**
   * Runs on the UI thread before every worker. It uses double-checked creation on the
   * GPExternalLink class lock, so repeat calls only log.
   */
  private void initialize(Context context) {
    Log.d(tag, "initialize(...) called");
    if (gpExternalLink == null) {
      synchronized (GPExternalLink.class) {
        if (gpExternalLink == null) {
          Log.d(tag, "create the instance of the GPExternalLink");
          gpExternalLink = new GPExternalLink(context);
        }
      }
    } else {
      Log.d(tag, "the instance of the GPExternalLink has already created");
    }
  }

  public void checkBillingProgramAvailableAsync(
      Activity interactionContext,
      ICallback<Boolean> checkResultCallback
  ) {
    Log.d(tag, "checkBillingProgramAvailableAsync(...) called");
    // The method returns at once; the check and its callback happen later, after the runnable
    // reaches the UI thread.
    interactionContext.runOnUiThread(
        new Runnable() {
          @Override
          public void run() {
            initialize(interactionContext);
            checkBillingProgramAvailableAsyncInMainThread(checkResultCallback);
          }
        }
    );
  }

  /**
   * Answers false when no link exists, when the connection fails, or when the availability query
   * returns a non-OK code. It answers true only after a connected client reports OK.
   */
  private void checkBillingProgramAvailableAsyncInMainThread(ICallback<Boolean> checkResultCallback) {
    Log.d(tag, "checkBillingProgramAvailableAsyncInMainThread(...) called");
    if (gpExternalLink == null) {
      Log.w(tag, "not initialized , gpExternalLink == null");
      checkResultCallback.callback(false);
    } else {
      // An already connected client calls onConnected straight away; otherwise the listener waits
      // for the setup result.
      gpExternalLink.requireConnectionIfHasNotYet(
          new ConnectionStateListener() {
            @Override
            public void onConnected() {
              gpExternalLink.isBillingProgramAvailableAsync(
                  new Execution() {
                    @Override
                    public void executed(String result) {
                      Log.d(tag, "available");
                      checkResultCallback.callback(true);
                    }

                    @Override
                    public void notExecuted(int responseCode, String debugMessage) {
                      Log.w(tag, "not available");
                      checkResultCallback.callback(false);
                    }
                  }
              );
            }

            @Override
            public void onNotConnected() {
              Log.w(tag, "connection failed , not available");
              checkResultCallback.callback(false);
            }
          }
      );
    }
  }

  /**
   * Same UI-thread hop as the availability check, but the result is the token string.
   */
  public void createExternalTransactionTokenAsync(
      Activity interactionContext,
      ICallback<String> createResultCallback
  ) {
    Log.d(tag, "createExternalTransactionTokenAsync(...) called");
    interactionContext.runOnUiThread(
        new Runnable() {
          @Override
          public void run() {
            initialize(interactionContext);
            createExternalTransactionTokenAsyncInMainThread(createResultCallback);
          }
        }
    );
  }

  /**
   * Passes on the token from GPExternalLink, or null on any failure, including a null or empty
   * token. Callers must therefore test the result for null.
   */
  private void createExternalTransactionTokenAsyncInMainThread(ICallback<String> createResultCallback) {
    Log.d(tag, "createExternalTransactionTokenAsyncInMainThread(...) called");
    if (gpExternalLink == null) {
      Log.w(tag, "not initialized , gpExternalLink == null");
      createResultCallback.callback(null);
    } else {
      gpExternalLink.createBillingProgramReportingDetailsAsync(
          new Execution() {
            @Override
            public void executed(String result) {
              Log.d(tag, "create successfully");
              createResultCallback.callback(result);
            }

            @Override
            public void notExecuted(int responseCode, String debugMessage) {
              Log.w(tag, "failed to create");
              createResultCallback.callback(null);
            }
          }
      );
    }
  }

  /**
   * Same UI-thread hop; the Activity is also passed through as the screen the link launches from.
   */
  public void prepareToLaunchExternalLinkAsync(
      Activity interactionContext,
      String uriString,
      ICallback<Boolean> prepareToLaunchResultCallback
  ) {
    Log.d(tag, "prepareToLaunchExternalLinkAsync(...) called");
    interactionContext.runOnUiThread(
        new Runnable() {
          @Override
          public void run() {
            initialize(interactionContext);
            prepareToLaunchExternalLinkAsyncInMainThread(
                interactionContext,
                uriString,
                prepareToLaunchResultCallback
            );
          }
        }
    );
  }

  /**
   * True once the billing library reports OK for uriString. False when there is no link, when the
   * Activity or URI is invalid, or when the code is not OK.
   */
  private void prepareToLaunchExternalLinkAsyncInMainThread(
      Activity interactionContext,
      String uriString,
      ICallback<Boolean> prepareToLaunchResultCallback
  ) {
    Log.d(tag, "prepareToLaunchExternalLinkAsyncInMainThread(...) called");
    if (gpExternalLink == null) {
      Log.w(tag, "not initialized , gpExternalLink == null");
      prepareToLaunchResultCallback.callback(false);
    } else {
      gpExternalLink.launchExternalLinkAsync(
          interactionContext,
          uriString,
          new Execution() {
            @Override
            public void executed(String result) {
              Log.d(tag, "prepare successfully");
              prepareToLaunchResultCallback.callback(true);
            }

            @Override
            public void notExecuted(int responseCode, String debugMessage) {
              Log.w(tag, "failed to prepare");
              prepareToLaunchResultCallback.callback(false);
            }
          }
      );
    }
  }
}
