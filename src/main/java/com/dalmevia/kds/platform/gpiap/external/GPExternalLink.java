/*
 * Wraps one Play Billing Library BillingClient, built with billing program 1 enabled. It handles
 * the connection plus three program calls: availability query, reporting-details token creation
 * and external link launch. The class is its own BillingClientStateListener.
 * requireConnectionIfHasNotYet stores a single pending ConnectionStateListener and starts a
 * connection, and the setup and disconnect callbacks update billingClientConnected, then notify
 * and clear that listener. Each call maps an OK BillingResult to Execution.executed and anything
 * else to notExecuted with the code and debug message. Every result is logged with the current
 * thread.
 */
package com.dalmevia.kds.platform.gpiap.external;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingProgramAvailabilityDetails;
import com.android.billingclient.api.BillingProgramAvailabilityListener;
import com.android.billingclient.api.BillingProgramReportingDetails;
import com.android.billingclient.api.BillingProgramReportingDetailsListener;
import com.android.billingclient.api.BillingProgramReportingDetailsParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.LaunchExternalLinkParams;
import com.android.billingclient.api.LaunchExternalLinkResponseListener;

public class GPExternalLink implements BillingClientStateListener {
  private final String tag = "CPS#GPExternalLink";

  private final BillingClient billingClient;

  /**
   * Holds at most one waiting listener, cleared after each notification. A later setup or
   * disconnect event reaches no one until a new request stores another.
   */
  private volatile ConnectionStateListener currentConnectionStateListener = null;

  /**
   * Volatile because billing callbacks write it and requireConnectionIfHasNotYet reads it. It is
   * true only between an OK setup and the next failed setup or disconnect.
   */
  private volatile boolean billingClientConnected = false;

  public boolean isBillingClientConnected() {
    return billingClientConnected;
  }

  public GPExternalLink(Context rootContext) {
    Log.d(tag, "GPExternalLink(...) called");
    billingClient = BillingClient
        .newBuilder(rootContext)
        .enableBillingProgram(1)
        .build();
  }

  /**
   * Clearing after the call means a stored listener is not notified again by a later event.
   */
  private void notifyCurrentConnectionStateListenerConnected() {
    Log.d(tag, "notifyCurrentConnectionStateListenerConnected() called");
    if (currentConnectionStateListener != null) {
      currentConnectionStateListener.onConnected();
    }
    currentConnectionStateListener = null;
  }

  /**
   * Same clearing rule as the connected case, so a disconnect after a failed setup reaches no
   * listener.
   */
  private void notifyCurrentConnectionStateListenerNotConnected() {
    Log.d(tag, "notifyCurrentConnectionStateListenerNotConnected() called");
    if (currentConnectionStateListener != null) {
      currentConnectionStateListener.onNotConnected();
    }
    currentConnectionStateListener = null;
  }

