/*
 * Sends analytics events to the tracking endpoint and stores failed ones in a local database for
 * later retry. initMBI must run first: it sets the context and database adapter that every other
 * path uses, deletes stored events past the 15-day window, sends a one-time launch_start event,
 * and starts a scheduler. MBI_TrackEvent builds the payload on one pool and posts it on another,
 * saving it under the game ID when the post fails. The scheduler calls sendData, which drains
 * stored events for the current game ID one by one. Every database access locks on the adapter, so
 * the save path and the flush path do not interleave.
 */
package com.dalmevia.kds.mbi;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dalmevia.kds.core.config.CPSChannelConfig;
import com.dalmevia.kds.core.data.FFAppData;
import com.dalmevia.kds.core.sp.SharePreferenceHelper;
import com.dalmevia.kds.core.utils.FFNetUtils;
import com.dalmevia.kds.core.utils.LogUtil;
import com.dalmevia.kds.core.utils.OkHttpUtils;
import com.dalmevia.kds.global.util.ThreadPoolManager;
import com.drataro.commonsdk.bi.DatabaseAdapter;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件日志上报管理。单例模式
 * <p/>
 * 上报失败的事件存入数据库，由定时轮询重新上报。
 */
public class WalleBIManager {
    /**
     * Created lazily by getInstance; later calls reuse the same object.
     */
    public static WalleBIManager mSingle;

    /**
     * Null until initMBI runs; both the failure path and sendData synchronize on it.
     */
    private DatabaseAdapter mDbAdapter;

    public String TAG = getClass().getSimpleName();


    /**
     * Null until startTimer; replaced by a fresh executor if the old one was shut down.
     */
    private ScheduledExecutorService scheduler;

    public static WalleBIManager getInstance() {
        if (mSingle == null) {
            mSingle = new WalleBIManager();
        }
        return mSingle;
    }

    private Context mContext;
    private Activity mActivity;

    public void initMBI(Context context) {
        this.mContext = context;

        mDbAdapter = getDbAdapter(context);
        // The cutoff is now minus 1,296,000,000 ms (15 days); for example, now = 2,000,000,000,000
        // gives 1,998,704,000,000 as the timestamp handed to the adapter's cleanup.
        long expireTimestamp = System.currentTimeMillis() - getDataExpiration();
        mDbAdapter.cleanupEvents(expireTimestamp);

        Log.d(TAG, "SharePreferenceHelper: KEY_LAUNCH_START=" +
                SharePreferenceHelper.getString(WalleDataKeys.KEY_LAUNCH_START, ""));
        // The preference flag is written right after the event is queued, not after delivery, so
        // launch_start is sent only once per stored preferences; a failed post goes to the
        // database instead.
        if (TextUtils.isEmpty(SharePreferenceHelper.getString(WalleDataKeys.KEY_LAUNCH_START, ""))) {
            WalleBIManager.getInstance().MBI_TrackEvent(WalleDataKeys.KEY_LAUNCH_START, null);
            SharePreferenceHelper.setString(WalleDataKeys.KEY_LAUNCH_START, "true");
        }
        // Calling initMBI again does not add a second schedule while the current scheduler is
        // still running.
        startTimer();
    }


    /*********************************************
     *                DB操作相关
     ********************************************/

    private DatabaseAdapter getDbAdapter(Context context) {
        return DatabaseAdapter.getInstance(context);
    }

