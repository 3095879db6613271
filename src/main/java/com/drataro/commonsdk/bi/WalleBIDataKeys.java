/*
 * Shared static keys and values for the BI data: final field names and event names, non-final
 * strings for sub-events and passport actions and states, a list of core event names built once
 * when the class initializes, and settings kept under a Chinese comment. The only method,
 * resolveSource, turns an integer login-type code into a source label.
 */
package com.drataro.commonsdk.bi;

import java.util.ArrayList;
import java.util.List;

public class WalleBIDataKeys {

    /**
     * Public and non-final, so other code can replace or modify this list; the static block adds
     * eight names in order and does not check for duplicates.
     */
    public static List<String> coreEvents = new ArrayList<>();
    public static final String APP_END_EVENT_NAME = "ta_app_end";
    public static final String KEY_LAUNCH_START = "launch_start";
    public static final String KEY_LAUNCH_END = "launch_end";
    public static final String KEY_SESSION_START = "session_start";
    public static final String KEY_SESSION_END = "session_end";
    public static final String KEY_CREATE_ROLE = "create_role";
    public static final String KEY_SESSION_ID = "session_id";
    public static final String KEY_LAUNCH_ID = "launch_id";
    public static final String KEY_LOOP_ID = "loop_id";
    public static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";
    public static final String KEY_EVENT_NAME = "event";
    public static final String DATA_ID = "eid";
    public static final String KEY_PROPERTIES = "attrs";
    public static final String KEY_TIME = "event_ts";
    public static final String MBI_PREFERENCE_KEY = "com.drataro.sdk";
    public static final String KEY_SUB_EVENT = "sub_event";
    /**
     * Unlike the keys above, these BI_ fields are not final and can be reassigned at run time; the
     * state values authclient and serververify equal the action values of the same names.
     */
    public static String BI_SUB_EVENT_login = "login";
    public static String BI_SUB_EVENT_auth_unbind = "auth_unbind";
    public static String BI_SUB_EVENT_auth_bind = "auth_bind";
    public static String BI_PASSPORT_action_user = "user";
    public static String BI_PASSPORT_action_network = "network";
    public static String BI_PASSPORT_action_session = "session";
    public static String BI_PASSPORT_action_guest = "guest";
    public static String BI_PASSPORT_action_authclient = "authclient";
    public static String BI_PASSPORT_action_serververify = "serververify";
    public static String BI_PASSPORT_state_authclient = "authclient";
    public static String BI_PASSPORT_state_serververify = "serververify";
    public static String BI_PASSPORT_state_start = "start";
    public static String BI_PASSPORT_state_finish = "finish";

    // core events tracked by the BI pipeline
    static {
        // Four entries reuse the KEY_ constants and the other four are literal strings.
        coreEvents.add(KEY_LAUNCH_START);
        coreEvents.add(KEY_LAUNCH_END);
        coreEvents.add(KEY_SESSION_START);
        coreEvents.add(KEY_SESSION_END);
        coreEvents.add("focus_in");
        coreEvents.add("focus_out");
        coreEvents.add("payment");
        coreEvents.add("new_user");
    }

    //CPS - bi集成配置参数
    public static String BI_CPS_SOURCE;
    public static String BI_CPS_LOGIN_TYPE = "0";
    public static boolean BI_CPS_IS_BIND = false;

    /**
     * Each case returns at once, so there is no fall-through; for example, 101 returns
     * "googleplay", while unlisted codes such as 103, 107 or 108 fall to the default.
     */
    public static String resolveSource(int loginType) {

        switch (loginType) {
            case 100://guest
                return "guest";
            case 101://google
                return "googleplay";
            case 102://facebook
                return "facebook";
            case 999://session
                return "session";
            case 104://wechat
                return "wechat";
            case 105://qq
                return "qqLogin";
            case 106:
                return "aliyun";
            case 109://phone
                return "phoneLogin";
        }
        // Reached for any code not matched by the switch, including negatives and zero.
        return "unknow";
    }
}
