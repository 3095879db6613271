/*
 * Decides whether the privacy-policy consent dialog must appear, shows it, and passes the user's
 * answer to every registered IAgreeListener and, for some entry points, to a per-call listener.
 * Consent and "dialog already shown" flags are read through AppUtil and SharePreferenceHelper and
 * cached in static volatile fields, but only once they read true. The entry points run
 * checkIfShowGDPRPolicyDialog first. They then either show the dialog, or act straight away as if
 * the user had agreed. Methods that need sContext call init lazily when it is still null. Helpers
 * also read the SIM country code and read or override the app locale.
 */
package com.dalmevia.kds.gdpr.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dalmevia.kds.core.sp.SharePreferenceHelper;
import com.dalmevia.kds.core.utils.AppUtil;
import com.dalmevia.kds.core.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取eu用户的同意状况, 显示EU相关弹窗
 * 1.覆写 IAgreeListener 的onGDPRAgreed方法以获取用户是否同意
 */
public class GDPRController {

    /**
     * Preference key for the flag that is set once the user has accepted the dialog outside
     * enforced countries, so it is not shown again.
     */
    private static final String NOT_EU_HAVE_SHOW_DIALOG="not_eu_have_show_dialog";
    /**
     * These values are passed as `from` to the dialog constructors; the showGDPRDialog and
     * UnityshowGDPRDialog paths here always pass FROM_SPLASH.
     */
    public static final int FROM_SETTING = 3;
    public static final int FROM_SPLASH = 1;
    public static final int FROM_MAIN_PAGE =2;

    /**
     * Set by showGDPRDialog(Activity, String); mReport only checks it for emptiness.
     */
    public static String mMsgReceiverName = "";

    public interface IAgreeListener {
        void onGDPRAgreed(boolean bAgreed);
    }

    public interface IReport {
        void doReport(String tableName, String data);
    }
    public static void setReport(IReport report){
        mUserReporter = report;
    }
    /**
     * Runs on the caller's thread, which is the UI thread when reached from a dialog button. A
     * listener must not call addAgreeListener from onGDPRAgreed, because changing the ArrayList
     * during the for-each throws ConcurrentModificationException.
     */
    public static void callbackAgreeListener(boolean bAgreed) {
        for (IAgreeListener listener : mListeners) {
            if (null != listener) {
                listener.onGDPRAgreed(bAgreed);
            }
        }
    }

    /**
     * Duplicates and nulls are accepted, so the same listener can be notified more than once.
     */
    public static void addAgreeListener(IAgreeListener listener) {
        mListeners.add(listener);
    }

    private static GDPRPolicyDialog mGDPRPolicyDialog = null;
    private static GDPRCancelDialog mGDPRCancelDialog = null;
    /**
     * Nothing in this class removes entries, so each added listener is notified on every later
     * answer.
     */
    private static List<IAgreeListener> mListeners = new ArrayList<>();
    private static volatile boolean bUserAgreedPolicyUpdates = false;
    private static volatile boolean bUserAgreedAdStayInformedUpdates = false;
    /**
     * Cached result of checkIfUploadData; once true it is never re-read from storage.
     */
    private static volatile boolean bGdprEnable = false;
    private static volatile boolean bNotEuHasShowDialog = false;
    /**
     * Caches only a true result, so a false answer is re-read from AppUtil on every call and a
     * later agreement is still seen.
     */
    private static volatile boolean bUserAgreed = false;
    private static volatile boolean bIsOldUser = false;

