/*
 * Acts as the single entry point the game calls for setup, accounts, purchases, push, customer
 * service, network probes and permissions, with most calls logging and then forwarding to a bridge
 * or manager singleton. Initialize must run first. It loads the channel configuration from the
 * named asset, builds the shared config, sets up accounts, analytics, the activity holder, the
 * store-specific payment bridge and the push, help and ping plugins, then reports success to the
 * listener. Later calls read the current activity from ActivityUtil and pick the Xsolla, RuStore,
 * Flexion or Google Play bridge by the app's package name, with Google Play as the fallback. The
 * listener given to Initialize is kept and receives push clicks, unread-message counts and the
 * init result.
 */
package com.dalmevia.kds.platform;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dalmevia.kds.core.BasePlatform;
import com.dalmevia.kds.core.BiReportUtil;
import com.dalmevia.kds.core.CpsSDKListener;
import com.dalmevia.kds.core.FFPlayer;
import com.dalmevia.kds.core.TDFCMHandler;
import com.dalmevia.kds.core.account.FFUserInfo;
import com.dalmevia.kds.core.base.ICallback;
import com.dalmevia.kds.core.bridges.CustomerServicePluginBridge;
import com.dalmevia.kds.core.bridges.FirebasePluginBridge;
import com.dalmevia.kds.core.bridges.FlexionPluginBridge;
import com.dalmevia.kds.core.bridges.GpstorePluginBridge;
import com.dalmevia.kds.core.bridges.NetworkPingPluginBridge;
import com.dalmevia.kds.core.bridges.RustorePluginBridge;
import com.dalmevia.kds.core.bridges.TermsAndPolicyPluginBridge;
import com.dalmevia.kds.core.bridges.VKPluginBridge;
import com.dalmevia.kds.core.bridges.XsollaPluginBridge;
import com.dalmevia.kds.core.config.CPSChannelConfig;
import com.dalmevia.kds.core.data.FFAppData;
import com.dalmevia.kds.core.listener.OnNoticeListener;
import com.dalmevia.kds.core.listener.PingResultListener;
import com.dalmevia.kds.core.payment.FFProduct;
import com.dalmevia.kds.core.payment.GlobalPayListener;
import com.dalmevia.kds.core.sp.SharePreferenceHelper;
import com.dalmevia.kds.core.utils.ActivityUtil;
import com.dalmevia.kds.core.utils.AppUtil;
import com.dalmevia.kds.core.utils.FFDevice;
import com.dalmevia.kds.core.utils.FFUtils;
import com.dalmevia.kds.core.utils.LogUtil;
import com.dalmevia.kds.global.AccountConfig;
import com.dalmevia.kds.global.CpsConfig;
import com.dalmevia.kds.global.CpsConfigHolder;
import com.dalmevia.kds.global.account.CpsAccount;
import com.dalmevia.kds.mbi.WalleBIManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.drataro.commonsdk.protocols.callbacks.StatusCallback;
import com.drataro.commonsdk.protocols.callbacks.StatusResultCallback;
import com.drataro.commonsdk.protocols.listeners.UnreadMessageCountListener;
import com.drataro.commonsdk.protocols.models.UserAccountInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CpsSdk extends BasePlatform {
    private static final String TAG = "CpsSdk";
    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile CpsSdk instance;

    public static CpsSdk getInstance() {
        // The unsynchronized check avoids taking the lock once the instance exists; the second
        // check inside the lock stops two threads that both saw null from creating two instances.
        if (null == instance) {
            synchronized (CpsSdk.class) {
                if (null == instance) {
                    instance = new CpsSdk();
                }
            }
        }
        return instance;
    }

    /**
     * Null until Initialize runs; the init result, push-click and unread-count callbacks in this
     * class all dereference it.
     */
    private volatile CpsSDKListener mSDKListener;
    /**
     * Replaced by a new object on every Initialize call; getConfig creates a default one only when
     * asked before that.
     */
    private volatile CpsConfig mConfig;

    public CpsConfig getConfig() {
        // Before Initialize this returns a CpsConfig not filled from the channel configuration,
        // and it is not the one registered with CpsConfigHolder.
        if (mConfig == null) {
            mConfig = new CpsConfig();
        }
        return mConfig;
    }

    /**
     * Initialize the SDK: channel configuration, account, payment, push, customer service and network modules,
     * then report the result to the listener.
     **/
    public void Initialize(Activity mActivity, String assetFileName, CpsSDKListener listener) {
        LogUtil.d(TAG, "Initialize(...) called");
        mSDKListener = listener;

        // Preferences are set up first because values read later in this class, such as the store
        // country code and the permission flag, come from them.
        SharePreferenceHelper.init(mActivity);
        // Clears the ready state on the push handler; login sets it to true again.
        TDFCMHandler.getInstance().setReadyStateInTheBackgroundThread(false);
        // Initialize the channel configuration, including core fields such as environment, log, and game ID
        CPSChannelConfig.getInstance().init(mActivity, assetFileName);
        // The listener is handed to the BI reporter before any later module starts.
        BiReportUtil.getInstance().initBiReportDataListener(listener);
        // A new config is built on every call and published through CpsConfigHolder, so other
        // modules see the debug, game ID and offline values loaded from the asset just above.
        mConfig = new CpsConfig();
        mConfig.setDebug(CPSChannelConfig.getInstance().isDebug());
        mConfig.setGameId(CPSChannelConfig.getInstance().getGameId());
        mConfig.setOfflineEnable(CPSChannelConfig.getInstance().isOfflineEnable());
        CpsConfigHolder.set(mConfig);
        // Initialize the AccountConfig class and invoke CpsAccount.init()
        AccountConfig config = new AccountConfig();
        config.setGameId(CPSChannelConfig.getInstance().getGameId());
        config.setOfflineEnable(CPSChannelConfig.getInstance().isOfflineEnable());
        config.setDebug(CPSChannelConfig.getInstance().isDebug());
        // mSDKListener is already set at this point, so the account module can report to the game.
        CpsAccount.getInstance().init(config, mSDKListener);
        // Initialize FFAppData with game ID, SDK version and channel
        FFAppData.initData(CPSChannelConfig.getInstance().getGameId(), CpsAccount.getInstance().getSdkVersion(), CPSChannelConfig.getInstance().getChannel());
        FFAppData.onApplicationCreate(mActivity.getApplication());
        // May complete asynchronously when no ad ID is cached yet; see initMBI.
        initMBI(mActivity);
        // Initialize the ActivityUtil class
        ActivityUtil.getInstance().Initialize(mActivity, CPSChannelConfig.getInstance().isDebug());
        // Initialize the payment plugin matching the store build
        if (mActivity.getPackageName().equals("com.ddup.zombiewaves.zw.ru")) {
            XsollaPluginBridge.getInstance().initPay(ActivityUtil.getInstance().getAct(), mSDKListener);
        } else if (ActivityUtil.getInstance().getAct().getPackageName().equals("com.ddup.zombiewaves.zw.rustore")) {
            RustorePluginBridge.getInstance().initPay(ActivityUtil.getInstance().getAct(), mSDKListener);
        } else if (ActivityUtil.getInstance().getAct().getPackageName().equals("com.ddup.zombiewaves.zw.flexion")) {
            FlexionPluginBridge.getInstance().initPay(ActivityUtil.getInstance().getAct(), mSDKListener);
        } else {
            GpstorePluginBridge.getInstance().initPay(ActivityUtil.getInstance().getAct(), mSDKListener);
        }
        //初始化firebase
        initFireBase();
        initAIHelp(mActivity);
        initTencentCLS(mActivity);
        // The VK bridge reads the same asset file name as the channel configuration.
        VKPluginBridge.getInstance().initialize(mActivity, assetFileName);
        // Global callback for initialization complete

        finishAndCallbackInitialization();
    }

    /**
     * Shows a sandbox warning toast when needed, then always reports code 0 to the listener. Any
     * error while deciding on or posting the toast is swallowed, so it cannot stop the success
     * callback, which runs before Initialize returns.
     */
    private void finishAndCallbackInitialization() {
        LogUtil.d(TAG, "finishAndCallbackInitialization() called");
        try {
            // The "sandbox.toast.disabled" metadata flag suppresses the sandbox environment toast
            boolean sandbox = Boolean.parseBoolean(String.valueOf(FFUtils.getMateData(ActivityUtil.getInstance().getAct(), "sandbox.toast.disabled")));
            // Any env value other than 0 shows the toast unless it is disabled by metadata.
            if ((CPSChannelConfig.getInstance().getEnv() != 0) && !sandbox) {
                // Toasts must be shown from the UI thread, so the call is posted to the current
                // activity.
                ActivityUtil.getInstance().getAct().runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(ActivityUtil.getInstance().getAct(), String.format(Locale.ENGLISH, "The app run %s environment !", "sandbox"), Toast.LENGTH_LONG).show();
                    }
                });
            }
        } catch (Throwable s) {
        }

        LogUtil.d(TAG, "callback initialization succeeded");
        // Initialization finished, callback to the game
        mSDKListener.onSDKInitFinish(0, "SDK Initialization Succeeded");
    }

    /**
     * Display the Gdpr consent popup.
     *
     * @param iCallback 回调
     */
    public void showGdpr(ICallback<Boolean> iCallback) {
        LogUtil.d(TAG, "showGdpr(...) called");
        // Uses the activity held by ActivityUtil, so Initialize must already have run.
        TermsAndPolicyPluginBridge.getInstance()
                .showGdpr(ActivityUtil.getInstance().getAct(), iCallback);
    }

    public void login(int type) {
        LogUtil.d(TAG, "login(...) called with type:" + type);
        // Restores the push handler's ready state that Initialize cleared, before starting the
        // login flow for the given type.
        TDFCMHandler.getInstance().setReadyStateInTheBackgroundThread(true);
        CpsAccount.getInstance().login(type);
    }


    public void switchAccount(int type, boolean isreLoadGame) {
        LogUtil.d(TAG, "switchAccount(...) called with type:" + type + " , silent:" + isreLoadGame);
        CpsAccount.getInstance().switchAccount(type, isreLoadGame);
    }


    public void authBind(int type) {
        LogUtil.d(TAG, "authBind(...) called with type:" + type);
        CpsAccount.getInstance().authBind(type);
    }

    public void authUnBind(int type) {
        LogUtil.d(TAG, "authUnBind(...) called with type:" + type);
        CpsAccount.getInstance().authUnBind(type);
    }

    public String getSDKVersion() {
        LogUtil.d(TAG, "getSDKVersion() called");
        return CpsAccount.getInstance().getSdkVersion();
    }

    /**
     * Check whether a third-party account of the given type has already been bound.
     */
    public boolean isBound(int type) {
        LogUtil.d(TAG, "isBound(...) called with socialType:" + type);
        return CpsAccount.getInstance().isBound(type);
    }

    @Override
    public void enterGame(FFPlayer player) {
        LogUtil.d(TAG, "enterGame(...) called");
        super.enterGame(player);
        FFAppData.setPlayer(player);
        // With no Initialize call, mConfig is null and no callback ID is set. A null player or an
        // empty server ID stores "1"; for example, a server ID of "25" is stored as "25".
        if (mConfig != null) {
            if (player == null || TextUtils.isEmpty(player.getServerId())) {
                mConfig.setCallbackId("1");
            } else {
                mConfig.setCallbackId(player.getServerId());
            }
        }
        // Only the store bridge matching this build is notified, using the same package-to-bridge
        // mapping as Initialize.
        if (ActivityUtil.getInstance().getAct().getPackageName().equals("com.ddup.zombiewaves.zw.ru")) {
            XsollaPluginBridge.getInstance().enterGame();
        } else if (ActivityUtil.getInstance().getAct().getPackageName().equals("com.ddup.zombiewaves.zw.rustore")) {
            RustorePluginBridge.getInstance().enterGame();
        } else if (ActivityUtil.getInstance().getAct().getPackageName().equals("com.ddup.zombiewaves.zw.flexion")) {
            FlexionPluginBridge.getInstance().enterGame();
        } else {
            GpstorePluginBridge.getInstance().enterGame();
        }
    }

    /**
     * @param productIds Product IDs
     */
    public void localizedProducts(List<String> productIds) {
        LogUtil.d(TAG, "localizedProducts(...) called , productIds:" + productIds);
        // localizedProducts
        if (ActivityUtil.getInstance().getAct().getPackageName().equals("com.ddup.zombiewaves.zw.ru")) {
            XsollaPluginBridge.getInstance().queryProductDetails(productIds);
        } else if (ActivityUtil.getInstance().getAct().getPackageName().equals("com.ddup.zombiewaves.zw.rustore")) {
            RustorePluginBridge.getInstance().queryProductDetails(productIds);
        } else if (ActivityUtil.getInstance().getAct().getPackageName().equals("com.ddup.zombiewaves.zw.flexion")) {
            FlexionPluginBridge.getInstance().queryProductDetails(productIds);
        } else {
            GpstorePluginBridge.getInstance().queryProductDetails(productIds);
        }
    }

    /**
     * Purchase a product through the payment plugin matching the store build.
     *
     * @param activity Activity used for the purchase
     * @param product Product information
     */
    public void pay(Activity activity, FFProduct product) {
        LogUtil.d(TAG, "pay(...) called");
        // The store is chosen from the current activity's package, while the purchase runs on the
        // activity passed in.
        String pkg = ActivityUtil.getInstance().getAct().getPackageName();
        // product must be non-null because it is logged before dispatch.
        LogUtil.d(TAG, "pay(...) called for the game(" + pkg + ") , product:" + product.toString());
        // Unlike the other store switches in this class, package names here are compared ignoring
        // case.
        if (pkg.equalsIgnoreCase("com.ddup.zombiewaves.zw.ru")) {
            XsollaPluginBridge.getInstance().pay(activity, product);
        } else if (pkg.equalsIgnoreCase("com.ddup.zombiewaves.zw.rustore")) {
            RustorePluginBridge.getInstance().pay(activity, product);
        } else if (pkg.equalsIgnoreCase("com.ddup.zombiewaves.zw.flexion")) {
            FlexionPluginBridge.getInstance().pay(activity, product);
        } else {
            GpstorePluginBridge.getInstance().pay(activity, product);
        }
    }

    /**
     * This method and the two after it always go to the Google Play bridge, whichever store this
     * build targets.
     */
    public void checkBillingProgramAvailableAsync(ICallback<Boolean> callback) {
        LogUtil.d(TAG, "checkBillingProgramAvailableAsync(...) called");

        GpstorePluginBridge.getInstance().checkBillingProgramAvailableAsync(ActivityUtil.getInstance().getAct(), callback);
    }

    public void createExternalTransactionTokenAsync(ICallback<String> callback) {
        LogUtil.d(TAG, "createExternalTransactionTokenAsync(...) called");
        GpstorePluginBridge.getInstance().createExternalTransactionTokenAsync(ActivityUtil.getInstance().getAct(), callback);
    }

    public void prepareToLaunchExternalLinkAsync(final String url, ICallback<Boolean> callback) {
        LogUtil.d(TAG, "prepareToLaunchExternalLinkAsync(...) called");
        GpstorePluginBridge.getInstance().prepareToLaunchExternalLinkAsync(ActivityUtil.getInstance().getAct(), url, callback);
    }

    /**
     * Get the current user's unique identifier.
     **/
    public String getCurrentUserId() {
        LogUtil.d(TAG, "getCurrentUserId() called");
        // Requires getCurrentUserInfo to return a non-null object; the two getters below share
        // this requirement.
        return CpsAccount.getInstance().getCurrentUserInfo().getUserId();
    }

    /**
     * Get the current user's sessionkey.
     **/
    public String getSessionKey() {
        LogUtil.d(TAG, "getSessionKey() called");
        return CpsAccount.getInstance().getCurrentUserInfo().getSessionKey();
    }

    /**
     * Get the current user's client ID.
     **/
    public String getCurrentClientId() {
        LogUtil.d(TAG, "getCurrentClientId() called");
        return CpsAccount.getInstance().getCurrentUserInfo().getClientId();
    }

    public String getDeviceId() {
        LogUtil.d(TAG, "getDeviceId() called");
        // Reads the install ID through the current activity, so Initialize must have set that
        // activity.
        return FFDevice.getDeviceInstallId(ActivityUtil.getInstance().getAct());
    }

    /**
     * Get the stored offline user information.
     **/
    public FFUserInfo getOfflineUser() {
        LogUtil.d(TAG, "getOfflineUser() called");
        return CpsAccount.getInstance().getOfflineUser(ActivityUtil.getInstance().getAct());
    }

    public void requestReview() {
        LogUtil.d(TAG, "requestReview() called");
        // The Flexion build has no review call here and opens its store details page instead.
        // Every build other than RuStore and Flexion, including the Xsolla one, uses the Google
        // Play review flow.
        if (ActivityUtil.getInstance().getAct().getPackageName().equals("com.ddup.zombiewaves.zw.rustore")) {
            RustorePluginBridge.getInstance().requestReview(ActivityUtil.getInstance().getAct(), mSDKListener);
        } else if (ActivityUtil.getInstance().getAct().getPackageName().equals("com.ddup.zombiewaves.zw.flexion")) {
            FlexionPluginBridge.getInstance().storeDetails();
        } else {
            GpstorePluginBridge.getInstance().requestReview(ActivityUtil.getInstance().getAct(), mSDKListener);
        }
    }

    /**
     * Open the store details page: Flexion for the Flexion build, otherwise the default store.
     **/
    public void storeDetails() {
        LogUtil.d(TAG, "storeDetails() called");
        // Matches only the Flexion package; every other build, including RuStore and Xsolla, goes
        // to FFUtils.storeDetails.
        if (ActivityUtil.getInstance().getAct().getPackageName().equals("com.ddup.zombiewaves.zw.flexion")) {
            FlexionPluginBridge.getInstance().storeDetails();
        } else {
            FFUtils.storeDetails(ActivityUtil.getInstance().getAct());
        }
    }

    // push
    public void initFireBase() {
        LogUtil.d(TAG, "initFireBase() called");
        // Initialized with an empty second argument, then asks for notification permission before
        // the click listener is attached.
        FirebasePluginBridge.getInstance().initialize(ActivityUtil.getInstance().getAct(), "");
        FirebasePluginBridge.getInstance().requestNotificationPermission();
        // Clicked push payloads go straight to the game listener set in Initialize.
        FirebasePluginBridge.getInstance().setNoticeListener(new OnNoticeListener() {
            @Override
            public void onNotice(String pushContent) {
                LogUtil.d(TAG, "FirebasePluginBridge#onNotice() called");
                mSDKListener.onNotificationClicked(pushContent);
            }
        });
    }

    public String getPushToken() {
        LogUtil.d(TAG, "getPushToken() called");
        return FirebasePluginBridge.getInstance().getPushToken();
    }

    public void setTopicEvent(boolean bind, String pushTopic) {
        LogUtil.d(TAG, "setTopicEvent() called");
        FirebasePluginBridge.getInstance().setTopicEvent(bind, pushTopic);
    }

    public void TrackEvent(String event, String value) {
        LogUtil.d(TAG, "TrackEvent() called");
        FirebasePluginBridge.getInstance().TrackEvent(event, value);
    }

    // 初始化AIHelp
    public void initAIHelp(Activity mActivity) {
        LogUtil.d(TAG, "initAIHelp(...) called");
        // Options are nested under the "AIHelp" key, with the app key, domain and app ID taken
        // from the channel configuration.
        HashMap<String, Object> options = new HashMap<>();
        HashMap<String, Object> aiHelpdOptions = new HashMap<>();
        aiHelpdOptions.put("appKey", CPSChannelConfig.getInstance().getAIHelp_AppKey());
        aiHelpdOptions.put("domain", CPSChannelConfig.getInstance().getAIHelp_Domain());
        aiHelpdOptions.put("appId", CPSChannelConfig.getInstance().getAIHelp_AppId());
        options.put("AIHelp", aiHelpdOptions);
        // The completion callback ignores its result, so the game is not told whether customer
        // service initialized.
        CustomerServicePluginBridge.getInstance().initialize(mActivity, options, new StatusCallback() {
            @Override
            public void onFinished(boolean isLastModule) {
            }
        });
    }

    // 显示AIHelp
    public void showAIHelp(String id) {
        LogUtil.d(TAG, "showAIHelp(...) called with entranceId:" + id);
        HashMap<String, Object> options = new HashMap<>();
        options.put("entranceId", id);
        CustomerServicePluginBridge.getInstance().showCustomerServiceHelpUI(options);
    }

    // 更新用户信息
    public void updateUserInfo(String json) {
        LogUtil.d(TAG, "updateUserInfo(...) called with userInfo:" + json);
        // The JSON string is parsed by UserAccountInfo. When the push token is non-empty, it is
        // also registered with customer service.
        UserAccountInfo model = new UserAccountInfo(json);
        CustomerServicePluginBridge.getInstance().updateCustomerServiceUserInfo(model);
        if (!getPushToken().isEmpty()) {
            CustomerServicePluginBridge.getInstance().setCustomerServicePushToken(getPushToken());
        }
    }

    //重置用户信息
    public void resetUserInfo() {
        LogUtil.d(TAG, "resetUserInfo() called");
        CustomerServicePluginBridge.getInstance().resetCustomerServiceUserInfo();
    }

    // 开始轮询未读消息数
    public void startUnreadMessageCountPolling() {
        LogUtil.d(TAG, "startUnreadMessageCountPolling() called");
        // Each count reported by the bridge is forwarded as-is to the game listener set in
        // Initialize.
        CustomerServicePluginBridge.getInstance().setCustomerServiceUnreadMessageCountListener(new UnreadMessageCountListener() {
            @Override
            public void onCallback(int count) {
                mSDKListener.onUnreadMessageCallback(count);
            }
        });
    }

    public boolean isGooglePlayAvail() {
        LogUtil.d(TAG, "isGooglePlayAvail() called");
        // With no current activity the check is skipped and true is returned, so callers before
        // Initialize see Play services as available.
        if (ActivityUtil.getInstance().getAct() == null) {
            return true;
        }
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int ret = googleApiAvailability.isGooglePlayServicesAvailable(ActivityUtil.getInstance().getAct());
        LogUtil.d(TAG, "isGooglePlayAvail = " + ret);
        // Any result other than SUCCESS, such as a missing or outdated Play services install,
        // counts as unavailable.
        if (ret != ConnectionResult.SUCCESS) {
            LogUtil.w(TAG, "Google Play Service Not Available");
            return false;
        }

        return true;
    }

    /**
     * 初始化Flexion支付
     */
    public void initFlexionPlay(Activity act, GlobalPayListener listener) {
        LogUtil.d(TAG, "initFlexionPlay() called");
        // Lets the caller supply its own pay listener for the Flexion bridge instead of the SDK
        // listener that Initialize passes.
        FlexionPluginBridge.getInstance().initPay(act, listener);
    }

    // 获取 google iso 3166 国家码
    public String getTheCountryCodeOfGPStoreAccount() {
        // Returns "unknown" until a country code has been stored under this key.
        String ret = SharePreferenceHelper.getString("cps_gp_iso_3166_country_code", "unknown");
        LogUtil.d(TAG, "getTheCountryCodeOfGPStoreAccount() returns:" + ret);
        return ret;
    }


    // isInEUCountry
    public boolean isInEUCountry() {
        LogUtil.d(TAG, "isInEUCountry() called , returned value: " + AppUtil.checkIsGDPREnforcedCountry());
        return AppUtil.checkIsGDPREnforcedCountry();
    }

    // 初始化腾讯云服务
    public void initTencentCLS(Activity mActivity) {
        LogUtil.d(TAG, "initTencentCLS(...) called");
        // A null activity skips setup entirely, so the ping bridge is left uninitialized for later
        // ping calls.
        if (null == mActivity) {
            return;
        }
        String clsEndpoint = CPSChannelConfig.getInstance().getCls_endpoint();
        String clsSecretId = CPSChannelConfig.getInstance().getCls_secretId();
        String clsSecretSecret = CPSChannelConfig.getInstance().getCls_secretKey();
        // The game ID also serves as the CLS plugin app ID.
        String clsAppId = CPSChannelConfig.getInstance().getGameId();
        String clsTopicId = CPSChannelConfig.getInstance().getCls_topicId();
        boolean clsDebuggable = CPSChannelConfig.getInstance().isDebug();

        // CLS settings are nested under the "CLS" key, in the same nested layout used for AIHelp.
        HashMap<String, Object> options = new HashMap<String, Object>();
        HashMap<String, Object> clsOptions = new HashMap<String, Object>();

        clsOptions.put("clsEndpoint", clsEndpoint);
        clsOptions.put("clsAccessKeyId", clsSecretId);
        clsOptions.put("clsAccessKeySecret", clsSecretSecret);
        clsOptions.put("clsPluginAppId", clsAppId);
        clsOptions.put("clsTopicId", clsTopicId);
        clsOptions.put("clsDebuggable", clsDebuggable);

        options.put("CLS", clsOptions);

        // The completion result is ignored, as in the AIHelp setup.
        NetworkPingPluginBridge.getInstance().initialize(mActivity, options, new StatusCallback() {
            @Override
            public void onFinished(boolean isLastModule) {
            }
        });
    }

    /**
     * 网络检测接口
     *
     * @param type     1-Native Ping -- domain可以传入ip或者域名
     *                 2-TCP Ping -- domain可以传入ip或者域名
     *                 3-Network Trace
     *                 4-Http Ping -- domain可以传入ip或者域名
     *                 其他值按 Native Ping 处理
     * @param domain   域名或者ip
     * @param port     端口
     * @param listener 回调
     */
    public void ping(int type, String domain, int port, PingResultListener listener) {

        LogUtil.d(TAG, "ping(...) called with [ type = " + type + " , domain = " + domain + " port = " + port + " ]");
        // Only the value string reaches the game; the success flag and message are dropped.
        // listener must be non-null, since it is called when the bridge reports back.
        StatusResultCallback<String> resultCallback = new StatusResultCallback<String>() {
            @Override
            public void callback(boolean success, String msg, String value) {
                listener.onPingResultCallback(value);
            }
        };
        // Port is used only by the TCP ping (type 2). Unknown types fall back to a native ping, so
        // type 7 behaves like type 1.
        switch (type) {
            case 1:
                NetworkPingPluginBridge.getInstance().networkPing(domain, resultCallback);
                break;
            case 2:
                NetworkPingPluginBridge.getInstance().networkTcpPing(domain, port, resultCallback);
                break;
            case 3:
                NetworkPingPluginBridge.getInstance().networkTraceroute(domain, resultCallback);
                break;
            case 4:
                NetworkPingPluginBridge.getInstance().networkHttpPing(domain, resultCallback);
                break;
            default:
                NetworkPingPluginBridge.getInstance().networkPing(domain, resultCallback);
                break;
        }
    }

    public void onCreate(Bundle savedInstanceState, Intent intent, Context context) {
        LogUtil.d(TAG, "onCreate(...) called");
        // Forwarded only for the RuStore build. The check uses the given context's package, but
        // the bridge receives ActivityUtil's activity, so Initialize must already have set it.
        if (context.getPackageName().equals("com.ddup.zombiewaves.zw.rustore")) {
            RustorePluginBridge.getInstance().
                    onCreate(ActivityUtil.getInstance().getAct(), savedInstanceState, intent);
        }
    }

    /**
     * @param intent  onNewIntent时调用
     * @param context 上下文
     */
    public void onNewIntent(Intent intent, Context context) {
        LogUtil.d(TAG, "onNewIntent(...) called");
        if (context.getPackageName().equals("com.ddup.zombiewaves.zw.rustore")) {
            // Same RuStore-only forwarding as onCreate, with the same need for ActivityUtil's
            // activity.
            RustorePluginBridge.getInstance().onNewIntent(ActivityUtil.getInstance().getAct(), intent);
        }
    }

    public void initMBI(Context context) {
        // When no ad ID is cached, the ID is fetched first and MBI starts inside the callback, so
        // BI setup may finish after Initialize returns. Otherwise MBI starts at once.
        if (TextUtils.isEmpty(FFDevice.getGooglePlayAdId(context))) {
            FFDevice.initializeGooglePlayAdId(context, adId -> WalleBIManager.getInstance().initMBI(context));

        } else {
            WalleBIManager.getInstance().initMBI(context);
        }
    }

    /**
     * Only the phone-state permission is requested.
     */
    private final String[] permissionGroup = new String[]{Manifest.permission.READ_PHONE_STATE};

    public void requestPermission(Activity mActivity) {
        Log.d(TAG, "requestPermission: getRequestPermission=" + SharePreferenceHelper.getString(Manifest.permission.READ_PHONE_STATE, ""));
        // A non-empty value stored under the permission's name means an earlier request ended in a
        // full grant or a denial, so the prompt is skipped.
        if (!TextUtils.isEmpty(SharePreferenceHelper.getString(Manifest.permission.READ_PHONE_STATE, ""))) {
            return;
        }
        XXPermissions.with(mActivity)
                .permission(permissionGroup)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean allGranted) {
                        // A partial grant returns without saving the flag, so the next call asks
                        // again.
                        if (!allGranted) {
                            Log.e(TAG, "获取权限成功，" + permissions.toString() + "权限未正常授予");
                            return;
                        }
                        Log.d(TAG, "获取权限成功");
                        SharePreferenceHelper.setString(Manifest.permission.READ_PHONE_STATE, "true");
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                        if (doNotAskAgain) {
                            Log.e(TAG, "被永久拒绝授权，请手动授予权限" + permissions.toString());
                        } else {
                            Log.e(TAG, "获取权限失败");
                        }
                        // A denial also saves the flag, so a refused prompt, permanent or not, is
                        // not shown again on later calls.
                        SharePreferenceHelper.setString(Manifest.permission.READ_PHONE_STATE, "true");
                    }
                });
    }
}
