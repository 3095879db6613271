/*
 * Result codes: 0 marks success, while 102, 103 and 104 mark cancelled, unknown and JSON-parse
 * failures.
 */
package com.drataro.commonsdk.protocols.callbacks;

public class ResultConstants {
    public static final int SUCCEEDED_CODE = 0;
    public static final int CANCELLED_FAILED_CODE = 102;
    public static final int UNKNOWN_FAILED_CODE = 103;
    public static final int JSON_PARSE_FAILED_CODE = 104;
}