  @Override
  public void onBillingSetupFinished(BillingResult billingResult) {
    Log.d(tag, "onBillingSetupFinished(...) called");
    logBillingResult("onBillingSetupFinished", billingResult);
    // Only response code OK counts as connected. Any other code marks the client disconnected and
    // reports failure to the waiting listener.
    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
      billingClientConnected = true;
      notifyCurrentConnectionStateListenerConnected();
    } else {
      billingClientConnected = false;
      notifyCurrentConnectionStateListenerNotConnected();
    }
  }

  @Override
  public void onBillingServiceDisconnected() {
    Log.e(tag, "onBillingServiceDisconnected() called");
    // Resetting the flag makes the next requireConnectionIfHasNotYet start a new connection
    // instead of reporting connected.
    billingClientConnected = false;
    notifyCurrentConnectionStateListenerNotConnected();
  }

  public void requireConnectionIfHasNotYet(ConnectionStateListener connectionStateListener) {
    // Example: after an OK setup the flag is true, so the listener runs at once on the caller's
    // thread. After a disconnect the flag is false, so the listener is stored, startConnection
    // runs again, and the answer comes later through onBillingSetupFinished.
    if (billingClientConnected) {
      connectionStateListener.onConnected();
    } else {
      currentConnectionStateListener = connectionStateListener;
      billingClient.startConnection(this);
    }
  }

  public void isBillingProgramAvailableAsync(
      Execution execution
  ) {
    Log.d(tag, "isBillingProgramAvailableAsync(...) called");
    // Only the response code decides the outcome. The details argument is not read, and success
    // yields the fixed string available.
    billingClient.isBillingProgramAvailableAsync(
        1,
        new BillingProgramAvailabilityListener() {
          @Override
          public void onBillingProgramAvailabilityResponse(BillingResult billingResult, BillingProgramAvailabilityDetails billingProgramAvailabilityDetails) {
            logBillingResult("onBillingProgramAvailabilityResponse", billingResult);
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
              execution.notExecuted(billingResult.getResponseCode(), billingResult.getDebugMessage());
            } else {
              execution.executed("available");
            }
          }
        }
    );
  }

  public void createBillingProgramReportingDetailsAsync(
      Execution execution
  ) {
    Log.d(tag, "createBillingProgramReportingDetailsAsync(...) called");

    // Asks for reporting details for the same program number the client was built with.
    final BillingProgramReportingDetailsParams billingProgramReportingDetailsParams =
        BillingProgramReportingDetailsParams
            .newBuilder()
            .setBillingProgram(1)
            .build();

    billingClient.createBillingProgramReportingDetailsAsync(
        billingProgramReportingDetailsParams,
        new BillingProgramReportingDetailsListener() {
          @Override
          public void onCreateBillingProgramReportingDetailsResponse(BillingResult billingResult, BillingProgramReportingDetails billingProgramReportingDetails) {
            logBillingResult("onCreateBillingProgramReportingDetailsResponse", billingResult);
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
              execution.notExecuted(billingResult.getResponseCode(), billingResult.getDebugMessage());
            } else {
              // An OK code is not enough: a null details object or a null or empty token becomes
              // notExecuted with code -1. As a result, executed only ever receives a non-empty
              // token.
              String externalTransactionToken = billingProgramReportingDetails != null ? billingProgramReportingDetails.getExternalTransactionToken() : null;
              Log.i(tag, "externalTransactionToken=>" + externalTransactionToken);
              if (externalTransactionToken == null || externalTransactionToken.isEmpty()) {
                execution.notExecuted(-1, "err: externalTransactionToken is null or empty");
              } else {
                execution.executed(externalTransactionToken);
              }
            }
          }
        }
    );
  }

  public void launchExternalLinkAsync(Activity interactionContext, String uriString, Execution execution) {
    Log.d(tag, "launchExternalLinkAsync(...) called");

    // Checked before any billing call: a null Activity, null URI or empty URI fails at once with
    // -1, and no launch is attempted.
    if (interactionContext == null || uriString == null || uriString.isEmpty()) {
      Log.e(tag, "fatal error: activity == null || uriString == null");
      execution.notExecuted(-1, "fatal error: invalid launch data");
    } else {
      // Uri.parse does not validate the string, so a malformed URI reaches the billing library as
      // it is.
      LaunchExternalLinkParams launchExternalLinkParams = LaunchExternalLinkParams
          .newBuilder()
          .setLinkUri(Uri.parse(uriString))
          .setLinkType(1)
          .setLaunchMode(2)
          .setBillingProgram(1)
          .build();

      billingClient.launchExternalLink(
          interactionContext,
          launchExternalLinkParams,
          new LaunchExternalLinkResponseListener() {
            @Override
            public void onLaunchExternalLinkResponse(BillingResult billingResult) {
              logBillingResult("onLaunchExternalLinkResponse", billingResult);
              if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                execution.notExecuted(billingResult.getResponseCode(), billingResult.getDebugMessage());
              } else {
                // Success is the fixed string ready, which GPBillingProgram turns into true.
                execution.executed("ready");
              }
            }
          }
      );
    }
  }

  /**
   * Logs OK results at info level and everything else, including a null result, at error level.
   * Each line is tagged with the current thread's id and name, showing which thread the billing
   * callback ran on.
   */
  private void logBillingResult(String logTag, BillingResult billingResult) {
    Thread currentThread = Thread.currentThread();
    String currentThreadInfo = "[ " + currentThread.getId() + " , " + currentThread.getName() + " ]";
    if (billingResult == null) {
      Log.e(tag, logTag + "#" + "fatal error: billingResult is null" + " , currentThread: " + currentThreadInfo);
    } else {
      String message = "billingResult: " + billingResult + " , currentThread: " + currentThreadInfo;
      if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
        Log.e(tag, logTag + "#" + message);
      } else {
        Log.i(tag, logTag + "#" + message);
      }
    }
  }
}
