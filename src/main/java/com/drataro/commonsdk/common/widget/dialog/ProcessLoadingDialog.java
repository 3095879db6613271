/*
 * Static helper that keeps at most one loading dialog alive, held in a shared static field. Each
 * show call first cancels any existing dialog, then builds a new one from a theme and layout whose
 * ids are resolved by name and cached after a positive lookup. The message view is filled and made
 * visible only for a non-empty message, and the progress bar can be hidden on request. cancel
 * always nulls the field, and show also calls it when setup throws.
 */
package com.drataro.commonsdk.common.widget.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drataro.commonsdk.common.AndroidResIDUtils;
import com.drataro.commonsdk.common.StringUtils;

public class ProcessLoadingDialog {
    private static volatile Dialog processLoadingDialog;

    /**
     * Cached resource ids; 0 means not resolved yet, so the lookup repeats on each call until it
     * returns a positive id.
     */
    private static volatile int dialogThemeStyleId = 0;
    private static volatile int dialogViewLayoutId = 0;

    @SuppressLint("ResourceType")
    private static int getThemeStyleId(Context context) {
        if (dialogThemeStyleId <= 0) {
            dialogThemeStyleId = AndroidResIDUtils.getStyleId(context,
                    "wal_common_base_process_loading_dialog_style");
        }
        return dialogThemeStyleId;
    }

    @SuppressLint("ResourceType")
    private static int getViewLayoutId(Context context) {
        if (dialogViewLayoutId <= 0) {
            dialogViewLayoutId = AndroidResIDUtils.getLayoutId(context, "wal_common_base_process_loading_dialog");
        }
        return dialogViewLayoutId;
    }

    public static void show(Context context) {
        // An empty message skips the message text view entirely.
        show(context, "");
    }

    public static void show(Context context, String message) {
        show(context, message, false);
    }

    public static void show(Context context, String message, boolean isHidePb) {
        // A second show replaces the first dialog instead of stacking another on top of it.
        if (processLoadingDialog != null) {
            cancel();
        }
        // A non-Activity context shows nothing, and any earlier dialog has already been cancelled
        // by this point.
        if (context instanceof Activity) {
            try {
                processLoadingDialog = new Dialog(context, getThemeStyleId(context));
                processLoadingDialog.setContentView(getViewLayoutId(context));

                if (StringUtils.isNotNullAndNotEmpty(message)) {
                    final int messageTvId = AndroidResIDUtils.getIdId(context, "wal_common_base_process_loading_dialog_message_tv");
                    final TextView messageTv = processLoadingDialog.findViewById(messageTvId);
                    messageTv.setText(message);
                    messageTv.setVisibility(View.VISIBLE);
                }
                if (isHidePb){
                    int pbId = AndroidResIDUtils.getIdId(context,"wal_common_base_process_loading_dialog_pb");
                    ProgressBar pb = processLoadingDialog.findViewById(pbId);
                    // INVISIBLE hides the bar but keeps its space in the layout, unlike GONE.
                    pb.setVisibility(View.INVISIBLE);
                }
                processLoadingDialog.setCancelable(false);
                processLoadingDialog.setCanceledOnTouchOutside(false);
                processLoadingDialog.show();
            } catch (Throwable ex) {
                // Any failure while building or showing drops the half-built dialog and resets the
                // field.
                cancel();
            }
        }
    }

    /**
     * 取消显示
     */
    public static void cancel() {
        try {
            if (processLoadingDialog != null) {
                // Errors from cancelling are swallowed, so the field is still cleared below.
                processLoadingDialog.cancel();
            }
        } catch (Throwable ex) {
        }
        // Cleared on every path, so the next show starts from an empty slot.
        processLoadingDialog = null;
    }
}
