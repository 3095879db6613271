/*
 * Reports a GPExternalLink call's result string, or its failure code and message.
 */
package com.dalmevia.kds.platform.gpiap.external;

public interface Execution {
  void executed(String result);

  void notExecuted(int responseCode, String debugMessage);
}
