/*
 * Base for full-screen dialogs whose layout and view ids are looked up by resource name at runtime
 * rather than through compiled resource constants. onCreate runs a fixed sequence: window features
 * first, then the layout named by the subclass, then the subclass's initViews, then the
 * match-parent window size, and finally it blocks cancelling by back press and by outside touch.
 * Subclasses return their layout name and find views through getViewIdValue, which prefixes each
 * id with that same layout name.
 */
package com.drataro.commonsdk.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.drataro.commonsdk.common.AndroidResIDUtils;

public abstract class BaseDialog extends Dialog {
    /**
     * Context used for every resource-name lookup made after construction.
     */
    protected volatile Context mContext;

    private static final String BASE_DIALOG_THEME = "wal_common_base_dialog_style";

    protected BaseDialog(Context context, int id) {
        super(context, id);
        this.mContext = context;
    }

    protected BaseDialog(Context context) {
        // Resolves the shared dialog theme from its style name at runtime and passes the id on to
        // the two-argument constructor.
        this(context, AndroidResIDUtils.getStyleId(context, BASE_DIALOG_THEME));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, because Android throws on
        // requestFeature once content is set, so the window is configured first.
        configDialogWindow();
        setContentView(AndroidResIDUtils.getLayoutId(mContext, currentContentViewLayoutName()));
        initViews();
        // Sizing runs only after the content is set and the subclass has initialised its views.
        configDialogWindowSize();
        // Both are turned off, so the dialog closes only when code calls dismiss or cancel, as the
        // subclasses' buttons do.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
    }

    /**
     * 配置全屏
     */
    private void configDialogWindow() {
        Window window = getWindow();

        if (window == null) {
            return;
        }
        /** Set no titlebar */
        try {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        } catch (Throwable ex) {

        }
        try {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Throwable ex) {

        }
        /** Set full screen */
        try {
            // LAYOUT_FULLSCREEN lets content draw under the status bar, and LAYOUT_STABLE keeps
            // the insets steady while bars show or hide.
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } catch (Throwable ex) {

        }
    }

    private void configDialogWindowSize() {
        Window window = getWindow();

        if (window == null) {
            return;
        }
        /** Set full screen */
        try {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } catch (Throwable ex) {

        }
        try {
            // Also writes MATCH_PARENT straight onto the window's current attributes object, in
            // addition to the setLayout call above.
            window.getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.getAttributes().height = ViewGroup.LayoutParams.MATCH_PARENT;
        } catch (Throwable ex) {

        }
    }


    /**
     * Returns the trimmed text, or an empty string when the field or its text is null, so callers
     * never receive null.
     */
    public String getContentValueOfEditText(EditText editText) {
        if (editText != null && editText.getText() != null) {
            return editText.getText().toString().trim();
        }
        return "";
    }

    /**
     * Ids follow the pattern layout name, underscore, idName: layout
     * "wal_common_base_warning_dialog" with idName "title_tv" looks up
     * "wal_common_base_warning_dialog_title_tv".
     */
    public int getViewIdValue(String idName) {
        return AndroidResIDUtils.getIdId(mContext, currentContentViewLayoutName() + "_" + idName);
    }

    /**
     * Called from onCreate after setContentView, so findViewById can already resolve the layout's
     * views here.
     */
    protected abstract void initViews();

    /**
     * Must name an existing layout resource; the same string is the prefix for every id resolved
     * by getViewIdValue.
     */
    protected abstract String currentContentViewLayoutName();
}
