/*
 * Receives callbacks when a dialog's positive or negative choice is clicked.
 */
package com.dalmevia.kds.gdpr.common;

public interface IGDPRDialogListener {

    public void onPositiveClick();

    public void onNegativeClick();
}
