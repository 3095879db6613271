/*
 * Interface constants, all implicitly public static final: numeric defaults and the string key
 * names (KEY_*) that accompany them.
 */
package com.drataro.commonsdk.bi;

public interface BIConstants {
    int DEFAULT_MIN_DB_LIMIT = 32;
    int DEFAULT_FLUSH_BULK_SIZE = 1;
    /**
     * Written as a product, so it is a compile-time constant equal to 60000.
     */
    int DEFAULT_FLUSH_INTERVAL = 60 * 1000;
    int DEFAULT_RETENTION_DAYS = 15;
    int DEFAULT_QUIT_SAFELY_TIME_OUT = 2000;
    String KEY_ENABLE_QUIT_SAFELY = "com.drataro.sdk.EnableQuitSafely";
    String KEY_QUIT_SAFELY_TIMEOUT = "com.drataro.sdk.QuitSafelyTimeout";
    String KEY_MIN_DB_LIMIT = "com.drataro.sdk.MinimumDatabaseLimit";
    String KEY_RETENTION_DAYS = "com.drataro.sdk.RetentionDays";
    String KEY_ENABLE_LOG = "com.drataro.sdk.EnableTrackLogging";
    String KEY_MAIN_PROCESS_NAME = "com.drataro.sdk.MainProcessName";
}
