/*
 * Result codes: 0 means success, negative values mean failures, FAILED marks a missing code.
 */
package com.drataro.commonsdk.network;

public class NetworkResultCode {
    public static final int SUCCEEDED = 0;
    public static final int NETWORK_ERROR = -1;
    public static final int FAILED = Integer.MIN_VALUE;
    public static final int SERVER_ERROR = -500;

}
