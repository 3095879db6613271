/*
 * Drives the MSA identifier SDK for one request: it loads the native library except on x86, reads
 * a certificate from the app's assets, sets a timeout and starts the SDK with itself as the
 * callback. Depending on the SDK's return code it either answers at once with an empty supplier or
 * leaves the call to onSupport to the SDK. onSupport reads the identifiers, hands them to the
 * MSADeviceIdUtil singleton for storage and then notifies that singleton's listener. Timing values
 * live in static fields shared by all instances.
 */
package com.drataro.commonsdk.utils.oaid;

import android.content.Context;
import android.text.TextUtils;

import com.bun.miitmdid.core.InfoCode;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bun.miitmdid.pojo.IdSupplierImpl;
import com.drataro.commonsdk.utils.Logger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

/*package*/ class MSAHelper implements IIdentifierListener {

    public static final String TAG = "MSAHelper";
    /**
     * Both hold System.nanoTime readings, not milliseconds.
     */
    public static volatile long startTimeMillis;
    public static volatile long endTimeMillis;
    private final String certPemFileName;
    /**
     * Per instance, and MSADeviceIdUtil builds a new helper per request, so the certificate is
     * read again for each request.
     */
    private volatile boolean isCertInit = false;
    /**
     * Set false on x86 by loadLibrary; onSupport then reads nothing from the supplier and reports
     * null identifiers.
     */
    private volatile boolean isArchSupport = true;

    MSAHelper(Context context, String libMsaOaidSec) {
        // For package "com.example.app" the asset name is "com.example.app.cert.pem".
        this.certPemFileName = context.getPackageName() + ".cert.pem";
        if (MSAController.isOAIDSDKExisting()) {
            loadLibrary(libMsaOaidSec);
        }
    }

    public void getDeviceIds(Context context) {
        if (MSAController.isOAIDSDKExisting()) {
            getOAIDDeviceIds(context);
            // onSupport overwrites this again when the SDK's callback arrives.
            endTimeMillis = System.nanoTime();
        } else {
            // Keeps the rule that every request gets a callback, here with "".
            if (MSADeviceIdUtil.getInstance().listener != null) {
                MSADeviceIdUtil.getInstance().listener.onSuccess("");
            }
        }
    }


    private void getOAIDDeviceIds(Context context) {
        Logger.d(TAG, "getOAIDDeviceIds(...) called");

        startTimeMillis = System.nanoTime();

        if (!isCertInit) {
            try {
                String cert = loadPemFromAssetFile(context, certPemFileName);
                // loadPemFromAssetFile returns "" on any read error, which lands in the else
                // branch.
                if (!TextUtils.isEmpty(cert) && cert.length() >= 2) {
                    isCertInit = MdidSdkHelper.InitCert(context, cert);
                } else {
                    isCertInit = false;
                }
            } catch (Throwable ignored) {
            }
        }

        if (!isCertInit) {
            Logger.w(TAG, "failed to init the OAID cert");
        }

        try {
            MdidSdkHelper.setGlobalTimeout(5000L);
        } catch (Throwable ignored) {
        }

        // If InitSdk throws, the SDK call error code answers the listener with an empty supplier.
        int result = 0;
        try {
            // Passing this registers onSupport as the SDK's result callback.
            result = MdidSdkHelper.InitSdk(context, true, true, true, true, this);
        } catch (Throwable t) {
            Logger.w(TAG, "InitSdk failed: " + t);
            result = 1008615;
        } finally {
            Logger.d(TAG, "code = " + result + " , time = " + (endTimeMillis - startTimeMillis));
        }

        // Empty supplier handed to onSupport for the error codes below.
        IdSupplier supplier = new IdSupplierImpl();
        // 以下错误码直接以空的supplier回调
        if (result == 1008616) {
            // Each of these branches calls onSupport synchronously, so the caller's listener fires
            // before getDeviceIds returns.
            onSupport(supplier);

        } else if (result == InfoCode.INIT_ERROR_DEVICE_NOSUPPORT) {
            onSupport(supplier);

        } else if (result == 1008613) {
            onSupport(supplier);

        } else if (result == 1008611) {
            onSupport(supplier);

        } else if (result == 1008615) {
            onSupport(supplier);

        } else if (result == 1008614) {
            // 获取接口是异步的，结果会在回调中返回
            Logger.d(TAG, "delay (async)");

        } else if (result == 1008610) {
            // This branch, like the async one, neither saves nor calls the listener itself.
            Logger.d(TAG, "result ok (sync)");
        } else {
            // No onSupport call is made here either.
            Logger.w(TAG, "getDeviceIds: unknown code: " + result);
        }
    }


    @Override
    public void onSupport(IdSupplier idSupplier) {
        if (null == idSupplier) {
            Logger.w(TAG, "onSupport: supplier is null");
            // Returns before the listener is called, so a null supplier produces no callback.
            return;
        }
        boolean isSupported = false;
        boolean isLimited = false;
        String oaid = null;
        String vaid = null;
        String aaid = null;
        // When false, oaid, vaid and aaid stay null; saveMSADeviceId treats null as empty and
        // leaves the cache unchanged.
        if (isArchSupport) {
            isSupported = idSupplier.isSupported();
            isLimited = idSupplier.isLimited();
            oaid = idSupplier.getOAID();
            vaid = idSupplier.getVAID();
            aaid = idSupplier.getAAID();
        }
        Logger.d(TAG, "[" +
                " isSupported: " + isSupported + // 是否支持匿名设备标识符获取
                ", isLimited: " + isLimited + // 用户限制跟踪设备
                ", isArchSupport: " + isArchSupport +
                ", OAID:" + oaid +
                ", VAID:" + vaid +
                ", AAID:" + aaid +
                " ]");

        // Saved before notifying, so a listener that reads getMSADeviceId sees the new values.
        MSADeviceIdUtil.getInstance().saveMSADeviceId(oaid, vaid, aaid);

        endTimeMillis = System.nanoTime();

        if (MSADeviceIdUtil.getInstance().listener != null) {
            MSADeviceIdUtil.getInstance().listener.onSuccess(oaid);
        }
    }

    private String loadPemFromAssetFile(Context context, String certPemFileName) {

        // try-with-resources closes the reader and stream even on error; any failure yields "".
        try (InputStream is = context.getAssets().open(certPemFileName);
             BufferedReader in = new BufferedReader(new InputStreamReader(is))) {

            StringBuilder builder = new StringBuilder();
            String line = in.readLine();
            while (line != null) {
                // Each line gets a trailing '\n', so a three-line file returns three
                // newline-terminated lines.
                builder.append(line).append('\n');
                line = in.readLine();
            }
            return builder.toString();

        } catch (Throwable e) {
            Logger.e(TAG, "loadPemFromAssetFile(...)  called with error:" + e);
        }
        return "";
    }


    private void loadLibrary(String libMsaOaidSec) {
        try {
            Class c = Class.forName("android.os.SystemProperties");
            Method m = c.getMethod("get", new Class[]{String.class, String.class});
            // SystemProperties.get is static, so the receiver passed to invoke is ignored; "" is
            // the default when the property is unset.
            String cpuTagTmp = (String) m.invoke(c, new Object[]{"ro.product.cpu.abi", ""});

            // x86 架构不加载so
            if (cpuTagTmp != null && cpuTagTmp.contains("x86")) {
                isArchSupport = false;
            } else {
                isArchSupport = true;
                // If anything in this method throws, isArchSupport keeps its previous value,
                // initially true.
                System.loadLibrary(libMsaOaidSec);
            }
        } catch (Throwable ignore) {
        }
    }
}
