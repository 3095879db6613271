/*
 * Builds the non-cancelable consent dialog on the shared gdpr_dialog layout and turns the four
 * link phrases found in the policy text into clickable spans. Accept records the agreement through
 * GDPRController before dismissing, so the stored consent is already set when the listener's
 * positive callback runs. Decline only dismisses and reports.
 */
package com.dalmevia.kds.gdpr.common;

import android.app.Activity;
import android.app.Dialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dalmevia.kds.core.R;
import com.dalmevia.kds.core.utils.LogUtil;

/**
 * The consent dialog: the policy text with its privacy, terms and ad-choice links
 * (GDPRPolicyTextSpan), a decline and an accept button. Accept stores the policy and
 * ad-stay-informed consent; both buttons close the dialog and report to the listener.
 */
public class GDPRPolicyDialog extends Dialog {

    private IGDPRDialogListener mDialogListener;

    public GDPRPolicyDialog(Activity activity, int from) {
        super(activity);
        LogUtil.d("gdpr", "GDPRPolicyDialog from:" + from);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gdpr_dialog);
        // Back presses cannot close it, so the user has to accept or decline.
        setCancelable(false);

        String text = activity.getString(R.string.gdpr_policy_text);
        SpannableString spannable = new SpannableString(text);
        link(activity, spannable, text, R.string.gdpr_link_policy, GDPRPolicyTextSpan.TAG_POLICY);
        link(activity, spannable, text, R.string.gdpr_link_terms, GDPRPolicyTextSpan.TAG_TERMS);
        link(activity, spannable, text, R.string.gdpr_link_ad, GDPRPolicyTextSpan.TAG_AD);
        link(activity, spannable, text, R.string.gdpr_link_app_choice, GDPRPolicyTextSpan.TAG_APP_CHOICE);
        TextView textView = findViewById(R.id.gdpr_text);
        textView.setText(spannable);
        // LinkMovementMethod passes taps to the spans' click handlers; without it the links are
        // drawn but tapping them does nothing.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        Button accept = findViewById(R.id.gdpr_positive);
        accept.setText(R.string.gdpr_accept);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GDPRController.setGDPRAgreed(getContext());
                dismiss();
                if (null != mDialogListener) {
                    mDialogListener.onPositiveClick();
                }
            }
        });
        Button decline = findViewById(R.id.gdpr_negative);
        decline.setText(R.string.gdpr_decline);
        decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (null != mDialogListener) {
                    mDialogListener.onNegativeClick();
                }
            }
        });
    }

    /**
     * Finds the link phrase with indexOf, so only its first occurrence gets a span, and a phrase
     * absent from the text gets none and raises no error. Example: with the text 'Read our Privacy
     * Policy' and the link 'Privacy Policy', start is 9 and the span covers 9 to 23, end
     * exclusive.
     */
    private static void link(Activity activity, SpannableString spannable, String text, int linkRes, String tag) {
        String link = activity.getString(linkRes);
        int start = text.indexOf(link);
        if (start >= 0) {
            spannable.setSpan(new GDPRPolicyTextSpan(activity, tag), start, start + link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public void setDialogListener(IGDPRDialogListener dialogListener) {
        mDialogListener = dialogListener;
    }
}
