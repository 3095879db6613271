package com.dalmevia.kds.core.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;

import com.drataro.commonsdk.utils.PackageUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class MarketUtil {
    private static final String TAG = "MarketUtil";
    private static final String schemaUrl = "market://details?id=";
    /**
     * Created on the first getTools call and reused afterwards; every field is static, so the
     * instance holds no state of its own.
     */
    private static MarketUtil tools;

    /**
     * 缓存的用户代理
     */
    private static String sUserAgent;

    /**
     * Notified by onAsynconOpenGooglePlayByUrlFinished; while it is null, that call does nothing.
     */
    private static SmartGo2GooglePlayListener mSmartGo2GooglePlayListener;

    public static MarketUtil getTools() {
        if (tools == null) {
            tools = new MarketUtil();
        }
        return tools;
    }

    public void startMarket(Context context) {
        startMarket(context, context.getPackageName());
    }

    public boolean  startMarket(Context c, String appPgk) {
        try {
            // Upper-casing is required because the BRAND constants are upper case and are compared
            // with case-sensitive equals().
            String brand = getDeviceBrand().toUpperCase();
            if (TextUtils.isEmpty(brand)) {
                Log.e(TAG, "没有读取到手机厂商~~");
                return false;
            }
            brand = getMarketPackageName(brand);
            // Order matters: BAIDU_PACKAGE_NAME is checked before TENCENT_PACKAGE_NAME, so when
            // both are installed the first one is used.
            if (brand == null || "".equals(brand)) {//未识别厂商 检查百度和腾讯
                if (isCheckBaiduOrYYB(c, PACKAGE_NAME.BAIDU_PACKAGE_NAME)) {
                    startMarket(c, appPgk, PACKAGE_NAME.BAIDU_PACKAGE_NAME);
                    return true;
                } else if (isCheckBaiduOrYYB(c, PACKAGE_NAME.TENCENT_PACKAGE_NAME)) {
                    startMarket(c, appPgk, PACKAGE_NAME.TENCENT_PACKAGE_NAME);
                    return true;
                }
            }

            // For an unrecognised brand where neither Baidu nor Tencent is installed, the empty
            // market name from getMarketPackageName reaches this call. True only means an attempt was
            // made, because the calls beneath log and swallow their own failures.
            startMarket(c, appPgk, brand);//打开指定市场
            return true;
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "要跳转的应用市场不存在!");
        } catch (Exception e) {
            Log.e(TAG, "其他错误：" + e.getMessage());
        }

        return false;
    }

    /**
     * Thin wrapper that logs any failure from the private openMarket and returns nothing, so
     * callers cannot tell whether the store opened.
     */
    public void startMarket(Context c, String appPgk, String marketPgk) {
        try {
            openMarket(c, appPgk, marketPgk);
        }catch (android.content.ActivityNotFoundException anfe){
           Log.e(TAG, "要跳转的应用市场不存在!-1");
        }catch (Exception e){
            Log.e(TAG, "其他错误：" + e.getMessage());
        }
    }

    /**
     * setPackage restricts the intent to marketPgk. If that package is absent or does not handle
     * the URI, startActivity throws ActivityNotFoundException, which is logged here.
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity Context start the activity.
     */
    private void openMarket(Context c, String appPgk, String marketPgk) {
        try {
            Uri uri = Uri.parse(schemaUrl + appPgk);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            it.setPackage(marketPgk);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            c.startActivity(it);
        } catch (ActivityNotFoundException anfe) {
           Log.e(TAG, "要跳转的应用市场不存在!-2");
        } catch (Exception e) {
            Log.e(TAG, "其他错误：" + e.getMessage());
        }
    }


    /**
     * Unlike the private overload, no store package is set, so any app that handles market: URIs
     * may open it. resolveActivity is checked first, so a missing handler is logged rather than
     * thrown.
     */
    public void openMarket(Context context, String appPgk) {


        try {
            Uri uri = Uri.parse(schemaUrl + appPgk);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // 检查是否有应用可以处理此uri
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                // 没有应用可以处理该网址
                Log.e(TAG, "网址输入错误，请重新输入");
            }
        } catch (ActivityNotFoundException anfe) {
            Log.e(TAG, "要跳转的应用市场不存在!-2");
        } catch (Exception e) {
            Log.e(TAG, "其他错误：" + e.getMessage());
        }
    }


    /**
     * An empty url logs and returns. Otherwise the URL goes to whatever app resolves it, using the
     * same resolve-before-start check as openMarket(Context, String).
     */
    public void openMarketWEB(Context context, String url) {
        if (url.isEmpty()) {
            Log.e(TAG, "appReviewsUrl为空");
            return;
        }
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        if (intent.resolveActivity(context.getPackageManager()) != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            // 没有应用可以处理该网址
            Log.e(TAG, "网址输入错误，请重新输入");
        }

    }

    /**
     * 检查百度或腾讯
     *
     * @param context
     * @param pkg
     * @return
     */
    private boolean isCheckBaiduOrYYB(Context context, String pkg) {
        return isInstalled(pkg, context);
    }


    /**
     * 判断app是否安装
     *
     * @param packagename
     * @return
     */
    private boolean isInstalled(String packagename, Context context) {
        // An empty name returns false without a PackageManager lookup. Flags 0 requests no extra
        // package details, and NameNotFoundException is treated as not installed.
        if (!"".equals(packagename) && packagename.length() > 0) {
            PackageInfo packageInfo = null;
            try {
                packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
            return packageInfo != null;
        } else {
            return false;
        }
    }

    /**
     * 根据品牌返回对应的应用市场包名，未识别时返回空字符串
     */
    private String getMarketPackageName(String brand) {
        // Several brands share one store: REDMI maps to XIAOMI_PACKAGE_NAME, HONOR to
        // HUAWEI_PACKAGE_NAME, ONEPLUS to OPPO_PACKAGE_NAME, and SONY and GOOGLE both map to
        // GOOGLE_PACKAGE_NAME. The empty-string result is what startMarket tests before checking
        // installed stores.
        if (BRAND.HUAWEI_BRAND.equals(brand)) {
            return PACKAGE_NAME.HUAWEI_PACKAGE_NAME;
        } else if (BRAND.OPPO_BRAND.equals(brand)) {
            return PACKAGE_NAME.OPPO_PACKAGE_NAME;
        } else if (BRAND.VIVO_BRAND.equals(brand)) {
            return PACKAGE_NAME.VIVO_PACKAGE_NAME;
        } else if (BRAND.XIAOMI_BRAND.equals(brand)) {
            return PACKAGE_NAME.XIAOMI_PACKAGE_NAME;
        } else if (BRAND.REDMI_BRAND.equals(brand)) {
            return PACKAGE_NAME.XIAOMI_PACKAGE_NAME;
        }else if (BRAND.LENOVO_BRAND.equals(brand)) {
            return PACKAGE_NAME.LIANXIANG_PACKAGE_NAME;
        } else if (BRAND.QH360_BRAND.equals(brand)) {
            return PACKAGE_NAME.QH360_PACKAGE_NAME;
        } else if (BRAND.MEIZU_BRAND.equals(brand)) {
            return PACKAGE_NAME.MEIZU_PACKAGE_NAME;
        } else if (BRAND.HONOR_BRAND.equals(brand)) {
            return PACKAGE_NAME.HUAWEI_PACKAGE_NAME;
        } else if (BRAND.XIAOLAJIAO_BRAND.equals(brand)) {
            return PACKAGE_NAME.ZHUOYI_PACKAGE_NAME;
        } else if (BRAND.ZTE_BRAND.equals(brand)) {
            return PACKAGE_NAME.ZTE_PACKAGE_NAME;
        } else if (BRAND.NIUBIA_BRAND.equals(brand)) {
            return PACKAGE_NAME.NIUBIA_PACKAGE_NAME;
        } else if (BRAND.ONE_PLUS_BRAND.equals(brand)) {
            return PACKAGE_NAME.OPPO_PACKAGE_NAME;
        } else if (BRAND.SAMSUNG_BRAND.equals(brand)) {
            return PACKAGE_NAME.SAMSUNG_PACKAGE_NAME;
        } else if (BRAND.MEITU_BRAND.equals(brand)) {
            return PACKAGE_NAME.MEITU_PACKAGE_NAME;
        } else if (BRAND.SONY_BRAND.equals(brand)) {
            //索尼
            return PACKAGE_NAME.GOOGLE_PACKAGE_NAME;
        } else if (BRAND.GOOGLE_BRAND.equals(brand)) {
            //GOOGLE
            return PACKAGE_NAME.GOOGLE_PACKAGE_NAME;
        } else if (BRAND.AMAZON_BRAND.equals(brand)) {
            //亚马逊
            return PACKAGE_NAME.AMAZON_PACKAGE_NAME;
        }
        return "";
    }

    /**
     * 返回手机的品牌商
     *
     * @return
     */
    private String getDeviceBrand() {
        return Build.BRAND;
    }


    /**
     * 跳转商店
     * @param context
     * @param appPgk
     * @param marketPgk
     */
    public static void launchAppDetail(Context context, String appPgk, String marketPgk) {
        // Builds the same intent as goToMarket but returns nothing. An empty appPgk returns
        // silently, an empty marketPgk leaves the intent open to any market: handler, and every
        // exception is printed and swallowed.
        try {
            if (TextUtils.isEmpty(appPgk))
                return;
            Uri uri = Uri.parse(schemaUrl + appPgk);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(marketPgk))
                intent.setPackage(marketPgk);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通用跳转处理，包含错误处理
     * @param context
     * @param intent
     */
    public static boolean startActivity(Context context, Intent intent) {
        // true only means startActivity did not throw. Any exception, such as
        // ActivityNotFoundException or a refused launch from a non-Activity Context without
        // FLAG_ACTIVITY_NEW_TASK, becomes false; the Play, browser and store helpers build on this
        // result.
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 打开FB主页
     *
     * @param context
     * @param urlPage FB主页的Url
     */
    public static void openFacebookMainPage(Context context, String urlPage) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            if (packageInfo.versionCode >= 3002850) {
                Uri uri = Uri.parse("fb://facewebmodal/f?href=" + urlPage);
                startActivity(context, new Intent(Intent.ACTION_VIEW, uri));
            } else {
                startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(urlPage)));
            }
        } catch (PackageManager.NameNotFoundException e) {
            startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(urlPage)));
        }
    }

    /**
     * 通过Url打开GooglePlay, 传统版本，无法判断有没有真正成功打开
     *
     * @param context
     * @param url     GooglePlay的Url
     * @return true 打开成功  false打开失败。
     */
    public static boolean startGooglePlayByUrl(Context context, String url) {
        // A null or empty url returns false without any launch attempt.
        if (url != null && url.length() != 0) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Pins the intent to com.android.vending so no other app can take the URL; if that
                // package cannot handle it, the launch fails and false is returned.
                intent.setPackage("com.android.vending");
                // A non-Activity Context needs FLAG_ACTIVITY_NEW_TASK for the launch to succeed,
                // and setFlags replaces any existing flags. An Activity instead adds
                // FLAG_ACTIVITY_NEW_DOCUMENT so the store opens as a separate document task.
                if (!(context instanceof Activity)) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                }

                intent.setData(Uri.parse(url));
                return startActivity(context, intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     *
     * 通过Url打开GooglePlay
     *
     * @param context
     * @param url GooglePlay的Url
     */
    public static void openGooglePlayByUrl(Context context, String url) {
        // Short-circuit order: the Play launch is only attempted when PackageUtils.isGPAvailable
        // is true and url is non-empty. Otherwise, or when that launch returns false, the browser
        // path runs; an empty url reaches openBrowserByUrl, which returns at once.
        if ((!PackageUtils.isGPAvailable(context)) || (TextUtils.isEmpty(url))
                || (!startGooglePlayByUrl(context, url)))
            openBrowserByUrl(context, url);
    }

    /**
     *
     * 通过浏览器打开Url
     *
     * @param context
     * @param url
     */
    public static void openBrowserByUrl(Context context, String url) {
        if (TextUtils.isEmpty(url))
            return;

        boolean opened = false;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(url));
        // When com.android.browser is present, the intent is made explicit for its
        // BrowserActivity. If that component is missing or refuses the launch, startActivity
        // returns false and the fallback below runs.
        if (PackageUtils.isHasPackage(context, "com.android.browser")) {
            intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
        }

        try {
            if (startActivity(context, intent)) {
                opened = true;
            }
        } catch (Exception e) {
        }

        // 系统浏览器打开失败时，交给任意可处理的应用
        if (!opened) {
            // A new Intent is built because setClassName left the first one explicit; the fresh
            // implicit intent lets the system pick any app that views the URL. Its result is
            // ignored, so this method gives no sign of failure.
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(url));

            try {
                startActivity(context, intent);
            } catch (Exception e) {
            }
        }

    }

    /**
     * 跳转市场安装apk，指定包名（即使跳转失败也要当做失败处理）
     *
     * @param context
     * @param appPackage apk包名
     * @param marketPkg 市场包名
     * @return 返回true的话，表示在market里面肯定可以到app页
     */
    public static boolean goToMarket(Context context, String appPackage, String marketPkg) {
        try {
            if (TextUtils.isEmpty(appPackage))
                return false;
            Uri uri = Uri.parse(schemaUrl + appPackage);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(marketPkg)) {
                intent.setPackage(marketPkg);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return startActivity(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 按照优先级跳转到应用市场，有一个跳转成功了，就不再尝试
     *
     * @param context
     * @param appStoreList
     * @return 任意跳转成功就返回true
     */
    public static boolean gotoMarketByPriority(Context context, ArrayList<AppStoreInfo> appStoreList) {
        // Stores are tried in list order and null entries are skipped. For [null, A, B] where A's
        // launch fails, B is tried and its result returned; a null or empty list returns false.
        if (appStoreList == null || appStoreList.isEmpty()) {
            return false;
        }

        for (AppStoreInfo store : appStoreList) {
            if (store == null) {
                continue;
            }
            if (goToMarket(context, store.appPkg, store.marketPkg)) {
                // Only the entry that succeeded is logged, and entries after it are never tried.
                LogUtil.d(TAG, "MarketUtil_gotoMarketByPriority_Open appPkg:" + store.appPkg + "  at marketPkg：" + store.marketPkg);
                return true;
            }
        }
        return false;
    }

    /**
     * 是否Google Play的链接（判断标准是只要一个链接是market: 或者域名是play.google.com就算Google Play链接）
     *
     * @param url 安装链接
     * @return 是否Google Play的链接
     */
    public static boolean isGooglePlayUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        return url.startsWith("https://play.google.com")
                || url.startsWith("http://play.google.com")
                || url.startsWith("market:");
    }


    /**
     * Package-private, so only code in com.dalmevia.kds.core.utils can report the asynchronous
     * result.
     */
    static void onAsynconOpenGooglePlayByUrlFinished(boolean success) {
        if (mSmartGo2GooglePlayListener != null) {
            mSmartGo2GooglePlayListener.onOpenGooglePlayByUrlFinish(success);
        }
    }


    /**
     * 获取缓存的UA信息，未缓存时从SharedPreferences读取
     */
    public static String getUserAgent(Context context) {
        // The static cache is consulted first, and the "misc" preferences are read only while it
        // is null. A missing "user-agent" key leaves it null, so the next call reads the
        // preferences again.
        if (sUserAgent == null) {
            SharedPreferences prefs = context.getSharedPreferences("misc", Context.MODE_PRIVATE);
            sUserAgent = prefs.getString("user-agent", null);
        }
        return sUserAgent;
    }

    /**
     * Persists ua with commit, which writes synchronously on the calling thread; a null ua is
     * ignored. sUserAgent is not touched here, so getUserAgent keeps returning any value it has
     * already cached.
     */
    public static void setUserAgent(Context context, String ua) {
        if (ua == null)
            return;

        SharedPreferences prefs = context.getSharedPreferences("misc", Context.MODE_PRIVATE);
        prefs.edit().putString("user-agent", ua).commit();
    }

    /**
     * The cached or stored value is used if non-empty. Otherwise WebSettings.getDefaultUserAgent
     * is asked and its result stored for later launches. If that call throws, a null from
     * getUserAgent is passed on and setUserAgent skips it.
     */
    public static void initUserAgent(Context context) {
        if (sUserAgent == null) {
            try {
                sUserAgent = getUserAgent(context);
                if (!TextUtils.isEmpty(sUserAgent)) return;

                try {
                    sUserAgent = WebSettings.getDefaultUserAgent(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setUserAgent(context, sUserAgent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Instantiates the class named by classWenSettings through its (Context, classWebView)
     * constructor with a null second argument, then reads getUserAgentString from the result.
     * Lookup exceptions propagate to the caller, and the finally block restores the accessible
     * flag even when construction or the call throws.
     */
    private static String getUserAgentStringByReflection(Context context, String classWenSettings, String classWebView) throws Exception {
        Class clazz = Class.forName(classWenSettings);
        Constructor constructor = clazz.getDeclaredConstructor(new Class[]{Context.class, Class.forName(classWebView)});
        constructor.setAccessible(true);
        Method method = clazz.getMethod("getUserAgentString", new Class[0]);
        String result = null;
        try {
            Object webviewSettings = constructor.newInstance(new Object[]{context, null});
            result = (String) method.invoke(webviewSettings);
        } finally {
            constructor.setAccessible(false);
        }
        return result;
    }

    /**
     * Three tiers: open deepLink directly if an app resolves it; otherwise map its scheme to a
     * store web page and open that; otherwise hand deepLink itself to openBrowserByUrl.
     */
    public static void openStore(Context context, String deepLink) {
        if (canHandleDeepLink(context, deepLink)) {
            Log.d(TAG, "openStore: Handling deepLink: " + deepLink);
            openDeepLink(context, deepLink);
        } else {
            String webUrl = getStoreWebUrl(deepLink, context);
            if (webUrl != null) {
                Log.d(TAG, "openStore: Opening web link: " + webUrl);
                openWebLink(context, webUrl);
            } else {
                Log.d(TAG, "openStore: Cannot handle deepLink or find matching web URL, opening browser for: " + deepLink);
                openBrowserByUrl(context, deepLink);
            }
        }
    }

    /**
     * This is only a resolution check, so no launch flags are needed.
     */
    private static boolean canHandleDeepLink(Context context, String deepLink) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(deepLink));
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * Only ActivityNotFoundException is caught; any other launch exception reaches the caller of
     * openStore.
     */
    private static void openDeepLink(Context context, String deepLink) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(deepLink));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "openDeepLink: Failed to open deep link: " + deepLink, e);
        }
    }

    /**
     * Uses the same launch pattern as openDeepLink, and catches the same single exception type.
     */
    private static void openWebLink(Context context, String webUrl) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "openWebLink: Failed to open web link: " + webUrl, e);
        }
    }

    private static String getStoreWebUrl(String deepLink, Context context) {
        String packageName = context.getPackageName();

        if (deepLink.startsWith("amzn://")) {
            String asin = "YOUR_AMAZON_ASIN";
            return "https://www.amazon.com/dp/" + asin;
        } else if (deepLink.startsWith("samsungapps://")) {
            return "https://apps.samsung.com/appquery/appDetail.as?appId=" + packageName;
        } else if (deepLink.startsWith("onestore://")) {
            String seq = "YOUR_ONESTORE_APP_ID";
            return "https://onesto.re/" + seq;
        } else if (deepLink.startsWith("mimarket://")) {
            return "https://global.app.mi.com/details?id=" + packageName;
        } else {
            Log.d(TAG, "getStoreWebUrl: No matching store for: " + deepLink);
            return null;
        }
    }

    /**
     * Store app package names, used as intent targets by getMarketPackageName and the
     * installed-store checks in startMarket.
     */
    public static class PACKAGE_NAME {
        public static final String VIVO_PACKAGE_NAME = "com.bbk.appstore";
        public static final String BAIDU_PACKAGE_NAME = "com.baidu.appsearch";
        public static final String ANZHI_PACKAGE_NAME = "com.goapk.market";
        public static final String HUAWEI_PACKAGE_NAME = "com.huawei.appmarket";
        public static final String OPPO_PACKAGE_NAME = "com.heytap.market";
        public static final String XIAOMI_PACKAGE_NAME = "com.xiaomi.market";
        public static final String TENCENT_PACKAGE_NAME = "com.tencent.android.qqdownloader";
        public static final String LIANXIANG_PACKAGE_NAME = "com.lenovo.leos.appstore";
        public static final String QH360_PACKAGE_NAME = "com.qihoo.appstore";
        public static final String WANDOUJIA_PACKAGE_NAME = "com.wandoujia.phonenix2";
        public static final String PPZHUSHOU_PACKAGE_NAME = "com.pp.assistant";
        public static final String MEIZU_PACKAGE_NAME = "com.meizu.mstore";
        public static final String ZHUOYI_PACKAGE_NAME = "com.zhuoyi.market";
        public static final String ZTE_PACKAGE_NAME = "zte.com.market";
        public static final String NIUBIA_PACKAGE_NAME = "com.nubia.neostore";
        public static final String SAMSUNG_PACKAGE_NAME = "com.sec.android.app.samsungapps";
        public static final String MEITU_PACKAGE_NAME = "com.android.mobile.appstore";
        public static final String GOOGLE_PACKAGE_NAME = "com.android.vending";
        public static final String AMAZON_PACKAGE_NAME = "com.amazon.venezia";
    }

    /**
     * Upper-case brand strings compared against the upper-cased Build.BRAND in
     * getMarketPackageName; "360" has no letters, so upper-casing does not change it.
     */
    public static class BRAND {
        public static final String HUAWEI_BRAND = "HUAWEI";
        public static final String OPPO_BRAND = "OPPO";
        public static final String VIVO_BRAND = "VIVO";
        public static final String XIAOMI_BRAND = "XIAOMI";
        public static final String REDMI_BRAND = "REDMI";
        public static final String HTC_BRAND = "HTC";
        public static final String LENOVO_BRAND = "LENOVO";
        public static final String QH360_BRAND = "360";
        public static final String MEIZU_BRAND = "MEIZU";
        public static final String HONOR_BRAND = "HONOR";
        public static final String XIAOLAJIAO_BRAND = "XIAOLAJIAO";
        public static final String ZTE_BRAND = "ZTE";
        public static final String ZUK_BRAND = "ZUK";
        public static final String NIUBIA_BRAND = "NUBIA";
        public static final String ONE_PLUS_BRAND = "ONEPLUS";
        public static final String SAMSUNG_BRAND = "SAMSUNG";
        public static final String MEITU_BRAND = "MEITU";
        public static final String SONY_BRAND = "SONY";
        public static final String GOOGLE_BRAND = "GOOGLE";
        public static final String AMAZON_BRAND = "AMAZON";
    }
}
