/*
 * Collects analytics events and delivers them either to an event plugin chosen by report type or,
 * for the MBI type, straight to the tracking endpoint over HTTP. An MBI event is built on a cached
 * pool thread and posted on a second pool thread. If the post fails, the event is written to a
 * local database under a key made of game id plus channel id. initMBI sets up that database,
 * purges old rows, logs a launch_start event and starts a single-thread timer. Each timer run
 * drains the stored rows in bulk batches while the network is up. The payment and passport helpers
 * flatten their arguments with the inherited formatBiData and route them through TrackEvent.
 */
package com.drataro.commonsdk.bi;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.drataro.commonsdk.WalleApp;
import com.drataro.commonsdk.WallePlugin;
import com.drataro.commonsdk.WalleSDK;
import com.drataro.commonsdk.bean.WalleType;
import com.drataro.commonsdk.bean.WalleUserInfo;
import com.drataro.commonsdk.bridge.base.UnityMessage;
import com.drataro.commonsdk.data.WalleAppData;
import com.drataro.commonsdk.data.WalleConstants;
import com.dalmevia.kds.core.utils.FFDevice;
import com.drataro.commonsdk.utils.LogUtils;
import com.dalmevia.kds.core.utils.OkHttpUtils;
import com.drataro.commonsdk.utils.ThreadPoolManager;
import com.drataro.commonsdk.utils.WalleUtils;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class WalleBIManager extends UnityMessage {
    /**
     * Creates the instance on first call and returns the same one afterwards; initMBI and the
     * report methods all work on this shared object.
     */
    public static WalleBIManager getInstance() {
        if (mSingle == null) {
            mSingle = new WalleBIManager();
        }
        return mSingle;
    }

    /**
     * Must run before any report with reportto 3, because both the failure fallback and the resend
     * loop lock on and use the database adapter set here. With an empty plugin list the adapter is
     * still created, so a failed post is kept, but no timer starts.
     */
    public void initMBI(Context context) {
        mContext = context;
        mDbAdapter = getDbAdapter(context);
        LogUtils.d(TAG, "===initMBI///PluginListSize=" + WalleApp.WallePluginList.size());
        if (WalleApp.WallePluginList.size() != 0) {
            //清除过期的SQL缓存数据
            mDbAdapter.cleanupEvents((System.currentTimeMillis() - getDataExpiration()));
            // This goes through the MBI path, so if its post fails it is saved in the database set
            // up above and retried by the timer started next.
            getInstance().MBI_TrackEvent("launch_start", null);  //增加BI统计
            startTimer();   //启动定时器，将sql中的数据拼包上报BI
        }

    }

    /**
     * Instance field holding the runtime class's simple name; inside this class it hides the
     * inherited static TAG constant.
     */
    public String TAG = this.getClass().getSimpleName();
    public static WalleBIManager mSingle;
    /**
     * Null until the first startTimer call; replaced by startTimer whenever the old one has been
     * shut down by stopTimer.
     */
    private ScheduledExecutorService scheduler;
    private Context mContext;
    private Activity mActivity;
    /**
     * Used both as the store and as the lock object for every database call, and stays null until
     * initMBI runs.
     */
    private DatabaseAdapter mDbAdapter;// SQL本地存储

    private DatabaseAdapter getDbAdapter(Context appContext) {
        return DatabaseAdapter.getInstance(appContext);
    }

    /**
     * @Description: 支付计费打点记录（unity使用）
     * @Param: state ： 支付状态
     * @Param: source: SDK来源
     * @Param: action: 事件名称「requestPayment、requestPurchase」
     * @Param: code：状态码
     * @Param: msg： 信息
     * @Param: orderId: 订单ID
     * @Param: transactionId：交易id
     * @Param: product_id: 商品id
     * @Param: product_price: 商品价格
     * @Param: product_currency：商品币种
     * @Param: payload：透传参数
     */
    public void OnReportPayment(String state, String source, String action, String code, String msg,
                                String orderId, String transactionId, String product_id, String product_price, String product_currency, String payload) {

        String eventName = "cps_payment";
        // key and value are paired by index in formatBiData, so value needs at least as many
        // entries as key, in matching order; cps_quantity is always "1" and the SDK version is a
        // fixed literal.
        String[] key = {"cps_state", "cps_source", "cps_action", "cps_code", "cps_msg", "cps_userId", "cps_clientUuid", "cps_product_id", "cps_product_price", "cps_product_currency", "cps_orderid", "cps_trascationid", "cps_payload", "cps_quantity", "cps_sdk_version"};
        String[] value = {state, source, action, code, msg, WalleSDK.getInstance().getUserId(), WalleUtils.getDeviceUUID(WalleSDK.getInstance().getActivity()), product_id, product_price, product_currency, orderId, transactionId, payload, "1", "2.0.11"};
        JSONObject json = formatBiData(eventName, key, value);
        // Routed to the ThinkingData plugin rather than to MBI, so nothing is stored locally if no
        // such plugin is registered.
        TrackEvent(WalleType.ThinkingData, eventName, json.toString());
        LogUtils.d(TAG, "OnReportPayment: json======" + json.toString());
    }

    /**
     * @Description: 登陆打点记录（unity使用）
     * @Param: state ： 登录状态
     * @Param: subEvent:子事件「例如login、oauth...等」
     * @Param: source: SDK来源
     * @Param: action: 事件名称「login、Bind、Oauth...等」
     * @Param: code：状态码
     * @Param: msg： 信息
     */
    public void OnReportPassport(String state, String subEvent, String source, String action, String code, String msg) {
        String eventName = "cps_passport";
        // Nine keys are matched by position to nine values, so adding a field means adding to both
        // arrays at the same index.
        String[] key = {"cps_state", "cps_sub_event", "cps_source", "cps_action", "cps_code", "cps_msg", "cps_userId", "cps_clientUuid", "cps_sdk_version"};
        String[] value = {state, subEvent, source, action, code, msg, WalleSDK.getInstance().getUserId(), WalleUtils.getDeviceUUID(WalleSDK.getInstance().getActivity()), "2.0.11"};
        JSONObject json = formatBiData(eventName, key, value);
        TrackEvent(WalleType.ThinkingData, eventName, json.toString());
        LogUtils.d(TAG, "OnReportPassport: json======" + json.toString());
    }


    /**
     * Unlike TrackEvent there is no MBI branch: every reportto value goes to the plugin lookup,
     * and an unmatched type is only logged.
     */
    public void setTracerUserId(int reportto, String userID) {
        //查找对应事件类型的插件
        WallePlugin pluginEvent = WalleSDK.getInstance().findPluginByType_Event(reportto);
        if (pluginEvent != null) {
            LogUtils.d(TAG, "setTracerUserId: Using plugin=" + pluginEvent.getClass().getSimpleName());
            pluginEvent.setTracerUserId(reportto, userID);
        } else {
            LogUtils.e(TAG, "setTracerUserId: No valid plugin found for type=" + reportto);
        }
    }

    public void TrackEvent(int reportto, String eventName, String properties) {
        // MBI events are handled in this class and never reach the plugin lookup.
        if (reportto == WalleType.MBI) {
            MBI_TrackEvent(eventName, properties);
            return;
        }
        //查找对应事件类型的插件
        WallePlugin pluginEvent = WalleSDK.getInstance().findPluginByType_Event(reportto);
        if (pluginEvent != null) {
            LogUtils.d(TAG, "TrackEvent: Using plugin=" + pluginEvent.getClass().getSimpleName());
            pluginEvent.TrackEvent(reportto, eventName, properties);
        } else {
            // With no plugin for the type, the event is dropped after this log and nothing is
            // queued.
            LogUtils.e(TAG, "TrackEvent: No valid plugin found for type=" + reportto);
        }
    }
    //MBI上报BI的接口

    /**
     * MBI统计接口
     * 特殊事件：
     * launch_start:SDK初始化
     */
    public void MBI_TrackEvent(String eventName, String properties) {
        // The time is read on the caller's thread before the hand-off, so the event carries the
        // moment of the call rather than the moment the pool runs it.
        String eventTime = FFDevice.getCurrentTime();
        ThreadPoolManager.CACHED_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // TreeMap iterates its keys in sorted order, so the payload fields are handed
                    // to JSONObject alphabetically.
                    Map<String, Object> data = new TreeMap<>();
                    // Long.parseLong throws if the game id, channel id or app id is not numeric;
                    // the outer catch then drops the event without storing it.
                    data.put("projectId", Long.parseLong(WalleAppData.getInstance().getGameId()));
                    data.put("channelId", Long.parseLong(WalleAppData.getInstance().getChannelId()));
                    // appId is left out entirely when the user has none.
                    if (!TextUtils.isEmpty(WalleUserInfo.getInstance().getAppId())) {
                        data.put("appId", Long.parseLong(WalleUserInfo.getInstance().getAppId()));
                    }
                    data.put("deviceUuid", FFDevice.getDeviceInstallId(mContext));
                    data.put("os", FFDevice.getOsName());
                    data.put("event", eventName);
                    data.put("subEvent", eventName);
                    data.put("packageName", WalleAppData.getInstance().getPackageName());
                    data.put("dataVersion", "1.0");
                    data.put("eventTag", "core");
                    data.put("logSource", "sdk");
                    // 公共属性
                    JSONObject propertiesJson = WalleAppData.toJSON();
                    propertiesJson.put("eventTime", eventTime);
                    data.put("properties", propertiesJson);

                    // An unparsable properties string throws JSONException here, and the outer
                    // catch discards the whole event.
                    if (properties != null && !TextUtils.isEmpty(properties)) {
                        JSONObject detail = new JSONObject(properties);
                        data.put("detail", detail);
                    }
                    JSONObject json = new JSONObject(data);
                    // syncPostRequest returns the response text, so the post blocks this second
                    // pool thread rather than the caller or the thread that built the payload.
                    ThreadPoolManager.EXECUTOR.execute(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.d(TAG, "MBI_TrackEvent RequestData==" + json);
                            String result = OkHttpUtils.syncPostRequest(WalleConstants.reportTrackingUrl, json);
                            LogUtils.d(TAG, "MBI_TrackEvent result=" + result);
                            if (getResultState(result)) {
                                LogUtils.d(TAG, eventName + "事件日志上报成功");
                            } else {
                                // 数据写入SQL中
                                synchronized (mDbAdapter) {
                                    // The event is stored under the game id followed by the
                                    // channel id: "1001" and "7" give "10017". That is the same
                                    // token startTimer passes to sendData, so the next flush picks
                                    // up the row.
                                    int ret = mDbAdapter.addJSON(json, WalleAppData.getInstance().getGameId() + WalleAppData.getInstance().getChannelId());
                                    if (ret < 0) {
                                        LogUtils.e(TAG, "Save data to database failed.");
                                    }
                                }
                            }

                            // Both static OkHttpUtils fields are cleared after every post, on
                            // success and on failure alike.
                            OkHttpUtils.http_status = null;
                            OkHttpUtils.cost = null;

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Missing, empty or unparsable responses count as failure, as does a JSON object without
     * "code".
     */
    public static boolean getResultState(String result) {
        // Only a JSON object whose code is 0 succeeds: {"code":0} gives true, {"code":1} gives
        // false, and an array such as [] fails to parse and gives false.
        boolean ret = false;
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject obj = new JSONObject(result);
                int code = obj.optInt("code", -1);
                ret = (code == 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    // 启动定时器
    public void startTimer() {
        // The guard keeps at most one live scheduler; after stopTimer a new one is created instead
        // of reusing the shut-down one.
        if (scheduler == null || scheduler.isShutdown()) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
            // The first run comes after 1000 ms, then DEFAULT_FLUSH_INTERVAL ms after each run
            // returns. Because sendData only hands work to another pool, the delay counts from the
            // hand-off, not from the end of the upload. The token is rebuilt on every run.
            scheduler.scheduleWithFixedDelay(() -> sendData(WalleAppData.getInstance().getGameId() + WalleAppData.getInstance().getChannelId()), 1000, BIConstants.DEFAULT_FLUSH_INTERVAL, TimeUnit.MILLISECONDS);
        }
    }

    // 关闭定时器
    public void stopTimer() {
        if (scheduler != null && !scheduler.isShutdown()) {
            // After shutdown no further periodic runs start, and startTimer is needed to resume
            // flushing.
            scheduler.shutdown();
        }
    }

    // 过期时间为15天
    long getDataExpiration() {
        // 15 days in milliseconds: 24 × 3600 × 15 × 1000 = 1,296,000,000, which still fits in int
        // before it is widened to long.
        return 24 * 3600 * 15 * 1000;
    }

    // 执行任务
    private void sendData(String token) {
        // Without a network this tick is skipped, and the stored rows wait for the next one.
        if (!WalleUtils.isNetworkAvailable(mContext)) {
            return;
        }
        ThreadPoolManager.EXECUTOR.execute(() -> {
            int left;
            // Each pass takes up to DEFAULT_FLUSH_BULK_SIZE rows. The loop repeats only while a
            // successful post leaves rows behind, so a failed post ends the run and the same rows
            // are tried again on the next tick.
            do {
                String[] ret;
                // The lock is held for the read only, not across the network post, so
                // MBI_TrackEvent can still save failed events meanwhile.
                synchronized (mDbAdapter) {
                    ret = mDbAdapter.generateDataString(token, BIConstants.DEFAULT_FLUSH_BULK_SIZE);
                }
                // ret[0] is the row id later handed to cleanupEvents and ret[1] is the JSON text
                // to post; a null or shorter array means there is nothing to send.
                if (ret == null || ret.length < 3) {
                    return;
                }
                // Reset on each pass so that only a successful cleanup can keep the loop going.
                left = 0;
                String rowId = ret[0];
                String data = ret[1];
                // 第三项须为整数
                Integer.parseInt(ret[2]);
                boolean deleteEvents;
                if (TextUtils.isEmpty(data)) {
                    return;
                }
                String error = null;
                try {
                    JSONObject json = new JSONObject(data);
                    String result = OkHttpUtils.syncPostRequest(WalleConstants.reportTrackingUrl, json);
                    LogUtils.d(TAG, "sendData result=" + result);
                    deleteEvents = getResultState(result);
                    if (deleteEvents) {
                        LogUtils.d(TAG,"缓存日志上报成功");
                    }
                } catch (JSONException e) {
                    deleteEvents = false;
                    error = "Invalid JSON format: " + e.getMessage();
                } catch (Exception e) {
                    deleteEvents = false;
                    error = "Cannot post message to server";
                    e.printStackTrace();
                } finally {
                    if (!TextUtils.isEmpty(error)) {
                        Log.d(TAG, error);
                    }
                }
                // Rows are deleted only after the server answered with code 0; cleanupEvents
                // returns how many rows remain for this token, and a positive count triggers
                // another pass.
                if (deleteEvents) {
                    synchronized (mDbAdapter) {
                        left = mDbAdapter.cleanupEvents(rowId, token);
                    }
                    Log.i(TAG, String.format(Locale.ENGLISH, "Events flushed. [left = %d]", left));
                }
            } while (left > 0);
        });

    }



    /**
     * One client is shared by all click requests, so the calls reuse its connection pool and
     * dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Each params entry is appended as a URL-encoded query parameter. The GET is enqueued
     * asynchronously, so this returns at once and the outcome reaches only the given callback, on
     * an OkHttp thread.
     */
    public static void sendClickRequest(String url, Map<String, String> params, Callback callback) {
        HttpUrl.Builder httpBuilder = HttpUrl.parse(url).newBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            httpBuilder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        String requestUrl = httpBuilder.build().toString();
        LogUtils.i("requestUrl===" + requestUrl);
        Request request = new Request.Builder()
                .url(requestUrl)
                .get()
                .build();
        client.newCall(request).enqueue(callback);
    }

}
