/*
 * Carries account settings (game id and secret, offline, debug and friends flags) and moves them
 * across Android parcels. Fields are filled through setters or by the parcel constructor that the
 * static CREATOR calls. writeToParcel and that constructor must handle the fields in the same
 * order, or values land in the wrong fields.
 */
package com.dalmevia.kds.global;

import android.os.Parcel;
import android.os.Parcelable;

public class AccountConfig implements Parcelable {
    private String gameId;
    /**
     * Like needFriends, this field has no setter in this class, so it is only filled from a
     * parcel.
     */
    private String gameSecret;
    private boolean offlineEnable;
    private boolean debug;
    private boolean needFriends;

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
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

    @Override
    public String toString() {
        return "AccountConfig{" +
                "gameId='" + gameId + '\'' +
                ", gameSecret='" + gameSecret + '\'' +
                ", offlineEnable=" + offlineEnable +
                ", debug=" + debug +
                ", needFriends=" + needFriends +
                '}';
    }

    public AccountConfig() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.gameId);
        dest.writeString(this.gameSecret);
        // Booleans travel as single bytes, 1 for true and 0 for false; the reader treats any
        // nonzero byte as true.
        dest.writeByte(this.offlineEnable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.debug ? (byte) 1 : (byte) 0);
        dest.writeByte(this.needFriends ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads back in exactly the write order: two strings, then the offlineEnable, debug and
     * needFriends bytes.
     */
    protected AccountConfig(Parcel in) {
        this.gameId = in.readString();
        this.gameSecret = in.readString();
        this.offlineEnable = in.readByte() != 0;
        this.debug = in.readByte() != 0;
        this.needFriends = in.readByte() != 0;
    }

    public static final Parcelable.Creator<AccountConfig> CREATOR = new Parcelable.Creator<AccountConfig>() {
        @Override
        public AccountConfig createFromParcel(Parcel source) {
            return new AccountConfig(source);
        }

        @Override
        public AccountConfig[] newArray(int size) {
            return new AccountConfig[size];
        }
    };
}
