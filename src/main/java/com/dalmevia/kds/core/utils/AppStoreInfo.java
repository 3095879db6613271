package com.dalmevia.kds.core.utils;

/**
 * Holds two package names as given, with no validation.
 */
public class AppStoreInfo {
    public String appPkg;
    public String marketPkg;

    public AppStoreInfo(String pkg,String mk){
        this.appPkg = pkg;
        this.marketPkg = mk;
    }
}
