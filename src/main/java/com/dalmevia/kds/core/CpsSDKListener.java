package com.dalmevia.kds.core;

import com.dalmevia.kds.core.account.GlobalAccountListener;
import com.dalmevia.kds.core.account.NotificationListener;
import com.dalmevia.kds.core.account.UnreadMessageListener;
import com.dalmevia.kds.core.antiaddct.AntiAddctListener;
import com.dalmevia.kds.core.listener.BiReportDataListener;
import com.dalmevia.kds.core.listener.GdprListener;
import com.dalmevia.kds.core.listener.PingResultListener;
import com.dalmevia.kds.core.payment.GlobalPayListener;

/**
 * Everything the SDK reports to the game: account, payment, anti-addiction, notification, BI,
 * GDPR, unread message and ping results, plus the end of initialization.
 */
public interface CpsSDKListener extends GlobalAccountListener, GlobalPayListener, AntiAddctListener,
        NotificationListener, BiReportDataListener, GdprListener, UnreadMessageListener, PingResultListener {

    /**
     * The end of SDK initialization, with a result code and message. One implementation of this
     * interface also receives every other SDK result.
     */
    void onSDKInitFinish(int code, String msg);
}
