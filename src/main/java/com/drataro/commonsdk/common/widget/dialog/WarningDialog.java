/*
 * Full-screen dialog with an optional title, optional content text and one confirm button, built
 * on BaseDialog's name-based layout lookup. The dialog is its own click listener: a confirm click
 * calls the listener, then cancels the dialog.
 */
package com.drataro.commonsdk.common.widget.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drataro.commonsdk.common.StringUtils;

public class WarningDialog extends BaseDialog implements View.OnClickListener {
    private final String title;
    private final String content;
    private final String confirmBtnText;
    private final ConfirmListener confirmListener;

    public WarningDialog(Activity activity, String title, String warning, String confirmName,
                        ConfirmListener confirmListener) {
        super(activity);
        this.title = title;
        this.content = warning;
        this.confirmBtnText = confirmName;
        this.confirmListener = confirmListener;
    }

    @Override
    public void initViews() {
        TextView titleTv = findViewById(getViewIdValue("title_tv"));
        // An empty title hides its view with GONE, so it takes no space in the layout.
        if (StringUtils.isNotNullAndNotEmpty(title)) {
            titleTv.setText(title);
        } else {
            titleTv.setVisibility(View.GONE);
        }
        TextView contentTv = findViewById(getViewIdValue("content_tv"));
        // Same for the content: empty text removes the view rather than showing a blank one.
        if (StringUtils.isNotNullAndNotEmpty(content)) {
            contentTv.setText(content);
        } else {
            contentTv.setVisibility(View.GONE);
        }
        final Button confirmBtn = findViewById(getViewIdValue("confirm_btn"));
        // Empty button text keeps the label already in the layout.
        if (StringUtils.isNotNullAndNotEmpty(confirmBtnText)) {
            confirmBtn.setText(confirmBtnText);
        }
        confirmBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        try {
            // Errors thrown by the listener are swallowed, so the dialog is still cancelled
            // afterwards.
            if (confirmListener != null) {
                confirmListener.onConfirmed();
            }
        } catch (Throwable ex) {
        }
        try {
            cancel();
        } catch (Throwable ex) {
        }
    }

    @Override
    public String currentContentViewLayoutName() {
        // Also the prefix for the title_tv, content_tv and confirm_btn ids.
        return "wal_common_base_warning_dialog";
    }

    public interface ConfirmListener {
        void onConfirmed();
    }
}
