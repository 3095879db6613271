package com.dalmevia.kds.unity;

/**
 * The build's version name (the SDK version the code reports; the same one the Walle code sends).
 */
public final class BuildConfig {
    public static final String VERSION_NAME = "2.0.11";
}
