/*
 * Single callback that reports, as a boolean, whether opening Google Play by URL finished
 * successfully.
 */
package com.dalmevia.kds.core.utils;

public interface SmartGo2GooglePlayListener {
    void onOpenGooglePlayByUrlFinish(boolean success);
}