    public static IReport mUserReporter = null;
    /**
     * Default reporter: logs the event, then forwards it unchanged to mUserReporter when setReport
     * has supplied one.
     */
    public static IReport mReport = new IReport() {
        @Override
        public void doReport(final String eventId, final String extra) {
            LogUtil.d("gdpr", "tableName:" + eventId + "   data:" + extra);
            if(!TextUtils.isEmpty(GDPRController.mMsgReceiverName)){
                JSONObject params = new JSONObject();
                try {
                    params.put("tableName", eventId);
                    params.put("data", extra);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
            if (null != mUserReporter) {
                mUserReporter.doReport(eventId, extra);
            }
        }
    };

    /**
     * Holds the application context, not the Activity, so keeping it in a static field does not
     * pin an Activity.
     */
    public static Context sContext;

    private static GDPRController mInst = null;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * Writes only the preference, not the bNotEuHasShowDialog cache. Setting true is picked up by
     * the next getNotEuHasShowDialog, but setting false after the cache became true is not seen
     * until the process restarts.
     */
    public static void setNotEuHasShowDialog(Context context,boolean value){
        if(sContext==null){
            init(context);
        }
        SharePreferenceHelper.setBoolean(NOT_EU_HAVE_SHOW_DIALOG,value);
    }

    //判断是否已经显示过对话框
    public static boolean getNotEuHasShowDialog(Context context){
        if(bNotEuHasShowDialog)
            return true;
        if(sContext==null){
            init(context);
        }
        // A stored false is not cached, so each call reads the preference again until it turns
        // true.
        bNotEuHasShowDialog = SharePreferenceHelper.getBoolean(NOT_EU_HAVE_SHOW_DIALOG,false);
        return bNotEuHasShowDialog;
    }

    public static boolean checkIfGDPRAgreed(Context context) {
        if(bUserAgreed){
            return true;
        }
        if(null==sContext){
            init(context);
        }

        // Both stored flags must be true; for example, policy agreed but ad-stay-informed not
        // agreed gives false.
        bUserAgreed = AppUtil.GetIfGDPRAgreedPolicyUpdates() && AppUtil.GetIfGDPRAgreedAdStayInformed();
            return bUserAgreed;

    }

    /**
     * The context is unused. The next checkIfGDPRAgreed sees the new values because a false result
     * is never cached.
     */
    public static void setGDPRAgreed(Context context){
        AppUtil.SetIfGDPRAgreedPolicyUpdates(true);
        AppUtil.SetIfGDPRAgreedAdStayInformed(true);
    }


    // 返回false表示不需要弹框
    public static boolean checkIfShowGDPRPolicyDialog(Context context) {
        if(AppUtil.GetIfGDPRAgreedPolicyUpdates()){
            if(AppUtil.checkIsGDPREnforcedCountry()){
                LogUtil.d("gdpr","checkIfShowGDPRPolicyDialog  EU has gdpr consent");
                return false;
            }else if(AppUtil.checkIsCN()){
                if(!getNotEuHasShowDialog(context))
                    return true;
                LogUtil.d("gdpr","checkIfShowGDPRPolicyDialog  Not CN has gdpr consent");
                return false;
            }else {
                if(!getNotEuHasShowDialog(context))
                    return true;
                LogUtil.d("gdpr","checkIfShowGDPRPolicyDialog  Not EU has gdpr consent");
                return false;
            }
        }else {
            LogUtil.d("gdpr","checkIfShowGDPRPolicyDialog  CN has gdpr consent");
            return true;
        }
    }

    /**
     * Returns the same value as checkIfGDPRAgreed and, like it, sticks at true for the rest of the
     * process once true.
     */
    public static boolean checkIfUploadData(Context context) {
        if(bGdprEnable){
            return bGdprEnable;
        }else {
            bGdprEnable = checkIfGDPRAgreed(context);
            return bGdprEnable;
        }
    }

    /**
     * This is an instance method, but it clears the static dialogs, dismissing the one that shows.
     */
    public void releaseGDPRDialogs() {
        if (null != mGDPRPolicyDialog && mGDPRPolicyDialog.isShowing()) {
            mGDPRPolicyDialog.dismiss();
        }
        mGDPRPolicyDialog = null;
        if (null != mGDPRCancelDialog && mGDPRCancelDialog.isShowing()) {
            mGDPRCancelDialog.dismiss();
        }
        mGDPRCancelDialog = null;
    }

    /**
     * Dismisses any policy dialog still showing before replacing the static reference, so at most
     * one tracked policy dialog is on screen. It must run on the UI thread. The user cannot close
     * it by touching outside.
     */
    public static void showGDPRPolicyAndAdStayInformedDialog(Activity activity, IGDPRDialogListener dialogListener, int from) {
        if (null != mGDPRPolicyDialog && mGDPRPolicyDialog.isShowing()) {
            mGDPRPolicyDialog.dismiss();
        }
        mGDPRPolicyDialog = new GDPRPolicyDialog(activity, from);
        mGDPRPolicyDialog.setDialogListener(dialogListener);
        mGDPRPolicyDialog.setCanceledOnTouchOutside(false);
        mGDPRPolicyDialog.show();
    }

    /**
     * Builds the same GDPRPolicyDialog as showGDPRPolicyAndAdStayInformedDialog and shares its
     * static reference, so calling either one dismisses a dialog opened by the other.
     */
    public static void showGDPRAdStayInformedDialog(Activity activity, IGDPRDialogListener dialogListener, int from) {
        if (null != mGDPRPolicyDialog && mGDPRPolicyDialog.isShowing()) {
            mGDPRPolicyDialog.dismiss();
        }
        mGDPRPolicyDialog = new GDPRPolicyDialog(activity, from);
        mGDPRPolicyDialog.setDialogListener(dialogListener);
        mGDPRPolicyDialog.setCanceledOnTouchOutside(false);
        mGDPRPolicyDialog.show();
    }

    /**
     * Tracked separately from the policy dialog, so a cancel dialog can be on screen at the same
     * time as a policy dialog.
     */
    public static void showGDPRCancelDialog(Activity activity, IGDPRDialogListener dialogListener, int from) {
        if (null != mGDPRCancelDialog && mGDPRCancelDialog.isShowing()) {
            mGDPRCancelDialog.dismiss();
        }
        mGDPRCancelDialog = new GDPRCancelDialog(activity, from);
        mGDPRCancelDialog.setDialogListener(dialogListener);
        mGDPRCancelDialog.setCanceledOnTouchOutside(false);
        mGDPRCancelDialog.show();
    }

    /**
     * The check runs on the calling thread, and only the dialog creation is posted to the UI
     * thread. The registered listeners are told before the per-call listener.
     */
    public static void UnityshowGDPRDialog(final Activity activity, final IGDPRDialogListener listener){
        if (null == activity) {
            return;
        }

        if (null == sContext) {
            init(activity);
        }

        if (checkIfShowGDPRPolicyDialog(activity)) {

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showGDPRPolicyAndAdStayInformedDialog(activity, new IGDPRDialogListener() {
                        @Override
                        public void onPositiveClick() {
                            TextUtils.isEmpty(mMsgReceiverName);
                            callbackAgreeListener(true);
                            setDoReport(true);
                            // Only acceptance stores the flag; after a refusal,
                            // checkIfShowGDPRPolicyDialog keeps returning true and the dialog
                            // comes back on the next call.
                            setNotEuHasShowDialog(sContext,true);
                            if (null != listener) {
                                listener.onPositiveClick();
                            }
                        }

                        @Override
                        public void onNegativeClick() {
                            TextUtils.isEmpty(mMsgReceiverName);
                            callbackAgreeListener(false);
                            setDoReport(false);
                            if (null != listener) {
                                listener.onNegativeClick();
                            }
                        }
                    }, FROM_SPLASH);
                }
            });
        } else {
            // No dialog is needed, so this branch reports agreement at once, on the calling
            // thread, and stores nothing.
            TextUtils.isEmpty(mMsgReceiverName);
            callbackAgreeListener(true);
            setDoReport(true);
            if (null != listener) {
                listener.onPositiveClick();
            }
        }
    }

    /**
     * Same flow as UnityshowGDPRDialog, but the answer reaches only the listeners added with
     * addAgreeListener. The receiver name is stored first so that reporting sees it.
     */
    public static void showGDPRDialog(final Activity activity, final String msgReceiverName) {
        if (null == activity) {
            return;
        }

        if (null == sContext) {
            init(activity);
        }
        mMsgReceiverName = msgReceiverName;
        if (checkIfShowGDPRPolicyDialog(activity)) {

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showGDPRPolicyAndAdStayInformedDialog(activity, new IGDPRDialogListener() {
                        @Override
                        public void onPositiveClick() {
                            TextUtils.isEmpty(mMsgReceiverName);
                            callbackAgreeListener(true);
                            setDoReport(true);
                            setNotEuHasShowDialog(sContext,true);
                        }

                        @Override
                        public void onNegativeClick() {
                            TextUtils.isEmpty(mMsgReceiverName);
                            callbackAgreeListener(false);
                            setDoReport(false);
                        }
                    }, FROM_SPLASH);
                }
            });
        } else {
            TextUtils.isEmpty(mMsgReceiverName);
            callbackAgreeListener(true);
            setDoReport(true);
        }
    }

    public static void showGDPRDialog(final Activity activity, final IAgreeListener listener) {
        if (null == activity) {
            return;
        }

        if (null == sContext) {
            init(activity);
        }
        // The listener answers this call alone, in both the dialog and the no-dialog branches; it
        // is not kept in the static list, so the next call's answer does not reach it.
        if (checkIfShowGDPRPolicyDialog(activity)) {
            // Unlike the other entry points, this shows the dialog directly without runOnUiThread,
            // so the caller must already be on the UI thread.
            showGDPRPolicyAndAdStayInformedDialog(activity, new IGDPRDialogListener() {
                @Override
                public void onPositiveClick() {
                    callbackAgreeListener(true);
                    setDoReport(true);
                    setNotEuHasShowDialog(sContext,true);
                    if (null != listener) {
                        listener.onGDPRAgreed(true);
                    }
                }

                @Override
                public void onNegativeClick() {
                    callbackAgreeListener(false);
                    setDoReport(false);
                    if (null != listener) {
                        listener.onGDPRAgreed(false);
                    }
                }
            }, FROM_SPLASH);
        } else {
            callbackAgreeListener(true);
            setDoReport(true);
            if (null != listener) {
                listener.onGDPRAgreed(true);
            }
        }
    }

    /**
     * Takes the first three characters of the SIM operator code; for example "310260" gives "310".
     * It returns null for a null context or a code shorter than three characters.
     */
    public static  String getMCC(Context context) {
        if ( null == context) {
            return null;
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperator = telephonyManager.getSimOperator();

        if (null == networkOperator || networkOperator.length() < 3) {
            return null;
        }
        return networkOperator.substring(0, 3);
    }

    /**
     * Returns -1 when there is no code or it is not numeric; otherwise "310" parses to 310.
     */
    public static int getMCCInt(Context context) {
        String mcc = getMCC(context);
        if (TextUtils.isEmpty(mcc)) {
            return -1;
        }

        try {
            return Integer.parseInt(mcc);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Returns null if the context, its resources, configuration or locale is null; otherwise it
     * returns the language code, such as "en".
     */
    public static String getLanguage(Context context){
        if(context != null && context.getResources()!=null && context.getResources().getConfiguration()!=null){
            Locale locale = context.getResources().getConfiguration().locale;
            if(locale != null){
                return locale.getLanguage();
            }
        }
        return null;
    }

    public static String getCountry(Context context){
        if(context != null && context.getResources()!=null && context.getResources().getConfiguration()!=null){
            Locale locale = context.getResources().getConfiguration().locale;
            if(locale != null){
                return locale.getCountry();
            }
        }
        return null;
    }

    /**
     * Only stored and returned here; setDebug and isDebug share this one static flag.
     */
    private static boolean DEBUG = false;

    public static void setDebug(boolean bDebug){
        DEBUG = bDebug;
    }

    public static boolean isDebug(){
        return DEBUG;
    }

    /**
     * Changes the locale of the application context's resources, not those of the context passed
     * in, which is only used for the lazy init.
     */
    public static void setLanguage(Context context,String language,String country){
        LogUtil.d("gdpr","setLanguage   language:" + language + "    country:" + country);
        if (null == sContext) {
            init(context);
        }
        Resources resources = sContext.getResources();//获得res资源对象
        if(resources==null){
            return;
        }
        Configuration config = resources.getConfiguration();//获得设置对象
        if(config==null){
            return;
        }
        // For example, language "en" and country "GB" give the locale en_GB. That locale then
        // applies to resources loaded through sContext after updateConfiguration.
        config.locale = new Locale(language, country);
        resources.updateConfiguration(config, resources.getDisplayMetrics());//更新
    }

    public static void setDoReport(boolean report){
    }
}
