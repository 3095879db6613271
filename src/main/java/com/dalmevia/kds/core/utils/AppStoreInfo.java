/*
 * Holds an app package name and a market package name as public fields.
 */
package com.dalmevia.kds.core.utils;

public class AppStoreInfo {
    public String appPkg;
    public String marketPkg;

    public AppStoreInfo(String appPkg,String marketPkg){
        this.appPkg = appPkg;
        this.marketPkg = marketPkg;
    }
}
