/*
 * Holds the CPS game settings (ids, secret, callback id and the offline, debug and push flags) and
 * makes them Parcelable, so they can travel inside Android bundles or intents. A config is built
 * empty, built with the three-argument constructor, or rebuilt from a parcel through CREATOR. The
 * parcel constructor must read fields in the order writeToParcel writes them. CpsConfigHolder
 * keeps one instance for process-wide access.
 */
package com.dalmevia.kds.global;

import android.os.Parcel;
import android.os.Parcelable;

public class CpsConfig implements Parcelable {
    private String gameId;
    private String gameSecret;
    private String callbackId;
    private boolean offlineEnable;
    private boolean debug;
    /**
     * Push stays enabled unless set; both the no-argument and the three-argument constructors keep
     * this false.
     */
    private boolean pushDisable=false;

    public CpsConfig() {

    }

    /**
     * Order matters: three strings (gameId, gameSecret, callbackId), then three flag bytes,
     * mirroring writeToParcel; a nonzero byte reads as true.
     */
    protected CpsConfig(Parcel in) {
        this.gameId = in.readString();
        this.gameSecret = in.readString();
        this.callbackId = in.readString();
        this.offlineEnable = in.readByte() != 0;
        this.debug = in.readByte() != 0;
        this.pushDisable = in.readByte() != 0;
    }

    public static final Creator<CpsConfig> CREATOR = new Creator<CpsConfig>() {
        @Override
        public CpsConfig createFromParcel(Parcel in) {
            return new CpsConfig(in);
        }

        @Override
        public CpsConfig[] newArray(int size) {
            return new CpsConfig[size];
        }
    };

    /**
     * Leaves callbackId null and debug and pushDisable false; gameSecret has no setter, so this
     * constructor and the parcel one are its only ways in.
     */
    public CpsConfig(String gameId, String gameSecret, boolean offlineEnable) {
        this.gameId = gameId;
        this.gameSecret = gameSecret;
        this.offlineEnable = offlineEnable;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getCallbackId() {
        return callbackId;
    }

    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }

    public boolean isOfflineEnable() {
        return offlineEnable;
    }

    public void setOfflineEnable(boolean offlineEnable) {
        this.offlineEnable = offlineEnable;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isPushDisable() {
        return pushDisable;
    }

    public void setPushDisable(boolean pushDisable) {
        this.pushDisable = pushDisable;
    }

    @Override
    public String toString() {
        return "FFConfig{" +
                "gameId='" + gameId + '\'' +
                ", gameSecret='" + gameSecret + '\'' +
                ", callbackId='" + callbackId + '\'' +
                ", offlineEnable=" + offlineEnable +
                ", debug=" + debug +
                ", pushDisable=" + pushDisable +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.gameId);
        dest.writeString(this.gameSecret);
        dest.writeString(this.callbackId);
        dest.writeByte(this.offlineEnable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.debug ? (byte) 1 : (byte) 0);
        dest.writeByte(this.pushDisable ? (byte) 1 : (byte) 0);
    }

}
