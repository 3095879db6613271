/*
 * Keeps one shared instance that fetches MSA device identifiers and caches them in shared
 * preferences. initMSA should run first: it loads the native library when the SDK classes are
 * present and stores the Application. Without that Application, getDeviceIds answers the listener
 * with an empty string and getMSADeviceId returns empty values. getDeviceIds stores the listener
 * and hands the work to a new MSAHelper, which later calls saveMSADeviceId and then the stored
 * listener.
 */
package com.drataro.commonsdk.utils.oaid;

import android.app.Application;
import android.text.TextUtils;

import com.dalmevia.kds.core.utils.FFDevice;
import com.dalmevia.kds.core.sp.SharePreferenceHelper;

import java.util.HashMap;

/**
 * MSA工具类
 */
public class MSADeviceIdUtil {
    public static final String LibMsaOaidSecSoFile = "msaoaidsec";
    /**
     * Evaluated once, when the singleton is built, so it reflects the classpath at first
     * getInstance call.
     */
    public final boolean isOAIDSDKExisting = MSAController.isOAIDSDKExisting();
    public static final String OAID = "MSA_OAID";
    public static final String VAID = "MSA_VAID";
    public static final String AAID = "MSA_AAID";

    private static volatile MSADeviceIdUtil instance = null;
    /**
     * Static and set only by initMSA; while null, both getDeviceIds and getMSADeviceId fall back
     * to empty results.
     */
    private static volatile Application application = null;
    /**
     * Overwritten by each getDeviceIds call, so only the latest caller is notified; MSAHelper
     * reads it through getInstance.
     */
    public volatile OAIDRetrieveListener listener;

    /**
     * Double-checked locking; the volatile field ensures other threads see a fully built instance.
     */
    public static MSADeviceIdUtil getInstance() {
        if (instance == null) {
            synchronized (MSADeviceIdUtil.class) {
                if (instance == null) {
                    instance = new MSADeviceIdUtil();
                }
            }
        }
        return instance;
    }

    private MSADeviceIdUtil() {

    }

    // NOTE: 初始化MSA SDK等
    // 但是可能没有MSA SDK
    public static void initMSA(Application context) {
        if (MSAController.isOAIDSDKExisting()) {
            try {
                // Load failures are swallowed, so initMSA still records the Application below.
                System.loadLibrary(LibMsaOaidSecSoFile);
            } catch (Throwable ignore) {
            }
        }
        MSADeviceIdUtil.application = context;
    }

    public void getDeviceIds(OAIDRetrieveListener listener) {
        this.listener = listener;

        // Both conditions are needed to start the SDK; otherwise the listener is still answered,
        // with "".
        if (null != application && isOAIDSDKExisting) {
            new MSAHelper(application, LibMsaOaidSecSoFile).getDeviceIds(application);
        } else {
            // NOTE: 一定要Callback
            listener.onSuccess("");
        }
    }

    /**
     * 保存OAID等到sp中, 以便下次直接使用
     */
    public synchronized void saveMSADeviceId(final String msaOAID, String msaVAID, String msaAAID) {

        // Only non-empty values overwrite the cache, so a failed or null lookup keeps the
        // previously stored identifiers.
        if (!TextUtils.isEmpty(msaOAID)) {
            FFDevice.setOAID(msaOAID);
            SharePreferenceHelper.setString(OAID, msaOAID);
        }
        if (!TextUtils.isEmpty(msaVAID)) {
            SharePreferenceHelper.setString(VAID, msaVAID);
        }
        if (!TextUtils.isEmpty(msaAAID)) {
            SharePreferenceHelper.setString(AAID, msaAAID);
        }

    }


    /**
     * 初始化情况下,从sp中获取OAID等
     */
    public synchronized HashMap<String, String> getMSADeviceId() {
        HashMap<String, String> map = new HashMap<>();
        String oaid = "";
        String vaid = "";
        String aaid = "";
        // Without initMSA this returns a map whose three keys all map to "".
        if (application != null) {
            oaid = SharePreferenceHelper.getString(OAID, "");
            vaid = SharePreferenceHelper.getString(VAID, "");
            aaid = SharePreferenceHelper.getString(AAID, "");
        }
        map.put(OAID, oaid);
        map.put(VAID, vaid);
        map.put(AAID, aaid);
        return map;
    }


    public interface OAIDRetrieveListener {
        void onSuccess(String oaid);
    }
}
