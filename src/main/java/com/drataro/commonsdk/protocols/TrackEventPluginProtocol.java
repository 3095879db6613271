/*
 * Declares the analytics tracking a plugin must supply. It covers getting and setting a per-user
 * distinct id, reading a device id, and attaching account info. It also covers dynamic and super
 * property maps, each with a matching unset method, and sending events.
 */
package com.drataro.commonsdk.protocols;

import android.content.Context;

import com.drataro.commonsdk.protocols.models.UserAccountInfo;

import java.util.HashMap;

public abstract class TrackEventPluginProtocol extends BasePluginProtocol {
    public abstract String getTheTrackUserDistinctId(Context context);
    public abstract void setTheTrackUserDistinctId(Context context, String userDistinctId);
    public abstract void unsetTheTrackUserDistinctId(Context context);
    public abstract String getTheTrackDeviceUniqueId(Context context);
    public abstract void setTheTrackUserAccountInfo(Context context, UserAccountInfo userAccountInfo);
    public abstract void unsetTheTrackUserAccountInfo();
    public abstract void setTheTrackDynamicProperties(Context context, HashMap<String, Object> properties);
    public abstract void unsetTheTrackDynamicProperties();
    public abstract void setTheTrackSuperProperties(Context context, HashMap<String, Object> properties);
    public abstract void unsetTheTrackSuperProperties();
    /**
     * The two trackTheEvent overloads differ: this one takes an int event id with details as a
     * String; the next takes a String id, an int level and a property map.
     */
    public abstract void trackTheEvent(Context context, String userParams, int eventNameId, String eventDetails);
    public abstract void trackTheEvent(Context context, String eventNameId, int level, HashMap<String, Object> mapProps);
}
