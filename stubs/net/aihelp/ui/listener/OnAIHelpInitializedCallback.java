// Stand-in for AIHelp's OnAIHelpInitializedCallback: told when init has finished.
package net.aihelp.ui.listener;

public interface OnAIHelpInitializedCallback {
    void onAIHelpInitialized(boolean isSuccess, String message);
}
