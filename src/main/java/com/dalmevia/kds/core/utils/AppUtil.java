/*
 * Answers device and app questions for the rest of the program. It reports whether the device
 * falls in the EU or CN group, judged by the SIM country code with a locale fallback, and reads
 * the app's name, version, package, icon, Android ID and time zone. It can also restart the app,
 * open an email chooser, and store GDPR consent flags. The members that read the Activity held by
 * ActivityUtil need ActivityUtil.Initialize to have run first; until then they return false, the
 * cached value, or do nothing. The lookup tables are filled lazily on the first region check, and
 * positive region results and some strings are cached in statics.
 */
package com.dalmevia.kds.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dalmevia.kds.core.sp.SharePreferenceHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class AppUtil {
    private static final String TAG = "AppUtil";
    /**
     * Cache for getAndroidID; while it is empty the value is fetched again, so a null or empty
     * system result is retried on the next call.
     */
    private static String ANDROID_ID = "";
    /**
     * Cache for getPackageName, empty until a lookup succeeds.
     */
    private static String PACKAGE_NAME = "";

    private static AppUtil mAppUtils;


    /**
     * Only initialises SharePreferenceHelper; unlike ActivityUtil.Initialize it keeps neither the
     * activity nor the flag, so the region checks and getAndroidID still see no Activity after it.
     */
    public void Initialize(Activity activity,boolean isDebug){
        SharePreferenceHelper.init(activity);
    }

    /**
     * EU lookup tables filled by initStateCountry: SIM country codes, language_country tags, bare
     * country codes and bare language codes, consulted in that order by
     * checkIsGDPREnforcedCountry.
     */
    private static final List<Integer> ENFORCED_STATE_MCC_EU = new ArrayList<>();
    private static final List<String> ENFORCED_STATE_LAN_AND_COUNTRY_CODE_EU = new ArrayList<>();
    private static final List<String> ENFORCED_STATE_COUNTRY_CODE_EU = new ArrayList<>();
    private static final List<String> ENFORCED_STATE_LAN_EU = new ArrayList<>();


    /**
     * The same four kinds of table for the CN group, used by checkIsCN.
     */
    private static final List<Integer> ENFORCED_STATE_MCC_CN = new ArrayList<>();
    private static final List<String> ENFORCED_STATE_LAN_AND_COUNTRY_CODE_CN = new ArrayList<>();
    private static final List<String> ENFORCED_STATE_COUNTRY_CODE_CN = new ArrayList<>();
    private static final List<String> ENFORCED_STATE_LAN_CN = new ArrayList<>();


    /**
     * Latches: once a check finds a match its flag stays true for the life of the process, while a
     * false result is recomputed on every call.
     */
    private static volatile boolean bGdprEnforcedStates = false;
    private static volatile boolean bCNEnforcedStates = false;

    /**
     * Appends to all eight tables at once and has no guard of its own, so callers only run it
     * while ENFORCED_STATE_MCC_EU is empty; both region checks use that one list as the marker.
     */
    private static void initStateCountry() {

        // Stored as integers so entries compare directly with the value returned by getMCCInt.
        ENFORCED_STATE_MCC_EU.add(202);
        ENFORCED_STATE_MCC_EU.add(204);
        ENFORCED_STATE_MCC_EU.add(206);
        ENFORCED_STATE_MCC_EU.add(208);
        ENFORCED_STATE_MCC_EU.add(214);
        ENFORCED_STATE_MCC_EU.add(216);
        ENFORCED_STATE_MCC_EU.add(219);
        ENFORCED_STATE_MCC_EU.add(222);
        ENFORCED_STATE_MCC_EU.add(226);
        ENFORCED_STATE_MCC_EU.add(230);
        ENFORCED_STATE_MCC_EU.add(231);
        ENFORCED_STATE_MCC_EU.add(232);
        ENFORCED_STATE_MCC_EU.add(234);
        ENFORCED_STATE_MCC_EU.add(235);
        ENFORCED_STATE_MCC_EU.add(238);
        ENFORCED_STATE_MCC_EU.add(240);
        ENFORCED_STATE_MCC_EU.add(242);
        ENFORCED_STATE_MCC_EU.add(244);
        ENFORCED_STATE_MCC_EU.add(246);
        ENFORCED_STATE_MCC_EU.add(247);
        ENFORCED_STATE_MCC_EU.add(248);
        ENFORCED_STATE_MCC_EU.add(260);
        ENFORCED_STATE_MCC_EU.add(262);
        ENFORCED_STATE_MCC_EU.add(266);
        ENFORCED_STATE_MCC_EU.add(268);
        ENFORCED_STATE_MCC_EU.add(270);
        ENFORCED_STATE_MCC_EU.add(272);
        ENFORCED_STATE_MCC_EU.add(273);
        ENFORCED_STATE_MCC_EU.add(274);
        ENFORCED_STATE_MCC_EU.add(278);
        ENFORCED_STATE_MCC_EU.add(280);
        ENFORCED_STATE_MCC_EU.add(284);
        ENFORCED_STATE_MCC_EU.add(288);
        ENFORCED_STATE_MCC_EU.add(290);
        ENFORCED_STATE_MCC_EU.add(293);
        ENFORCED_STATE_MCC_EU.add(294);
        ENFORCED_STATE_MCC_EU.add(295);
        ENFORCED_STATE_MCC_EU.add(308);
        ENFORCED_STATE_MCC_EU.add(340);
        ENFORCED_STATE_MCC_EU.add(346);
        ENFORCED_STATE_MCC_EU.add(348);
        ENFORCED_STATE_MCC_EU.add(350);
        ENFORCED_STATE_MCC_EU.add(354);
        ENFORCED_STATE_MCC_EU.add(376);
        ENFORCED_STATE_MCC_EU.add(543);
        ENFORCED_STATE_MCC_EU.add(546);
        ENFORCED_STATE_MCC_EU.add(547);
        ENFORCED_STATE_MCC_EU.add(647);
        ENFORCED_STATE_MCC_EU.add(742);
        ENFORCED_STATE_MCC_EU.add(750);


        // Entries use the form the checks build, language code, underscore, country code: a locale
        // with language de and country AT becomes de_AT.
        ENFORCED_STATE_LAN_AND_COUNTRY_CODE_EU.add("en_GB");
        ENFORCED_STATE_LAN_AND_COUNTRY_CODE_EU.add("de_DE");
        ENFORCED_STATE_LAN_AND_COUNTRY_CODE_EU.add("de_LI");
        ENFORCED_STATE_LAN_AND_COUNTRY_CODE_EU.add("de_AT");
        ENFORCED_STATE_LAN_AND_COUNTRY_CODE_EU.add("de_CH");
        ENFORCED_STATE_LAN_AND_COUNTRY_CODE_EU.add("fr_FR");
        ENFORCED_STATE_LAN_AND_COUNTRY_CODE_EU.add("fr_BE");
        ENFORCED_STATE_LAN_AND_COUNTRY_CODE_EU.add("fr_CH");
        ENFORCED_STATE_LAN_AND_COUNTRY_CODE_EU.add("fr_LU");
        ENFORCED_STATE_LAN_AND_COUNTRY_CODE_EU.add("nl_NL");
        ENFORCED_STATE_LAN_AND_COUNTRY_CODE_EU.add("nl_BE");
        ENFORCED_STATE_LAN_AND_COUNTRY_CODE_EU.add("bg_BG");
        ENFORCED_STATE_LAN_AND_COUNTRY_CODE_EU.add("hr_HR");
        ENFORCED_STATE_LAN_AND_COUNTRY_CODE_EU.add("cs_CZ");
        ENFORCED_STATE_LAN_AND_COUNTRY_CODE_EU.add("da_DK");
        ENFORCED_STATE_LAN_AND_COUNTRY_CODE_EU.add("et_EE");
        ENFORCED_STATE_LAN_AND_COUNTRY_CODE_EU.add("fi_FI");
        ENFORCED_STATE_LAN_AND_COUNTRY_CODE_EU.add("el_GR");
        ENFORCED_STATE_LAN_AND_COUNTRY_CODE_EU.add("hu_HU");
        ENFORCED_STATE_LAN_AND_COUNTRY_CODE_EU.add("en_IE");
        ENFORCED_STATE_LAN_AND_COUNTRY_CODE_EU.add("it_IT");
        ENFORCED_STATE_LAN_AND_COUNTRY_CODE_EU.add("it_CH");
        ENFORCED_STATE_LAN_AND_COUNTRY_CODE_EU.add("lv_LV");
        ENFORCED_STATE_LAN_AND_COUNTRY_CODE_EU.add("lt_LT");
        ENFORCED_STATE_LAN_AND_COUNTRY_CODE_EU.add("pl_PL");
        ENFORCED_STATE_LAN_AND_COUNTRY_CODE_EU.add("pt_PT");
        ENFORCED_STATE_LAN_AND_COUNTRY_CODE_EU.add("ro_RO");
        ENFORCED_STATE_LAN_AND_COUNTRY_CODE_EU.add("sk_SK");
        ENFORCED_STATE_LAN_AND_COUNTRY_CODE_EU.add("sl_SI");
        ENFORCED_STATE_LAN_AND_COUNTRY_CODE_EU.add("es_ES");
        ENFORCED_STATE_LAN_AND_COUNTRY_CODE_EU.add("sv_SE");
        ENFORCED_STATE_LAN_AND_COUNTRY_CODE_EU.add("is_IS");
        ENFORCED_STATE_LAN_AND_COUNTRY_CODE_EU.add("nb_NO");
        ENFORCED_STATE_LAN_AND_COUNTRY_CODE_EU.add("da_FO");
        ENFORCED_STATE_LAN_AND_COUNTRY_CODE_EU.add("da_GL");
        ENFORCED_STATE_LAN_AND_COUNTRY_CODE_EU.add("fr_PM");
        ENFORCED_STATE_LAN_AND_COUNTRY_CODE_EU.add("fr_AN");
        ENFORCED_STATE_LAN_AND_COUNTRY_CODE_EU.add("fr_ANT");
        ENFORCED_STATE_LAN_AND_COUNTRY_CODE_EU.add("fr_WF");
        ENFORCED_STATE_LAN_AND_COUNTRY_CODE_EU.add("fr_NC");
        ENFORCED_STATE_LAN_AND_COUNTRY_CODE_EU.add("fr_PF");
        ENFORCED_STATE_LAN_AND_COUNTRY_CODE_EU.add("fr_IO");
        ENFORCED_STATE_LAN_AND_COUNTRY_CODE_EU.add("fr_BIOT");
        ENFORCED_STATE_LAN_AND_COUNTRY_CODE_EU.add("en_GI");
        ENFORCED_STATE_LAN_AND_COUNTRY_CODE_EU.add("en_KY");
        ENFORCED_STATE_LAN_AND_COUNTRY_CODE_EU.add("en_CYM");
        ENFORCED_STATE_LAN_AND_COUNTRY_CODE_EU.add("en_VG");
        ENFORCED_STATE_LAN_AND_COUNTRY_CODE_EU.add("en_MS");
        ENFORCED_STATE_LAN_AND_COUNTRY_CODE_EU.add("en_TC");
        ENFORCED_STATE_LAN_AND_COUNTRY_CODE_EU.add("en_FK");
        ENFORCED_STATE_LAN_AND_COUNTRY_CODE_EU.add("mt_MT");
        ENFORCED_STATE_LAN_AND_COUNTRY_CODE_EU.add("en_MT");
        ENFORCED_STATE_LAN_AND_COUNTRY_CODE_EU.add("el_CY");
        ENFORCED_STATE_LAN_AND_COUNTRY_CODE_EU.add("tr_CY");

        ENFORCED_STATE_COUNTRY_CODE_EU.add("GB");
        ENFORCED_STATE_COUNTRY_CODE_EU.add("DE");
        ENFORCED_STATE_COUNTRY_CODE_EU.add("LI");
        ENFORCED_STATE_COUNTRY_CODE_EU.add("AT");
        ENFORCED_STATE_COUNTRY_CODE_EU.add("CH");
        ENFORCED_STATE_COUNTRY_CODE_EU.add("FR");
        ENFORCED_STATE_COUNTRY_CODE_EU.add("BE");
        ENFORCED_STATE_COUNTRY_CODE_EU.add("LU");
        ENFORCED_STATE_COUNTRY_CODE_EU.add("NL");
        ENFORCED_STATE_COUNTRY_CODE_EU.add("BG");
        ENFORCED_STATE_COUNTRY_CODE_EU.add("HR");
        ENFORCED_STATE_COUNTRY_CODE_EU.add("CZ");
        ENFORCED_STATE_COUNTRY_CODE_EU.add("DK");
        ENFORCED_STATE_COUNTRY_CODE_EU.add("EE");
        ENFORCED_STATE_COUNTRY_CODE_EU.add("FI");
        ENFORCED_STATE_COUNTRY_CODE_EU.add("GR");
        ENFORCED_STATE_COUNTRY_CODE_EU.add("HU");
        ENFORCED_STATE_COUNTRY_CODE_EU.add("IE");
        ENFORCED_STATE_COUNTRY_CODE_EU.add("IT");
        ENFORCED_STATE_COUNTRY_CODE_EU.add("LV");
        ENFORCED_STATE_COUNTRY_CODE_EU.add("LT");
        ENFORCED_STATE_COUNTRY_CODE_EU.add("PL");
        ENFORCED_STATE_COUNTRY_CODE_EU.add("PT");
        ENFORCED_STATE_COUNTRY_CODE_EU.add("RO");
        ENFORCED_STATE_COUNTRY_CODE_EU.add("SK");
        ENFORCED_STATE_COUNTRY_CODE_EU.add("SI");
        ENFORCED_STATE_COUNTRY_CODE_EU.add("ES");
        ENFORCED_STATE_COUNTRY_CODE_EU.add("SE");
        ENFORCED_STATE_COUNTRY_CODE_EU.add("IS");
        ENFORCED_STATE_COUNTRY_CODE_EU.add("NO");
        ENFORCED_STATE_COUNTRY_CODE_EU.add("FO");
        ENFORCED_STATE_COUNTRY_CODE_EU.add("GL");
        ENFORCED_STATE_COUNTRY_CODE_EU.add("PM");
        ENFORCED_STATE_COUNTRY_CODE_EU.add("AN");
        ENFORCED_STATE_COUNTRY_CODE_EU.add("ANT");
        ENFORCED_STATE_COUNTRY_CODE_EU.add("WF");
        ENFORCED_STATE_COUNTRY_CODE_EU.add("NC");
        ENFORCED_STATE_COUNTRY_CODE_EU.add("PF");
        ENFORCED_STATE_COUNTRY_CODE_EU.add("IO");
        ENFORCED_STATE_COUNTRY_CODE_EU.add("BIOT");
        ENFORCED_STATE_COUNTRY_CODE_EU.add("GI");
        ENFORCED_STATE_COUNTRY_CODE_EU.add("KY");
        ENFORCED_STATE_COUNTRY_CODE_EU.add("CYM");
        ENFORCED_STATE_COUNTRY_CODE_EU.add("VG");
        ENFORCED_STATE_COUNTRY_CODE_EU.add("MS");
        ENFORCED_STATE_COUNTRY_CODE_EU.add("TC");
        ENFORCED_STATE_COUNTRY_CODE_EU.add("FK");
        ENFORCED_STATE_COUNTRY_CODE_EU.add("MT");
        ENFORCED_STATE_COUNTRY_CODE_EU.add("CY");

        ENFORCED_STATE_LAN_EU.add("en");
        ENFORCED_STATE_LAN_EU.add("de");
        ENFORCED_STATE_LAN_EU.add("fr");
        ENFORCED_STATE_LAN_EU.add("nl");
        ENFORCED_STATE_LAN_EU.add("bg");
        ENFORCED_STATE_LAN_EU.add("hr");
        ENFORCED_STATE_LAN_EU.add("cs");
        ENFORCED_STATE_LAN_EU.add("da");
        ENFORCED_STATE_LAN_EU.add("et");
        ENFORCED_STATE_LAN_EU.add("fi");
        ENFORCED_STATE_LAN_EU.add("el");
        ENFORCED_STATE_LAN_EU.add("hu");
        ENFORCED_STATE_LAN_EU.add("en");
        ENFORCED_STATE_LAN_EU.add("it");
        ENFORCED_STATE_LAN_EU.add("lv");
        ENFORCED_STATE_LAN_EU.add("lt");
        ENFORCED_STATE_LAN_EU.add("pl");
        ENFORCED_STATE_LAN_EU.add("pt");
        ENFORCED_STATE_LAN_EU.add("ro");
        ENFORCED_STATE_LAN_EU.add("sk");
        ENFORCED_STATE_LAN_EU.add("sl");
        ENFORCED_STATE_LAN_EU.add("es");
        ENFORCED_STATE_LAN_EU.add("sv");
        ENFORCED_STATE_LAN_EU.add("is");
        ENFORCED_STATE_LAN_EU.add("nb");


        ENFORCED_STATE_MCC_CN.add(460);
        ENFORCED_STATE_MCC_CN.add(461);

        ENFORCED_STATE_LAN_AND_COUNTRY_CODE_CN.add("zh_CN");

        ENFORCED_STATE_COUNTRY_CODE_CN.add("CN");

        ENFORCED_STATE_LAN_CN.add("zh");

    }


    /**
     * Decides EU membership in priority order. A SIM country code found in the MCC table wins. If
     * there is no usable code (-1), the locale is tried as language_country, then country alone,
     * then bare language, and an empty language also counts as a match. A valid code outside the
     * table returns false without looking at the locale. Example: no SIM and locale fr_BE gives
     * -1, and fr_BE is in the second table, so the result is true.
     */
    public static boolean checkIsGDPREnforcedCountry() {

        if (bGdprEnforcedStates) {
            return true;
        }

        // Fills the tables on first use; later calls find the list non-empty and skip this.
        if (ENFORCED_STATE_MCC_EU.size() == 0) {
            initStateCountry();
        }


        // With no Activity registered nothing can be read, so false is returned and nothing is
        // latched.
        if (ActivityUtil.getInstance().getAct() == null)
            return false;

        int mcc = getMCCInt(ActivityUtil.getInstance().getAct());
        String language = getLanguage(ActivityUtil.getInstance().getAct());
        String country = getCountry(ActivityUtil.getInstance().getAct());
        // From here language holds language_country whenever a country exists, so the
        // bare-language table can only match when the country is empty.
        if (!TextUtils.isEmpty(country)) {
            language += "_" + country;
        }
        LogUtil.d(TAG, "AppUtils_gdpr_mcc:" + mcc + "  language:" + language);

        // The mcc != 0 guard keeps a parsed 000 out of the table match; since 0 is also not -1,
        // such a device falls through both branches and gets false.
        if (mcc != 0 && ENFORCED_STATE_MCC_EU.contains(mcc)) {
            bGdprEnforcedStates = true;
        } else if (-1 == mcc) {
            // No SIM code and an empty language are treated as inside the group.
            if (language.isEmpty()) {
                bGdprEnforcedStates = true;
            } else if (ENFORCED_STATE_LAN_AND_COUNTRY_CODE_EU.contains(language)) {
                bGdprEnforcedStates = true;
            } else if (!TextUtils.isEmpty(country) && ENFORCED_STATE_COUNTRY_CODE_EU.contains(country)) {
                bGdprEnforcedStates = true;
            } else if (ENFORCED_STATE_LAN_EU.contains(language)) {
                bGdprEnforcedStates = true;
            }
        }

        return bGdprEnforcedStates;
    }

    /**
     * Follows the same decision order as checkIsGDPREnforcedCountry, but against the CN tables and
     * with its own latch. Example: no SIM and locale zh_CN give -1, then zh_CN matches the
     * language_country table and the result is true.
     */
    public static boolean checkIsCN() {

        if (bCNEnforcedStates) {
            return true;
        }

        // Tests the EU list as the marker because initStateCountry fills the CN tables in the same
        // pass.
        if (ENFORCED_STATE_MCC_EU.size() == 0) {
            initStateCountry();
        }

        if (ActivityUtil.getInstance().getAct() == null)
            return false;

        // All three values are read again on each call that is not yet latched, so a later locale
        // or SIM change can turn the result true.
        int mcc = getMCCInt(ActivityUtil.getInstance().getAct());
        String language = getLanguage(ActivityUtil.getInstance().getAct());
        String country = getCountry(ActivityUtil.getInstance().getAct());
        if (!TextUtils.isEmpty(country)) {
            language += "_" + country;
        }
        LogUtil.d(TAG, "AppUtils_gdpr_mcc:" + mcc + "  language:" + language);

        if (mcc != 0 && ENFORCED_STATE_MCC_CN.contains(mcc)) {
            bCNEnforcedStates = true;
        } else if (-1 == mcc) {
            if (language.isEmpty()) {
                bCNEnforcedStates = true;
            } else if (ENFORCED_STATE_LAN_AND_COUNTRY_CODE_CN.contains(language)) {
                bCNEnforcedStates = true;
            } else if (!TextUtils.isEmpty(country) && ENFORCED_STATE_COUNTRY_CODE_CN.contains(country)) {
                bCNEnforcedStates = true;
            } else if (ENFORCED_STATE_LAN_CN.contains(language)) {
                bCNEnforcedStates = true;
            }
        }


        return bCNEnforcedStates;
    }

    /**
     * Maps a missing or non-numeric code to -1, the value the region checks read as having no SIM
     * code; e.g. null from getMCC gives -1, while "123" gives 123.
     */
    public static int getMCCInt(Context context) {
        String mccTmp = getMCC(context);
        if (TextUtils.isEmpty(mccTmp)) {
            return -1;
        } else {
            try {
                return Integer.parseInt(mccTmp);
            } catch (NumberFormatException e) {
                return -1;
            }
        }
    }


    /**
     * Returns the first three characters of the SIM operator string, or null when there is no
     * context or the string has fewer than three characters; e.g. an operator string 12345 yields
     * 123, and an empty one yields null.
     */
    public static String getMCC(Context context) {
        if (context == null) return null;
        String operator = "";
        TelephonyManager m_TelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        operator = m_TelephonyManager.getSimOperator();
        /* 获取mcc， Mobile Country Code，移动国家码，占3位*/
        String mcc = null;
        if (operator != null && operator.length() >= 3) {
            mcc = operator.substring(0, 3);
        }
        return mcc;
    }

    /**
     * Uses the first entry of the configuration's locale list, which is the user's top-ranked
     * locale; returns null when the context, resources or configuration is absent.
     */
    public static String getLanguage(Context context) {
        String language = null;
        // Each link of the chain is checked before the next call, so a missing piece yields null
        // instead of an exception.
        if (context != null && context.getResources() != null && context.getResources().getConfiguration() != null) {
            Locale locale = context.getResources().getConfiguration().getLocales().get(0);
            if (locale != null) {
                language = locale.getLanguage();
            }
        }
        return language;
    }

    /**
     * Reads the same locale as getLanguage, but any exception is swallowed and yields null. A
     * locale without a country yields the empty string, which the region checks treat like no
     * country.
     */
    public static String getCountry(Context context) {
        String country = null;
        try {
            Locale locale;
            if (context != null && context.getResources() != null && context.getResources().getConfiguration() != null) {
                locale = context.getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = null;
            }
            if (locale != null) {
                country = locale.getCountry();
            }
        } catch (Exception e) {
        }
        return country;
    }

    /**
     * Resolves the label through its resource id. Any exception from either lookup is printed and
     * leaves null, for example when the label is plain text and labelRes is 0.
     */
    public static String getAppName(Context context) {
        String name = null;
        try {
            int labelRes = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.labelRes;
            name = context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * Returns null when the package lookup fails.
     */
    public static String getVersionName(Context context) {
        String version = null;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Returns 0 when the package lookup fails, so 0 also means the version is unknown.
     */
    public static int getVersionCode(Context context) {
        int version = 0;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Caches the first successful lookup in PACKAGE_NAME. If the lookup fails, the field stays
     * empty, the empty string is returned, and the next call tries again.
     */
    public static String getPackageName(Context context) {
        if (!TextUtils.isEmpty(PACKAGE_NAME)) {
            return PACKAGE_NAME;
        }
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            PACKAGE_NAME = info.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return PACKAGE_NAME;
    }

    /**
     * Returns the app icon as a bitmap. A BitmapDrawable's own bitmap is returned directly; any
     * other drawable is rendered into a new ARGB_8888 bitmap. Calls are synchronized on the class.
     */
    public static synchronized Bitmap getBitmap(Context context) {

        ApplicationInfo applicationInfo = null;
        PackageManager packageManager = null;
        try {
            packageManager = context.getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {

        }

        // If the lookup above threw NameNotFoundException, applicationInfo is still null when it
        // reaches this call. An icon that is no BitmapDrawable (adaptive, vector) is drawn at its
        // own size.
        Drawable d = packageManager.getApplicationIcon(applicationInfo);
        if (d instanceof BitmapDrawable) {
            BitmapDrawable bm = (BitmapDrawable) d;
            return bm.getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        // Bounds must match the new bitmap before draw, otherwise the drawable paints using
        // whatever bounds it already had.
        d.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        d.draw(new Canvas(bitmap));
        return bitmap;

    }

    /**
     * Reads Settings.Secure.ANDROID_ID once and caches it. With no Activity it returns the cache
     * as it stands, which is the empty string until a read has succeeded.
     */
    public static String getAndroidID() {
        if (ActivityUtil.getInstance().getAct() == null)
            return ANDROID_ID;

        if (!TextUtils.isEmpty(ANDROID_ID)) {
            return ANDROID_ID;
        }
        // A null or empty result leaves the cache empty, so the next call reads again.
        ANDROID_ID = Settings.Secure.getString(ActivityUtil.getInstance().getAct().getContentResolver(), Settings.Secure.ANDROID_ID);

        LogUtil.d(TAG, "AppUtils_getAndroidID_return:GetAndroidId=" + ANDROID_ID);
        return ANDROID_ID;
    }

    /**
     * Gives the standard UTC offset in whole hours as a signed string. ZONE_OFFSET is in
     * milliseconds and excludes daylight saving, and integer division truncates toward zero. So
     * 19800000 ms gives 5 and "+5", -12600000 ms gives -3 and "-3", and 0 gives "0" with no sign.
     */
    public static String getZone() {
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        int time = cal.get(Calendar.ZONE_OFFSET) / 60 / 60 / 1000;
        if (time > 0) {
            return "+" + String.valueOf(time);
        } else {
            return String.valueOf(time);
        }
    }

    /**
     * Launches the package's launch activity as a fresh task and then ends the process with exit
     * code 0; the start must come first because nothing after exit runs.
     */
    public void restartApplication() {
        if (ActivityUtil.getInstance().getAct() == null) {
            return;
        }
        LogUtil.d(TAG, "AppUtils_restartApplication");
        // makeRestartActivityTask returns an intent that clears the existing task and starts the
        // component as its new root.
        Intent intent = Intent.makeRestartActivityTask(ActivityUtil.getInstance().getAct().getPackageManager().getLaunchIntentForPackage(ActivityUtil.getInstance().getAct().getPackageName()).getComponent());
        safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(ActivityUtil.getInstance().getAct(),intent);
        Runtime.getRuntime().exit(0);
    }


    /**
     * Builds a mailto URI with subject and body and shows a chooser, so only apps that handle
     * ACTION_SENDTO for mailto are offered; does nothing without an Activity.
     */
    public void SendEmail(String emailAdd, String subject, String content) {
        if (ActivityUtil.getInstance().getAct() == null) {
            return;
        }

        Intent mailto = new Intent(Intent.ACTION_SENDTO);

        // Subject and body are encoded, so characters such as '&' or '?' in them stay in their part.
        mailto.setData(Uri.parse("mailto:" + emailAdd + "?subject=" + Uri.encode(subject) + "&body=" + Uri.encode(content)));

        safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(ActivityUtil.getInstance().getAct(), Intent.createChooser(mailto, "Choose Email Client"));
    }


    /**
     * Device model string from the platform build information.
     */
    public String getBuildMODEL() {
        return android.os.Build.MODEL;
    }


    /**
     * The consent flags are stored through SharePreferenceHelper under fixed keys; each getter
     * passes false as the default, and a getter and setter pair must use the same key string.
     */
    public static boolean GetIfGDPRAgreedAdStayInformed() {
        return SharePreferenceHelper.getBoolean("confirm_gdpr_ad_stay_informed_update",false);
    }

    public static void SetIfGDPRAgreedAdStayInformed(boolean gDPRAgreedAdStayInformed) {
        SharePreferenceHelper.setBoolean("confirm_gdpr_ad_stay_informed_update",gDPRAgreedAdStayInformed);
    }

    /**
     * Writes under the same key that GetIfGDPRAgreedPolicyUpdates reads.
     */
    public static void SetIfGDPRAgreedPolicyUpdates(boolean ifGDPRAgreedPolicyUpdates) {
        SharePreferenceHelper.setBoolean("confirm_gdpr_policy_updates",ifGDPRAgreedPolicyUpdates);
    }

    public static boolean GetIfGDPRAgreedPolicyUpdates() {
        return SharePreferenceHelper.getBoolean("confirm_gdpr_policy_updates",false);
    }

    /**
     * Capitalised alias that only delegates, so both names share the same latch and tables.
     */
    public static boolean CheckIsGDPREnforcedCountry() {
        return checkIsGDPREnforcedCountry();
    }

    /**
     * Writes a fixed log line, then starts the activity, skipping a null intent without error. The
     * activity argument is not checked, so callers pass a non-null one, as restartApplication and
     * SendEmail do after their own checks.
     */
    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent) {
        com.safedk.android.utils.Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
