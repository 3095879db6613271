/*
 * Holds the tracking endpoint plus configuration keys and default values for event reporting. The
 * report URL is built once, when the interface is first initialized, by appending the activation
 * path to the channel's passport URL.
 */
package com.dalmevia.kds.mbi;

import android.text.TextUtils;

import com.dalmevia.kds.core.config.CPSChannelConfig;
import com.dalmevia.kds.core.utils.LogUtil;

public interface BIConstants {
    /**
     * 数据上报的url
     */
    public static String reportTrackingUrl = getTrackingBaseUrl()
            + "/tracking/v1/app/activate";

    /**
     * 日志上报服务器基地址
     *
     * @return 基地址，未配置时为 null
     */
    public static String getTrackingBaseUrl() {
        // The channel's passport URL is used as the tracking base, so the report URL points at the
        // same host.
        String trackingUrl = CPSChannelConfig.getInstance().getPassportUrl();
        if (!TextUtils.isEmpty(trackingUrl)) {
            return trackingUrl;
        }
        // Logged under the same tag as TAG; callers get null and must handle it.
        LogUtil.e("tracking.Constants", "getTrackingBaseUrl == null");
        return null;
    }

    String TAG = "tracking.Constants";

    /************************************************************************
     *      Configuration keys
     ************************************************************************/
    String KEY_ENABLE_LOG = "com.drataro.sdk.EnableTrackLogging";
    String KEY_ENABLE_QUIT_SAFELY = "com.drataro.sdk.EnableQuitSafely";
    String KEY_RETENTION_DAYS = "com.drataro.sdk.RetentionDays";
    String KEY_QUIT_SAFELY_TIMEOUT = "com.drataro.sdk.QuitSafelyTimeout";
    String KEY_MIN_DB_LIMIT = "com.drataro.sdk.MinimumDatabaseLimit";
    String KEY_MAIN_PROCESS_NAME = "com.drataro.sdk.MainProcessName";

    /************************************************************************
     *      Default values
     ************************************************************************/
    int DEFAULT_RETENTION_DAYS = 15;    /* 15 days */
    /**
     * Passed to the adapter as an integer limit; its unit is not fixed here.
     */
    int DEFAULT_MIN_DB_LIMIT = 32;
    int DEFAULT_QUIT_SAFELY_TIME_OUT = 2000;
    /**
     * startTimer uses this as the delay in milliseconds between flush runs, so 60000 gives one
     * minute.
     */
    int DEFAULT_FLUSH_INTERVAL = 60000;
    /**
     * sendData asks the database for this many events per request, so stored events are resent one
     * per POST.
     */
    int DEFAULT_FLUSH_BULK_SIZE = 1;

}
