/*
 * Holds the JSON field names and event names used by event reporting, plus a public list of core
 * event names filled once in a static initializer.
 */
package com.dalmevia.kds.mbi;

import java.util.ArrayList;
import java.util.List;

public class WalleDataKeys {
    public static final String DATA_ID = "eid";

    // 通用属性
    public static final String MBI_PREFERENCE_KEY = "com.drataro.sdk";
    /**
     * MBI_TrackEvent writes the event name under this key.
     */
    public static final String KEY_EVENT_NAME = "event";
    public static final String KEY_SUB_EVENT = "sub_event";
    public static final String KEY_TIME = "event_ts";
    public static final String KEY_SESSION_ID = "session_id";
    public static final String KEY_LOOP_ID = "loop_id";
    // 事件属性
    public static final String KEY_PROPERTIES = "attrs";

    //日志上报
    //属性名称
    public static final String KEY_LAUNCH_ID = "launch_id";
    /**
     * Serves both as the event name for the first launch and as the preference key that marks it
     * as sent in initMBI.
     */
    public static final String KEY_LAUNCH_START = "launch_start";
    public static final String KEY_LAUNCH_END = "launch_end";
    public static final String KEY_SESSION_START = "session_start";
    public static final String KEY_SESSION_END = "session_end";
    public static final String APP_END_EVENT_NAME = "ta_app_end";

    //日志上报内的data数据
    public static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";

    //core事件列表
    public static List<String> coreEvents;

    static {
        // The list is mutable and public. It starts with eight names, four of which match the
        // launch and session constants above as literals.
        coreEvents = new ArrayList<>();
        coreEvents.add("launch_start");
        coreEvents.add("launch_end");
        coreEvents.add("session_start");
        coreEvents.add("session_end");
        coreEvents.add("focus_in");
        coreEvents.add("focus_out");
        coreEvents.add("payment");
        coreEvents.add("new_user");
    }
}