    /**
     * Returns immediately; all work happens on the pools. It relies on mContext and mDbAdapter,
     * which initMBI sets.
     */
    public void MBI_TrackEvent(String eventName, String data) {
        ThreadPoolManager.CACHED_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, Object> eventData = new TreeMap<>();
                    eventData.put(WalleDataKeys.KEY_EVENT_NAME, eventName);
                    // subEvent repeats the event name.
                    eventData.put("subEvent", eventName);
                    eventData.put("packageName", mContext.getPackageName());
                    eventData.put("dataVersion", "1.0");
                    eventData.put("eventTag", "core");
                    eventData.put("logSource", "sdk");
                    //游戏ID
                    String gameId = CPSChannelConfig.getInstance().getGameId();
                    eventData.put("appId", gameId);
                    JSONObject jsonObject = FFAppData.toJSON();
                    eventData.put("properties", jsonObject);
                    // Non-empty data must be JSON object text; otherwise the JSONException is
                    // caught below and the event is neither posted nor stored.
                    if (data != null && !TextUtils.isEmpty(data)) {
                        JSONObject jsonObjectData = new JSONObject(data);
                        eventData.put("detail", jsonObjectData);
                    }
                    final JSONObject json = new JSONObject(eventData);
                    ThreadPoolManager.EXECUTOR.execute(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.d(TAG, "MBI_TrackEvent RequestData==" + json);
                            String result = OkHttpUtils.syncPostRequest(BIConstants.reportTrackingUrl, json);
                            LogUtil.d(TAG, "MBI_TrackEvent result=" + result);
                            // Only a body with code 0 counts as delivered; anything getResultState
                            // rejects is saved for the flush loop.
                            if (getResultState(result)) {
                                LogUtil.d(TAG, eventName + "事件日志上报成功");
                            } else {
                                // Rows are saved under the game ID, which is the same key sendData
                                // reads with.
                                synchronized (mDbAdapter) {
                                    long rowId = mDbAdapter.addJSON(json,
                                            CPSChannelConfig.getInstance().getGameId());
                                    // A failed insert is only logged, so that event is lost.
                                    if (rowId < 0) {
                                        LogUtil.e(TAG, "Save data to database failed.");
                                    }
                                }
                            }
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
     * Success means the body is a JSON object with code 0. An empty body, a body that is not JSON,
     * or a missing code gives false.
     */
    public static boolean getResultState(String result) {
        boolean success = false;
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // With a default of -1, a missing or non-numeric code fails; org.json's optInt
                // coerces a numeric string such as "0" and lets it pass.
                int code = jsonObject.optInt("code", -1);
                if (code == 0) {
                    success = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return success;
    }


    /**
     * 开启轮询
     */
    public void startTimer() {
        // With a fixed delay, each run starts 60 s after sendData returns. Because sendData only
        // hands work to a pool, the wait does not include the drain itself. The game ID is read
        // again on every tick.
        if (scheduler == null || scheduler.isShutdown()) {
            // 1、需要初始化scheduler
            scheduler = Executors.newSingleThreadScheduledExecutor();
            // 2、调用 scheduleWithFixedDelay 方法创建定时轮询操作
            scheduler.scheduleWithFixedDelay(
                    // 要执行的线程对象
                    () -> sendData(CPSChannelConfig.getInstance().getGameId()),
                    10 * 1000,
                    BIConstants.DEFAULT_FLUSH_INTERVAL,
                    TimeUnit.MILLISECONDS
            );
        }
    }

    /**
     * 停止轮询
     */
    public void stopTimer() {
        // shutdown stops future ticks; a drain already handed to the pool keeps running.
        if (scheduler != null && !scheduler.isShutdown()) {
            scheduler.shutdown();
        }
    }


    private void sendData(String gameId) {
        // Without a network the tick is skipped, and stored events wait for the next one.
        if (!FFNetUtils.isNetworkAvailable(mContext)) {
            return;
        }
        ThreadPoolManager.EXECUTOR.execute(() -> {

            int residue;
            do {
                // 在做任务的时候，不允许修改列表
                String[] packet;
                synchronized (mDbAdapter) {
                    packet = mDbAdapter.generateDataString(gameId, BIConstants.DEFAULT_FLUSH_BULK_SIZE);
                }
                // A missing or short packet ends the drain for this tick.
                if (packet == null || packet.length < 3) {
                    return;    // should never happen
                }

                String postInfo = null;
                boolean postResult = false;
                // residue is reset each pass, so any failed post ends the loop and leaves the row
                // stored for the next tick.
                residue = 0;
                // Index 0 is the last row ID, used later to delete what was sent; index 1 is the
                // JSON body to post.
                String lastId = packet[0];
                String rawMessage = packet[1];

                // The third field must parse as an int, but its value is not used.
                Integer.parseInt(packet[2]);

                if (TextUtils.isEmpty(rawMessage)) {
                    return;    // Should never happen
                }

                try {
                    JSONObject json = new JSONObject(rawMessage);
                    String result = OkHttpUtils.syncPostRequest(BIConstants.reportTrackingUrl, json);
                    LogUtil.d(TAG, "sendData result=" + result);
                    if (getResultState(result)) {
                        LogUtil.d(TAG, "缓存日志上报成功");
                        postResult = true;
                    }
                } catch (JSONException e) {
                    // A stored row that is not a JSON object is logged and kept, so it is tried
                    // again on every tick.
                    postInfo = "Invalid JSON format: " + e.getMessage();
                } catch (Exception e) {
                    postInfo = "Cannot post message to server";
                    e.printStackTrace();
                } finally {
                    if (!TextUtils.isEmpty(postInfo)) {
                        Log.d(TAG, postInfo);
                    }
                }

                if (postResult) {
                    // 发送成功后及时删除已发送数据
                    synchronized (mDbAdapter) {
                        // Deletes the sent rows and returns how many remain. With three stored and
                        // a batch size of one, the returns are 2, 1, 0, and the loop then stops.
                        residue = mDbAdapter.cleanupEvents(lastId, gameId);
                    }
                    Log.i(TAG, String.format(Locale.ENGLISH, "Events flushed. [left = %d]", residue));

                }
            }
            while (residue > 0);
        });
    }

    /**
     * Get the expiration time before the data should be cleared.
     *
     * @return The expiration time (in milliseconds)
     */
    long getDataExpiration() {
        // 15 × 24 × 60 × 60 × 1000 = 1,296,000,000 ms. The L suffix makes the final multiplication
        // long. This value is computed here and not read from DEFAULT_RETENTION_DAYS.
        return 15 * 24 * 60 * 60 * 1000L;
    }
}
