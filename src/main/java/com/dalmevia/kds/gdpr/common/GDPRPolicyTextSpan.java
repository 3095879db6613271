/*
 * Styles and handles taps on tagged links inside GDPR dialog text. Each span carries one tag
 * string: updateDrawState colors, italicizes and underlines the four known tags, and onClick opens
 * the matching web page through an ACTION_VIEW intent. Link addresses live in static fields shared
 * by all instances. Every constructor call re-reads string resources with the same names and
 * replaces a field only when that resource text contains "http". Policy and terms links are chosen
 * by region at click time through AppUtil checks.
 */
package com.dalmevia.kds.gdpr.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.dalmevia.kds.core.R;
import com.dalmevia.kds.core.utils.AppUtil;

public class GDPRPolicyTextSpan extends ClickableSpan {

    // URL definitions
    private static String URL_POLICY_CN = "http://publisher.example/Privacy_Policy";
    private static String URL_TERMS_CN = "http://publisher.example/Terms_of_Service";

    private static String URL_POLICY_EU = "http://publisher.example/Privacy_Policy";
    private static String URL_TERMS_EU = "http://publisher.example/Terms_of_Service";

    private static String URL_POLICY_NOT_EU = "http://publisher.example/Privacy_Policy";
    private static String URL_TERMS_NOT_EU = "http://publisher.example/Terms_of_Service";

    private static String URL_AD_CHOICE = "http://publisher.example/AD_Choice";
    private static String URL_APP_CHOICE = "https://youradchoices.com/appchoices";

    // Tags
    public static final String TAG_POLICY = "policy";
    public static final String TAG_TERMS = "terms";
    public static final String TAG_AD = "ad";
    public static final String TAG_APP_CHOICE = "app_choice";

    /**
     * Supplies resources for the link color and is the context used to start the browser activity.
     */
    private Context mContext;
    private String mClickString;

    // Reads a URL override from a string resource; falls back to defaultValue if it is missing or not a URL
    public static String getUrlStringValue(Context context,String keyName,String defaultValue){
        String valueString = "";
        try {
            String pkg_name = context.getPackageName();
            // getIdentifier returns 0 when no string resource has that name, so resId > 0 gates
            // the lookup; any exception leaves valueString empty.
            int resId = context.getResources().getIdentifier(keyName, "string", pkg_name);
            if(resId > 0){
                valueString = context.getResources().getString(resId);
            }
        }catch(Exception e){

        }
        // This is only a substring test, so any text containing "http" anywhere is returned as is;
        // empty text from a missing resource or failed lookup yields defaultValue.
        if(valueString.contains("http")){
            return valueString;
        }
        return defaultValue;
    }

    public GDPRPolicyTextSpan(Context context, String clickString) {
        super();
        mContext = context;
        mClickString = clickString;

        // The current static value is passed as the default, so an override that was read once
        // stays in effect for later instances unless a later resource value replaces it.
        URL_POLICY_CN = getUrlStringValue(context,"URL_POLICY_CN",URL_POLICY_CN);
        URL_TERMS_CN = getUrlStringValue(context,"URL_TERMS_CN",URL_TERMS_CN);

        URL_POLICY_EU = getUrlStringValue(context,"URL_POLICY_EU",URL_POLICY_EU);
        URL_TERMS_EU = getUrlStringValue(context,"URL_TERMS_EU",URL_TERMS_EU);

        URL_POLICY_NOT_EU = getUrlStringValue(context,"URL_POLICY_NOT_EU",URL_POLICY_NOT_EU);
        URL_TERMS_NOT_EU = getUrlStringValue(context,"URL_TERMS_NOT_EU",URL_TERMS_NOT_EU);

        URL_AD_CHOICE = getUrlStringValue(context,"URL_AD_CHOICE",URL_AD_CHOICE);
        URL_APP_CHOICE = getUrlStringValue(context,"URL_APP_CHOICE",URL_APP_CHOICE);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Unknown tags keep the base ClickableSpan look; switching on a null mClickString throws
        // NullPointerException, so callers must pass a non-null tag.
        switch(mClickString){
            case TAG_APP_CHOICE:
            case TAG_TERMS:
            case TAG_POLICY:
            case TAG_AD:
                ds.setColor(mContext.getResources().getColor(R.color.gdpr_dialog_click_text));
                ds.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
                ds.setUnderlineText(true);
                break;
            default:break;
        }
    }

    @Override
    public void onClick(View view) {
        // A tap on an unmatched tag does nothing; each case opens its URL through the static
        // helper and ignores its boolean result.
        switch(mClickString){
            case TAG_POLICY:{
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getPolicyUrl()));
                startActivity(mContext, intent);
            }break;

            case TAG_TERMS:{
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getTermsUrl()));
                startActivity(mContext, intent);
            }break;

            case TAG_AD:{
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_AD_CHOICE));
                startActivity(mContext, intent);
            }break;

            case TAG_APP_CHOICE:{
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_APP_CHOICE));
                startActivity(mContext, intent);
            }break;
        }
    }

    /**
     * Non-Activity contexts such as the application context need FLAG_ACTIVITY_NEW_TASK to start
     * an activity; returns false instead of throwing when the start fails, for example when no app
     * handles the URI.
     */
    public static boolean startActivity(Context context, Intent intent) {
        boolean started = false;
        try {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            started = true;
        } catch (Exception e) {

        }
        return started;
    }

    private String getPolicyUrl(){
        // The GDPR-enforced check is made before the CN check, so a region matching both gets the
        // EU policy URL.
        if(AppUtil.checkIsGDPREnforcedCountry()){
            return URL_POLICY_EU;
        }else{
            if(AppUtil.checkIsCN()){
                return URL_POLICY_CN;
            }
            return URL_POLICY_NOT_EU;
        }
    }

    private String getTermsUrl(){
        // Same order as getPolicyUrl: EU first, then CN, then every other region.
        if(AppUtil.checkIsGDPREnforcedCountry()){
            return URL_TERMS_EU;
        }else{
            if(AppUtil.checkIsCN()){
                return URL_TERMS_CN;
            }
            return URL_TERMS_NOT_EU;
        }
    }
}
