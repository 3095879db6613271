/*
 * Receives the outcome of GPExternalLink.requireConnectionIfHasNotYet: connected, or not.
 */
package com.dalmevia.kds.platform.gpiap.external;

public interface ConnectionStateListener {
  void onConnected();

  void onNotConnected();
}
